/*
 * Renders text as a QR code in a JavaFX image, pixel by pixel from ZXing's bit matrix.
 */
package com.renlato.util;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import javafx.scene.image.ImageView;
import javafx.scene.image.PixelWriter;
import javafx.scene.image.WritableImage;
import javafx.scene.paint.Color;

/**
 * 二维码图片
 */
public class QRCodeUtils {

	/**
	 * 没有内容或无法生成时返回空的ImageView
	 */
	public static ImageView QRcode(String content, int width, int height) {
		ImageView view = new ImageView();
		if (content == null || content.isEmpty())
			return view;
		try {
			BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height);
			// The image follows the matrix size, which can exceed width and height when the code
			// needs more room than requested.
			WritableImage image = new WritableImage(matrix.getWidth(), matrix.getHeight());
			PixelWriter writer = image.getPixelWriter();
			for (int x = 0; x < matrix.getWidth(); x++) {
				for (int y = 0; y < matrix.getHeight(); y++) {
					// Set modules become black and the rest white, so the image has no transparent
					// pixels.
					writer.setColor(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
				}
			}
			view.setImage(image);
		} catch (WriterException e) {
		}
		return view;
	}
}
