/*
 * Runs the program on the main thread while a daemon thread polls for its windows and drives them;
 * the printed line and the exit code are what job17 in MainJobsTest reads.
 */
package com.renlato;

import com.renlato.layout.CreateDilog;

import java.util.concurrent.FutureTask;
import java.util.function.Predicate;

import javafx.application.Platform;
import javafx.scene.control.Button;
import javafx.stage.Stage;
import javafx.stage.Window;
import javafx.stage.WindowEvent;

/** Starts H4 (splash, then Main); once the main window shows, closes it, presses "open H4LJ", then "close". */
public class ExitRun {
	static Window showing(Predicate<Window> match) throws Exception {
		while (true) {
			// The window list is read on the JavaFX thread; before the toolkit starts, runLater
			// throws IllegalStateException, so polling just retries every 200 ms.
			FutureTask<Window> find = new FutureTask<>(() -> Window.getWindows().stream().filter(x -> x.isShowing() && match.test(x)).findFirst().orElse(null));
			try {
				Platform.runLater(find);
				if (find.get() != null)
					return find.get();
			} catch (IllegalStateException toolkitNotYetUp) {
			}
			Thread.sleep(200);
		}
	}

	public static void main(String[] args) throws Exception {
		Thread driver = new Thread(() -> {
			try {
				Window main = showing(w -> w instanceof Stage && "H4".equals(((Stage) w).getTitle()));
				Platform.runLater(() -> {
					System.out.println("splash hidden: " + Window.getWindows().stream().noneMatch(w -> w instanceof Stage && w.isShowing() && "开启H4软件".equals(((Stage) w).getTitle())));
					main.fireEvent(new WindowEvent(main, WindowEvent.WINDOW_CLOSE_REQUEST));
				});
				Window exit = showing(w -> w instanceof CreateDilog);
				// Each button's label comes from GLobal.readValueString when the task runs; key is
				// a fresh variable each pass, so each lambda keeps its own key.
				for (String key : new String[] { "openH4LJ", "closeSoftware" })
					Platform.runLater(() -> exit.getScene().getRoot().lookupAll("*").stream()
							.filter(n -> n instanceof Button && GLobal.me().readValueString(key).equals(((Button) n).getText())).forEach(n -> ((Button) n).fire()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		// As a daemon the driver cannot keep the JVM alive once the program ends.
		driver.setDaemon(true);
		driver.start();
		H4.main(args);
	}
}
