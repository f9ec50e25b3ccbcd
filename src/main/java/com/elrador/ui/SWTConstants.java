/*
 * Central font sizes, in SWT points, and layout hints for the SWT screens, grouped by the page or
 * dialog that uses them. Each value is meant to be passed as the height argument of new
 * Font(display, name, size, style), or set on GridData and GridLayout.
 */
package com.elrador.ui;

/**
 * Holds only static constants, so callers reference the fields directly and never need an
 * instance.
 */
public class SWTConstants {

	// UI elements font size and layout definition:
	public static final int CONSOLE_PAGE_HEADER_BUTTON_FONT_SIZE = 10;
	/**
	 * The console header buttons use 10 and the central console text uses 8.
	 */
	public static final int CENTRAL_CONSOLE_FONT_SIZE = 8;
	
	public static final int ACTIVITY_PAGE_TITLE_FONT_SIZE = 10;
	public static final int ACTIVITY_PAGE_DEFAULT_FONT_SIZE = 8;
	public static final int ACTIVITY_PAGE_TIME_FONT_SIZE = 7;
	
	public static final int STATUS_PAGE_HEADER_TEXT_FONT_SIZE = 10;
	/**
	 * The large size equals the header size, and small equals default, so the status page shows
	 * two sizes.
	 */
	public static final int STATUS_PAGE_LARGE_FONT_SIZE = 10;
	public static final int STATUS_PAGE_SMALL_FONT_SIZE = 8;
	public static final int STATUS_PAGE_DEFAULT_FONT_SIZE = 8;	
	
	public static final int SETTINGS_WIZARD_LARGE_HEADER_FONT_SIZE = 14;
	public static final int SETTINGS_WIZARD_HEADER_FONT_SIZE = 10;
	public static final int SETTINGS_WIZARD_DEFAULT_FONT_SIZE = 9;
	public static final int SETTINGS_WIZARD_SMALL_FONT_SIZE = 8;
	
	public static final int MEDIA_SELECTOR_LARGEST_FONT_SIZE = 13;
	public static final int MEDIA_SELECTOR_LARGE_FONT_SIZE = 9;
	public static final int MEDIA_SELECTOR_SMALL_FONT_SIZE = 8;
	public static final int MEDIA_SELECTOR_SMALLEST_FONT_SIZE = 7;
	public static final int MEDIA_SELECTOR_DEFAULT_FONT_SIZE = 9;
	/**
	 * The three media selector margins are all zero, so the nodes and buttons sit flush unless
	 * these change.
	 */
	public static final int MEDIA_SELECTOR_HEADER_MARGIN = 0;
	public static final int MEDIA_SELECTOR_NODE_MARGIN = 0;
	public static final int MEDIA_SELECTOR_BUTTON_MARGIN = 0;
	
	public static final int COMPUTER_NAME_SETTINGS_HEADER_FONT_SIZE = 13;
	public static final int COMPUTER_NAME_SETTINGS_SUB_HEADER_FONT_SIZE = 9;
	public static final int COMPUTER_NAME_SETTINGS_INPUT_FONT_SIZE = 13;
	
	public static final int ITUNES_SETTINGS_HEADER_FONT_SIZE = 10;
	
	/**
	 * These match SettingsConsoleTab's private sizes of 10, 7 and 8, which that class keeps as its
	 * own copies, so editing these does not resize those tabs.
	 */
	public static final int SETTINGS_PAGE_HEADER_TEXT_FONT_SIZE = 10;
	public static final int SETTINGS_PAGE_SMALL_FONT_SIZE = 7;
	public static final int SETTINGS_PAGE_DEFAULT_FONT_SIZE = 8;
	
	public static final int SIGNIN_PAGE_DEFAULT_FONT_SIZE = 11;
	public static final int SIGNIN_PAGE_LABEL_FONT_SIZE = 10;
	
	public static final int MINI_PROGRESS_DIALOG_TITLE_FONT_SIZE = 10;
	public static final int MINI_PROGRESS_DIALOG_DEFAULT_FONT_SIZE = 8;
	
	public static final int ELRADOR_PAGE_HEADER_TEXT_FONT_SIZE = 10;
	public static final int ELRADOR_PAGE_HEADER_SUB_TEXT_FONT_SIZE = 8;
	
	public static final int UNINSTALL_TITLE_FONT_SIZE = 11;
	
	public static final int ITUNES_PREPARATION_FONT_SIZE = 12;
	public static final int ITUNES_WARNING_HEADER_FONT_SIZE = 12;
	public static final int ITUNES_WARNING_BOX_TITLE_FONT_SIZE = 12;
	public static final int ITUNES_WARNING_BOX_CONTENT_FONT_SIZE = 10;
	public static final int ITUNES_FINISH_PAGE_FONT_SIZE = 12;
	
	public static final int CONFLICT_DIALOG_LARGER_FONT_SIZE = 10;
	/**
	 * Both conflict dialog sizes are 10, so the larger and default fonts render alike.
	 */
	public static final int CONFLICT_DIALOG_DEFAULT_FONT_SIZE = 10;
	
	public static final int MIGRATION_DIALOG_SMALL_FONT_SIZE = 8;	
	
	/**
	 * A height hint in pixels, applied by SettingsConsoleTab.addButtons to the row holding Cancel
	 * and Apply.
	 */
	public static final int CONSOLE_PAGE_BUTTON_HEIGHT_HINT = 35;
}
