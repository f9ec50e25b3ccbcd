/*
 * Base for each platform's tray: it keeps the UI and a list of tray actions, builds its native
 * widget when constructed, and leaves every menu, image and tooltip operation to subclasses. Menu
 * items are named by SystemTray.MenuItemType, and getActionByType finds the action kept for a
 * type.
 */
package com.elrador.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.ToolTip;

/**
 * The tray icon and its menu, as each platform shows them.
 */
public abstract class OSTray {

	protected ZumoUI ui;

	/**
	 * Searched by getActionByType, which matches entries on menu item type alone.
	 */
	protected List<TrayAction> actions = new ArrayList<TrayAction>();

	public OSTray(ZumoUI ui) {
		this.ui = ui;
		// constructWidget runs inside this constructor, before a subclass's own field
		// initializers, so it can rely only on ui and actions.
		constructWidget();
	}

	protected abstract void constructWidget();

	public abstract void addMenuItem(SystemTray.MenuItemType parent,
			SystemTray.MenuItemType menuItem, String title, Character shortCut,
			Runnable runnable, int position);

	public abstract void addSubMenu(SystemTray.MenuItemType parent,
			SystemTray.MenuItemType submenu, String title, Character shortCut,
			int position);

	public abstract void clearSubMenu(SystemTray.MenuItemType menuType);

	public abstract void setEnabled(SystemTray.MenuItemType menuItem, boolean enabled);

	public abstract void addSeparator(int position);

	public abstract void setImage(String zumoTrayIconFile);

	public abstract void setToolTipText(String tip);

	public abstract void removeAllItems();

	public abstract void setMenuItemTitle(SystemTray.MenuItemType menuItem, String title);

	public abstract void setToolTip(ToolTip tip);

	public abstract void dispose();

	/**
	 * The action of this menu item type, or null when there is none.
	 */
	public TrayAction getActionByType(SystemTray.MenuItemType type) {
		// The probe has only its type set; TrayAction.equals compares type alone, so the null
		// title and runnable don't matter.
		int index = actions.indexOf(new TrayAction(type, null, null));
		return index < 0 ? null : actions.get(index);
	}
}
