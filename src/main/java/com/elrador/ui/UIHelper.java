package com.elrador.ui;

public class UIHelper {

	/**
	 * Bytes in the largest unit that keeps a whole part, e.g. "512 B", "1.5 KB", "3.2 MB".
	 */
	public static String readableBytes(long bytes) {
		if (bytes < 1024) {
			return bytes + " B";
		}
		int unit = (int) (Math.log(bytes) / Math.log(1024));
		return String.format("%.1f %cB", bytes / Math.pow(1024, unit), "KMGTPE".charAt(unit - 1));
	}
}
