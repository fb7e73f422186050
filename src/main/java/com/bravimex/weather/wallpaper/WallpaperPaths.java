/*
 * Builds relative path strings by joining wallpaper or theme fields with the platform separator,
 * returning null for a null argument.
 */
package com.bravimex.weather.wallpaper;

import java.io.File;

public class WallpaperPaths {
	public static String getImagePath(WallpaperImageData wallpaper) {
		if (wallpaper != null) {
			StringBuilder sb = new StringBuilder();
			sb.append(wallpaper.getThemeName());
			sb.append(File.separator);
			sb.append(wallpaper.getFileName());
			sb.append(File.separator);
			// Example: theme "rain", file name "set1" and URL "a.jpg" give "rain/set1/a.jpg" with
			// a "/" separator.
			sb.append(wallpaper.getUrl());
			return sb.toString();
		}
		return null;
	}

	public static String getThemePath(WallpaperThemeData theme) {
		if (theme != null) {
			StringBuilder sb = new StringBuilder();
			sb.append(theme.getFolder());
			sb.append(File.separator);
			sb.append(theme.getThemeName());
			sb.append(File.separator);
			sb.append(theme.getFileName());
			return sb.toString();
		}

		return null;
	}
}
