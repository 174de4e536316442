/*
 * Serializable record of one image file: its path, name and added time.
 */
package com.brilazo.user.account;

import java.io.Serializable;

/**
 * 一个图片对象
 */
public class ImageItem implements Serializable {
	/**
	 * 图片文件的完整路径
	 */
	public String path;
	/**
	 * 图片的名称
	 */
	public String name;
	/**
	 * 图片的创建时间
	 */
	public long dateAdded;

	public ImageItem() {
	}

	public ImageItem(String path, String name, long dateAdded) {
		this.path = path;
		this.name = name;
		this.dateAdded = dateAdded;
	}

	/**
	 * Two items are equal when their paths match ignoring case; an argument that is not an
	 * ImageItem falls back to identity comparison.
	 */
	@Override
	public boolean equals(Object o) {
		try {
			ImageItem other = (ImageItem) o;
			return this.path.equalsIgnoreCase(other.path);
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		return super.equals(o);
	}
}
