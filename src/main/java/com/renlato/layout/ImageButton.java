/*
 * Button showing an image read from a classpath resource; a path without a leading slash resolves
 * against this class's package.
 */
package com.renlato.layout;

import javafx.scene.control.Button;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

/**
 * 显示类路径图片的按钮
 */
public class ImageButton extends Button {

	public ImageButton(String imagePath) {
		setGraphic(new ImageView(new Image(getClass().getResourceAsStream(imagePath))));
	}
}
