package com.elrador.swt;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * A listener whose failures are logged instead of reaching the event loop.
 */
public abstract class SafeListener implements Listener {
  private static Log log = LogFactory.getLog(SafeListener.class);

  public void handleEvent(Event event) {
    try {
      safeHandleEvent(event);
    } catch (Exception e) {
      log.error("Listener failed", e);
    }
  }

  public abstract void safeHandleEvent(Event event);
}
