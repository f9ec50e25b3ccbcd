/*
 * Base class for one tab of the Settings Console. The constructor creates three Verdana fonts at
 * 10, 8 and 7 points and passes each to ui.registerResource. Subclasses build their own widgets in
 * constructTab and call addButtons to get the shared Cancel/Apply row. Until addButtons runs, the
 * apply and cancel fields are null, so setApplyEnabled must only be called after it. Cancel asks
 * the page to reset its settings and closes the shell, while Apply calls the subclass's apply()
 * and leaves the window open.
 */
package com.elrador.ui.console;

import com.elrador.swt.SafeListener;
import com.elrador.ui.SWTConstants;
import com.elrador.ui.ZumoUI;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.xnap.commons.i18n.I18n;
import org.xnap.commons.i18n.I18nFactory;

/**
 * This abstract class specifies a single tab in the Settings Console.
 * 
 */
public abstract class SettingsConsoleTab {
	/**
	 * The i18n instance is static and shared by all tabs, and it reads the
	 * com.elrador.i18n.Messages bundle.
	 */
	protected static I18n i18n =
		I18nFactory.getI18n(SettingsConsoleTab.class, "com.elrador.i18n.Messages");
	/**
	 * The logger is bound to the base class, so subclasses log under the SettingsConsoleTab name.
	 */
	protected Log log = LogFactory.getLog(SettingsConsoleTab.class);

	private static final int HEADER_TEXT_FONT_SIZE = 10;
	
	private static final int SMALL_FONT_SIZE = 7;
	
	private static final int DEFAULT_FONT_SIZE = 8;
	
	/**
	 * Copied from SettingsConsolePage so that tab headers use the same colour as the page.
	 */
	protected static final String HEADER_TEXT_FONT_COLOR = SettingsConsolePage.HEADER_TEXT_FONT_COLOR;
	
	protected Font headerFont;
	
	protected Font defaultFont;
	
	protected Font smallFont;
	
	/**
	 * This field and cancel stay null until addButtons creates them.
	 */
	protected Button apply;
	
	protected Button cancel;
	
	protected ZumoUI ui;
	
	protected Shell shell;
	
	protected SettingsConsolePage page;
	
	/**
	 * The constructor.
	 */
	public SettingsConsoleTab(ZumoUI ui, Shell shell, SettingsConsolePage page) {
		this.ui = ui;
		this.shell = shell;
		this.page = page;
		
		// Each font is built on the UI's Display, using the private point sizes above.
		headerFont = new Font(ui.getDisplay(), "Verdana", HEADER_TEXT_FONT_SIZE, SWT.NORMAL);
		if (headerFont != null)
			ui.registerResource(headerFont);

		defaultFont = new Font(ui.getDisplay(), "Verdana", DEFAULT_FONT_SIZE, SWT.NORMAL);
		if (defaultFont != null)
			ui.registerResource(defaultFont);
		
		smallFont = new Font(ui.getDisplay(), "Verdana", SMALL_FONT_SIZE, SWT.NORMAL);
		if (smallFont != null)
			ui.registerResource(smallFont);	
	}
	
	/**
	 * This method get the title of this tab
	 */
	public abstract String getTabName();
	
	/**
	 * This method build up the UI for this tab
	 */
	public abstract void constructTab(Composite cnst, int width);
	
	public abstract Composite getTabContent();
	
	/**
	 * This Method applies the settings set by the user in the Settings
	 * Console.
	 */
	public abstract void apply();
	
	/**
	 * This Method resets the settings made in this tab.
	 */
	public abstract void reset();
	
	/**
	 * This Method refreshes the UI content of this tab.
	 */
	public void refresh() {
		
	}
	
	public void dispose() {
		
	}
	
	/**
	 * With enable true, the left button reads Cancel and Apply is active. With false, it reads
	 * Close and Apply is greyed out.
	 */
	public void setApplyEnabled(boolean enable) {
		cancel.setText(enable ? i18n.tr("Cancel") : i18n.tr("Close"));
		apply.setEnabled(enable);
	}
	
	protected void addButtons(Composite cnst) {
		// A full-width separator line divides the tab content from the button row.
		Label horSpace = new Label(cnst, SWT.SEPARATOR | SWT.HORIZONTAL);
		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = GridData.FILL;
		horSpace.setLayoutData(gd);
		
		final Composite buttonsCNST = new Composite(cnst, SWT.NONE);
		GridLayout layout = new GridLayout();
		// Uses three columns: an empty stretching label, then Cancel, then Apply. The label
		// absorbs the spare width, which pushes the two 100-pixel buttons to the right edge.
		layout.numColumns = 3;
		buttonsCNST.setLayout(layout);
		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = GridData.FILL;
		gd.heightHint = SWTConstants.CONSOLE_PAGE_BUTTON_HEIGHT_HINT;
		buttonsCNST.setLayoutData(gd);	
		
		Label space = new Label(buttonsCNST, SWT.NONE);
		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = GridData.FILL;
		space.setLayoutData(gd);
		
		cancel = new Button(buttonsCNST, SWT.PUSH);
		gd = new GridData();
		gd.widthHint = 100;
		cancel.setLayoutData(gd);
		cancel.setText(i18n.tr("Cancel"));
		cancel.addListener(SWT.Selection, new SafeListener() {
			public void safeHandleEvent(final Event event) {
				// The reset goes through the page before the shell closes, so unapplied edits are
				// dropped.
				page.resetSettings();
				shell.close();
			}
		});
			
		apply = new Button(buttonsCNST, SWT.PUSH);
		gd = new GridData();
		gd.widthHint = 100;
		apply.setLayoutData(gd);
		apply.setText(i18n.tr("Apply"));
		// Apply starts disabled; a tab must call setApplyEnabled(true) once the user changes
		// something.
		apply.setEnabled(false);
		apply.addListener(SWT.Selection, new SafeListener() {
			public void safeHandleEvent(final Event event) {
				// Runs the subclass's apply(). The shell stays open and the button state is left
				// unchanged.
				apply();
			}
		});
		
	}	
}
