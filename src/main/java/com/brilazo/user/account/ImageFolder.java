/*
 * Groups image items into folders keyed by their parent directory. addImageToFolder takes a list
 * the caller holds and finds the folder whose name matches the image file's parent directory name.
 * If none matches, it creates a folder whose cover is that first image. It then appends the image.
 * Folders compare equal by full directory path.
 */
package com.brilazo.user.account;

import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 一个文件夹对象
 */
public class ImageFolder {

	/**
	 * 文件夹封面图片路径
	 */
	public String coverPath;

	/**
	 * 文件夹的名字
	 */
	public String name;
	
	/**
	 * 图片文件夹的完整路径
	 */
	public String path;

	/**
	 * 文件夹中的图片
	 */
	public List<ImageItem> images = new ArrayList<ImageItem>();
	
	public static void addImageToFolder(List<ImageFolder> folders, ImageItem image) {
		if (folders == null || image == null) {
			return;
		}
		if (TextUtils.isEmpty(image.path)) {
			return;
		}
		File f = new File(image.path);
		if (!f.isFile()) {
			return;
		}
		ImageFolder folder = null;
		// Matching is by directory name only, so two different directories with the same name
		// share one folder, whose path is that of the first one seen.
		for (int i = 0; i < folders.size(); i++) {
			ImageFolder tempFolder = folders.get(i);
			if (f.getParentFile().getName().equals(tempFolder.name)) {
				folder = tempFolder;
				break;
			}
		}
		if (folder == null) {
			folder = new ImageFolder();
			folder.name = f.getParentFile().getName();
			folder.coverPath = image.path;
			folder.path = f.getParentFile().getAbsolutePath();
			folders.add(folder);
		}
		folder.images.add(image);
	}

	@Override
	public boolean equals(Object o) {
		try {
			ImageFolder other = (ImageFolder) o;
			return other != null && TextUtils.equals(other.path, this.path);
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
		return super.equals(o);
	}
}
