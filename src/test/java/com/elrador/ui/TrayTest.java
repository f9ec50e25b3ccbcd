/*
 * Drives the tray menu and tray notifications through the SWT widgets they create. The tests run
 * in name order (a_, b_, c_) because they share one ZumoUI and its tray; c_ removes every item, so
 * the menu checked in a_ is only intact if a_ runs first. trayMenu() finds the menu by scanning
 * the display's shells. shellWith() polls until a visible shell with the given style shows the
 * text as its title or in its first Label, and select() fires a Selection event on a menu item.
 */
package com.elrador.ui;

import static com.elrador.TestHome.stubLog;
import static com.elrador.TestHome.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elrador.TestHome;
import com.elrador.configuration.AppSettings;
import com.elrador.os.NativeHelper;
import com.elrador.ui.SystemTray.MenuItemType;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolTip;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TrayTest {
	private static final File HOME = TestHome.create();

	private static ZumoUI ui = ZumoUI.getInstance();

	/**
	 * Takes the first menu set on any shell to be the tray menu, and returns null if no shell has
	 * one.
	 */
	private static Menu trayMenu() {
		for (Shell shell : ui.getDisplay().getShells()) {
			if (shell.getMenu() != null) {
				return shell.getMenu();
			}
		}
		return null;
	}

	private static Shell shellWith(final int style, final String text) throws InterruptedException {
		final Shell[] found = new Shell[1];
		// found[0] is written for each shell tested, so when anyMatch stops early it holds the
		// matching shell. A one-element array is used because a lambda can't assign a local
		// variable.
		assertTrue(waitFor(() -> Arrays.stream(ui.getDisplay().getShells()).anyMatch(shell -> {
			found[0] = shell;
			return (shell.getStyle() & style) == style && shell.isVisible()
					&& (shell.getText().equals(text) || shell.getChildren().length > 0
							&& shell.getChildren()[0] instanceof Label label && label.getText().equals(text));
		})));
		// If waitFor times out, the assertion fails first, so the last shell tested is never
		// returned as a match.
		return found[0];
	}

	private static void select(MenuItem item) {
		item.notifyListeners(SWT.Selection, new Event());
	}

	@Test
	public void a_menuOpensTheDriveFolderAndTheSettings() throws Exception {
		NativeHelper.mountDrive();
		Menu menu = trayMenu();
		// The four items are open drive, settings at index 1, a separator at index 2, and Quit.
		assertEquals(4, menu.getItemCount());
		assertEquals("Open drive folder", menu.getItem(0).getText());
		// getStyle() carries other bits as well, so only SEPARATOR is masked out.
		assertEquals(SWT.SEPARATOR, menu.getItem(2).getStyle() & SWT.SEPARATOR);
		assertEquals("Quit", menu.getItem(3).getText());

		select(menu.getItem(0));
		assertTrue(waitFor(() -> stubLog().contains("nautilus " + AppSettings.getMountedDrive() + "\n")));
		select(menu.getItem(1));
		// The Settings window is disposed so that later shell scans don't find it.
		shellWith(SWT.TITLE, "Settings").dispose();
	}

	@Test
	public void b_notificationsPopUpAtTheCornerAndStack() throws Exception {
		Point corner = NativeHelper.getNotificationStartingCorner(ui.getDisplay());
		NativeHelper.notify("Saved", "");
		Rectangle first = shellWith(SWT.ON_TOP, "Saved").getBounds();
		// The first notification's top-right corner sits at the starting corner.
		assertEquals(corner.x, first.x + first.width);
		assertEquals(corner.y, first.y);

		ToolTip tip = new ToolTip(new Shell(ui.getDisplay()), SWT.NONE);
		tip.setText("Tip");
		tip.setMessage("Body");
		ui.getTray().tray.setToolTip(tip);
		// The tray's tooltip appears as another on-top shell, stacked directly below the first
		// notification.
		assertEquals(first.y + first.height, shellWith(SWT.ON_TOP, "Tip").getBounds().y);
	}

	@Test
	public void c_menuChangesShowInTheSwtMenu() {
		OSTray tray = ui.getTray().tray;
		final AtomicInteger runs = new AtomicInteger();
		tray.removeAllItems();
		Menu menu = trayMenu();
		assertEquals(0, menu.getItemCount());

		// A submenu added with no parent goes at the top level, and the item added under
		// OPEN_DRIVE becomes its first child.
		tray.addSubMenu(null, MenuItemType.OPEN_DRIVE, "More", null, 0);
		tray.addMenuItem(MenuItemType.OPEN_DRIVE, MenuItemType.QUIT, "Count", null, new Runnable() {
			public void run() {
				runs.incrementAndGet();
			}
		}, 9);
		MenuItem child = menu.getItem(0).getMenu().getItem(0);
		select(child);
		assertEquals(1, runs.get());
		// An action number with no item behind it is ignored without error.
		LinuxTray.executeAction(99);

		// Items are addressed by MenuItemType; QUIT now names the Count item, so these changes
		// reach child.
		tray.setEnabled(MenuItemType.QUIT, false);
		assertFalse(child.getEnabled());
		tray.setMenuItemTitle(MenuItemType.QUIT, "Renamed");
		assertEquals("Renamed", child.getText());
		tray.clearSubMenu(MenuItemType.OPEN_DRIVE);
		assertEquals(0, menu.getItem(0).getMenu().getItemCount());

		tray.removeAllItems();
		// Actions are looked up by the type's ordinal, and after removeAllItems QUIT's action is
		// gone, so runs stays at 1.
		LinuxTray.executeAction(MenuItemType.QUIT.ordinal());
		assertEquals(1, runs.get());
	}
}
