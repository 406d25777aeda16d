/*
 * Builds the body of a search-results window listing found office or video files. Each file
 * becomes a tile in a DragSelectionFlowPane. The tile carries its File, its Dir and possibly a
 * "from" tag as node properties. The pane passes itself to that flow pane as the listener, so
 * selection changes reach updateItem and updateItems, which rebuild the bottom bar with details
 * and actions. Callers construct the pane and then run initTop, initLabel, initResource and
 * initBootom. bootomPane and the flow pane exist only once these have run. Removal and remark
 * saving update SFileDao records and the full-text index on background threads.
 */
package com.renlato.layout;

import com.google.common.io.Files;
import com.renlato.GLobal;
import com.renlato.Main;
import com.renlato.pojo.Dir;
import com.renlato.pojo.SFile;
import com.renlato.util.Ffmpeg;
import com.renlato.util.StringUtils;
import com.renlato.util.ToolTip;
import com.renlato.util.db.SFileDao;
import com.renlato.util.lucene.H2FulltextUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import javax.swing.ImageIcon;

import org.controlsfx.control.action.ActionMap;

public class FileSearchResource extends BorderPane implements DragSelectionFlowPaneListener {

	/**
	 * Window that holds this pane; the title bar drags, minimizes and hides it, and the move
	 * dialogs use it as their owner.
	 */
	private Stage dialogStage;

	private int picWith = 60;
	private int picHeight = 80;
	/**
	 * Base tile size: both layout methods fix every tile at vedioWith + 130 by vedioHeight + 14,
	 * which is 258 by 86 with these values.
	 */
	private int vedioWith = 128;
	private int vedioHeight = 72;

	private int width = 800;
	private int height = 600;

	private AnchorPane pane;
	private AnchorPane bootomPane;

	private DragSelectionFlowPane flowPane;

	/**
	 * Search terms shown one per box under the result count; initLabel iterates them, so it must
	 * be non-null when that runs.
	 */
	private String keyword[];
	/**
	 * Chooses the layout in initResource (-100 office, -101 video, anything else gives an empty
	 * view), the title text and which buttons hit offers.
	 */
	private int type;

	/**
	 * Passed on to the ShowModelResource windows opened from an office tile's directory link.
	 */
	private Node  parentNod ;
	
	private FileSearchResource instance;

	/**
	 * Result files, counted by initLabel and laid out by initResource; initResource also sets
	 * isexist to 2 on each.
	 */
	private List<SFile> sfile_list;

	/**
	 * Only stores the arguments and creates the centre AnchorPane sized width by height; all other
	 * parts are added by the init methods.
	 */
	public FileSearchResource(int width, int height, List<SFile> sfile_list,
			int type, Stage dialogStage, String keyword[]) {
		super();
		this.dialogStage = dialogStage;
		this.width = width;
		this.height = height;
		instance = this;
		this.sfile_list = sfile_list;
		this.keyword = keyword;
		this.type = type;
		this.setPrefSize(width, height);
		pane = new AnchorPane();
		pane.setPrefSize(width, height);
		pane.setStyle("-fx-border-color:#cddaea #4d4d4d #cddaea #4d4d4d;");
		this.setCenter(pane);
	}

	public void setParentNod(Node parentNod) {
		this.parentNod = parentNod;
	}

