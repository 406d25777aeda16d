/*
 * Shows the files attached to one model record (Dir) in an undecorated window body. The body has a
 * draggable title bar with window and model actions, a hint line with the model's extra key/value
 * fields, a scrollable grid of file tiles, and a bottom strip with details of the current
 * selection. Callers build it and then call initTop, initLabel, initResource and initBootom in
 * that order, because initTop reloads dir and the later steps stop when it is null. Each tile
 * stores its File and Dir in its properties map, which hit, hits and move read back. Drops,
 * removals and model deletion all keep SFileDao.file_dirs in step; that map is keyed by a file's
 * absolute path and lists the models holding the file.
 */
package com.renlato.layout;

import com.google.common.io.Files;
import com.renlato.GLobal;
import com.renlato.Main;
import com.renlato.pojo.Dir;
import com.renlato.pojo.DirExt;
import com.renlato.pojo.SFile;
import com.renlato.util.Ffmpeg;
import com.renlato.util.StringUtils;
import com.renlato.util.ToolTip;
import com.renlato.util.db.MDirDao;
import com.renlato.util.db.SFileDao;
import com.renlato.util.lucene.H2FulltextUtil;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;
import java.util.Properties;

import javafx.application.Platform;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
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
import org.controlsfx.control.action.ActionProxy;
import org.controlsfx.control.action.ActionUtils;

/**
 * 资源显示界面
 */
public class ShowModelResource extends ShowModel implements DragSelectionFlowPaneListener, Dilog2Db.UpdateDirListener {

	/**
	 * Replaced by the constructor arguments. width sets the wrap length of the flows and the
	 * title-bar width. height sizes the scroll pane (height - 50) and the tile grid.
	 */
	private int width = 800;
	private int height = 600;

	private int picWith = 60;
	private int picHeight = 80;

	/**
	 * Together these fix every tile box at (128 + 130) x (72 + 14) = 258 x 86, for office and
	 * video tiles alike.
	 */
	private int vedioWith = 128;
	private int vedioHeight = 72;

	private Dir dir; // 传入的模型
	private Stage dialogStage;
	private AnchorPane pane;
	private AnchorPane bootomPane;
	private DragSelectionFlowPane flowPane;
	/**
	 * Self reference for the anonymous handlers and the inner WindowButtons, which pass this view
	 * on to DialogModel and to the opened layout controllers.
	 */
	private ShowModelResource instance;
	/**
	 * Never reassigned in this class, so isPic() reports true.
	 */
	private boolean isPic = true;
	private Node parentNod; // 主界面节点（判断是否删除）
	/**
	 * Holds the model's key/value fields. initLabel creates it and updateDirInfo refills it, so
	 * updateDirInfo needs initLabel to have run.
	 */
	private FlowPane flow;
	/**
	 * Static, so every instance and the resource-picker header share one drag offset. On press the
	 * offset is the stage position minus the pointer; on drag it is added back. Example: stage x =
	 * 100 and press at screen x = 130 give offset -30; dragging to 200 moves the stage to 170.
	 */
	private static double xOffset = 0.0;
	private static double yOffset = 0.0;

	public boolean isPic() {
		return isPic;
	}

	/**
	 * Builds only the outer bordered pane. All content comes from the init calls, so a stale dir
	 * passed in here is fine because initTop reloads it by id.
	 */
	public ShowModelResource(int width, int height, Dir dir, Stage dialogStage) {
		this.dialogStage = dialogStage;
		this.dir = dir;
		this.width = width;
		this.height = height;
		instance = this;

		// 初始化布局
		setPrefSize(width, height);

		pane = new AnchorPane();
		pane.setPrefSize(width, height);
		pane.setStyle("-fx-border-color:#cddaea #4d4d4d #cddaea #4d4d4d;");
		setCenter(pane);
	}

	@Override
	public void setParentNod(Node parentNod) {
		this.parentNod = parentNod;
	}
	

