/*
 * A JavaFX dialog controller for picking office documents: a tree of the machine's readable drive
 * roots feeds a three-column grid of file and folder tiles, and tiles dragged from the grid into
 * the right-hand pane become the selection. initialize builds the tree, grid, anchor pane and drop
 * pane in that order, and every later step runs from UI events. Choosing a tree node calls
 * fullGridPane, which rebuilds the grid and loads document icons on a single-worker pool. The
 * selection lives in Ldata, which the drop handler, the remove buttons, the drag-done dimming, the
 * icon tasks and nextButton all share. setDir touches nextButtonId, so it needs the FXML fields to
 * be injected before it is called.
 */
package com.renlato.layout;

import com.google.common.collect.Iterables;
import com.google.common.io.Files;
import com.renlato.GLobal;
import com.renlato.pojo.Dir;
import com.renlato.pojo.SFile;
import com.renlato.util.FileTreeItem;
import com.renlato.util.OfficeFilter;
import com.renlato.util.StringUtils;
import com.renlato.util.db.MDirDao;
import com.renlato.util.db.SFileDao;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.ClipboardContent;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;

import org.apache.log4j.Logger;

public class OpenOfficeFileLayoutController implements Initializable,
		RenlatoOpenLayout {

	private Logger logger = Logger.getLogger(getClass());

	// root 根节点容器对象
	private Node fatherRoot;
	// 父类引用，获取父类的已经加载的数据信息列表
	private ShowModelResource Fclass;

	// 左部导航树
	@FXML
	private TreeView<File> leftContain;
	// 中间主体容器
	@FXML
	private ScrollPane centerContain;
	// 右侧已选择列表
	@FXML
	private ScrollPane rightContain;
	// 底部操作按钮容器
	@FXML
	private HBox bottomContain;
	// 下一步按钮操作对象
	@FXML
	private Button nextButtonId;

	public Node getFatherRoot() {
		return fatherRoot;
	}

	public ShowModelResource getFclass() {
		return Fclass;
	}

	/**
	 * The stored node is later cast to DragSelectionFlowPane in nextButton when dirID is not 0, so
	 * callers in that mode must pass that type.
	 */
	@Override
	public void setRoot(Node Root) {
		this.fatherRoot = Root;
	}

	/**
	 * 设置调用此自定义fxml对象的父窗体，使此自定义fxml对象可以获取到父窗体对象属性
	 * 
	 * @param Fclass
	 */
	@Override
	public void setParentClass(ShowModelResource Fclass) {
		// nextButton calls LayoutOfficeSign on this reference for each saved file, so it must be
		// set before Save is pressed.
		this.Fclass = Fclass;
	}

	/**
	 * picWith sets the fit width of folder and non-office tiles, and their height keeps the image
	 * ratio: a 128x128 folder image gives 60 * 128 / 128 = 60.
	 */
	private int picWith = 60;
	private int picHeight = 80;
	Image dirV = new Image(OpenVedioFileLayoutController.class
			.getResourceAsStream("/com/renlato/imgs/Folder_pic_128px.png"));
	Image zipV = new Image(OpenVedioFileLayoutController.class
			.getResourceAsStream("/com/renlato/imgs/compressed_72px.png"));
	Image wordV = new Image(OpenVedioFileLayoutController.class
			.getResourceAsStream("/com/renlato/imgs/word_72px.png"));
	Image pptV = new Image(OpenVedioFileLayoutController.class
			.getResourceAsStream("/com/renlato/imgs/power_72px.png"));
	Image execlV = new Image(OpenVedioFileLayoutController.class
			.getResourceAsStream("/com/renlato/imgs/excel_72px.png"));
	Image pdfV = new Image(OpenVedioFileLayoutController.class
			.getResourceAsStream("/com/renlato/imgs/pdf_72px.png"));
	Image txtV = new Image(OpenVedioFileLayoutController.class
			.getResourceAsStream("/com/renlato/imgs/txt_72px.png"));

	// 判断目前是管理员还是个人用户 isMaster
	private boolean isMaster = false;
	private Integer dirID;
	private String dirName;

	/**
	 * A dirID of 0 selects master mode, where nextButton opens the template dialog; any other id
	 * relabels the button as save and writes straight to the database. In both modes the button
	 * stays disabled until a drop adds a file.
	 */
	@Override
	public void setDir(Integer dirID, String dirName) {
		this.dirID = dirID;
		this.dirName = dirName;
		this.isMaster = (dirID == 0 ? true : false);
		if (!this.isMaster) {
			nextButtonId.setText("保     存");
		}
		nextButtonId.setDisable(true);
	}

	private ArrayList<String> rootDirs = new ArrayList<String>();
	/**
	 * A pool with parallelism 1, so icon tasks run one at a time off the FX thread. Once
	 * shutdownThreadPool has run, execute throws RejectedExecutionException, which fullGridPane
	 * catches and logs, leaving that tile empty.
	 */
	private ExecutorService cachedThreadPool = Executors.newWorkStealingPool(1);

	/**
	 * initRootDir must fill rootDirs before buildTree reads them. The tree listener and the drop
	 * handler read dragGridPane and anchorPane only when events fire, and no event can fire before
	 * this method returns.
	 */
	public void initialize(URL arg0, ResourceBundle arg1) {
		initRootDir();
		buildTree();
		centerContain.setPrefSize(800, 600);
		centerContain.setId("ScrollPane-custom");
		dragGridPane = initGridPane();
		anchorPane = initFlamePane();
		initFlowPane();

	}

	public void initBottom() {
		bottomContain.setPrefSize(800, 50);
	}

	/**
	 * The selected files, in order of dropping. The contains check in the drop handler keeps
	 * duplicates out, and nextButton and the template dialog read this list.
	 */
	private final ObservableList<File> Ldata = FXCollections
			.observableArrayList();

	private void initFlowPane() {
		rightContain.setStyle("-fx-background-color:white;");
		rightContain.setPrefSize(150, 600);
		FlowPane flow = new FlowPane();
		flow.setVgap(8);
		flow.setHgap(4);
		flow.setPadding(new Insets(10, 3, 10, 3));
		flow.setAlignment(Pos.CENTER_LEFT);
		flow.setPrefWrapLength(150); // preferred width allows for two columns
		flow.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);
		rightContain.setContent(flow);
		String distFileRoot = GLobal.distFileRoot;
		rightContain.setOnDragOver(new EventHandler<DragEvent>() {
			@Override
			public void handle(DragEvent event) {
				// The pane accepts only drags that come from another source and carry files, so
				// dragging the pane onto itself does nothing.
				if (event.getGestureSource() != rightContain
						&& event.getDragboard().hasFiles()) {
					event.acceptTransferModes(TransferMode.COPY_OR_MOVE);
				}
				event.consume();
			}
		});
		// 拖拽事件
		rightContain.setOnDragDropped(new EventHandler<DragEvent>() {
			@Override
			public void handle(DragEvent event) {
				for (File f : event.getDragboard().getFiles()) {
					// Skips files already selected, so dropping the same file twice adds only one
					// box, and files that are not office documents, which have no icon.
					if (!Ldata.contains(f) && StringUtils.isOffice(Files.getFileExtension(f.getName()))) {
						Ldata.add(f);
						Image image = null;
						String fileExtension = Files.getFileExtension(f
								.getName());
						if (StringUtils.isOffice_word(fileExtension)) {
							image = icon("/com/renlato/imgs/word_48px.png");
						} else if (StringUtils.isOffice_excel(fileExtension)) {
							image = icon("/com/renlato/imgs/excel_48px.png");
						} else if (StringUtils.isOffice_pdf(fileExtension)) {
							image = icon("/com/renlato/imgs/pdf_48px.png");
						} else if (StringUtils.isOffice_ppt(fileExtension)) {
							image = icon("/com/renlato/imgs/power_48px.png");
						} else if (StringUtils.isOffice_txt(fileExtension)) {
							image = icon("/com/renlato/imgs/txt_48px.png");
						}
						// The 48px icon is shown at half size: a 48x48 image gives a 24x24 view
						// beside the cancel button in a fixed 60x35 box.
						double width = image.getWidth();
						double height = image.getHeight();
						HBox box = new HBox();
						box.setSpacing(5d);
						box.setPrefSize(60, 35);
						box.setMinSize(60, 35);
						box.setMaxSize(60, 35);
						box.setAlignment(Pos.CENTER_LEFT);
						ImageView view = new ImageView(image);
						view.setFitWidth(width / 2);
						view.setFitHeight(height / 2);
						ImageButton button = new ImageButton(
								"/com/renlato/imgs/Cancel_File_24.png");
						button.setOnAction(new EventHandler<ActionEvent>() {
							@Override
							public void handle(ActionEvent actionEvent) {
								// The remove button drops the file from the selection and from the
								// pane. It then looks for the first grid tile whose file has the
								// same name, not the same path, clears its dimming and removes it
								// from the grid's node list. When the last box goes, Next is
								// disabled again.
								Ldata.remove(f);
								flow.getChildren().remove(box);
								for (Node node : dragGridPane.getChildren()) {
									Object info = node.getProperties().get("info");
									if (info instanceof File
											&& ((File) info).getName().equals(
													f.getName())) {
										node.setStyle(null);
										dragGridPane.getNchildren()
												.remove(node);
										break;
									}
								}
								if (flow.getChildren().size() == 0) {
									nextButtonId.setDisable(true);
								}
							}
						});
						box.getChildren().addAll(view, button);
						flow.getChildren().add(box);
					}
				}
				// The grid gets the whole selection after every drop. The drop is marked complete
				// even when every file was skipped.
				dragGridPane.setSelectData(Ldata);
				if (Ldata.size() > 0) {
					nextButtonId.setDisable(false);
				}
				event.setDropCompleted(true);
				event.consume();
			}
		});
	}

	/**
	 * @title initGridPane
	 * @description 初始化主体容器属性和拖拽事件
	 * @return
	 */
	public DragSelectionGridPane initGridPane() {
		// The grid starts its own drag only when no drag-selection is in progress (a static flag)
		// and at least one tile is selected. It then puts the selected files on the dragboard with
		// any transfer mode, so the right pane's drop handler receives them.
		final DragSelectionGridPane gpane = new DragSelectionGridPane();
		gpane.setPrefSize(630, 600);
		gpane.setHgap(10);
		gpane.setVgap(10);
		gpane.setPadding(new Insets(15, 15, 15, 15));
		gpane.setStyle("-fx-background-color:white;");
		gpane.setOnDragDetected(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				if (DragSelectionGridPane.isDragStarted)
					return;
				LinkedList<File> lchildren = gpane.getLchildren();
				if (lchildren.size() == 0)
					return;
				Dragboard dragboard = gpane.startDragAndDrop(TransferMode.ANY);
				ClipboardContent content = new ClipboardContent();
				content.putFiles(lchildren);
				dragboard.setContent(content);
			}
		});

		gpane.setOnDragDone(new EventHandler<DragEvent>() {
			@Override
			public void handle(DragEvent event) {
				// Runs when the drag ends, whether or not it was dropped, and dims the tiles in the
				// grid's node list whose files are now selected.
				for (Node node : gpane.getNchildren()) {
					if (Ldata.contains(node.getProperties().get("info"))) {
						node.setStyle("-fx-opacity:0.4;");
					}
				}
			}
		});
		return gpane;
	}

	private DragSelectionGridPane dragGridPane;
	private AnchorPane anchorPane;

	/**
	 * @title initFlamePane
	 * @description 初始化主体容器子元素可按位置定位
	 * @return
	 */
	public AnchorPane initFlamePane() {
		// The anchor pane holds the grid as its first child, and fullGridPane puts the grid back
		// at that index each time it rebuilds.
		AnchorPane pane = new AnchorPane();
		pane.setPrefSize(630, 600);
		return pane;
	}

	/**
	 * 初始化可用的根目录
	 */
	public void initRootDir() {
		Iterable<Path> rootDirectories = FileSystems.getDefault()
				.getRootDirectories();
		// The path built from "C:" and "/" is compared with each root ignoring case, so that drive
		// is left out of the tree. Unreadable roots are skipped too.
		Path path = Paths.get("C:", "/");
		String winPartition = path.toFile().getPath();

		for (int i = 0; i < Iterables.size(rootDirectories); i++) {
			Path rootPath = Iterables.get(rootDirectories, i);
			File file = rootPath.toFile();
			if (file.canRead()) {
				if (file.getPath().compareToIgnoreCase(winPartition) != 0) {
					rootDirs.add(rootPath.toString());
				}
			}
		}
	}

	/**
	 * 添加所有根节点到主树上
	 */
	public void buildTree() {
		// 要操作的文件的根节点
		TreeItem<File> rootItem = new TreeItem<File>(new File(
				System.getenv("COMPUTERNAME")));

		rootItem.setExpanded(true);
		// 树节点添加孩子
		for (String s : rootDirs) {
			File file = new File(s);
			FileTreeItem fileItem = new FileTreeItem(file);
			rootItem.getChildren().add(fileItem);
		}

		leftContain.setRoot(rootItem);
		leftContain.setPrefWidth(200);
		leftContain.setPrefHeight(600);
		leftContain.setCellFactory(view -> new FileNameTreeCellImpl());
		leftContain.getSelectionModel().selectedItemProperty()// 这里设定监听器监听event
				.addListener(new ChangeListener<TreeItem<File>>() {
					// 添加event
					@Override
					public void changed(
							ObservableValue<? extends TreeItem<File>> observable,
							TreeItem<File> oldValue, TreeItem<File> newValue) {
						// 改变content
						dragGridPane.initChildrenAtPoint();
						dragGridPane.getChildren().clear();
						if (observable.getValue() == null) {
							logger.info("observable.getValue() == null");
							return;
						}
						// 设置主体容器
						centerContain.setContent(null);
						fullGridPane(observable.getValue());
					}
				});
	}

	/**
	 * @title fullGridPane
	 * @description 负责获取treeNode并把孩子节点添加到主体容器中
	 * @param treelist
	 */
	private void fullGridPane(TreeItem<File> treelist) {
		// Tiles fill three columns from left to right: the seventh file (index 6) lands at column
		// 0, row 2.
		int row = 0;
		int column = 0;
		// listFiles gives null for the computer-name root or an unreadable folder, shown empty.
		File[] files = treelist.getValue().listFiles(new OfficeFilter());
		for (File f : files == null ? new File[0] : files) {
			final VBox vb = new VBox();
			vb.setStyle("-fx-background-color:#E0EEEE;");
			vb.setFillWidth(false);
			vb.setPrefWidth(130);
			vb.setSpacing(1d);
			vb.setPadding(new Insets(5d, 8d, 5d, 8d));
			if (f.isFile()) {
				String extN = Files.getFileExtension(f.getName());

				// The tile is added to the grid at once and stays empty until its task completes.
				// call builds the icon on the pool thread, and the view it returns is added in
				// updateValue.
				if (StringUtils.isOffice(extN)) {
					final String extNt = extN;
					Task<ImageView> iconTask = new Task<ImageView>() {
						// The value returned by call is passed here on the JavaFX application
						// thread. The icon goes at index 0, the name without extension at index 1,
						// and then one label for each Dir recorded in SFileDao.file_dirs under the
						// absolute path. The "info" property is what drag-done dimming and removal
						// look up.
						protected void updateValue(ImageView value) {
							super.updateValue(value);
							vb.getChildren().add(0, value);
							Label label = new Label(Files.getNameWithoutExtension(f
									.getName()));
							label.setTextFill(Color.web("#101442"));
							vb.getChildren().add(1, label);
							ArrayList<Dir> list = SFileDao.file_dirs.get(f.getAbsolutePath());
							if (list != null) {
								for (Dir dir : list) {
									vb.getChildren().add(new Label(dir.getName()));
								}
							}
							vb.getProperties().put("info", f);

							if (Ldata.contains(f))
								vb.setStyle("-fx-opacity:0.4;");
						}

						@Override
						protected ImageView call() throws Exception {
							// Before choosing a 48px icon by extension, this makes sure a folder
							// exists under distFileRoot named after the absolute hash code of the
							// folder being shown. The view is fitted to the image's own size.
							Image image = null;
							String distFileRoot = GLobal.distFileRoot;
							String folderPath = distFileRoot
									+ File.separator
									+ Math.abs(treelist.getValue()
											.hashCode());
							File folder = new File(folderPath);
							if (!folder.exists()) {
								folder.mkdirs();
							}
							if (StringUtils.isOffice_word(extNt)) {
								image = icon("/com/renlato/imgs/word_48px.png");
							} else if (StringUtils.isOffice_excel(extNt)) {
								image = icon("/com/renlato/imgs/excel_48px.png");
							} else if (StringUtils.isOffice_pdf(extNt)) {
								image = icon("/com/renlato/imgs/pdf_48px.png");
							} else if (StringUtils.isOffice_ppt(extNt)) {
								image = icon("/com/renlato/imgs/power_48px.png");
							} else if (StringUtils.isOffice_txt(extNt)) {
								image = icon("/com/renlato/imgs/txt_48px.png");
							}
							ImageView imageView = new ImageView(image);

							imageView.setFitHeight(image.getHeight());
							imageView.setFitWidth(image.getWidth());

							imageView.setPickOnBounds(true);
							return imageView;
						}
					};
					try {
						cachedThreadPool.execute(iconTask);
					} catch (RejectedExecutionException e) {
						logger.error(e.getMessage());
					}
				} else {
					// Files that pass OfficeFilter but are not office types get the compressed
					// icon, scaled to picWith wide.
					ImageView view = new ImageView(zipV);
					view.setFitHeight(picWith * zipV.getHeight()
							/ zipV.getWidth());
					view.setFitWidth(picWith);
					view.setCache(true);
					vb.getChildren().add(0, view);
					vb.getChildren().add(1, new Label(f.getName()));
					vb.getProperties().put("info", f);
				}
			} else if (f.isDirectory()) {
				ImageView view = new ImageView(dirV);
				view.setFitHeight(picWith * dirV.getHeight()
						/ dirV.getWidth());
				view.setFitWidth(picWith);
				view.setCache(true);
				vb.getChildren().add(0, view);
				vb.getChildren().add(1, new Label(f.getName()));
				vb.getProperties().put("info", f);
			}
			dragGridPane.add(vb, column, row);
			if (column < 2) {
				column++;
			} else {
				column = 0;
				row++;
			}
		}
		// The same grid object is removed and put back at index 0 each time, then told its root
		// and shown as the scroll content.
		if (anchorPane.getChildren().size() > 0) {
			anchorPane.getChildren().remove(0);
		}
		anchorPane.getChildren().add(0, dragGridPane);
		dragGridPane.setRoot(anchorPane);
		centerContain.setContent(anchorPane);
	}

	Stage dialogStage;

	@Override
	public void setDialogStage(Stage dialogStage) {
		this.dialogStage = dialogStage;
	}

	@FXML
	public void closePane() {
		// Closing stops the icon pool and empties the selection before the window closes.
		shutdownThreadPool(true);
		dialogStage.close();
	}

	/**
	 * 如果是管理员则进入属性选择区
	 */
	@FXML
	public void nextButton() {
		// The pool is shut down without clearing the selection, because both branches below still
		// read Ldata.
		shutdownThreadPool(false);
		if (!isMaster) {
			// Non-master mode builds one SFile per selected file, with this dir's id and name and
			// zero for type, hits and grade. It inserts them as one batch, loads the Dir once, and
			// has the parent lay out each file on the root node.
			List<SFile> list = new ArrayList<>();
			for (File file : Ldata) {
				SFile sFile = new SFile();
				sFile.setFpath(file.getAbsolutePath());
				sFile.setFilename(file.getName());
				sFile.setFiletype(StringUtils.getFileType(file
						.getAbsolutePath()));
				sFile.setVid(dirID);
				sFile.setVname(dirName);
				sFile.setVtype(0);
				sFile.setHit(0);
				sFile.setRemark("");
				sFile.setGrade(0);
				list.add(sFile);
			}
			SFileDao.getInstance().insertFile2Dir(list);
			DragSelectionFlowPane fatherRoot = (DragSelectionFlowPane) this.fatherRoot;
			Dir dir = MDirDao.getInstance().find(this.dirID);
			for (SFile sFile : list) {
				this.Fclass.LayoutOfficeSign(fatherRoot, sFile,dir);
			}
			dialogStage.close();
			return;
		}
		// 获取子窗口参数并返回
		CreateDilog dilog = new CreateDilog(dialogStage);
		SelectMutilDirDialog dialog = new SelectMutilDirDialog(dialogStage,
				this.Ldata, true, 0, dilog);
		dilog.putWinTitle("选择模板");
		dilog.putCenter(dialog);
		dilog.putFoot(dialog);
		dilog.showAndWait();
		// If this window is still open, a new pool serves the folders chosen next.
		cachedThreadPool = Executors.newWorkStealingPool(1);
	}

	/** An icon from the classpath; its stream is closed once the image is read. */
	private Image icon(String path) {
		try (InputStream in = getClass().getResourceAsStream(path)) {
			return new Image(in);
		} catch (IOException e) {
			logger.error(e.getMessage());
			return null;
		}
	}

	@Override
	public void shutdownThreadPool(boolean clearData) {
		// shutdown lets queued tasks finish but refuses new ones. Only closePane passes true to
		// clear the selection.
		cachedThreadPool.shutdown();
		if (clearData) {
			Ldata.clear();
		}
	}
}
