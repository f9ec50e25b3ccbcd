package com.elrador.ui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Resource;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

/**
 * The program's user interface: one SWT display with the tray on it. Fonts, colors and other
 * registered resources are disposed with it.
 */
public class ZumoUI {

	private static ZumoUI instance;

	private Display display;

	private SystemTray tray;

	private List<Resource> resources = new ArrayList<Resource>();

	private Map<String, Font> fonts = new HashMap<String, Font>();

	private Map<String, Color> colors = new HashMap<String, Color>();

	private ZumoUI() {
		display = Display.getDefault();
		display.disposeExec(new Runnable() {
			public void run() {
				for (Resource resource : resources) {
					resource.dispose();
				}
			}
		});
	}

	public static synchronized ZumoUI getInstance() {
		if (instance == null) {
			instance = new ZumoUI();
			instance.tray = new SystemTray(instance);
		}
		return instance;
	}

	public Display getDisplay() {
		return display;
	}

	public SystemTray getTray() {
		return tray;
	}

	public void registerResource(Resource resource) {
		resources.add(resource);
	}

	/**
	 * The system font at this height and style; one font per pair, disposed at exit.
	 */
	public Font getSystemFontOfSize(int height, int style) {
		String key = height + "/" + style;
		Font font = fonts.get(key);
		if (font == null) {
			FontData data = display.getSystemFont().getFontData()[0];
			font = new Font(display, data.getName(), height, style);
			fonts.put(key, font);
			registerResource(font);
		}
		return font;
	}

	/**
	 * The color of an "RRGGBB" hex string; one color per string, disposed at exit.
	 */
	public Color getColor(String rrggbb) {
		Color color = colors.get(rrggbb);
		if (color == null) {
			int rgb = Integer.parseInt(rrggbb, 16);
			color = new Color(display, rgb >> 16, (rgb >> 8) & 0xFF, rgb & 0xFF);
			colors.put(rrggbb, color);
			registerResource(color);
		}
		return color;
	}

	/**
	 * Shows a message box with an OK button; the icon is an SWT.ICON_* style. Returns at once and
	 * may be called from any thread: the box opens on the display thread.
	 */
	public void showMessage(final String message, final String title, final int icon) {
		display.asyncExec(new Runnable() {
			public void run() {
				Shell shell = new Shell(display);
				MessageBox box = new MessageBox(shell, icon | SWT.OK);
				box.setText(title);
				box.setMessage(message);
				box.open();
				shell.dispose();
			}
		});
	}
}
