package com.elrador.folderwatcher;

import com.elrador.file.RemoteFile;
import com.elrador.os.NativeHelper;
import com.elrador.swt.FileCheckTree;
import com.elrador.ui.ZumoUI;
import com.elrador.util.ResourceHelper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

import org.eclipse.swt.graphics.Image;

/**
 * The folder tree of one watched folder. The root is checked while it has a WatchedFolderInfo,
 * and a subfolder while that record doesn't exclude it. Changes are kept until save().
 */
public class WatchedFolderTree extends FileCheckTree
{
    private File root;

    // The record as stored, null when the folder is not watched
    private WatchedFolderInfo stored;

    // The record as the user has set it, null when the root is unchecked
    private WatchedFolderInfo record;

    private Map<File, Long> sizes = new HashMap<File, Long>();

    private Map<String, Image> images = new HashMap<String, Image>();

    public WatchedFolderTree(ZumoUI ui, File root)
    {
        super(ui);
        this.root = root;
        reload();
    }

    /**
     * Drops unsaved changes and reads the record from the database again.
     */
    public void reload()
    {
        stored = WatchedFolderInfo.getByCachePath(root.getAbsolutePath());
        record = stored;
        sizes.clear();
    }

    /**
     * Stores the record: a new one is watched, a dropped one is no longer watched.
     */
    public void save()
    {
        if (record == null)
        {
            if (stored != null)
            {
                NativeHelper.removeFolder(stored);
                stored.delete();
            }
        }
        else if (record.getId() == 0)
        {
            record.setFolderId(RemoteFile.getByPath(root.getAbsolutePath(), true).getId());
            record.save();
            NativeHelper.addFolder(record.getCachePath(), record.getFolderId());
        }
        else
        {
            record.save();
        }
        stored = record;
    }

    @Override
    protected File getRoot()
    {
        return root;
    }

    @Override
    protected Image getImage(File path)
    {
        String iconPath = NativeHelper.getFolderIconPath(path);
        Image image = images.get(iconPath);
        if (image == null)
        {
            image = new Image(_ui.getDisplay(), ResourceHelper.findResource(iconPath).getAbsolutePath());
            _ui.registerResource(image);
            images.put(iconPath, image);
        }
        return image;
    }

    @Override
    protected boolean getChecked(File path)
    {
        return record != null && !record.isFileExcluded(path);
    }

    @Override
    protected boolean getDisabled(File path)
    {
        return Boolean.TRUE.equals(NativeHelper.getProtectedFolders().get(path));
    }

    @Override
    protected void setChecked(File path, boolean checked)
    {
        if (path.equals(root))
        {
            record = !checked ? null
                    : stored != null ? stored : new WatchedFolderInfo(root.getAbsolutePath(), 0);
        }
        else if (checked)
        {
            record.removeExcludedFile(path);
        }
        else
        {
            record.addExcludedFile(path);
        }
    }

    /**
     * Bytes of the files under the folder, counted once until reload.
     */
    @Override
    protected long getSize(File path)
    {
        return sizes.computeIfAbsent(path, folder -> {
            try (Stream<Path> files = Files.walk(folder.toPath()))
            {
                return files.filter(Files::isRegularFile).mapToLong(file -> file.toFile().length()).sum();
            }
            catch (IOException | RuntimeException e)
            {
                return 0L;
            }
        });
    }

    @Override
    protected int getNumExcluded(File path)
    {
        return record == null || record.getExcludedPaths() == null ? 0 : record.getExcludedPaths().size();
    }

    /**
     * Nothing to do: the tree reads the record itself.
     */
    @Override
    protected void refresh()
    {
    }
}
