/*
 * Plain holder for one wallpaper item's size, path and position; WallpaperThemeCache keeps
 * string-keyed maps of these per theme, filled by WallpaperBitmapLoader.
 */
package com.bravimex.weather.wallpaper;

public class WallpaperItem {

	private int width;
	private int height;
	private String path;
	private int position;

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

}
