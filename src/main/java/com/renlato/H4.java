/*
 * Starts the JavaFX application Main, showing MabiIccoPreloader first as its preloader.
 */
package com.renlato;

import com.sun.javafx.application.LauncherImpl;

public class H4 {
	public static void main(String[] args) {
		LauncherImpl.launchApplication(Main.class, MabiIccoPreloader.class, args);
	}
}
