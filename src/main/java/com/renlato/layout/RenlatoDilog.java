/*
 * Supplies a dialog's center and footer nodes; FileSelectDilog returns a null footer.
 */
package com.renlato.layout;

import javafx.scene.Node;

public interface RenlatoDilog {
	
	public Node layoutCenter();
	
	public Node layoutFoot();
}
