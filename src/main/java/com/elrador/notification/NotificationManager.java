/*
 * Shows short notices as borderless, always-on-top shells placed from the platform's notification
 * corner. notifyUser hands the work to the display thread, so the list of open pop-ups is only
 * touched there. Each pop-up stays in that list until it is disposed, by a click or by the timer,
 * and its height moves where later pop-ups go.
 */
package com.elrador.notification;

import com.elrador.os.NativeHelper;
import com.elrador.ui.ZumoUI;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

/**
 * Small pop-ups at the platform's notification corner. Later pop-ups stack beside the open ones;
 * each closes when clicked or after a few seconds.
 */
public class NotificationManager {

	private static final int DISPLAY_MILLIS = 5000;

	/**
	 * Only used on the display thread, in the order the pop-ups opened.
	 */
	private static List<Shell> open = new ArrayList<Shell>();

	/**
	 * Safe to call from any thread: the pop-up is made on the display thread.
	 */
	public static void notifyUser(final String title, final String message) {
		final Display display = ZumoUI.getInstance().getDisplay();
		display.asyncExec(new Runnable() {
			public void run() {
				show(display, title, message);
			}
		});
	}

	private static void show(Display display, String title, String message) {
		final Shell popup = new Shell(display, SWT.ON_TOP | SWT.NO_TRIM | SWT.TOOL);
		popup.setLayout(new GridLayout());
		Listener close = new Listener() {
			public void handleEvent(Event event) {
				popup.dispose();
			}
		};
		for (String text : new String[] { title, message }) {
			Label label = new Label(popup, SWT.WRAP);
			label.setText(text);
			// The labels cover most of the shell, so a click on them must close it too.
			label.addListener(SWT.MouseDown, close);
		}
		popup.addListener(SWT.MouseDown, close);
		popup.addListener(SWT.Dispose, new Listener() {
			public void handleEvent(Event event) {
				// Removing it on dispose, by click or timer, frees its space for later pop-ups.
				open.remove(popup);
			}
		});
		Point size = popup.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		int offset = 0;
		// Two open pop-ups 60 and 80 pixels high give an offset of 140.
		for (Shell shell : open) {
			offset += shell.getSize().y;
		}
		Point corner = NativeHelper.getNotificationStartingCorner(display);
		// Stacks away from the corner: with corner.y 1000, offset 140 and height 70, a pop-up that
		// stacks upward goes at y 790.
		int y = NativeHelper.getNotificationStacksIncreasing() ? corner.y + offset
				: corner.y - offset - size.y;
		// The right edge lines up with corner.x.
		popup.setBounds(corner.x - size.x, y, size.x, size.y);
		open.add(popup);
		popup.setVisible(true);
		display.timerExec(DISPLAY_MILLIS, new Runnable() {
			public void run() {
				// A click may already have disposed it.
				if (!popup.isDisposed()) {
					popup.dispose();
				}
			}
		});
	}
}
