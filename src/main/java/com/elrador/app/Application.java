package com.elrador.app;

import com.elrador.db.DBServer;
import com.elrador.folderwatcher.WatchedFolderInfo;
import com.elrador.os.NativeHelper;
import com.elrador.ui.ZumoUI;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.swt.widgets.Display;

/**
 * The program's start: the database, the tray, the drive and the folder watcher, then the SWT
 * event loop until shutdown.
 */
public class Application
{
    private static Log log = LogFactory.getLog(Application.class);

    private static Application instance = new Application();

    public static Application getInstance()
    {
        return instance;
    }

    public static void main(String[] args) throws Exception
    {
        NativeHelper.handleNativeStartup();
        DBServer.getInstance();
        Display display = ZumoUI.getInstance().getDisplay();
        NativeHelper.mountDrive();
        NativeHelper.initNativeWatcher();
        for (WatchedFolderInfo wfi : WatchedFolderInfo.getAllWFIs())
        {
            NativeHelper.addFolder(wfi.getCachePath(), wfi.getFolderId());
        }
        log.info("Started");
        while (!display.isDisposed())
        {
            if (!display.readAndDispatch())
            {
                display.sleep();
            }
        }
    }

    /**
     * Stops the watcher, unmounts the drive, removes the tray and exits. May be called from any
     * thread; the UI is taken down on the display thread.
     */
    public void shutdown()
    {
        NativeHelper.shutdownWatcher();
        try
        {
            NativeHelper.unmountDrive();
        }
        catch (Exception e)
        {
            log.error("Could not unmount the drive", e);
        }
        final ZumoUI ui = ZumoUI.getInstance();
        ui.getDisplay().syncExec(new Runnable()
        {
            public void run()
            {
                ui.getTray().dispose();
                ui.getDisplay().dispose();
            }
        });
        System.exit(0);
    }
}
