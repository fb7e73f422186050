/*
 * Describes one wallpaper image: identifiers, size, folder and file names, and download state.
 * WallpaperImageLoader and ImageFileCache combine getFileName and getUrl into both the
 * memory-cache key and the on-disk path, so those two values decide where an image is stored and
 * whether it counts as cached.
 */
package com.bravimex.weather.wallpaper;

public class WallpaperImageData {
	private int id; // id
	private int index;
	private WallpaperImageType type;
	private int width;
	private int height;
	private String themeName;
	/**
	 * Used as the folder under the app's wallpaper directory, not as the image's own file name.
	 */
	private String fileName;
	/**
	 * Used as the image's file name inside that folder and as part of the cache key.
	 */
	private String url;
	private long timestamp; // 图片更新时间
	private long size; // 该图片大小
	private boolean downloaded; // 该图片是否已下载

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
	
	public void setType(WallpaperImageType type) {
		this.type = type;
	}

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

	public String getThemeName() {
		return themeName;
	}

	public void setThemeName(String themeName) {
		this.themeName = themeName;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	
	public void setSize(long size) {
		this.size = size;
	}

	public void setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
	}
}
