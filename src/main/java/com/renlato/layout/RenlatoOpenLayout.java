/*
 * Lets a layout receive its root node, parent, stage and directory, and be told to shut down its
 * thread pool.
 */
package com.renlato.layout;

import javafx.scene.Node;
import javafx.stage.Stage;

public interface RenlatoOpenLayout {

	public void shutdownThreadPool(boolean flag);
	
	public void setRoot(Node root);
	
	public void setParentClass(ShowModelResource ai);
	public void setDialogStage(Stage dialogStage);
	public void setDir(Integer DirID, String pathName);
}
