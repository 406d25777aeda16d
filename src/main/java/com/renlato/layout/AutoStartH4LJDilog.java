/*
 * Supplies the center and foot of a CreateDilog: a red "special reminder" banner and two gray
 * paragraphs. They warn that files already sorted and then deleted, cut or renamed after quitting
 * can no longer be viewed in the software, and they recommend enabling the "H4LJ data sync engine"
 * plugin. The open button launches package/h4lj/H4LJ.exe through the desktop and swaps the warning
 * for a confirmation. The close button shuts the whole application down. layoutCenter() must run
 * before the open button is clicked, because its handler edits the notice box and texts that
 * layoutCenter() builds.
 */
package com.renlato.layout;

import com.renlato.GLobal;
import com.renlato.httpserver.EmbededTomcat;
import com.renlato.util.Commond;
import com.renlato.util.Lockfile;
import com.renlato.util.net.OkHttpUtil;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.stage.Stage;

/**
 * H4LJ 启动指引类
 */
public class AutoStartH4LJDilog implements RenlatoDilog {
	/**
	 * Desktop.getDesktop() runs when the object is built, so a platform without desktop support
	 * fails at construction rather than on click.
	 */
	private Desktop dp = Desktop.getDesktop();
	private VBox notice;
	private Text u1;
	private Text u2;
	private Text u3;
	public AutoStartH4LJDilog(CreateDilog instance) {
		this.instance=instance;
	}
	/**
	 * The hosting dialog, hidden by the close button before the services stop.
	 */
	private CreateDilog instance;
	@Override
	public Node layoutCenter() {
		notice = new VBox(15.0);
		notice.setAlignment(Pos.CENTER);
		notice.setPadding(new Insets(5, 5, 5, 5));
		notice.setStyle("-fx-background-color:white;");
		notice.setPrefSize(400, 120);
		u1 = new Text("****************************特别提醒****************************");
		u1.setFont(Font.font("宋体", FontWeight.BOLD, 14));
		u1.setFill(Color.RED);
		u2 = new Text("	退出软件后，若对已经整理分类的文件进行编辑，如删除，剪切和重命名，再次开启软件此类文件将无法"
				+ "在软件界面中正常浏览和观看。");
		u2.setWrappingWidth(380);
		u2.setFont(Font.font("宋体", FontWeight.BOLD, 12));
		u2.setFill(Color.web("#646464"));
		u3 = new Text("	为避免上述情况发生，强烈建议开启插件“ H4LJ 数据同步引擎 ”");
		u3.setWrappingWidth(380);
		u3.setFont(Font.font("宋体", FontWeight.BOLD, 12));
		u3.setFill(Color.web("#646464"));
		notice.getChildren().addAll(u1,u2,u3);
		return notice;
	}

	@Override
	public Node layoutFoot() {
		HBox controlbtns = new HBox(5.0);
		controlbtns.setAlignment(Pos.CENTER_RIGHT);
		controlbtns.setPrefHeight(50);
		controlbtns.setPadding(new Insets(5, 5, 5, 5));
		Button open = new Button(GLobal.me().readValueString("openH4LJ"));
		open.setOnAction(e -> {
			// Disabled first so a second click cannot launch H4LJ again; a failed open enables it
			// again.
			open.setDisable(true);
			String h4lj = GLobal.user_dir + File.separator + "package" + File.separator + "h4lj" + File.separator
					+ "H4LJ.exe";
			// This runs before the open attempt, so the path is passed to Commond.setRegedit under
			// "H4LJ" even when opening fails.
			Commond.setRegedit("H4LJ", h4lj);
			File file = new File(h4lj);
			try {
				dp.open(file);
				Text othenText = new Text("“ H4LJ 数据同步引擎 ”已经激活");
				othenText.setWrappingWidth(380);
				othenText.setFont(Font.font("宋体", FontWeight.BOLD, 16));
				othenText.setFill(Color.web("#646464"));
				// The notice is swapped for the confirmation only after a successful open; on
				// failure it stays unchanged.
				notice.getChildren().removeAll(u1,u2,u3);
				notice.getChildren().add(othenText);
			} catch (IOException | IllegalArgumentException e1) {
				// IllegalArgumentException is also caught because Desktop.open throws it when the
				// file does not exist.
				e1.printStackTrace();
				open.setDisable(false);
			}
		});
		Button close = new Button(GLobal.me().readValueString("closeSoftware"));
		close.setOnAction(e -> {
			 // Windows are hidden first, then the H4OS.exe process, HTTP client, embedded Tomcat,
			 // lock file and globals are stopped. Platform.exit comes last so the stop calls run
			 // before the JavaFX runtime ends.
			 for(Stage stage:GLobal.me().getShowStage().values()) {
				 stage.hide();
			 }
			 instance.hide();
			 Commond.killThreadName("H4OS.exe");
			 OkHttpUtil.me().shutdown();
			 EmbededTomcat.me().stop();
			 Lockfile.me().stop();
			 GLobal.shutdown();
			 Platform.exit();
		});
		controlbtns.setAlignment(Pos.CENTER_RIGHT);
		controlbtns.getChildren().addAll(open,close);
		return controlbtns;
	}

}
