/*
 * Immutable carrier of one startup step's message and progress fraction; Main.init sends one per
 * step through notifyPreloader, with progress rising from 0.1 to 1.0.
 */
package com.renlato;

import javafx.application.Preloader;

/**
 * 启动步骤的提示与进度，由 Main 发给 MabiIccoPreloader
 */
public class MabiIccoPreloaderNotification implements Preloader.PreloaderNotification {
	private final String message;
	private final double progress;

	public MabiIccoPreloaderNotification(String message, double progress) {
		this.message = message;
		this.progress = progress;
	}

	public String getMessage() {
		return message;
	}

	public double getProgress() {
		return progress;
	}
}
