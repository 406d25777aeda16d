/*
 * Shows a File in a tree cell by its name, or by its full path when getName is empty, as it is for
 * filesystem roots.
 */
package com.renlato.layout;

import java.io.File;

import javafx.scene.control.TreeCell;

public class FileNameTreeCellImpl extends TreeCell<File> {

	@Override
	protected void updateItem(File data, boolean empty) {
		super.updateItem(data, empty);

		if (empty) {
			setText(null);
		} else {
			setText("".equals(data.getName()) ? data.getPath() : data.getName());
		}
	}
}
