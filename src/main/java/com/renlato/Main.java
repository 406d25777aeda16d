/*
 * Startup runs in two phases: init prepares the database, file locks, machine number and embedded
 * web server while reporting progress to the splash, then start shows the main window or, without
 * a licence, the purchase pane. Close requests from either scene go to an exit dialog. In the main
 * window the search bar opens a result window for each query, and the buttons open creation and QR
 * dialogs, all tied to the pane that holds the template tree.
 */
package com.renlato;

import com.renlato.httpserver.EmbededTomcat;
import com.renlato.layout.AutoStartH4LJDilog;
import com.renlato.layout.BottomDragPane;
import com.renlato.layout.BuyPane;
import com.renlato.layout.CreateDilog;
import com.renlato.layout.DialogModel;
import com.renlato.layout.DirSearchResource;
import com.renlato.layout.FileSearchResource;
import com.renlato.layout.RQcodeShowDilog;
import com.renlato.layout.RenlatoDilog;
import com.renlato.layout.TreeH4Layout;
import com.renlato.util.DateUtil;
import com.renlato.util.JdbcUtils;
import com.renlato.util.Lockfile;
import com.renlato.util.PopupButton;
import com.renlato.util.StringUtils;
import com.renlato.util.db.SFileDao;
import com.renlato.util.lucene.H2FulltextUtil;
import com.renlato.watchword.H4key;

import javafx.application.Application;
import javafx.application.Preloader.StateChangeNotification;
import javafx.collections.FXCollections;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

/**
 * H4 主程序：启动步骤、授权检查和主窗口
 */
public class Main extends Application {
	// 搜索的三种类型
	public static final String[] KINDS = { "模版", "视频", "办公文档" };

	@Override
	public void init() throws Exception {
		// Runs on the launcher thread before start; each notification carries the fraction the
		// splash bar shows, so the steps report 0.1, 0.4, 0.6, 0.8 and then 1.0 in this order.
		notifyPreloader(new MabiIccoPreloaderNotification("打开数据库，恢复文件映射", 0.1));
		JdbcUtils.isTableExit("SFILE");
		SFileDao.getInstance().restoreMap();
		notifyPreloader(new MabiIccoPreloaderNotification("锁定文件", 0.4));
		Lockfile.me().initlockdb();
		notifyPreloader(new MabiIccoPreloaderNotification("计算机器码", 0.6));
		// Kept in a static field for later UI use, such as the device number the pay dialog shows.
		GLobal.machineNum = StringUtils.getProcessorID();
		notifyPreloader(new MabiIccoPreloaderNotification("启动手机服务", 0.8));
		EmbededTomcat.me().start();
		notifyPreloader(new MabiIccoPreloaderNotification("启动完成", 1.0));
	}

	@Override
	public void start(Stage stage) {
		stage.getIcons().add(new Image(Main.class.getResourceAsStream("/com/renlato/imgs/H4.png")));
		stage.setTitle("H4");
		// The licence check decides the whole scene: a licensed copy gets the main pane, otherwise
		// the 850×540 BuyPane with its preview and bottom parts.
		if (H4key.getIntance().isContinueUse()) {
			stage.setScene(new Scene(createMainPane(stage)));
		} else {
			BuyPane buy = new BuyPane(850, 540, stage);
			buy.setCenter(buy.previewShow());
			buy.setBottom(buy.bottomShow());
			stage.setScene(new Scene(buy));
		}
		// Consuming the event keeps the window open; closing is left to the buttons of the exit
		// dialog shown instead.
		stage.setOnCloseRequest(e -> {
			e.consume();
			CreateDilog dialog = new CreateDilog(stage, true);
			AutoStartH4LJDilog exit = new AutoStartH4LJDilog(dialog);
			dialog.putCenter(exit);
			dialog.putFoot(exit);
			dialog.show();
		});
		stage.sizeToScene();
		GLobal.me().openXY(stage);
		stage.show();
		// Sent after the main stage is visible; the preloader hides its splash stage on
		// BEFORE_START, as job1 in MainJobsTest checks.
		notifyPreloader(new StateChangeNotification(StateChangeNotification.Type.BEFORE_START));
	}

