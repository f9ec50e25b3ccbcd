/*
 * Builds the Folders tab of the settings window. For each of five media programs that is installed
 * and whose root is an existing folder, it adds a WatchedFolderTree and the SWT tree that tree
 * builds. Ticking any checkbox enables apply; apply saves every folder tree and reset reloads each
 * one and clears the SWT trees, and both then disable apply.
 */
package com.elrador.ui.console;

import com.elrador.folderwatcher.WatchedFolderTree;
import com.elrador.programs.Desktop;
import com.elrador.programs.Documents;
import com.elrador.programs.ITunes;
import com.elrador.programs.MediaProgram;
import com.elrador.programs.Picasa;
import com.elrador.programs.WindowsPhotoGallery;
import com.elrador.swt.SafeListener;
import com.elrador.ui.ZumoUI;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;

/**
 * The tab where the user picks the folders to back up: one folder tree for each installed media
 * program whose folder exists.
 */
public class FoldersTab extends SettingsConsoleTab {

	private Composite content;

	/**
	 * Filled in step with trees: the entries at one index belong to the same program.
	 */
	private List<WatchedFolderTree> folderTrees = new ArrayList<WatchedFolderTree>();

	private List<Tree> trees = new ArrayList<Tree>();

	public FoldersTab(ZumoUI ui, Shell shell, SettingsConsolePage page) {
		super(ui, shell, page);
	}

	@Override
	public String getTabName() {
		return i18n.tr("Folders");
	}

	@Override
	public void constructTab(Composite cnst, int width) {
		content = new Composite(cnst, SWT.NONE);
		content.setLayout(new GridLayout());
		Label header = new Label(content, SWT.NONE);
		header.setFont(headerFont);
		header.setForeground(ui.getColor(HEADER_TEXT_FONT_COLOR));
		header.setText(i18n.tr("Folders to back up"));

		MediaProgram[] programs = { new Desktop(), new Documents(), new ITunes(), new Picasa(),
				new WindowsPhotoGallery() };
		for (MediaProgram program : programs) {
			// A program with no root, or whose root isn't a folder, gets no tree, so both lists
			// may end up shorter than five or empty.
			if (program.isInstalled() && program.getRoot() != null && program.getRoot().isDirectory()) {
				WatchedFolderTree folderTree = new WatchedFolderTree(ui, program.getRoot());
				Tree tree = folderTree.construct(content, SWT.NONE);
				// The trees share the height of the tab.
				GridData gridData = (GridData) tree.getLayoutData();
				gridData.grabExcessVerticalSpace = true;
				gridData.verticalAlignment = GridData.FILL;
				tree.addListener(SWT.Selection, new SafeListener() {
					public void safeHandleEvent(Event event) {
						// Selection also fires on a plain click of a row; only a checkbox change
						// (detail CHECK) counts as something to apply.
						if (event.detail == SWT.CHECK) {
							setApplyEnabled(true);
						}
					}
				});
				folderTrees.add(folderTree);
				trees.add(tree);
			}
		}
		// Buttons come after every tree, so they sit below them in the grid.
		addButtons(content);
		// Disabled once the buttons exist, so the tab opens with nothing to apply.
		setApplyEnabled(false);
	}

	@Override
	public Composite getTabContent() {
		return content;
	}

	@Override
	public void apply() {
		for (WatchedFolderTree folderTree : folderTrees) {
			// Saving goes through each folder tree; with no trees built, apply only disables the
			// button.
			folderTree.save();
		}
		setApplyEnabled(false);
	}

	@Override
	public void reset() {
		for (WatchedFolderTree folderTree : folderTrees) {
			folderTree.reload();
		}
		for (Tree tree : trees) {
			// Clears items at all levels after the folder trees reload, so no tree keeps showing
			// the dropped changes.
			tree.clearAll(true);
		}
		setApplyEnabled(false);
	}
}
