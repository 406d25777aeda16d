/*
 * Tree node over a File that lists its subdirectories through DirFilter only on the first
 * getChildren call, and counts as a leaf whenever its value is not a directory.
 */
package com.renlato.util;

import java.io.File;

import javafx.collections.ObservableList;
import javafx.scene.control.TreeItem;

/**
 * 文件夹树的节点，第一次展开时才列出可见的子文件夹
 */
public class FileTreeItem extends TreeItem<File> {
	private boolean childrenLoaded = false;

	public FileTreeItem(File file) {
		super(file);
	}

	@Override
	public boolean isLeaf() {
		return !getValue().isDirectory();
	}

	@Override
	public ObservableList<TreeItem<File>> getChildren() {
		if (!childrenLoaded) {
			// Set before listing, so a directory whose listFiles returns null is not listed again
			// and stays without children.
			childrenLoaded = true;
			File[] dirs = getValue().listFiles(new DirFilter());
			if (dirs != null) {
				for (File dir : dirs) {
					super.getChildren().add(new FileTreeItem(dir));
				}
			}
		}
		return super.getChildren();
	}
}