	/**
	 * 主窗口：搜索栏，模版树，拖放区
	 */
	public BorderPane createMainPane(Stage stage) {
		BorderPane root = new BorderPane();
		// The tree sits in its own BorderPane, which is handed to the dialogs and search windows
		// as their parent node.
		BorderPane treePane = new BorderPane(new TreeH4Layout(400, 560, stage));
		root.setCenter(treePane);
		root.setBottom(new BottomDragPane(300, 80, stage));

		TextField searchField = new TextField();
		searchField.setPromptText("关键词或日期 dd.MM.yyyy");
		PopupButton searchButton = new PopupButton(FXCollections.observableArrayList(KINDS));
		searchButton.init();
		// The listener gets the chosen KINDS entry and reads the field's text at that moment, so
		// typing alone starts no search.
		searchButton.setListener(kind -> search(kind, searchField.getText(), treePane));

		Button addVedio = new Button("+视频模版");
		addVedio.setOnAction(e -> {
			CreateDilog dialog = new CreateDilog(stage);
			showDialog(dialog, "新建视频模版", new DialogModel(1, null, dialog, treePane, "addfather"));
		});
		Button addOffice = new Button("+办公模版");
		addOffice.setOnAction(e -> {
			CreateDilog dialog = new CreateDilog(stage);
			showDialog(dialog, "新建办公模版", new DialogModel(4, null, dialog, treePane, "addfather"));
		});
		Button phone = new Button("手机观看");
		phone.setOnAction(e -> {
			CreateDilog dialog = new CreateDilog(stage);
			// Mode 0 shows a code for watching on a phone, mode 1 one for downloading the app;
			// job16 in MainJobsTest decodes both.
			showDialog(dialog, "手机扫码观看", new RQcodeShowDilog(dialog, 0));
		});
		Button app = new Button("手机APP");
		app.setOnAction(e -> {
			CreateDilog dialog = new CreateDilog(stage);
			showDialog(dialog, "下载手机APP", new RQcodeShowDilog(dialog, 1));
		});
		root.setTop(new HBox(5, searchField, searchButton, addVedio, addOffice, phone, app));
		return root;
	}

	private void showDialog(CreateDilog dialog, String title, RenlatoDilog content) {
		dialog.putWinTitle(title);
		// The same content object goes to both putCenter and putFoot, so it supplies the dialog
		// body and its footer.
		dialog.putCenter(content);
		dialog.putFoot(content);
		dialog.show();
	}

	/**
	 * 按类型搜索关键词，日期 dd.MM.yyyy 则搜索此前七天，结果在新窗口显示
	 */
	private void search(String kind, String text, BorderPane treePane) {
		String input = text.trim();
		// Blank or whitespace-only input opens no window.
		if (input.isEmpty())
			return;
		// Splits on runs of whitespace, so "港口  灯塔" yields two words, passed to the word query and
		// to the result view.
		String[] words = input.split("\\s+");
		// A valid date has its dots turned into slashes, dd.MM.yyyy becoming dd/MM/yyyy, and
		// switches both branches from the word query to the time query.
		String date = DateUtil.validDate(input) ? input.replace('.', '/') : null;
		Stage s = new Stage();
		s.getIcons().add(new Image(Main.class.getResourceAsStream("/com/renlato/imgs/H4.png")));
		s.initStyle(StageStyle.UNDECORATED);
		BorderPane view;
		if (KINDS[0].equals(kind)) {
			DirSearchResource dirs = new DirSearchResource(800, 600,
					date == null ? H2FulltextUtil.me().queryDir(words) : H2FulltextUtil.me().queryTimeDir(date), s, words);
			dirs.setParentNod(treePane);
			dirs.initTop();
			dirs.initLabel();
			dirs.initResource();
			view = dirs;
		} else {
			// Only the video kind gives file type 1 and marker -101; the office-document kind
			// gives 0 and -100.
			int fileType = KINDS[1].equals(kind) ? 1 : 0;
			FileSearchResource files = new FileSearchResource(800, 600,
					date == null ? H2FulltextUtil.me().queryFile(words, fileType) : H2FulltextUtil.me().queryTimeFile(date, fileType),
					fileType == 1 ? -101 : -100, s, words);
			files.setParentNod(treePane);
			// Parts are built top to bottom in this order, and the file view adds initBootom;
			// job18 in MainJobsTest builds it the same way.
			files.initTop();
			files.initLabel();
			files.initResource();
			files.initBootom();
			view = files;
		}
		s.setScene(new Scene(view));
		GLobal.me().openXY(s);
		s.show();
	}
}
