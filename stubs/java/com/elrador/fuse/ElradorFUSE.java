// Stand-in for the FUSE drive: it needs the remote drive service, which can't be had here.
// mount only logs and keeps the mount point; nothing is mounted.
package com.elrador.fuse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ElradorFUSE
{
    private static Log log = LogFactory.getLog(ElradorFUSE.class);

    private static String mountPoint;

    public static void mount(String path)
    {
        mountPoint = path;
        log.info("FUSE stand-in: drive not mounted at " + mountPoint);
    }
}
