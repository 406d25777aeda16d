/*
 * Receives the grid's live selection list and each click's hit result, possibly null.
 */
package com.renlato.layout;

import java.util.LinkedList;

import javafx.scene.Node;

public interface DragSelectionGridPaneListener {

	public void updateItems(LinkedList<Node> nodes);
	public void updateItem(Node node);
}
