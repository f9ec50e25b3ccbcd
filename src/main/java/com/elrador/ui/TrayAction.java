package com.elrador.ui;

/**
 * What a tray menu item runs. Actions of the same menu item type are equal, so a tray keeps one
 * per type.
 */
public class TrayAction {

	private SystemTray.MenuItemType type;

	private String title;

	private Runnable runnable;

	public TrayAction(SystemTray.MenuItemType type, String title, Runnable runnable) {
		this.type = type;
		this.title = title;
		this.runnable = runnable;
	}

	public Runnable getRunnable() {
		return runnable;
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof TrayAction && ((TrayAction) other).type == type;
	}

	@Override
	public int hashCode() {
		return type.hashCode();
	}
}
