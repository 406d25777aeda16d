/*
 * Builds a MenuButton from a list of strings, each item showing a grey swatch beside its text;
 * picking an item passes that string to a registered ListButtonListener. The constructor only
 * stores the list, so init must run before the items and the search icon appear.
 */
package com.renlato.util;

import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.scene.control.ListCell;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;
import javafx.scene.text.Font;
import javafx.scene.text.Text;

public class PopupButton extends MenuButton {
	private ObservableList<String> data;
	private ListButtonListener listener;

	public PopupButton(ObservableList<String> data) {
		this.data = data;
	}

	public void init() {
		// Items are appended, so calling init twice shows each string twice, and strings added to
		// the list after init get no item.
		for (final String d : data) {
			MenuItem m = new MenuItem();
			m.setGraphic(createPopupContent(d));
			m.setOnAction(new EventHandler<ActionEvent>() {

						@Override
						public void handle(ActionEvent event) {
							// The listener is read at click time, so setListener may come before
							// or after init; with none set, a click does nothing.
							if (listener != null)
								listener.updateLayout(d);
						}
					});
			this.getItems().add(m);
		}
		Image image = new Image(getClass().getResourceAsStream("/com/renlato/imgs/search.png"));
		this.setGraphic(new ImageView(image));
	}

	public void setListener(ListButtonListener l) {
		listener = l;
	}

	private HBox createPopupContent(String text) {
		HBox hbox = new HBox();
		hbox.setSpacing(10);
		Rectangle rect = new Rectangle(12, 12);
		Color color = Color.web("#d4d0c8");
		rect.setFill(color);
		Text textNode = new Text(text);
		textNode.setFont(Font.font(null, 12));
		hbox.getChildren().addAll(rect, textNode);
		return hbox;
	}

	class ColorRectCell extends ListCell<String> {
		@Override
		public void updateItem(String item, boolean empty) {
			super.updateItem(item, empty);
			// A null item clears the graphic so a reused cell does not keep the previous swatch.
			if (item != null) {
				HBox hbox = new HBox();
				hbox.setSpacing(15);
				Rectangle rect = new Rectangle(20, 20);
				Color color = Color.web("#d4d0c8");
				rect.setFill(color);
				Text text = new Text(item);
				text.setFont(Font.font(null, 14));
				hbox.getChildren().addAll(rect, text);
				setGraphic(hbox);
			} else {
				setGraphic(null);
			}
		}

	}

	public interface ListButtonListener {
		public void updateLayout(String layout);
	}
}
