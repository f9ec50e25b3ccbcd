/*
 * Builds the settings shell with a tab folder and one tab item for each SettingsConsoleTab in its
 * list, currently only the Folders tab. The shell is built in the constructor but shown only by
 * open, and resetSettings passes a reset to every tab.
 */
package com.elrador.ui.console;

import com.elrador.ui.ZumoUI;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.xnap.commons.i18n.I18n;
import org.xnap.commons.i18n.I18nFactory;

/**
 * The settings window: one tab page per SettingsConsoleTab.
 */
public class SettingsConsolePage {
	protected static I18n i18n =
		I18nFactory.getI18n(SettingsConsolePage.class, "com.elrador.i18n.Messages");

	/**
	 * An RRGGBB string in the form ZumoUI.getColor takes.
	 */
	public static final String HEADER_TEXT_FONT_COLOR = "333333";

	private static final int WIDTH = 640;

	private static final int HEIGHT = 480;

	private Shell shell;

	private List<SettingsConsoleTab> tabs = new ArrayList<SettingsConsoleTab>();

	public SettingsConsolePage(ZumoUI ui) {
		shell = new Shell(ui.getDisplay(), SWT.SHELL_TRIM);
		shell.setText(i18n.tr("Settings"));
		shell.setLayout(new FillLayout());
		TabFolder folder = new TabFolder(shell, SWT.NONE);
		// Only tabs in this list get a page; add new ones here before the loop.
		tabs.add(new FoldersTab(ui, shell, this));
		for (SettingsConsoleTab tab : tabs) {
			TabItem item = new TabItem(folder, SWT.NONE);
			item.setText(tab.getTabName());
			// constructTab must run before getTabContent, which returns the composite it made;
			// each tab gets the window width.
			tab.constructTab(folder, WIDTH);
			item.setControl(tab.getTabContent());
		}
		shell.setSize(WIDTH, HEIGHT);
	}

	public void open() {
		shell.open();
	}

	/**
	 * Drops what was changed and not applied, on every tab.
	 */
	public void resetSettings() {
		for (SettingsConsoleTab tab : tabs) {
			tab.reset();
		}
	}
}
