package com.elrador.ui;

import com.elrador.app.Application;
import com.elrador.configuration.AppSettings;
import com.elrador.os.NativeHelper;
import com.elrador.ui.console.SettingsConsolePage;

import org.xnap.commons.i18n.I18n;
import org.xnap.commons.i18n.I18nFactory;

/**
 * The tray icon and its menu: open the drive folder, settings, quit.
 */
public class SystemTray {
	protected static I18n i18n = I18nFactory.getI18n(SystemTray.class, "com.elrador.i18n.Messages");

	private static final String TRAY_ICON_FILE = "tray.png";

	/**
	 * The menu items; each one's ordinal is its id on the native side.
	 */
	public enum MenuItemType {
		OPEN_DRIVE, SETTINGS, QUIT;

		/**
		 * The type with this ordinal, or null when there is none.
		 */
		public static MenuItemType getByIndex(int index) {
			MenuItemType[] types = values();
			return index >= 0 && index < types.length ? types[index] : null;
		}
	}

	OSTray tray;

	public SystemTray(final ZumoUI ui) {
		tray = NativeHelper.createOSTray(ui);
		tray.setImage(TRAY_ICON_FILE);
		tray.addMenuItem(null, MenuItemType.OPEN_DRIVE, i18n.tr("Open drive folder"), null,
				new Runnable() {
					public void run() {
						NativeHelper.revealFile(AppSettings.getMountedDrive());
					}
				}, 0);
		tray.addMenuItem(null, MenuItemType.SETTINGS, i18n.tr("Settings"), null,
				new Runnable() {
					public void run() {
						new SettingsConsolePage(ui).open();
					}
				}, 1);
		tray.addSeparator(2);
		tray.addMenuItem(null, MenuItemType.QUIT, i18n.tr("Quit"), null, new Runnable() {
			public void run() {
				Application.getInstance().shutdown();
			}
		}, 3);
	}

	public void dispose() {
		tray.dispose();
	}
}