	@Override
	public void initTop() {
		
		
		// Reload the model by id so the window shows what is stored now. If the record is gone,
		// nothing is built and the window, shown by the caller after the init calls, closes again.
		dir = MDirDao.getInstance().find(dir.getId());
		if(dir == null){
			Platform.runLater(dialogStage::hide);
			return;
		}
		WindowButtons buttons = new WindowButtons();
		buttons.setStyle("-fx-background-color: #dc5400;-fx-border-color:#4d4d4d #4d4d4d #9C9C9C #4d4d4d");

		// 拖动窗口事件
		buttons.setOnMousePressed(new EventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				xOffset = dialogStage.getX() - event.getScreenX();
				yOffset = dialogStage.getY() - event.getScreenY();
			}
		});
		buttons.setOnMouseDragged(new EventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				dialogStage.setX(event.getScreenX() + xOffset);
				dialogStage.setY(event.getScreenY() + yOffset);
			}
		});
		setTop(buttons);
	}

	@Override
	public void initLabel() {
		// dir is null only when initTop found no stored record. The same guard in initResource
		// keeps the window empty while it closes.
		if (dir == null)
			return;

		// 操作说明
		Text operator = new Text(
				"1: [Ctrl + 鼠标选取操作]  2: [视频右击生成动态预览图（点击后等待5秒）]  3: [拖动视频到面板就可分类] ");

		// Model type 4 holds office files, so it gets the shorter hint without the video preview
		// step. Every other type shows the video hint.
		if (dir.getVtype() == 4) {

			operator = new Text("1: [Ctrl + 鼠标选取操作]  2: [拖动办公文件到面板就可分类] ");
		}
		operator.setFont(Font.font(null, 12));
		operator.setFill(Color.web("#b54600"));
		pane.getChildren().add(operator);
		AnchorPane.setTopAnchor(operator, 10.0);
		AnchorPane.setLeftAnchor(operator, 15.0);

		// 构建模型描述信息事件
		flow = new FlowPane();
		// Wrapping at the window width lets many key/value pairs run onto further rows instead of
		// widening the window.
		flow.setPrefWrapLength(width);

		// 构建模型描述自定义信息
		for (DirExt de : dir.getPicext()) {
			HBox extBox = new HBox(10);
			extBox.setPadding(new Insets(0, 15, 0, 0));
			Text key_t = new Text(de.getKeyname() + ":");
			key_t.setFont(Font.font(null, 12));
			Text estract_t = new Text(de.getValueshow());
			estract_t.setFill(Color.CORNFLOWERBLUE);
			estract_t.setFont(Font.font(null, 12));
			extBox.getChildren().addAll(key_t, estract_t);
			flow.getChildren().add(extBox);
		}
		pane.getChildren().add(flow);
		// Top 35 puts the fields under the hint (anchored at 10) and above the scroll pane
		// (anchored at 80).
		AnchorPane.setTopAnchor(flow, 35.0);
		AnchorPane.setLeftAnchor(flow, 15.0);
	
	
	}

	@Override
	public void initResource() {
		if (dir == null)
			return;

		// With the default 600 height the scroll pane is 800 x 550.
		ScrollPane scrollPane = new ScrollPane();
		DoubleProperty _width = new SimpleDoubleProperty(width);
		DoubleProperty _height = new SimpleDoubleProperty(height - 50);
		scrollPane.setPrefSize(_width.getValue(), _height.getValue());
		scrollPane.setStyle(
				"-fx-background-color:white;-fx-effect: dropshadow(three-pass-box, rgba(0,0,0,0.8), 3, 0, 0, 0);-fx-border-color:#9C9C9C;-fx-border-width: 1px;");

		// 把flowPane放入自定义流动面板中
		flowPane = new DragSelectionFlowPane(this);
		// This anchor pane is both the scroll pane's content and the drop target. The tile grid is
		// inserted into it below.
		AnchorPane anchorPane = initFlamePane();
		// COPY is offered only when every dragged file fits the model: StringUtils.isOffice for
		// type 4, StringUtils.isVedio otherwise. The first misfit sets isTrue[1] and ends the
		// loop. Example: dragging a video and a .txt onto a video model offers no transfer mode,
		// so the drop is refused as a whole.
		anchorPane.setOnDragOver(event -> {
			boolean[] isTrue = new boolean[2];
			isTrue[0] = false;
			isTrue[1] = false;
			Dragboard dragboard = event.getDragboard();
			if (dragboard.hasFiles()) {
				for (File file : dragboard.getFiles()) {
					String ext = Files.getFileExtension(file.getAbsolutePath());
					boolean fits = false;
					if (dir.getVtype() == 4) {
						fits = StringUtils.isOffice(ext);
					} else {
						fits = StringUtils.isVedio(ext);
					}
					if (fits) {
						isTrue[0] = true;
					} else {
						isTrue[1] = true;
						break;
					}
				}
				if (!isTrue[1]) {
					event.acceptTransferModes(TransferMode.COPY);
				}
			}
		});

		// Runs only for accepted drops. Each file becomes a new SFile bound to this model's id,
		// name and type, with hit 0, grade 0 and an empty remark. Files with no file_dirs entry
		// are always added.
		anchorPane.setOnDragDropped(event -> {
			Dragboard dragBoard = event.getDragboard();

			if (event.isAccepted()) {
				List<File> files = dragBoard.getFiles();
				List<SFile> insertFiles = new ArrayList<>();
				for (File file : files) {
					if (SFileDao.file_dirs.containsKey(file.getAbsolutePath())) {
						int size = SFileDao.file_dirs.get(file.getAbsolutePath()).size();
						if (size == 5) {
							continue; // 已属于5个模型的不能添加
						}
					}

					SFile sf = new SFile();
					sf.setFpath(file.getAbsolutePath());
					sf.setFilename(file.getName());
					sf.setFiletype(StringUtils.getFileType(file.getAbsolutePath()));
					sf.setVid(dir.getId());
					sf.setVname(dir.getName());
					sf.setVtype(dir.getVtype());
					sf.setHit(0);
					sf.setRemark("");
					sf.setGrade(0);
					insertFiles.add(sf);
				}
				// The whole batch is inserted first. Then one tile per SFile is added, using the
				// office builder for type 4 and the video builder otherwise.
				SFileDao.getInstance().insertFile2Dir(insertFiles);
				insertFiles.forEach(systemfile -> {
					if (dir.getVtype() == 4) {
						LayoutOfficeSign(flowPane, systemfile, dir);
					} else {
						LayoutVedioSign(flowPane, systemfile, dir);
					}
				});
			}
		});

		flowPane.setRoot(anchorPane);
		// Index 0 keeps the grid the bottom-most child of the anchor pane.
		anchorPane.getChildren().add(0, flowPane);

		flowPane.setPrefWrapLength(width);
		
		
		flowPane.setHgap(10);
		flowPane.setVgap(10);
		flowPane.setPadding(new Insets(10, 10, 10, 10));

		scrollPane.setContent(anchorPane);

		// Only video (1) and office (4) models load their stored files here. Any other type leaves
		// the grid empty.
		switch (dir.getVtype()) {
		case 1:
			LayoutVedio(dir, flowPane, null);
			break;

		case 4:
			LayoutOffice(dir, flowPane, null);
			break;

		default:
			break;
		}
		
		

		// The scroll pane is attached only for types below 2 or type 4, so types 2 and 3 show no
		// grid at all.
		if (dir.getVtype() < 2 || dir.getVtype() == 4) {
			pane.getChildren().add(scrollPane);
			AnchorPane.setTopAnchor(scrollPane, 80.0);
			AnchorPane.setLeftAnchor(scrollPane, 5.0);
		}

	}

	/**
	 * Binds the pane's preferred size to properties made from the construction-time width and
	 * height. The properties are local and never change, so the size is fixed. At 800 x 600 the
	 * content is taller than the 550 high scroll pane.
	 */
	public AnchorPane initFlamePane() {
		AnchorPane a = new AnchorPane();
		SimpleDoubleProperty _width = new SimpleDoubleProperty(width);
		SimpleDoubleProperty _height = new SimpleDoubleProperty(height);

		a.prefHeightProperty().bind(_height);
		a.prefWidthProperty().bind(_width);

		return a;
	}

	@Override
	public void initBootom() {
		// A fixed 50 px strip. updateItem and updateItems clear and refill it, so this must run
		// before any selection arrives.
		bootomPane = new AnchorPane();
		bootomPane.setPrefSize(width, 50);
		bootomPane.setStyle("-fx-border-color: #cddaea #4d4d4d #4d4d4d #4d4d4d;");
		setBottom(bootomPane);
	}

	// 布局办公文件
	private void LayoutOffice(Dir dir, DragSelectionFlowPane pane, List<SFile> files) {

		List<SFile> files_list = null;
		if (files != null) {
			files_list = files;
		} else {
			files_list = SFileDao.getInstance().checkDirFile(dir.getId()); // 从数据库来的文件集合
		}
		if (files_list == null) {
			return;
		}

		for (SFile sf : files_list) {
			LayoutOfficeSign(pane, sf, dir);
		}

	}

	/**
	 * Adds one office tile unless the file is gone from disk. The tile has the name above a box
	 * with a type icon and links to every model that holds the file. The "info", "dir" and
	 * optional "from" properties it stores are what hit, hits and move read later.
	 */
	public void LayoutOfficeSign(DragSelectionFlowPane pane, SFile sf, Dir dir1) {

		File fobj = new File(sf.getFpath());
		if (!fobj.exists()) {
			return;
		}

		String thumbnailRoot = GLobal.distFileRoot;
		// The thumbnail folder is distFileRoot plus the absolute hash of the file's parent folder,
		// so files in the same folder share it. Example: a parent hash of -4711 gives <root>/4711.
		// The folder is created on first use.
		final String vedioImage_fpath = thumbnailRoot + File.separator + Math.abs(fobj.getParentFile().hashCode());
		File _vedioImage_fpath = new File(vedioImage_fpath);
		if (!_vedioImage_fpath.exists()) {
			_vedioImage_fpath.mkdirs();
		}

		String filePath_n = vedioImage_fpath + File.separator + fobj.getName();
		final Image image;
		// filePath_n keeps the file's own name, so this is the file's own extension.
		String ext = Files.getFileExtension(filePath_n);
		// Picks the bundled 48 px icon for word, excel, pdf, ppt or txt, tested in that order.
		if (StringUtils.isOffice_word(ext))
			image = new Image(getClass().getResourceAsStream("/com/renlato/imgs/word_48px.png"));
		else if (StringUtils.isOffice_excel(ext))
			image = new Image(getClass().getResourceAsStream("/com/renlato/imgs/excel_48px.png"));
		else if (StringUtils.isOffice_pdf(ext))
			image = new Image(getClass().getResourceAsStream("/com/renlato/imgs/pdf_48px.png"));
		else if (StringUtils.isOffice_ppt(ext))
			image = new Image(getClass().getResourceAsStream("/com/renlato/imgs/power_48px.png"));
		else if (StringUtils.isOffice_txt(ext))
			image = new Image(getClass().getResourceAsStream("/com/renlato/imgs/txt_48px.png"));
		else
			image = null;

		// 固定大小尺寸
		double _width = image.getWidth();
		double _height = image.getHeight();

		// The fit size equals the icon's own size, so the icon is shown unscaled.
		final ImageView vedioImageView = new ImageView(image);
		vedioImageView.setFitHeight(_height);
		vedioImageView.setFitWidth(_width);

		// 填写图标
		VBox vbox = new VBox();
		vbox.setSpacing(3);
		// The name without its extension goes through StringUtils.substring with limit 30 before
		// display.
		Text dirName = new Text(StringUtils.substring(Files.getNameWithoutExtension(fobj.getAbsolutePath()), 30, ""));
		dirName.setFont(Font.font(null, FontWeight.BOLD, 14));

		// 增加选取控制
		HBox hbox = new HBox();
		hbox.setStyle("-fx-background-color:#E0EEEE;");
		hbox.setPrefSize(vedioWith + 130, vedioHeight + 14);
		hbox.setMinSize(vedioWith + 130, vedioHeight + 14);
		hbox.setMaxSize(vedioWith + 130, vedioHeight + 14);
		hbox.setSpacing(3);
		hbox.setPadding(new Insets(5, 5, 5, 5));
		hbox.setAlignment(Pos.CENTER_LEFT);

		// One underlined link per model that file_dirs lists for this path, so a file shared by
		// several models shows all of them.
		ArrayList<Dir> dirs = SFileDao.file_dirs.get(fobj.getAbsolutePath());
		VBox dirnames_box = new VBox();
		dirnames_box.setSpacing(0);
		for (int n = 0; n < dirs.size(); n++) {
			Dir d = dirs.get(n);
			Hyperlink h = new Hyperlink(d.getName());
			h.setPadding(new Insets(0, 0, 0, 0));
			h.setUnderline(true);
			h.setWrapText(true);
			h.setStyle("-fx-text-fill: black;");
			h.setOnAction(new EventHandler<ActionEvent>() {

				@Override
				public void handle(ActionEvent arg0) {
					// If a stage is registered under that model id and still showing, it is
					// brought to front. Otherwise a new modal, undecorated stage is built.
					Stage stage = GLobal.me().getShowStage().get(d.getId());
					if (stage != null && stage.isShowing()) {
						stage.toFront();
					} else {
						Stage dialogStage = new Stage();
						dialogStage.getIcons().add(new Image(Main.class.getResourceAsStream("/com/renlato/imgs/H4.png")));
						dialogStage.setTitle(d.getName());
						dialogStage.setResizable(false);
						dialogStage.initStyle(StageStyle.UNDECORATED);
						dialogStage.initModality(Modality.WINDOW_MODAL);
						
						// Registering before showing lets a second click on the same link find
						// this stage instead of opening another.
						GLobal.me().getShowStage().put(d.getId(), dialogStage);

						// Same construction and init order the caller of this view uses. parentNod
						// is passed on so delete and edit still reach the main tree.
						ShowModelResource node = new ShowModelResource(800, 600, d, dialogStage);
						node.setParentNod(parentNod);
						
						node.initTop();
						node.initLabel();
						node.initResource();
						node.initBootom();

						dialogStage.setScene(new Scene(node));
						GLobal.me().openXY(dialogStage);
						// showAndWait blocks this handler until the opened model window closes.
						dialogStage.showAndWait();
					}

				}
			});
			dirnames_box.getChildren().add(h);
		}
		hbox.getChildren().addAll(vedioImageView, dirnames_box);

		String vedioImage_gif_fpath = thumbnailRoot + File.separator + Math.abs(fobj.getParentFile().hashCode())
				+ File.separator + Files.getNameWithoutExtension(fobj.getAbsolutePath()) + ".gif";
		File vedioImage_gif = new File(vedioImage_gif_fpath);
		// Never true for office models (type 4), so office tiles get no preview menu. The menu is
		// also skipped when the gif already exists.
		if (!vedioImage_gif.exists() && dir1.getVtype() != 4) {
			MenuItem preview = new MenuItem("生成动态图");
			preview.setOnAction(new EventHandler<ActionEvent>() {

				@Override
				public void handle(ActionEvent arg0) {
					// Runs the ffmpeg helpers on the FX thread: read the movie info, grab 8 JPEG
					// frames across its parsed duration, then write the gif.
					String videoPath = fobj.getAbsolutePath();
					String vedio_info = Ffmpeg.getMovieInfo(videoPath);
					Ffmpeg.getJpeg(videoPath, 8, Ffmpeg.parseInfo(vedio_info).getTime());
					Ffmpeg.getGif(vedioImage_gif_fpath);
				}
			});
			final ContextMenu co = new ContextMenu(preview);

			hbox.addEventHandler(MouseEvent.MOUSE_CLICKED, e -> {
				// Only the secondary button opens the menu. Consuming the click keeps it from
				// reaching outer handlers.
				if (e.getButton() != MouseButton.SECONDARY) {
					return;
				}
				co.show(pane, e.getScreenX(), e.getScreenY());
				e.consume(); // 阻止事件往外层窗口传递
			});

			// Any press hides the menu. A right click fires MOUSE_PRESSED before MOUSE_CLICKED, so
			// the menu is hidden and then shown again at the new point.
			hbox.addEventHandler(MouseEvent.MOUSE_PRESSED, e -> co.hide());
		}

		vbox.getChildren().addAll(dirName, hbox);
		vbox.getProperties().put("info", new File(sf.getFpath()));
		vbox.getProperties().put("dir", dir1);

		// An isexist value of 2 marks the tile as coming from the full-text search. hit and hits
		// then leave out the remove button.
		if (sf.getIsexist() != null && sf.getIsexist() == 2) {
			vbox.getProperties().put("from", "lucene");
		}

		pane.getChildren().add(vbox);
	}

	/**
	 * Same loading rule as LayoutOffice, but with video tiles.
	 */
	private void LayoutVedio(Dir dir, DragSelectionFlowPane pane, List<SFile> files) {

		List<SFile> files_list = null;
		if (files != null) {
			files_list = files;
		} else {
			files_list = SFileDao.getInstance().checkDirFile(dir.getId());
		}
		if (files_list == null) {
			return;
		}

		for (SFile sf : files_list) {
			LayoutVedioSign(pane, sf, dir);
		}
	}

	// 布局视频文件
	public void LayoutVedioSign(DragSelectionFlowPane pane, SFile sf, Dir dir1) {

		File fobj = new File(sf.getFpath());
		if (!fobj.exists()) {
			return;
		}

		String thumbnailRoot = GLobal.distFileRoot;
		final String vedioImage_fpath = thumbnailRoot + File.separator + Math.abs(fobj.getParentFile().hashCode());
		File _vedioImage_fpath = new File(vedioImage_fpath);
		if (!_vedioImage_fpath.exists()) {
			_vedioImage_fpath.mkdirs();
		}

		String extmask = Files.getFileExtension(sf.getFpath());
		// Example: D:\v\a.mp4 maps to <root>/<parent hash>/a.jpg. Archives map to a.zip instead,
		// and that path is never generated here.
		String vil = vedioImage_fpath + File.separator + Files.getNameWithoutExtension(fobj.getAbsolutePath()) + ".jpg";
		if (StringUtils.isZip(extmask)) {
			vil = vedioImage_fpath + File.separator + Files.getNameWithoutExtension(fobj.getAbsolutePath()) + ".zip";
		}
		File vedioImage_jpg = new File(vil);
		// Only non-archive files with no thumbnail yet are handed to Ffmpeg.start, which writes to
		// vil.
		if (!vedioImage_jpg.exists()) {
			if (!StringUtils.isZip(extmask)) {

				Ffmpeg.start(fobj.getAbsolutePath(), "15", vil);
			}
		}

		// Loaded from a file: URL of the thumbnail path. Archives replace it with the bundled
		// compressed-file icon.
		Image image = new Image("file:" + vil);
		if(StringUtils.isZip(extmask)){
			image = new Image(getClass().getResourceAsStream("/com/renlato/imgs/compressed_48px.png"));
		}
		// Kept final so the mouse-exit handler can restore the still image after a gif hover.
		final Image defaultImage = image;
		final String vedioImage_gif_fpath = thumbnailRoot + File.separator + Math.abs(fobj.getParentFile().hashCode())
				+ File.separator + Files.getNameWithoutExtension(fobj.getAbsolutePath()) + ".gif";
		
		

		double _h = image.getHeight();
		double _w = image.getWidth();

		final ImageView vedioImageView = new ImageView(image);
		// The thumbnail is shown 20 px narrower than its natural width, at full height.
		vedioImageView.setFitWidth(_w - 20);
		vedioImageView.setFitHeight(_h);

		// The gif's existence is checked on every hover, so a preview made after the tile was
		// built still shows without a rebuild.
		vedioImageView.setOnMouseEntered(m -> {

			final String vedioImage_gif_fpath2 = thumbnailRoot + File.separator
					+ Math.abs(fobj.getParentFile().hashCode()) + File.separator
					+ Files.getNameWithoutExtension(fobj.getAbsolutePath()) + ".gif";
			File imgf2 = new File(vedioImage_gif_fpath2);
			if (imgf2.exists()) {
				Image image2 = new Image("file:" + vedioImage_gif_fpath2);
				vedioImageView.setImage(image2);
			}

		});
		vedioImageView.setOnMouseExited(m -> {
			vedioImageView.setImage(defaultImage);
		});

		// 填写图标
		VBox vbox = new VBox();
		vbox.setSpacing(3);
		Text dirName = new Text(StringUtils.substring(Files.getNameWithoutExtension(fobj.getAbsolutePath()), 30, ""));
		dirName.setFont(Font.font(null, FontWeight.BOLD, 14));

		// 增加选取控制
		HBox hbox = new HBox();
		hbox.setStyle("-fx-background-color:#E0EEEE;");
		hbox.setPrefSize(vedioWith + 130, vedioHeight + 14);
		hbox.setMinSize(vedioWith + 130, vedioHeight + 14);
		hbox.setMaxSize(vedioWith + 130, vedioHeight + 14);
		hbox.setSpacing(3);
		hbox.setPadding(new Insets(5, 5, 5, 5));
		hbox.setAlignment(Pos.CENTER_LEFT);

		ArrayList<Dir> dirs = SFileDao.file_dirs.get(fobj.getAbsolutePath());
		VBox dirnames_box = new VBox();
		dirnames_box.setSpacing(0);
		for (int n = 0; n < dirs.size(); n++) {
			Dir d = dirs.get(n);
			Hyperlink h = new Hyperlink(d.getName());
			h.setPadding(new Insets(0, 0, 0, 0));
			h.setUnderline(true);
			h.setWrapText(true);
			h.setStyle("-fx-text-fill: black;");
			h.setOnAction(new EventHandler<ActionEvent>() {

				@Override
				public void handle(ActionEvent arg0) {
					Stage stage = GLobal.me().getShowStage().get(d.getId());
					if (stage != null && stage.isShowing()) {
						stage.toFront();
					} else {
						Stage dialogStage = new Stage();
						dialogStage.getIcons().add(new Image(Main.class.getResourceAsStream("/com/renlato/imgs/H4.png")));
						dialogStage.setTitle(d.getName());
						dialogStage.setResizable(false);
						dialogStage.initStyle(StageStyle.UNDECORATED);
						dialogStage.initModality(Modality.WINDOW_MODAL);
						
						GLobal.me().getShowStage().put(d.getId(), dialogStage);

						ShowModelResource node = new ShowModelResource(800, 600, d, dialogStage);
						node.setParentNod(parentNod);
						node.initTop();
						node.initLabel();
						node.initResource();
						node.initBootom();

						dialogStage.setScene(new Scene(node));
						GLobal.me().openXY(dialogStage);
						dialogStage.showAndWait();
					}

				}
			});
			dirnames_box.getChildren().add(h);
		}
		hbox.getChildren().addAll(vedioImageView, dirnames_box);

		String vedioImage_gif_fn = Files.getNameWithoutExtension(fobj.getAbsolutePath()) + ".gif";
		String vedioImage_gif_fpath2 = vedioImage_fpath + File.separator + vedioImage_gif_fn;
		File vedioImage_gif2 = new File(vedioImage_gif_fpath2);
		// Same gif path as vedioImage_gif_fpath. The menu is attached only if no gif existed when
		// the tile was built.
		if (!vedioImage_gif2.exists()) {
			MenuItem preview = new MenuItem("生成动态图");
			preview.setOnAction(new EventHandler<ActionEvent>() {

				@Override
				public void handle(ActionEvent arg0) {
					String videoPath = fobj.getAbsolutePath();
					String vedio_info = Ffmpeg.getMovieInfo(videoPath);
					Ffmpeg.getJpeg(videoPath, 8, Ffmpeg.parseInfo(vedio_info).getTime());
					Ffmpeg.getGif(vedioImage_gif_fpath);
				}
			});
			final ContextMenu co = new ContextMenu(preview);

			hbox.addEventHandler(MouseEvent.MOUSE_CLICKED, e -> {
				if (e.getButton() != MouseButton.SECONDARY) {
					return;
				}
				co.show(pane, e.getScreenX(), e.getScreenY());
				e.consume(); // 阻止事件往外层窗口传递
			});

			hbox.addEventHandler(MouseEvent.MOUSE_PRESSED, e -> co.hide());
		}

		vbox.getChildren().addAll(dirName, hbox);
		vbox.getProperties().put("info", new File(sf.getFpath()));
		vbox.getProperties().put("dir", dir1);

		if (sf.getIsexist() != null && sf.getIsexist() == 2) {
			vbox.getProperties().put("from", "lucene");
		}

		pane.getChildren().add(vbox);
	}

	/**
	 * Fills the bottom strip for one selected tile. It shows action buttons, the path, the size
	 * and an editable remark, all from the File and Dir stored on the tile.
	 */
	public void hit(Node nod) {
		File f = (File) nod.getProperties().get("info");
		Dir dir = (Dir) nod.getProperties().get("dir");

		HBox hbox = new HBox();
		hbox.setSpacing(10);

		Button open = new Button("打开文件位置");
		open.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent arg0) {
				try {
					// Uses a Windows shell command that opens Explorer with the file selected.
					Runtime.getRuntime()
							.exec(new String[]{"rundll32", "SHELL32.DLL,ShellExec_RunDLL", "Explorer.exe", "/select," + f.getAbsolutePath()});
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		});

		Button move = new Button(" 移  除  ");
		move.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent arg0) {
				// Removes this file from the current model through move.
				move(nod);
			}
		});

		Button select = new Button(" 移  动  ");
		select.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent arg0) {

				// Opens SelectMutilDirDialog for just this file, owned by this window, using the
				// tile model's type.
				ObservableList<File> delfiles = FXCollections.observableArrayList();
				delfiles.add(f);
				CreateDilog dialogs = new CreateDilog(dialogStage);
				SelectMutilDirDialog selectDialog = new SelectMutilDirDialog(dialogStage, delfiles, false, dir.getVtype(), dialogs);
				dialogs.putWinTitle("选择模板");
				dialogs.putCenter(selectDialog);
				dialogs.putFoot(selectDialog);
				dialogs.showAndWait();

			}
		});

		// Search-sourced tiles get open and move. Office tiles get open and remove. All others get
		// open, remove and move.
		String from = (String) nod.getProperties().get("from");
		if (from != null && from.equals("lucene")) {
			hbox.getChildren().addAll(open, select);
		} else {
			if (dir.getVtype() == 4) {
				hbox.getChildren().addAll(open, move);
			} else {
				hbox.getChildren().addAll(open, move, select);
			}

		}

		FlowPane flowPane = new FlowPane();
		flowPane.setPrefWrapLength(width / 2);
		flowPane.setHgap(30);
		flowPane.setVgap(5);

		HBox path = new HBox();
		path.setSpacing(5);
		Text path_t = new Text("位置:");
		path_t.setFont(Font.font(null, 12));
		Text path_val = new Text(f.getAbsolutePath());
		path_val.setFont(Font.font(null, 12));
		path.getChildren().addAll(path_t, path_val);
		flowPane.getChildren().add(path);

		HBox budget = new HBox();
		budget.setSpacing(5);
		Text budget_t = new Text("大小:");
		budget_t.setFont(Font.font(null, 12));
		String unit = "未知";
		// Uses integer division with the largest unit whose threshold is strictly exceeded.
		// Example: 1,572,864 bytes is over 1 MB and shows "1MB". Exactly 1024 bytes exceeds no
		// threshold and keeps the unknown label "未知".
		if (f.length() > (1024 * 1024 * 1024))
			unit = (f.length() / (1024 * 1024 * 1024)) + "GB";
		else if (f.length() > (1024 * 1024))
			unit = (f.length() / (1024 * 1024)) + "MB";
		else if (f.length() > (1024))
			unit = (f.length() / (1024)) + "KB";

		Text budget_val = new Text(unit);
		budget_val.setFont(Font.font(null, 12));
		budget.getChildren().addAll(budget_t, budget_val);
		flowPane.getChildren().add(budget);

		HBox remarkBox = new HBox();
		remarkBox.setSpacing(5);
		Text remark_t = new Text("备注:");
		remark_t.setFont(Font.font(null, 12));

		// If no stored SFile matches this model and path, a tooltip asks to reopen the tab. The
		// early return happens before anything is added to bootomPane, so the strip stays empty.
		SFile sf = SFileDao.getInstance().getF(dir.getId(), f.getAbsolutePath());
		if (sf == null) {
			ToolTip t = ToolTip.getInstance();
			String imgDir = GLobal.user_dir + File.separator + "package" + File.separator + "windows";
			t.setToolTip(new ImageIcon(imgDir + File.separator + "warning_64px.png"), "您刚刚调整了磁盘文件，请重开该选项卡");
			return;

		}

		TextField remarkField1 = new TextField();
		remarkField1.setPromptText("添加文本");
		remarkField1.setText(sf.getRemark());

		String extN = Files.getFileExtension(f.getAbsolutePath());
		// Only for video or archive files with an empty remark. The hint tooltip is sent to
		// GLobal.executor instead of running on the FX thread.
		if (org.h2.util.StringUtils.isNullOrEmpty(sf.getRemark())
				&& (StringUtils.isVedio(extN) || StringUtils.isZip(extN))) {
			GLobal.executor.execute(new Runnable() {

				@Override
				public void run() {
					ToolTip t = ToolTip.getInstance();
					String imgDir = GLobal.user_dir + File.separator + "package" + File.separator + "windows";
					t.setToolTip(new ImageIcon(imgDir + File.separator + StringUtils.showToopgirl()), "增加\"备注\"，更有利精确\" 搜索 \"");
				}
			});
		}
		remarkField1.setPrefColumnCount(15);
		remarkField1.setFont(Font.font("Verdana", FontWeight.BOLD, 12));
		remarkField1.setAlignment(Pos.CENTER_LEFT);

		final Button edit_a = new Button(" 保存  ");
		// Pressing the field drops the transparent look and shows the save button. The contains
		// check stops a second press from adding it twice.
		remarkField1.setOnMousePressed(new EventHandler<MouseEvent>() {
			public void handle(MouseEvent event) {
				remarkField1.setStyle(null);
				if (!remarkBox.getChildren().contains(edit_a))
					remarkBox.getChildren().add(edit_a);
			}
		});

		// Saves the remark, restores the idle look, hides the button, and refreshes the full-text
		// index on a new thread.
		edit_a.setOnAction(new EventHandler<ActionEvent>() {
			@Override
			public void handle(ActionEvent event) {
				sf.setRemark(remarkField1.getText());
				SFileDao.getInstance().updateSFile(sf);
				remarkField1.setStyle("-fx-background-color: transparent;");
				remarkBox.getChildren().remove(edit_a);
				// 更新全文索引
				Task<Void> updateTask = new Task<Void>() {
					@Override
					protected Void call() throws Exception {

						// An archive in a type 2 or 3 model is indexed under types 0 and 1. An
						// archive in any other model is indexed under that model's type.
						// Non-archives use the single-argument update.
						if (StringUtils.isZip(extN)) {
							int t = dir.getVtype();
							if (t != 2 && t != 3) {
								H2FulltextUtil.me().updateFileIndex(sf, t);
							} else {

								H2FulltextUtil.me().updateFileIndex(sf, 0);
								H2FulltextUtil.me().updateFileIndex(sf, 1);
							}
						} else {
							H2FulltextUtil.me().updateFileIndex(sf);
						}

						return null;

					}
				};
				new Thread(updateTask).start();
			}
		});

		remarkField1.setStyle("-fx-background-color: transparent;");
		remarkField1.setEditable(true);

		remarkBox.getChildren().addAll(remark_t, remarkField1);
		flowPane.getChildren().add(remarkBox);

		// The details flow is anchored top-left and the button row bottom-right within the 50 px
		// strip.
		bootomPane.getChildren().add(flowPane);
		AnchorPane.setLeftAnchor(flowPane, 15.0);
		AnchorPane.setTopAnchor(flowPane, 5.0);

		bootomPane.getChildren().add(hbox);
		AnchorPane.setRightAnchor(hbox, 15.0);
		AnchorPane.setBottomAnchor(hbox, 10.0);

	}

	/**
	 * Bottom strip for a multi-selection. The buttons follow the first node's "from" property and
	 * the move dialog uses the first node's model type. Example: three tiles selected show "已经选择 3
	 * 个项目".
	 */
	public void hits(LinkedList<Node> nodes) {

		HBox hbox = new HBox();
		hbox.setSpacing(10);

		Button move = new Button(" 移  除  ");
		Button select = new Button(" 移  动  ");
		String from = (String) (nodes.get(0)).getProperties().get("from");
		if (from != null && from.equals("lucene")) {
			hbox.getChildren().addAll(select);
		} else {

			hbox.getChildren().addAll(move, select);
		}
		move.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent arg0) {
				// Each selected tile is removed on its own through move, so each starts its own
				// background task.
				for (Node a : nodes) {
					move(a);
				}
			}
		});
		select.setOnAction(new EventHandler<ActionEvent>() {

			@Override
			public void handle(ActionEvent arg0) {

				ObservableList<File> delfiles = FXCollections.observableArrayList();
				for (Node a : nodes) {
					delfiles.add((File) a.getProperties().get("info"));
				}
				Dir dir = (Dir) nodes.get(0).getProperties().get("dir");
				CreateDilog dialogs = new CreateDilog(dialogStage);
				SelectMutilDirDialog selectDialog = new SelectMutilDirDialog(dialogStage, delfiles, false, dir.getVtype(), dialogs);
				dialogs.putWinTitle("选择模板");
				dialogs.putCenter(selectDialog);
				dialogs.putFoot(selectDialog);
				dialogs.showAndWait();

			}
		});

		Text remark = new Text("已经选择 " + nodes.size() + " 个项目");
		remark.setFont(Font.font(null, 12));

		bootomPane.getChildren().add(hbox);
		AnchorPane.setRightAnchor(hbox, 15.0);
		AnchorPane.setBottomAnchor(hbox, 10.0);

		bootomPane.getChildren().add(remark);
		AnchorPane.setLeftAnchor(remark, 15.0);
		AnchorPane.setTopAnchor(remark, 5.0);

	}

	/**
	 * The database delete and the file_dirs update run on a new thread. The tile leaves its grid
	 * right away on the calling thread. nod must sit directly in a DragSelectionFlowPane for the
	 * cast below.
	 */
	public void move(Node nod) {
		Task<Void> task = new Task<Void>() {
			@Override
			protected Void call() throws Exception {

				File f = (File) nod.getProperties().get("info");
				Dir dir = (Dir) nod.getProperties().get("dir");

				SFile sf = SFileDao.getInstance().getF(dir.getId(), f.getAbsolutePath());
				SFileDao.getInstance().deleteFile(sf);

				if (SFileDao.file_dirs.containsKey(f.getAbsolutePath())) {
					ArrayList<Dir> dirs = SFileDao.file_dirs.get(f.getAbsolutePath());
					for (int i = 0; i < dirs.size(); i++) {
						Dir di = dirs.get(i);
						// Compared as int values because == on two Integer objects compares
						// references.
						if (di.getId().intValue() == dir.getId().intValue()) {
							dirs.remove(i);
							break;
						}
					}

					// A path with no models left loses its map key. saveMap then persists the
					// changed map.
					if (dirs.size() == 0) {
						SFileDao.file_dirs.remove(f.getAbsolutePath());
					}

					SFileDao.getInstance().saveMap();

				}
				return null;
			}
		};
		new Thread(task).start();

		DragSelectionFlowPane pane = (DragSelectionFlowPane) nod.getParent();
		pane.getChildren().remove(nod);

	}

	/**
	 * Rebuilds the key/value row from the dir field's extra fields and sets the title text to the
	 * new name. getTop must hold the WindowButtons set by initTop.
	 */
	@Override
	public void updateDirInfo(Dir dir_old, Dir dir_new, ArrayList<DirExt> list) {

		flow.getChildren().clear();
		for (DirExt de : dir.getPicext()) {
			HBox extBox = new HBox(10);
			extBox.setPadding(new Insets(0, 15, 0, 0));
			Text key_t = new Text(de.getKeyname() + ":");
			key_t.setFont(Font.font(null, 12));
			Text estract_t = new Text(de.getValueshow());
			estract_t.setFill(Color.CORNFLOWERBLUE);
			estract_t.setFont(Font.font(null, 12));
			extBox.getChildren().addAll(key_t, estract_t);
			flow.getChildren().add(extBox);
		}

		WindowButtons d = (WindowButtons) getTop();
		d.getTitle().setText(dir_new.getName());
		
	}

	@Override
	public void updateItem(Node nod) {
		// Cleared first so a deselection (null) leaves an empty strip.
		bootomPane.getChildren().clear();

		if (nod == null) {
			return;
		}

		hit(nod);
	}

	@Override
	public void updateItems(LinkedList<Node> nods) {
		bootomPane.getChildren().clear();

		if (nods == null) {
			return;
		}

		if (nods != null && nods.size() == 0) {
			return;
		}

		if (nods.size() > 1) {
			hits(nods);
		} else {
			hit(nods.get(0));
		}

	}

	/**
	 * Title bar of the model window. It reads the outer dir, dialogStage and width, so it must be
	 * built after initTop has reloaded dir.
	 */
	class WindowButtons extends AnchorPane {

		static final String imagePath_del = "/com/renlato/imgs/delete_16.png";
		static final String imagePath_add = "/com/renlato/imgs/add_16.png";
		static final String imagePath_edit = "/com/renlato/imgs/edit_16.png";

		private Text title;

		public Text getTitle() {
			return title;
		}

		public WindowButtons() {
			setPrefSize(width, 50);

			// Registers this object's @ActionProxy methods with ControlsFX. ActionMap.action can
			// then look them up by method name below.
			ActionMap.register(this);

			final Button close = new Button("X");
			close.setStyle("-fx-background-color: transparent");
			close.setOnAction(new EventHandler<ActionEvent>() {
				public void handle(ActionEvent event) {
					// Unregisters the model id so a later model link opens a fresh window instead
					// of raising a hidden one.
					GLobal.me().getShowStage().remove(dir.getId());
					dialogStage.hide();
				}
			});
			close.setOnMouseEntered(new EventHandler<Event>() {
				public void handle(Event event) {
					close.setStyle("-fx-background-color: #d4d0c8");
				}
			});
			close.setOnMouseExited(new EventHandler<Event>() {
				public void handle(Event event) {
					close.setStyle("-fx-background-color: transparent");
				}
			});

			final Button minButton = new Button("_");
			minButton.setStyle("-fx-background-color: transparent");
			minButton.setOnAction(new EventHandler<ActionEvent>() {
				public void handle(ActionEvent event) {
					dialogStage.setIconified(true);
				}
			});
			minButton.setOnMouseEntered(new EventHandler<Event>() {
				public void handle(Event event) {
					minButton.setStyle("-fx-background-color: #d4d0c8");
				}
			});
			minButton.setOnMouseExited(new EventHandler<Event>() {
				public void handle(Event event) {
					minButton.setStyle("-fx-background-color: transparent");
				}
			});

			HBox hit = new HBox();
			hit.setAlignment(Pos.TOP_RIGHT);
			hit.getChildren().addAll(minButton, close);
			getChildren().add(hit);
			AnchorPane.setTopAnchor(hit, 0.0);
			AnchorPane.setRightAnchor(hit, 0.0);

			// 增加win_title
			title = new Text(dir.getName());
			title.setFont(Font.font(null, FontWeight.BOLD, 16));
			title.setFill(Color.WHITE);
			getChildren().add(title);
			AnchorPane.setTopAnchor(title, 25.0);
			AnchorPane.setLeftAnchor(title, 10.0);

			// 增加操作按钮
			HBox contro = new HBox(20);

			Hyperlink del_h = ActionUtils.createHyperlink(ActionMap.action("delmodel"));
			del_h.setTextFill(Color.WHITE);

			Hyperlink edit_h = ActionUtils.createHyperlink(ActionMap.action("editmodel"));
			edit_h.setTextFill(Color.WHITE);

			Hyperlink add_h = ActionUtils.createHyperlink(ActionMap.action("addmodel"));
			add_h.setTextFill(Color.WHITE);

			// Office models offer only adding resources; delete and edit are left out.
			if (dir.getVtype() != 4) {
				contro.getChildren().addAll(del_h, edit_h, add_h);
			} else {
				contro.getChildren().addAll(add_h);
			}
			getChildren().add(contro);
			AnchorPane.setTopAnchor(contro, 20.0);
			AnchorPane.setRightAnchor(contro, 100.0);

		}

		/**
		 * Asks for confirmation. On OK it removes the model's item from the main tree, starts the
		 * background delete, unregisters the stage and hides the window.
		 */
		@ActionProxy(text = "删除模版", graphic = imagePath_del)
		private void delmodel() {

			Alert alert = new Alert(Alert.AlertType.CONFIRMATION, "");
			alert.initOwner(dialogStage);
			alert.setGraphic(null);
			alert.setTitle("确认放弃模板");
			alert.setHeaderText(null);
			alert.getDialogPane().setContentText("模板内的逻辑关系将释放!");
			Optional<ButtonType> result = alert.showAndWait();
			result.ifPresent(v -> {
				if (v == ButtonType.OK) {
					
					// parentNod must be a BorderPane whose center is a TreeH4Layout. Within the
					// type's group, the first entry with the same id is removed.
					TreeH4Layout treeH4Layout = (TreeH4Layout) ((BorderPane) parentNod).getCenter();
					for (TreeItem typeItem : treeH4Layout.getRootNode().getChildren()) {
						if (((Dir) typeItem.getValue()).getVtype().intValue() == dir.getVtype().intValue()) {
							for (TreeItem modelItem : (List<TreeItem>) typeItem.getChildren()) {
								if (((Dir) modelItem.getValue()).getId().intValue() == dir.getId().intValue()) {
									typeItem.getChildren().remove(modelItem);
									break;
								}
							}
						}
					}

					// deleteDir runs on the executor, so the window hides before the record is
					// actually gone.
					deleteDir();
					GLobal.me().getShowStage().remove(dir.getId());
					dialogStage.hide();
				}
			});
		}

		@ActionProxy(text = "编辑模版", graphic = imagePath_edit)
		private void editmodel() {
			CreateDilog dialogs = new CreateDilog(dialogStage);
			DialogModel dch = new DialogModel(dir.getVtype(), dir, dialogs, parentNod,instance);

			dialogs.putWinTitle("编辑模版：" + dir.getName());
			dialogs.putCenter(dch);
			dialogs.putFoot(dch);
			dialogs.showAndWait();
		}

		@ActionProxy(text = "添加资源", graphic = imagePath_add)
		private void addmodel() {

			switch (dir.getVtype()) {
			case 1:
				initOpenLayout("layout/OpenVedioFileLayout.fxml", 1, dir.getId(), dir.getName());
				break;
			case 4:
				initOpenLayout("layout/OpenOfficeFileLayout.fxml", 4, dir.getId(), dir.getName());
				break;
			default:
				break;
			}
		}

		/**
		 * Every entry from GLobal.getProps goes into the FXML namespace before loading, so the
		 * layout can use those values. The loaded root's first child must be a TabPane.
		 */
		public void initOpenLayout(String url, int type, int id, String name) {

			try {
				FXMLLoader loader = new FXMLLoader();
				loader.setLocation(Main.class.getResource(url));
				Properties prop = GLobal.getProps();
				prop.stringPropertyNames().forEach(p -> loader.getNamespace().put(p, prop.getProperty(p)));

				AnchorPane rootLayout = (AnchorPane) loader.load();
				rootLayout.setPrefSize(1000, height);
				TabPane tabPane = (TabPane) rootLayout.getChildren().get(0);
				tabPane.setPrefSize(1000, height);

				Stage stage = new Stage();
				stage.setResizable(false);
				stage.initStyle(StageStyle.UNDECORATED);
				stage.initModality(Modality.WINDOW_MODAL);
				stage.initOwner(dialogStage);
				Scene scene = new Scene(rootLayout);
				stage.setScene(scene);

				RenlatoOpenLayout controller = null;
				// Only types 1 and 4 set a controller. addmodel passes no other type.
				if (type == 1) {
					controller = (OpenVedioFileLayoutController) loader.getController();
				} else if (type == 4) {
					controller = (OpenOfficeFileLayoutController) loader.getController();
				}

				// The controller gets this window's tile grid, this view, its own stage and the
				// model id and name.
				controller.setRoot(flowPane);
				controller.setParentClass(instance);
				controller.setDialogStage(stage);
				controller.setDir(id, name);

				getHeader(stage, rootLayout, controller, type);
				stage.showAndWait();

			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		/**
		 * Adds a close bar and a title to the picker's undecorated root. Closing first shuts down
		 * the controller's thread pool and then hides the stage.
		 */
		public void getHeader(Stage dialogStage, AnchorPane rootLayout, RenlatoOpenLayout controller, int type) {

			final Button close = new Button("X");
			close.setStyle("-fx-background-color: transparent");
			close.setOnAction(new EventHandler<ActionEvent>() {
				public void handle(ActionEvent event) {
					controller.shutdownThreadPool(true);
					dialogStage.hide();
				}
			});

			close.setOnMouseEntered(new EventHandler<Event>() {
				public void handle(Event event) {
					close.setStyle("-fx-background-color: #d4d0c8");
				}
			});
			close.setOnMouseExited(new EventHandler<Event>() {
				public void handle(Event event) {
					close.setStyle("-fx-background-color: transparent");
				}
			});

			HBox hit = new HBox();
			hit.setPrefSize(1000, 30);
			hit.setStyle("-fx-background-color: #00cccc;");

			// 拖动窗口
			hit.setOnMousePressed(new EventHandler<MouseEvent>() {
				public void handle(MouseEvent event) {
					xOffset = dialogStage.getX() - event.getScreenX();
					yOffset = dialogStage.getY() - event.getScreenY();
				}
			});
			hit.setOnMouseDragged(new EventHandler<MouseEvent>() {
				public void handle(MouseEvent event) {
					dialogStage.setX(event.getScreenX() + xOffset);
					dialogStage.setY(event.getScreenY() + yOffset);
				}
			});

			hit.setAlignment(Pos.TOP_RIGHT);
			hit.getChildren().addAll(close);
			rootLayout.getChildren().add(hit);
			AnchorPane.setTopAnchor(hit, 0.0);
			AnchorPane.setRightAnchor(hit, 0.0);

			// 增加win_title
			String title = "";
			// Chooses the config key for the title by type 0 to 4. Any other type keeps an empty
			// title.
			switch (type) {
			case 0:

				title = GLobal.me().readValueString("pic.title");

				break;
			case 1:
				title = GLobal.me().readValueString("vedio.title");

				break;
			case 2:
				title = GLobal.me().readValueString("cartoon.title");

				break;
			case 3:
				title = GLobal.me().readValueString("actor.title");

				break;
			case 4:
				title = GLobal.me().readValueString("office.title");

				break;
			default:
				break;
			}
			Label win_title = new Label(title); // 窗口title
			win_title.setFont(Font.font("黑体", FontWeight.BOLD, 14));
			win_title.setTextFill(Color.WHITE);
			win_title.setPrefWidth(150);
			win_title.setWrapText(true);
			rootLayout.getChildren().add(win_title);
			AnchorPane.setTopAnchor(win_title, 8.0);
			AnchorPane.setLeftAnchor(win_title, 20.0);

		}

		/**
		 * Deletes the model record and strips the model from each file's list in file_dirs on
		 * GLobal.executor, then persists the map. An SQLException is only printed.
		 */
		public void deleteDir() {
			GLobal.executor.execute(new Runnable() {
				public void run() {
					try {
						MDirDao.getInstance().delete(dir.getId());

						// 从所有文件的所属模型列表中移除该模型
						for (String key : SFileDao.file_dirs.keySet()) {
							ArrayList<Dir> dirs = SFileDao.file_dirs.get(key);
							for (Dir d : dirs) {
								if (d.getId().intValue() == dir.getId().intValue()) {
									// Removing inside the for-each is followed at once by break,
									// so iteration never continues over the changed list.
									dirs.remove(d);
									break;
								}
							}
						}
						SFileDao.getInstance().saveMap();

					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			});

		}
	}

}
