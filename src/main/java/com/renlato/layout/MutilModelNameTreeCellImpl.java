/*
 * Renders a Dir in a tree. A name found in GLobal.typeRev appears as an icon with a large label,
 * and any other Dir appears as a check box. Ticking a box adds the Dir to the shared checkedL and
 * adds a Text tag, keyed by the Dir's id, to the shared flow pane. Clearing the box takes the
 * removal branch, which removes both. Every cell built with the same list and pane reads and
 * writes them.
 */
package com.renlato.layout;

import com.renlato.GLobal;
import com.renlato.pojo.Dir;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ObservableList;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.control.CheckBox;
import javafx.scene.control.Tooltip;
import javafx.scene.control.TreeCell;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;

public class MutilModelNameTreeCellImpl extends TreeCell<Dir> {

	
	private ObservableList<Dir> checkedL ;
	private FlowPane flow;
	
	public MutilModelNameTreeCellImpl(ObservableList<Dir> checkedL, FlowPane flow) {
		this.checkedL = checkedL;
		this.flow = flow;
	}
	
	@Override
	public void updateItem(Dir data, boolean empty) {
		super.updateItem(data, empty);

		if (empty) {
			setText(null);
			setGraphic(null);
		
		} else {
			// A new graphic is built on every update, because cells are reused for other items.
			HBox box = new HBox();
			box.setSpacing(10);
		
			if(GLobal.typeRev.contains(data.getName())){			
				
				 ImageView imageview = new ImageView(new Image(MutilModelNameTreeCellImpl.class.getResourceAsStream("/com/renlato/imgs/config.png")));
				 imageview.setFitWidth(24);
				 imageview.setFitHeight(24);
				 box.getChildren().add(imageview);
				 
						Text text = new Text(data.getName());  
						text.setFont(Font.font("null", 18));  
						text.setTextOrigin(VPos.CENTER);  
						
						 
						text.setTextAlignment(TextAlignment.CENTER);
						box.getChildren().add(text);
				
			}else{
			
		
			CheckBox cb = new CheckBox(data.getName());
			// The initial state is set before the listener is attached, so setting it adds or
			// removes nothing.
			if(checkedL.contains(data)){
				cb.setSelected(true);
			}else{
				cb.setSelected(false);
			}
			
			Tooltip tooltip = new Tooltip();
			tooltip.setFont(new Font("null",14));
			
		
			cb.setTooltip(tooltip);
			
			cb.selectedProperty().addListener(new ChangeListener<Boolean>(){

				@Override
				public void changed(
						ObservableValue<? extends Boolean> observable,
						Boolean oldValue, Boolean newValue) {
						
					// The contains test keeps checkedL and the tags free of duplicates.
					if(cb.isSelected() && !checkedL.contains(data)){
						checkedL.add(data);
						
						 Text text = new Text(data.getName());  
					      text.setFont(Font.font("null", 12));  
					      text.setTextOrigin(VPos.CENTER);  
					   
					      text.setTextAlignment(TextAlignment.CENTER);
					      text.getProperties().put("id", data.getId());
						
					      flow.getChildren().add(text);
						
					}else if(checkedL.contains(data)){
						checkedL.remove(data);
						
						for(Node n : flow.getChildren()){
						
							Text text = (Text) n;
							// Every child of flow must be a Text holding an integer id, as the
							// tags added above are, or this cast fails.
							int id = (int) text.getProperties().get("id");
								
							if(id == data.getId()){
								
								flow.getChildren().remove(text);
								// Leaving right after the removal stops the for-each iterator from
								// moving over the changed list, which would throw
								// ConcurrentModificationException.
								break;
							}	
						}
					}
					
					
				}});
			box.getChildren().add(cb);
			}
			
			setGraphic(box);
			
		}
	}
}
