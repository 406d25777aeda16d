/*
 * Callbacks through which a selection pane reports the nodes it has selected.
 */
package com.renlato.layout;

import java.util.LinkedList;

import javafx.scene.Node;

public interface DragSelectionFlowPaneListener {  
  
    public void updateItems(LinkedList<Node> nodes);  
      
    public void updateItem(Node node);  
}
