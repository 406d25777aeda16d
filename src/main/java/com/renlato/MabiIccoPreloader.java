/*
 * Shows a borderless splash window with a progress bar and status text while the JavaFX
 * application loads. start builds and shows the window. The application then drives it through
 * notifyPreloader: a MabiIccoPreloaderNotification updates progress and message, and a
 * StateChangeNotification hides the window.
 */
package com.renlato;

import javafx.application.Preloader;
import javafx.scene.Scene;
import javafx.scene.control.ProgressBar;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.apache.log4j.Logger;

public class MabiIccoPreloader extends Preloader {

	Logger logger = Logger.getLogger(getClass());
	ProgressBar bar;
	Text txt;
	Stage stage;

	@Override
	public void start(Stage stage) throws Exception {

		this.stage = stage;
		this.stage.initStyle(StageStyle.TRANSPARENT);
		Scene scene = createPreloaderScene();
		// getResource resolves Splash.css relative to this class's package; if the file is missing
		// it returns null and start throws.
		scene.getStylesheets().add(getClass().getResource("Splash.css").toExternalForm());
		this.stage.setScene(scene);
		this.stage.getIcons().add(new Image(Main.class.getResourceAsStream("/com/renlato/imgs/H4.png")));
		this.stage.setTitle("开启H4软件");
		this.stage.show();
	}

	private Scene createPreloaderScene() {
		bar = new ProgressBar(0);
		bar.setPrefWidth(439);
		txt = new Text("");
		txt.setFont(Font.font("宋体", FontWeight.BOLD, 14));
		txt.setFill(Color.web("#abcf9f"));
		ImageView splash = new ImageView(new Image(MabiIccoPreloader.class.getResourceAsStream("/com/renlato/imgs/Splash.jpg")));
		splash.setFitWidth(439);
		splash.setFitHeight(248);
		AnchorPane splashLayout = new AnchorPane();
		splashLayout.getChildren().add(splash);
		splashLayout.getChildren().add(bar);
		splashLayout.getChildren().add(txt);

		AnchorPane.setBottomAnchor(bar, 1.0);
		AnchorPane.setBottomAnchor(txt, 12.0);
		AnchorPane.setLeftAnchor(txt, 10.0);
		return new Scene(splashLayout, 439, 248);
	}

	@Override
	public void handleApplicationNotification(PreloaderNotification pn) {
		if (pn instanceof MabiIccoPreloaderNotification) {
			MabiIccoPreloaderNotification notification = (MabiIccoPreloaderNotification) pn;
			String message = notification.getMessage();
			double process = notification.getProgress();

			// bar and txt are created in start, so notifications must arrive after it. ProgressBar
			// expects 0 to 1, and a negative value shows it as indeterminate.
			bar.setProgress(process);
			txt.setText(null);
			txt.setText(message);
		} else if (pn instanceof StateChangeNotification) {
			// Any StateChangeNotification the application sends hides the window.
			stage.hide();
		}
	}

	public static void main(String[] args) {
		// Runs the preloader alone as an application, showing just the splash.
		launch(new String[0]);
	}

}
