/*
 * Drives the Linux system tray by forwarding every menu, icon and disposal call to GtkAPI and
 * identifying menu items by their MenuItemType ordinal. Each added item also stores a TrayAction
 * in the inherited actions list. A native click then comes back through the static
 * executeAction(int), which looks up the enum value and runs the stored Runnable of the current
 * tray. Balloon tooltips are shown as desktop notifications instead of as an SWT widget.
 */
package com.elrador.ui;

import java.io.File;

import com.elrador.notification.NotificationManager;
import com.elrador.os.GtkAPI;
import com.elrador.util.ResourceHelper;

import org.eclipse.swt.widgets.ToolTip;

public class LinuxTray extends OSTray {

	public LinuxTray(ZumoUI ui) {
		super(ui);
	}

	@Override
	protected void constructWidget() {
		GtkAPI.trayCreate();
	}

	@Override
	public void addMenuItem(SystemTray.MenuItemType parent,
			SystemTray.MenuItemType menuItem, String title, Character shortCut,
			Runnable runnable, int position) {
		TrayAction action = new TrayAction(menuItem, title, runnable);
		// make the TrayAction unique in the list
		actions.remove(action);
		actions.add(action);

		String shortCutStr = (shortCut == null ? "" : Character
				.toString(shortCut));
		// A null parent is sent as -1, and GTK-side ids are enum ordinals, so reordering
		// MenuItemType constants changes every id.
		GtkAPI.trayAddMenuItem(parent == null ? -1 : parent.ordinal(), menuItem
				.ordinal(), title, shortCutStr, position);
	}

	@Override
	public void addSubMenu(SystemTray.MenuItemType parent,
			SystemTray.MenuItemType submenu, String title, Character shortCut,
			int position) {
		// The submenu header is registered as an ordinary item with an empty Runnable, so a click
		// on it finds an action and does nothing.
		addMenuItem(parent, submenu, title, shortCut, new Runnable() {
			public void run() {
			}
		}, position);

		GtkAPI.trayCreateSubMenu(submenu.ordinal());
	}

	@Override
	public void clearSubMenu(SystemTray.MenuItemType menuType) {
		GtkAPI.trayClearSubMenu(menuType.ordinal());
	}

	@Override
	public void setEnabled(SystemTray.MenuItemType menuItem, boolean enabled) {
		GtkAPI.traySetEnabled(menuItem.ordinal(), enabled);
	}

	@Override
	public void addSeparator(int position) {
		GtkAPI.trayAddSeparator(position);
	}

	@Override
	public void setImage(String zumoTrayIconFile) {
		File iconFile = ResourceHelper.findResource(zumoTrayIconFile);
		GtkAPI.traySetImage(iconFile.getAbsolutePath());
	}

	@Override
	public void setToolTipText(String tip) {
		// not implemented yet.
	}

	@Override
	public void removeAllItems() {
		GtkAPI.trayRemoveAllItems();
		// Clearing actions along with the native items keeps executeAction from running Runnables
		// of removed entries.
		actions.clear();
	}

	@Override
	public void setMenuItemTitle(SystemTray.MenuItemType menuItem, String title) {
		GtkAPI.traySetMenuItemTitle(menuItem.ordinal(), title);
	}

	@Override
	public void setToolTip(ToolTip tip) {
		// Only the tooltip's text and message are used; the ToolTip widget itself is never shown.
		NotificationManager.notifyUser(tip.getText(), tip.getMessage());
	}

	@Override
	public void dispose() {
		GtkAPI.trayDispose();
	}

	public void executeAction(SystemTray.MenuItemType menuItemType) {
		TrayAction action = getActionByType(menuItemType);
		if (action == null || action.getRunnable() == null) {
			return;
		}

		action.getRunnable().run();
	}

	/**
	 * Assumes the UI's current tray is a LinuxTray; any other tray class makes the cast throw
	 * ClassCastException.
	 */
	public static void executeAction(int buttonIndex) {
		SystemTray.MenuItemType type = SystemTray.MenuItemType.getByIndex(buttonIndex);
		if (type == null) {
			return;
		}
		// pass along the event to the Linux tray:
		LinuxTray tray = (LinuxTray) ZumoUI.getInstance().getTray().tray;
		tray.executeAction(type);
	}
}
