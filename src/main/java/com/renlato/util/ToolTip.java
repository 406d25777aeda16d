/*
 * Shows short notices as undecorated Swing windows near the bottom-right corner of the screen,
 * each closed by a one-shot timer after four seconds.
 */
package com.renlato.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * 屏幕右下角的提示窗，几秒后自动关闭
 */
public class ToolTip {
	private static final ToolTip instance = new ToolTip();

	public static ToolTip getInstance() {
		return instance;
	}

	public void setToolTip(ImageIcon icon, String msg) {
		// Queued to the Swing event thread, so any thread may call it; each call opens a new
		// window at the same spot.
		SwingUtilities.invokeLater(() -> {
			JWindow window = new JWindow();
			JLabel label = new JLabel(msg, icon, JLabel.LEFT);
			label.setBorder(BorderFactory.createLineBorder(Color.GRAY));
			window.getContentPane().add(label, BorderLayout.CENTER);
			window.pack();
			window.setAlwaysOnTop(true);
			Rectangle screen = window.getGraphicsConfiguration().getBounds();
			Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(window.getGraphicsConfiguration());
			Dimension size = window.getSize();
			// Offset from the screen's right and bottom edges by insets such as a taskbar plus a
			// 10 px margin: a 1920-wide screen at x 0 with no right inset and a 300-wide window
			// gives x 1610.
			window.setLocation(screen.x + screen.width - insets.right - size.width - 10,
					screen.y + screen.height - insets.bottom - size.height - 10);
			window.setVisible(true);
			Timer timer = new Timer(4000, e -> window.dispose());
			timer.setRepeats(false);
			timer.start();
		});
	}
}