	/**
	 * Installs the title bar and makes it drag the stage. On press it stores the offset from the
	 * pointer to the stage origin. On drag it places the stage at pointer plus offset, so the grip
	 * point stays under the cursor. Example: stage at x 100, press at screen x 130, xOffset is
	 * -30. Dragging to 200 puts the stage at 170.
	 */
	public void initTop() {
		WindowButtons buttons = new WindowButtons();
		buttons.setStyle("-fx-background-color: #dc5400;-fx-border-color:#4d4d4d #4d4d4d #9C9C9C #4d4d4d");
		buttons.setOnMousePressed(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				xOffset = dialogStage.getX() - event.getScreenX();
				yOffset = dialogStage.getY() - event.getScreenY();
			}
		});

		// move around here
		buttons.setOnMouseDragged(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				dialogStage.setX(event.getScreenX() + xOffset);
				dialogStage.setY(event.getScreenY() + yOffset);
			}
		});
		this.setTop(buttons);
	}

	public void initLabel() {
		// Result count at (15,10) from the list size, so sfile_list must be non-null here even
		// though initResource tolerates null.
		Text sub = new Text("搜索到  " + sfile_list.size() + " 个目标文件");
		sub.setFont(Font.font(null, 12));
		sub.setFill(Color.web("#b54600"));
		pane.getChildren().add(sub);
		AnchorPane.setTopAnchor(sub, 10d);
		AnchorPane.setLeftAnchor(sub, 15d);
		FlowPane keyword_board = new FlowPane();
		// Keywords wrap at the pane width and sit at top 35, between the count line and the
		// results area at top 80.
		keyword_board.setPrefWrapLength(width);
		for (String key_w : keyword) {
			HBox hbox = new HBox(10);
			hbox.setPadding(new Insets(0, 15, 0, 0));
			Text txt_ = new Text(key_w);
			txt_.setFont(Font.font(null, 12));
			hbox.getChildren().addAll(txt_);
			keyword_board.getChildren().add(hbox);
		}
		pane.getChildren().add(keyword_board);
		AnchorPane.setTopAnchor(keyword_board, 35d);
		AnchorPane.setLeftAnchor(keyword_board, 15d);
	}

	/**
	 * Builds the scrollable results area and fills it with one tile per file. Its height is the
	 * pane height minus 50, so 600 gives 550. It is anchored 80 down and 5 in from the left.
	 */
	public void initResource() {
		ScrollPane resource_sc = new ScrollPane();
		DoubleProperty resoure_with = new SimpleDoubleProperty(width);
		DoubleProperty resoure_height = new SimpleDoubleProperty(
				(height - 50));
		resource_sc.setPrefSize(resoure_with.doubleValue(),
				resoure_height.doubleValue());
		resource_sc
				.setStyle("-fx-background-color:white;-fx-effect: dropshadow(three-pass-box, rgba(0,0,0,0.8), 3, 0, 0, 0);-fx-border-color:#9C9C9C;-fx-border-width: 1px;");
		// The flow pane gets this object as its selection listener and the surrounding AnchorPane
		// as its root. It is inserted at child index 0, so any later children of that AnchorPane
		// draw above it.
		flowPane = new DragSelectionFlowPane(this);
		AnchorPane linke_pane = initFlamePane();
		flowPane.setRoot(linke_pane);
		linke_pane.getChildren().add(0, flowPane);
		flowPane.setPrefWrapLength(width);
		flowPane.setHgap(10);
		flowPane.setVgap(10);
		flowPane.setPadding(new Insets(10, 10, 10, 10));
		resource_sc.setContent(linke_pane);
		switch (type) {
		case -100:
			// 办公文件
			if (sfile_list != null) {
				for (SFile sfile : sfile_list) {
					// Each tile gets a fresh Dir holding only the file's vid and vtype. Setting
					// isexist to 2 makes the layout methods tag the tile as coming from the
					// full-text search.
					Dir dir = new Dir();
					dir.setId(sfile.getVid());
					dir.setVtype(sfile.getVtype());
					sfile.setIsexist(2);
					LayoutOfficeSign(flowPane, sfile, dir);
				}
			}
			break;
		case -101:
			// 视频文件
			if (sfile_list != null) {
				for (SFile sfile : sfile_list) {
					Dir dir = new Dir();
					dir.setId(sfile.getVid());
					dir.setVtype(sfile.getVtype());
					sfile.setIsexist(2);
					LayoutVedioSign(flowPane, sfile, dir);
				}
			}
			break;
		default:
			break;
		}
		pane.getChildren().add(resource_sc);
		AnchorPane.setTopAnchor(resource_sc, 80d);
		AnchorPane.setLeftAnchor(resource_sc, 5d);
	}

	/**
	 * Wraps the flow pane in an AnchorPane whose preferred size is bound to two local properties
	 * that nothing else can reach. It therefore stays fixed at width by height.
	 */
	public AnchorPane initFlamePane() {
		AnchorPane pane = new AnchorPane();
		// 注入流面板
		DoubleProperty flowPane_with = new SimpleDoubleProperty(width);
		DoubleProperty flowPane_height = new SimpleDoubleProperty(height);
		pane.prefHeightProperty().bind(flowPane_height);
		pane.prefWidthProperty().bind(flowPane_with);
		return pane;
	}

	/**
	 * Must run before any selection reaches updateItem or updateItems, since those clear and fill
	 * bootomPane. The bar is 50 high, matching the 50 taken off the results area.
	 */
	public void initBootom() {
		bootomPane = new AnchorPane();
		bootomPane.setPrefSize(width, 50);
		bootomPane
				.setStyle("-fx-border-color: #cddaea #4d4d4d #4d4d4d #4d4d4d;");
		this.setBottom(bootomPane);
	}

	
	/**
	 * 布局媒体文件
	 * 
	 * @param pane
	 * @param sfile
	 * @param dir
	 */
	public void LayoutVedioSign(DragSelectionFlowPane pane,SFile sfile, Dir dir) {
		// 视频
		File file = new File(sfile.getFpath());
		// 文件不存在直接返回
		if (!file.exists()) {
			// Missing files get no tile at all, so the visible tile count can be lower than the
			// number shown by initLabel.
			return;
		}
		// Previews are cached under distFileRoot in a folder named by the absolute hash of the
		// file's parent directory. Files in the same folder therefore share one preview folder.
		String distFile = GLobal.distFileRoot;
		// 生成图片目录
		String distDirPath = distFile + File.separator
				+ Math.abs(file.getParentFile().hashCode());
		File distDir = new File(distDirPath);
		if (!distDir.exists()) {
			distDir.mkdirs();
		}
		String ext = Files.getFileExtension(sfile.getFpath());
		// 生成图片名称
		String distPic = distDirPath + File.separator
				+ Files.getNameWithoutExtension(file.getAbsolutePath())
				+ ".jpg";
		// 生成压缩文件名称
		if (StringUtils.isZip(ext)) {
			distPic = distDirPath + File.separator
					+ Files.getNameWithoutExtension(file.getAbsolutePath())
					+ ".zip";
		}
		// Ffmpeg.start runs only when nothing exists yet at the .jpg path, so an existing preview
		// is reused as is.
		if (!(new File(distPic)).exists() && !StringUtils.isZip(ext)) {
			Ffmpeg.start(file.getAbsolutePath(), "15", distPic);
		}
		Image trenImage = new Image("file:" + distPic);
		// 压缩文件
		if (StringUtils.isZip(ext)) {
			trenImage = new Image(getClass().getResourceAsStream(
					"/com/renlato/imgs/compressed_48px.png"));
		}
		double width_ = trenImage.getWidth();
		double height_ = trenImage.getHeight();
		ImageView img = new ImageView(trenImage);
		// The frame is shown 20 pixels narrower than its natural width and at full height; a
		// 128-wide picture displays 108 wide.
		img.setFitWidth(width_ - 20);
		img.setFitHeight(height_);
		VBox v = new VBox();
		v.setSpacing(3);
		// Title is the name without extension, passed through StringUtils.substring with a limit
		// of 30.
		Text wind_title = new Text(
				StringUtils.substring(Files.getNameWithoutExtension(file
						.getAbsolutePath()), 30, ""));
		wind_title.setFont(Font.font(null, FontWeight.BOLD, 14));
		// 视频文件
		HBox f_month_file = new HBox();
		f_month_file.setStyle("-fx-background-color:#E0EEEE;");
		f_month_file.setPrefSize(vedioWith + 130, vedioHeight + 14);
		f_month_file.setMinSize(vedioWith + 130, vedioHeight + 14);
		f_month_file.setMaxSize(vedioWith + 130, vedioHeight + 14);
		f_month_file.setSpacing(3);
		f_month_file.setPadding(new Insets(5, 5, 5, 5));
		f_month_file.setAlignment(Pos.CENTER_LEFT);
		// 关联目录
		ArrayList<Dir> links_dir = SFileDao.file_dirs.get(file
				.getAbsolutePath());
		VBox dir_links = new VBox();
		dir_links.setSpacing(0);
		for (int d = 0; d < links_dir.size(); d++) {
			final Dir dir_ = links_dir.get(d);
			Hyperlink link = new Hyperlink(dir_.getName());
			link.setPadding(new Insets(0, 0, 0, 0));
			link.setUnderline(true);
			link.setWrapText(true);
			link.setStyle("-fx-text-fill: black;");
			link.setOnAction(new EventHandler<ActionEvent>() {
				public void handle(ActionEvent actionEvent) {
					// 判断是否已经打开了,如果打开了就置顶
					Stage showStage = GLobal.me().getShowStage().get(dir_.getId());
					if (showStage != null && showStage.isShowing()) {
						showStage.toFront();
						return;
					}
					// New windows are undecorated, fixed-size and window-modal. They are
					// registered under the Dir id before showing, so a second click only brings
					// them to the front. Unlike the office variant, no parent node is set and no
					// bottom bar is built.
					final Stage stage = new Stage();
					stage.getIcons().add(new Image(Main.class.getResourceAsStream("/com/renlato/imgs/H4.png")));
					stage.setTitle(dir_.getName());
					stage.setResizable(false);
					stage.initStyle(StageStyle.UNDECORATED);
					stage.initModality(Modality.WINDOW_MODAL);
					GLobal.me().getShowStage().put(dir_.getId(), stage);
					ShowModelResource showPane = new ShowModelResource(800,600, dir_, stage);
					showPane.initTop();
					showPane.initLabel();
					showPane.initResource();
					stage.setScene(new Scene(showPane));
					GLobal.me().openXY(stage);
					// showAndWait blocks this handler until the opened window closes.
					stage.showAndWait();
				}
			});
			dir_links.getChildren().add(link);
		}
		f_month_file.getChildren().addAll(img, dir_links);
		v.getChildren().addAll(wind_title, f_month_file);
		// These properties are the tile's only link to its data. hit, hits and move read "info"
		// and "dir" back, and "from" selects the menu buttons.
		v.getProperties().put("info", new File(sfile.getFpath()));
		v.getProperties().put("dir", dir);
		/**
		 * 如果来自搜索引擎检索
		 * */
		if(sfile.getIsexist() != null && sfile.getIsexist() == 2){
			v.getProperties().put("from", "lucene");
		}
		// 添加显示信息
		pane.getChildren().add(v);
	}

	/**
	 * 
	 * 布局办公文件
	 * 
	 * @param pane
	 * @param sfile
	 * @param dir
	 */
	public void LayoutOfficeSign(DragSelectionFlowPane pane,SFile sfile, Dir dir) {
		final File file = new File(sfile.getFpath());
		/**
		 * 如果文件不存在,直接返回
		 * */
		if (!file.exists()) {
			return;
		}
		Image trenImage = null;
		String distFile = GLobal.distFileRoot;
		// 生成图片目录
		String distDirPath = distFile + File.separator
				+ Math.abs(file.getParentFile().hashCode());
		File distDir = new File(distDirPath);
		if (!distDir.exists()) {
			distDir.mkdirs();
		}
		// 生成图片名称
		String distPic = distDirPath + File.separator + file.getName();
		/**
		 * 配置相应图标
		 */
		String ext = Files.getFileExtension(distPic);
		if (StringUtils.isOffice_word(ext)) {
			trenImage = new Image(getClass().getResourceAsStream(
					"/com/renlato/imgs/word_48px.png"));
		} else if (StringUtils.isOffice_excel(ext)) {
			trenImage = new Image(getClass().getResourceAsStream(
					"/com/renlato/imgs/excel_48px.png"));
		} else if (StringUtils.isOffice_pdf(ext)) {
			trenImage = new Image(getClass().getResourceAsStream(
					"/com/renlato/imgs/pdf_48px.png"));
		} else if (StringUtils.isOffice_ppt(ext)) {
			trenImage = new Image(getClass().getResourceAsStream(
					"/com/renlato/imgs/power_48px.png"));
		} else if (StringUtils.isOffice_txt(ext)) {
			trenImage = new Image(getClass().getResourceAsStream(
					"/com/renlato/imgs/txt_48px.png"));
		}
		ImageView img = new ImageView(trenImage);
		img.setFitHeight(trenImage.getHeight());
		img.setFitWidth(trenImage.getWidth());
		VBox v = new VBox();
		v.setSpacing(3);
		Text wind_title = new Text(
				StringUtils.substring(Files.getNameWithoutExtension(file
						.getAbsolutePath()), 30, ""));
		wind_title.setFont(Font.font(null, FontWeight.BOLD, 14));
		// 办公文件
		HBox f_month_file = new HBox();
		f_month_file.setStyle("-fx-background-color:#E0EEEE;");
		f_month_file.setPrefSize(vedioWith + 130, vedioHeight + 14);
		f_month_file.setMinSize(vedioWith + 130, vedioHeight + 14);
		f_month_file.setMaxSize(vedioWith + 130, vedioHeight + 14);
		f_month_file.setSpacing(3);
		f_month_file.setPadding(new Insets(5, 5, 5, 5));
		f_month_file.setAlignment(Pos.CENTER_LEFT);
		// 关联目录
		ArrayList<Dir> links_dir = SFileDao.file_dirs.get(file
				.getAbsolutePath());
		VBox dir_links = new VBox();
		dir_links.setSpacing(0);
		for (int d = 0; d < links_dir.size(); d++) {
			final Dir dir_ = links_dir.get(d);
			Hyperlink link = new Hyperlink(dir_.getName());
			link.setPadding(new Insets(0, 0, 0, 0));
			link.setUnderline(true);
			link.setWrapText(true);
			link.setStyle("-fx-text-fill: black;");
			link.setOnAction(new EventHandler<ActionEvent>() {
				public void handle(ActionEvent actionEvent) {
					// 判断是否已经打开了,如果打开了就置顶
					Stage showStage = GLobal.me().getShowStage().get(dir_.getId());
					if (showStage != null && showStage.isShowing()) {
						showStage.toFront();
						return;
					}
					final Stage stage = new Stage();
					stage.getIcons().add(new Image(Main.class.getResourceAsStream("/com/renlato/imgs/H4.png")));
					stage.setTitle(dir_.getName());
					stage.setResizable(false);
					stage.initStyle(StageStyle.UNDECORATED);
					stage.initModality(Modality.WINDOW_MODAL);
					GLobal.me().getShowStage().put(dir_.getId(), stage);
					// Office windows also get this pane's parent node and a bottom bar, which the
					// video variant does not set up.
					ShowModelResource showPane = new ShowModelResource(800,600, dir_, stage);
					showPane.setParentNod(parentNod);
					showPane.initTop();
					showPane.initLabel();
					showPane.initResource();
					showPane.initBootom();
					stage.setScene(new Scene(showPane));
					GLobal.me().openXY(stage);
					stage.showAndWait();
				}
			});
			dir_links.getChildren().add(link);
		}
		f_month_file.getChildren().addAll(img, dir_links);
		/**
		 * 为办公文件添加动态预览图
		 */
		final String gifFile = distDirPath + File.separator
				+ Files.getNameWithoutExtension(file.getAbsolutePath())
				+ ".gif";
		// The right-click menu for an animated preview is offered only when no .gif is cached for
		// the file and its vtype is not 4.
		if (!(new File(gifFile)).exists() && dir.getVtype() != 4) {
			MenuItem menuItem = new MenuItem("生成动态图");
			menuItem.setOnAction(new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent arg0) {
					String path = file.getAbsolutePath();
					// 抽取8帧图片
					Ffmpeg.getJpeg(path, 8, Ffmpeg.parseInfo(Ffmpeg
							.getMovieInfo(path)).getTime());
					Ffmpeg.getGif(gifFile);
				}
			});
			// set up context menu
			final ContextMenu menu = new ContextMenu(menuItem);
			// show context menu when right-clicking
			f_month_file.addEventHandler(MouseEvent.MOUSE_CLICKED, event -> {
				// Only secondary clicks open the menu. Any press, which comes before the click,
				// hides it first, and consume stops the click from reaching parents. Here pane is
				// the method's flow-pane parameter, not the field.
				if (event.getButton() != MouseButton.SECONDARY)
					return;
				menu.show(pane, event.getScreenX(), event.getScreenY());
				event.consume();
			});
			f_month_file.addEventHandler(MouseEvent.MOUSE_PRESSED,
					event -> menu.hide());
		}
		v.getChildren().addAll(wind_title, f_month_file);
		v.getProperties().put("info", new File(sfile.getFpath()));
		v.getProperties().put("dir", dir);
		/**
		 * 如果来自搜索引擎检索
		 * */
		if(sfile.getIsexist() != null && sfile.getIsexist() == 2){
			v.getProperties().put("from", "lucene");
		}
		// 添加显示信息
		pane.getChildren().add(v);
	}
	
	/**
	 * 显示选中文件的信息和操作
	 * 
	 * @param nod
	 */
	public void hit(final Node nod) {
		// Shows details and actions for one tile. Its File and Dir come from the node properties
		// set by the layout methods, so the node must be such a tile.
		final File file = (File) nod.getProperties().get("info");
		final Dir dir = (Dir) nod.getProperties().get("dir");

		HBox menu = new HBox();
		menu.setSpacing(10);
		Button open = new Button("打开文件位置");
		open.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				try {
					// Starts Windows Explorer through rundll32 with /select, so the folder opens
					// with the file highlighted. A failure to start is only printed.
					Runtime.getRuntime()
							.exec(new String[]{"rundll32", "SHELL32.DLL,ShellExec_RunDLL", "Explorer.exe", "/select,"
									+ file.getAbsolutePath()});
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		});
		Button move = new Button(" 移  除  ");
		move.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				move(nod);
			}
		});
		// Opens a multi-directory selection dialog for this single file. The dialog gets the
		// tile's vtype and is shown modally over the search window.
		Button mov = new Button(" 移  动  ");
		mov.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				final ObservableList<File> list = FXCollections
						.observableArrayList();
				list.add(file);
				CreateDilog dilog = new CreateDilog(dialogStage);
				SelectMutilDirDialog panel = new SelectMutilDirDialog(dialogStage, list, false,dir.getVtype(), dilog);
				dilog.putWinTitle("选择模板");
				dilog.putCenter(panel);
				dilog.putFoot(panel);
				dilog.showAndWait();
			}
		});
		/**
		 * 如果来自搜索引擎建检索
		 */
		String from = (String) nod.getProperties().get("from");
		// Tagged tiles get a reduced menu. Video results show open and the move dialog; office
		// results show only open. Untagged tiles, or other types, also get the remove button.
		if (from != null && from.equals("lucene")) {
			if(type==-101){
				menu.getChildren().addAll(open,mov);
			}else if(type==-100){
				menu.getChildren().addAll(open);
			}else{
				menu.getChildren().addAll(open, move,mov);
			}
		} else {
			menu.getChildren().addAll(open, move, mov);
		}

		FlowPane info = new FlowPane();
		info.setPrefWrapLength(width / 2);
		info.setHgap(30);
		info.setVgap(5);

		// 显示路径
		HBox url = new HBox();
		url.setSpacing(5);
		Text key_url = new Text("位置:");
		key_url.setFont(Font.font(null, 12));
		Text val_url = new Text(file.getAbsolutePath());
		val_url.setFont(Font.font(null, 12));
		url.getChildren().addAll(key_url, val_url);
		info.getChildren().add(url);

		// 显示大小
		HBox size = new HBox();
		size.setSpacing(5);
		Text key_size = new Text("大小:");
		key_size.setFont(Font.font(null, 12));
		String size_val = "未知";
		// Uses binary units with integer division. 5,000,000 bytes exceeds 1048576 and becomes
		// 5000000/1048576 = 4, shown as "4MB". Files of 1024 bytes or less keep the "unknown"
		// text.
		if (file.length() > 1073741824) {
			size_val = file.length() / 1073741824 + "GB";
		} else if (file.length() > 1048576) {
			size_val = file.length() / 1048576 + "MB";
		} else if (file.length() > 1024) {
			size_val = file.length() / 1024 + "KB";
		}
		Text sizeText = new Text(size_val);
		sizeText.setFont(Font.font(null, 12));
		size.getChildren().addAll(key_size, sizeText);
		info.getChildren().add(size);

		// 显示备注
		HBox mark = new HBox();
		mark.setSpacing(5);
		Text key_mark = new Text("备注:");
		key_mark.setFont(Font.font(null, 12));
		// Loads the stored record for this file in this directory to edit its remark.
		final SFile sf = SFileDao.getInstance().getF(dir.getId(),
				file.getAbsolutePath());
		if (sf == null) {
			ToolTip tip = ToolTip.getInstance();
			String ICON_PATH = GLobal.user_dir + File.separator + "package"
					+ File.separator + "windows";
			tip.setToolTip(new ImageIcon(ICON_PATH + File.separator
					+ "warning_64px.png"), "您刚刚调整了磁盘文件，请重开该选项卡");
			// Returning here happens before info and menu are added, so the bottom bar stays empty
			// apart from the warning tooltip.
			return;
		}
		final TextField text = new TextField();
		text.setPromptText("添加文本");
		text.setText(sf.getRemark());
		/**
		 * 计算文件扩展名
		 * */
		final String extN = Files.getFileExtension(file.getAbsolutePath());
		// For videos and archives with an empty remark, a hint suggesting a remark is posted
		// through GLobal.executor, off the event thread.
		if (org.h2.util.StringUtils.isNullOrEmpty(sf.getRemark()) &&  (StringUtils.isVedio(extN) || StringUtils.isZip(extN))) {
			GLobal.executor.execute(new Runnable() {
				@Override
				public void run() {
					ToolTip tip = ToolTip.getInstance();
					String ICON_PATH = GLobal.user_dir + File.separator + "package"+ File.separator + "windows";
					tip.setToolTip(new ImageIcon(ICON_PATH + File.separator+ StringUtils.showToopgirl()),"增加\"备注\"，更有利精确\" 搜索 \"");
				}
			});
		}
		text.setPrefColumnCount(15);
		text.setFont(Font.font("Verdana", FontWeight.BOLD, 12));
		text.setAlignment(Pos.CENTER_LEFT);
		final Button saveReMark = new Button(" 保存  ");
		text.setOnMousePressed(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent paramT) {
				text.setStyle(null);
				// The contains check keeps repeated presses from adding the save button twice;
				// JavaFX rejects a node added twice to one parent.
				if (!mark.getChildren().contains(saveReMark)) {
					mark.getChildren().add(saveReMark);
				}
			}
		});
		saveReMark.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent paramT) {
				// The remark is saved through SFileDao and the field goes back to its transparent
				// look. The index update then runs on a separate thread so the UI does not wait
				// for it.
				sf.setRemark(text.getText());
				SFileDao.getInstance().updateSFile(sf);
				text.setStyle("-fx-background-color: transparent;");
				mark.getChildren().remove(saveReMark);
				new Thread(new Task() {
					@Override
					protected Object call() throws Exception {
						// Archives are reindexed with an explicit type. For vtype 2 or 3 both type
						// 0 and type 1 are updated; otherwise the Dir's own vtype is used. Other
						// files use the one-argument overload.
						if (StringUtils.isZip(extN)) {
							int type = dir.getVtype();
							if(type == 2|| type == 3){
								H2FulltextUtil.me().updateFileIndex(sf, 0);
								H2FulltextUtil.me().updateFileIndex(sf, 1);
							}else{
								H2FulltextUtil.me().updateFileIndex(sf,type);
							}
						} else {
							H2FulltextUtil.me().updateFileIndex(sf);
						}
						return null;
					}
				}).start();
			}
		});
		text.setStyle("-fx-background-color: transparent;");
		text.setEditable(true);
		mark.getChildren().addAll(key_mark, text);
		info.getChildren().add(mark);
		// 加入布局
		bootomPane.getChildren().add(info);
		AnchorPane.setLeftAnchor(info, 15d);
		AnchorPane.setTopAnchor(info, 5d);
		// 加入菜单
		bootomPane.getChildren().add(menu);
		AnchorPane.setRightAnchor(menu, 15d);
		AnchorPane.setBottomAnchor(menu, 10d);

	}
	
	/**
	* 显示多个选中项的操作
	*/
	public void hits(final LinkedList<Node> nodes){
		// Multi-selection bar with a remove and a move button and a "N items selected" label. The
		// caller must pass at least one node, since the first node is read.
		HBox menu = new HBox();
		menu.setSpacing(10);
		Button move = new Button(" 移  除  ");
		Button mov = new Button(" 移  动  ");
		// Only the first node's "from" tag decides whether the remove button appears. Tiles from
		// initResource are always tagged, so here only the move button shows.
		String from = (String) nodes.get(0).getProperties().get("from");
		if(from!=null&&from.equals("lucene")){
			menu.getChildren().addAll(mov);
		}else{
			menu.getChildren().addAll(move,mov);
		}
		move.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				for(Node nod:nodes){
					move(nod);
				}
			}
		});
		mov.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				final ObservableList<File> list = FXCollections.observableArrayList();
				for(Node nod:nodes){ list.add((File)nod.getProperties().get("info"));}				
				// The dialog gets the first node's vtype for every collected file, mirroring the
				// single-file case.
				Dir dir = (Dir)nodes.get(0).getProperties().get("dir");
				CreateDilog dilog = new CreateDilog(dialogStage);
				SelectMutilDirDialog panel = new SelectMutilDirDialog(dialogStage, list, false,dir.getVtype(), dilog);
				dilog.putWinTitle("选择模板");
				dilog.putCenter(panel);
				dilog.putFoot(panel);
				dilog.showAndWait();
			}
		});
		Text key_url = new Text("已经选择 "+nodes.size()+" 个项目");
		key_url.setFont(Font.font(null, 12));
		// 加入布局
		bootomPane.getChildren().add(menu);
		AnchorPane.setRightAnchor(menu, 15d);
		AnchorPane.setBottomAnchor(menu, 10d);
		bootomPane.getChildren().add(key_url);
		AnchorPane.setLeftAnchor(key_url, 15d);
		AnchorPane.setTopAnchor(key_url, 5d);
	}
	
	/**
	 * Deletes the tile's database record and unlinks its directory. A background Task does the
	 * data work, while the tile leaves the flow pane at once on the calling thread without
	 * waiting. The node's parent must be a DragSelectionFlowPane.
	 */
	public void move(final Node nod){
		new Thread(new Task(){
			@Override
			protected Object call() throws Exception {
				File file = (File) nod.getProperties().get("info");
				Dir dir = (Dir)nod.getProperties().get("dir");
				SFile sf = SFileDao.getInstance().getF(dir.getId(),
						file.getAbsolutePath());
				SFileDao.getInstance().deleteFile(sf);
				// Only the first Dir with a matching id is removed from the path's list, so a
				// duplicate entry would survive one removal.
				if (SFileDao.file_dirs.containsKey(file
						.getAbsolutePath())) {
					ArrayList<Dir> temp_list = SFileDao.file_dirs
							.get(file.getAbsolutePath());
					for (int i = 0; i < temp_list.size(); i++) {
						if (temp_list.get(i).getId().intValue() == dir
								.getId().intValue()) {
							temp_list.remove(i);
							break;
						}
					}
					// When the last directory link goes, the path key is dropped. The map is then
					// saved either way.
					if (temp_list.size() == 0) {
						SFileDao.file_dirs.remove(file.getAbsolutePath());
					}
					SFileDao.getInstance().saveMap();
				}
				return null;
			}
		}).start();
		/**
		 * 更新界面显示
		 */
		((DragSelectionFlowPane)nod.getParent()).getChildren().remove(nod);
	}
	
	/**
	 * Each selection change first clears the bottom bar so the old details disappear. A null item
	 * means nothing is selected and leaves it empty.
	 */
	@Override
	public void updateItem(Node item) {
		bootomPane.getChildren().clear();
		if(item == null){
			return ;
		}
		hit(item);
	}

	/**
	 * A null or empty list clears the bar only. One node shows the single-file details and more
	 * than one shows the multi-selection actions.
	 */
	@Override
	public void updateItems(LinkedList<Node> items) {
		bootomPane.getChildren().clear();
		if(items == null ){
			return ;
		}
		if(items!=null && items.size() == 0){
			return ;
		}
		if(items.size() == 1){
			hit(items.get(0));
		}else{
			hits(items);
		}
	}

	/**
	 * Drag offsets set on press and read on drag in initTop; being static, they are shared by
	 * every instance.
	 */
	private static double xOffset = 0;
	private static double yOffset = 0;

	/**
	 * Custom title bar for the undecorated stage. It has minimize and close buttons with hover
	 * highlighting, plus a title chosen by type: -100 gives the office-search text, any other
	 * value the video-search text.
	 */
	class WindowButtons extends AnchorPane {
		private Text title;

		public Text getTitle() {
			return title;
		}

		public WindowButtons() {
			setPrefSize(width, 50);
			ActionMap.register(this);
			final Button closeBtn = new Button("X");
			closeBtn.setStyle("-fx-background-color: transparent");
			closeBtn.setOnAction(new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent event) {
					// Closing removes the dialog stage from the shared showStage map and hides the
					// stage without closing it.
					GLobal.me().getShowStage().remove(dialogStage);
					dialogStage.hide();
				}
			});
			closeBtn.setOnMouseEntered(new EventHandler<Event>() {
				@Override
				public void handle(Event event) {
					closeBtn.setStyle("-fx-background-color: #d4d0c8");
				}

			});
			closeBtn.setOnMouseExited(new EventHandler<Event>() {
				@Override
				public void handle(Event event) {
					closeBtn.setStyle("-fx-background-color: transparent");
				}
			});
			final Button minBtn = new Button("_");
			minBtn.setStyle("-fx-background-color: transparent");
			minBtn.setOnAction(new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent event) {
					dialogStage.setIconified(true);
				}
			});
			minBtn.setOnMouseEntered(new EventHandler<Event>() {
				@Override
				public void handle(Event event) {
					minBtn.setStyle("-fx-background-color: #d4d0c8");
				}

			});
			minBtn.setOnMouseExited(new EventHandler<Event>() {
				@Override
				public void handle(Event event) {
					minBtn.setStyle("-fx-background-color: transparent");
				}
			});
			HBox box = new HBox();
			box.setAlignment(Pos.TOP_RIGHT);
			box.getChildren().addAll(minBtn, closeBtn);
			getChildren().add(box);
			AnchorPane.setTopAnchor(box, 0d);
			AnchorPane.setRightAnchor(box, 0d);

			title = new Text(type == -100?"搜索办公":"搜索视频");
			title.setFont(Font.font(null, FontWeight.BOLD, 16));
			title.setFill(Color.WHITE);
			getChildren().add(title);
			AnchorPane.setTopAnchor(title, 25d);
			AnchorPane.setLeftAnchor(title, 10d);
		}
	}
}
