/*
 * Lets the user pick video files from local drives and hand them to a folder or a template dialog.
 * A drive tree on the left drives a center grid: choosing a folder first creates missing ffmpeg
 * thumbnails on a single-thread executor behind a progress bar, then lays out one cell per entry.
 * Cells dragged from the grid onto the right pane are added to the shared Ldata list and shown as
 * rows with a cancel button. The next button either saves Ldata straight into the current folder
 * or opens a template dialog, depending on setDir. setDir must run after FXML injection because it
 * touches the next button.
 */
package com.renlato.layout;

import com.google.common.collect.Iterables;
import com.google.common.io.Files;
import com.renlato.GLobal;
import com.renlato.pojo.Dir;
import com.renlato.pojo.SFile;
import com.renlato.util.Ffmpeg;
import com.renlato.util.FileTreeItem;
import com.renlato.util.StringUtils;
import com.renlato.util.VedioFilter;
import com.renlato.util.db.MDirDao;
import com.renlato.util.db.SFileDao;

import java.awt.image.BufferedImage;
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
import java.util.concurrent.atomic.AtomicInteger;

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
import javafx.scene.control.ProgressBar;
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

public class OpenVedioFileLayoutController implements Initializable,RenlatoOpenLayout {
	
	/**
	 * Parent node handed in by the caller; in non-master mode nextButton casts it to
	 * DragSelectionFlowPane, so it must be one then.
	 */
	private Node fatherRoot;
	/**
	 * Receives one LayoutVedioSign call per file saved by nextButton.
	 */
	private ShowModelResource Fclass;
	
	@FXML
	private TreeView<File> leftContain;
	@FXML
	private ScrollPane centerContain;
	@FXML
	private ScrollPane rightContain;
	@FXML
	private HBox bottomContain;
	@FXML
	private Button nextButtonId;

	/**
	 * Folder icon for directory cells; zipV below is the icon for files that are not videos.
	 */
	Image dirV = new Image(
            OpenVedioFileLayoutController.class.getResourceAsStream("/com/renlato/imgs/Folder_pic_128px.png")
        );
	Image zipV = new Image(
            OpenVedioFileLayoutController.class.getResourceAsStream("/com/renlato/imgs/compressed_72px.png")
        );
	/**
	 * Fitted width of folder and zip icons; their height is scaled from the icon's aspect ratio.
	 */
	private int picWith=60;
	private int picHeight=80;
	
	/**
	 * True only when setDir got dirId 1; it picks the template-dialog path in nextButton instead
	 * of a direct save.
	 */
	private boolean isMaster;
	private Integer dirID;
	private String dirName;
	/**
	 * 本地盘符
	 */
	private ArrayList<String> rootDirs=new ArrayList<String>();
	/**
	 * Single thread, so thumbnail tasks run one at a time in the order they were submitted. Once
	 * shut down it takes no new tasks, which is why nextButton builds a new executor after the
	 * template dialog.
	 */
	private ExecutorService cachedThreadPool=Executors.newSingleThreadExecutor();
	/**
	 * Files dropped on the right pane, in drop order and without duplicates; the grid reads it to
	 * dim chosen cells and nextButton turns it into records.
	 */
	private final ObservableList<File> Ldata=FXCollections.observableArrayList();
	private DragSelectionGridPane dragGridPane;
	private AnchorPane anchorPane;
	Stage dialogStage;
	
	public Node getFatherRoot() {
		return fatherRoot;
	}
	public ShowModelResource getFclass() {
		return Fclass;
	}

	@Override
	public void setRoot(Node obj) {
		this.fatherRoot = obj;
	}
	@Override
	public void setParentClass(ShowModelResource show) {
		this.Fclass = show;
	}
	@Override
	public void setDir(Integer dirId, String dirName) {
		this.dirID = dirId;
		this.dirName = dirName;
		this.isMaster = (dirId==1)?true:false;
		if(!isMaster) nextButtonId.setText("保     存");
		
		/*
		 * 初始化禁止下一步按钮点击
		 */
		nextButtonId.setDisable(true);
	}
	@Override
	public void shutdownThreadPool(boolean clearData) {
		cachedThreadPool.shutdown();
		if(clearData) this.Ldata.clear();
	}
	
	@Override
    public void initialize(URL url, ResourceBundle rb){
		/*
		 * 首先获取本地盘符
		 */
		initRootDir();
		buildTree();
		/*
		 * 初始化中间面板
		 */
		centerContain.setPrefSize(800.0, 600.0); 
		centerContain.setId("ScrollPane-custom");
		dragGridPane = initGridPane();
		anchorPane = initFlamePane();
		
		/*
		 * 初始化右边拖拽面
		 */
		initFlowPane();
    }
	public void initBottom() {
		bottomContain.setPrefSize(800.0, 50.0); 
		
	}
	/**
	 * 右边拖拽反馈面板
	 */
	private void initFlowPane() {
		rightContain.setStyle("-fx-background-color:white;"); 
		rightContain.setPrefSize(150.0, 600.0); 
        final FlowPane flow = new FlowPane();
        flow.setVgap(8);
        flow.setHgap(5);
        flow.setPadding(new Insets(10, 3, 10, 3));
        flow.setAlignment(Pos.CENTER_LEFT);
        flow.setPrefWrapLength(200);
        rightContain.setContent(flow);
        final String distFileRoot=GLobal.distFileRoot;
        /*
         * 本地盘拖拽效果
         */
        rightContain.setOnDragOver(new EventHandler<DragEvent>() {
        	@Override
        	public void handle(DragEvent event) {
        		if(event.getGestureSource()!=rightContain &&
        				event.getDragboard().hasFiles()) event.acceptTransferModes(TransferMode.COPY_OR_MOVE);
        		event.consume();
        	}
        });
        // For each new file the thumbnail path follows creatThubs' scheme, e.g. D:\v\a.mp4 maps to
        // distFileRoot/<abs hashCode of D:\v>/a.jpg; zip-type extensions use the compressed icon
        // instead.
        rightContain.setOnDragDropped(new EventHandler<DragEvent>() {
        	@Override
        	public void handle(DragEvent event) {
        		List<File> files = event.getDragboard().getFiles();
        		for(final File f :files){
        			if(Ldata.contains(f)) continue;
        			Ldata.add(f);
        			String tempF=distFileRoot+File.separator+Math.abs(f.getParentFile().hashCode());
        			final String thubImagePath=tempF+File.separator+Files.getNameWithoutExtension(f.getAbsolutePath())+".jpg";
        			String fileExtension = Files.getFileExtension(f.getAbsolutePath());
					Image iv=new Image("file:"+thubImagePath);
					if(StringUtils.isZip(fileExtension)){
						try(InputStream in=getClass().getResourceAsStream("/com/renlato/imgs/compressed_72px.png")){
							iv=new Image(in);
						}catch(IOException e){
							e.printStackTrace();
						}
					}
					double width = iv.getWidth();
					double height = iv.getHeight();
					HBox hb = new HBox();
					hb.setSpacing(5);
					hb.setPrefSize(75, 36);
					hb.setAlignment(Pos.CENTER_LEFT);
					ImageView imageView = new ImageView(iv);
					imageView.setFitWidth(50);
					// Width is fixed at 50 while height is half the source image height.
					imageView.setFitHeight(height/2);
					ImageButton imageButton = new ImageButton("/com/renlato/imgs/Cancel_File_24.png");
					// Undoes one drop: removes the file from Ldata and the row, then clears
					// dimming on the first grid cell whose file has the same name (names only, not
					// paths) and drops it from getNchildren.
					imageButton.setOnAction(new EventHandler<ActionEvent>() {
						@Override
						public void handle(ActionEvent event) {
							Ldata.remove(f);
							flow.getChildren().remove(hb);
							for (Node n : dragGridPane.getChildren()) {
								// A video cell carries its File under the "info" property only
								// once its thumbnail task has run.
								File fi=(File)((VBox)n).getProperties().get("info");
								if(fi!=null && fi.getName().equals(f.getName())){
									n.setStyle(null);
									dragGridPane.getNchildren().remove(n);
									break;
								}
							}
							if(flow.getChildren().size()==0){
								nextButtonId.setDisable(true);
							}
						}
					});
					hb.getChildren().addAll(imageView,imageButton);
					flow.getChildren().add(hb);
        		}
        		// Next is enabled once any file is chosen, and the grid is given the same list so
        		// it can dim those cells.
        		if(Ldata.size()>0) nextButtonId.setDisable(false);
        		dragGridPane.setSelectData(Ldata);
                event.setDropCompleted(true);
                event.consume();
            }
        });
	}
	
	/**
	 * Builds the center grid; a drag out of it carries the files in getLchildren to the right
	 * pane.
	 */
	public DragSelectionGridPane initGridPane(){
		final DragSelectionGridPane gpane = new DragSelectionGridPane();
		gpane.setPrefSize(630, 600);
		gpane.setHgap(5);
        gpane.setVgap(10);
        gpane.setPadding(new Insets(15, 15, 15, 15));
        gpane.setStyle("-fx-background-color:white;");
        
        /*
		 * 右边拖拽效果
		 */
        gpane.setOnDragDetected(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				// No drag starts while DragSelectionGridPane.isDragStarted is set or when
				// getLchildren is empty.
				if(DragSelectionGridPane.isDragStarted) return;
				LinkedList<File> lchildren = gpane.getLchildren();
				if(lchildren.size()==0) return;
				Dragboard db = gpane.startDragAndDrop(TransferMode.ANY);
				
				ClipboardContent content = new ClipboardContent();
				content.putFiles(lchildren);
				db.setContent(content);
				event.consume();
			}
		});
        // Dragged cells whose files are now in Ldata are dimmed to 0.4 opacity, the same style
        // fullGridPane uses for files already chosen.
        gpane.setOnDragDone(new EventHandler<DragEvent>() {
        	@Override
        	public void handle(DragEvent event) {
        		for (Node node : gpane.getNchildren()) {
        			if(Ldata.contains(node.getProperties().get("info"))) node.setStyle("-fx-opacity:0.4;");
				}
        		event.consume();
        	}
        });
        
		return gpane;
	}
	
	/**
	 * Holder for the grid; fullGridPane swaps the grid in at child index 0.
	 */
	public AnchorPane initFlamePane(){
		AnchorPane anchorPane = new AnchorPane();
		anchorPane.setPrefSize(630, 600);
		return anchorPane;
	}
	

	/**
	 * Keeps each readable root except the C: root, matched ignoring case; unreadable roots are
	 * left out of the tree.
	 */
	public void initRootDir(){
		Iterable<Path> rootDirectories = FileSystems.getDefault().getRootDirectories();
		String systemDIR = Paths.get("C:","/").toFile().getPath();
		for (int i = 0; i < Iterables.size(rootDirectories); i++) {
			Path ph = Iterables.get(rootDirectories, i);
			File rootFile = ph.toFile();
			if(rootFile.canRead() && (rootFile.getPath().compareToIgnoreCase(systemDIR)!=0))
				rootDirs.add(ph.toString());
		}
	}
	public void buildTree(){
		// The top item is named from the COMPUTERNAME variable and holds one FileTreeItem per kept
		// drive.
		TreeItem<File> rootNode=new TreeItem<>(new File(System.getenv("COMPUTERNAME")));
		rootNode.setExpanded(true);
		
		for (String ri: rootDirs) {
			File dirRoot=new File(ri);
			FileTreeItem ftree= new FileTreeItem(dirRoot);
			rootNode.getChildren().add(ftree);
		}
		leftContain.setRoot(rootNode);
		leftContain.setPrefWidth(200);
		leftContain.setPrefHeight(600);
		leftContain.setCellFactory((TreeView<File> e)->{
			return new FileNameTreeCellImpl();
		});
		leftContain.getSelectionModel().selectedItemProperty().addListener(new ChangeListener<TreeItem<File>>() {
			@Override
            public void changed(ObservableValue<? extends TreeItem<File>> observable, 
            		TreeItem<File> oldValue, TreeItem<File> newValue) {
				// Every selection change clears the grid and its selection state before rebuilding
				// from the new folder.
				dragGridPane.initChildrenAtPoint();
				dragGridPane.getChildren().clear();
				TreeItem<File> treeItem =observable.getValue();
				if(treeItem==null) return;
				creatThubs(treeItem);
			}
		});
	}
	
	/**
	 * Thumbnails go in distFileRoot/<abs hashCode of folder>. Files whose jpg exists count as done
	 * at once, the others each get an ffmpeg task. Example: 12 videos with 9 cached leave deal at
	 * 9 after the loop; the three tasks move the bar to 10/12 and 11/12, and the twelfth builds
	 * the grid.
	 */
	private void creatThubs(final TreeItem<File> treelist) {
		final File value=treelist.getValue();
		String distFileRoot=GLobal.distFileRoot;
		final String tempF=distFileRoot+File.separator+Math.abs(value.hashCode());
		File tempFile = new File(tempF);
		if(!tempFile.exists()) tempFile.mkdirs();
		
		/*
		 * 增加进度条显示作用
		 */
		final ProgressBar pb=new ProgressBar(0);
		pb.setPrefWidth(650);
		final AnchorPane container=new AnchorPane();
		container.getChildren().add(pb);
		AnchorPane.setTopAnchor(pb, 1.0);
		
		centerContain.setContent(container);
		final AtomicInteger deal=new AtomicInteger(0);
		// listFiles returns null for anything that is not a readable directory, such as the
		// computer-name root; that is shown as an empty folder.
		File[] listFiles = value.listFiles(new VedioFilter());
		if(listFiles==null) listFiles=new File[0];
		// Total to wait for; the grid is built when deal reaches it.
		final AtomicInteger count=new AtomicInteger(listFiles.length);
		for (final File f : listFiles) {
			final String temp=tempF+File.separator+Files.getNameWithoutExtension(f.getAbsolutePath())+".jpg";
			File tf=new File(temp);
			
			if(!tf.exists()){
				/*
				 * 线程池显示面板
				 */
				Task<Integer> thubTask = new Task<Integer>() {
					// updateValue runs on the FX thread, so touching the UI here is allowed. For
					// example, 3 done out of 12 sets the bar to 0.25. The grid is built once, and
					// only while this call's progress bar is still shown.
					@Override
					protected void updateValue(Integer v) {
						if(deal.get()==count.get() && centerContain.getContent()==container){
							centerContain.setContent(null);
							fullGridPane(treelist);
						}else pb.setProgress((deal.get()/(double)count.get()));
					}
					@Override
					protected Integer call() throws Exception {
						Ffmpeg.start(f.getAbsolutePath(),"15",temp);
						deal.incrementAndGet();
						return deal.get();
					}
				};
				cachedThreadPool.execute(thubTask);
			}else{
				deal.incrementAndGet();
			}
		}
		
		// Every thumbnail was already cached (or the folder is empty), so no task will build the
		// grid and it is built here.
		if(deal.get()==count.get()){
			centerContain.setContent(null);
			fullGridPane(treelist);
		}
	}
	/**
	 * Lists the folder again and adds one cell per entry, four per row: other runs 0 to 3, then
	 * resets and rows advances, so 6 entries fill row 0 and columns 0 and 1 of row 1. Videos load
	 * thumbnails on the executor, other files get the zip icon and folders the folder icon.
	 */
	private void fullGridPane(final TreeItem<File> treelist){
		int rows = 0;
		int other = 0;
		File[] listFiles = treelist.getValue().listFiles(new VedioFilter());
		for (final File f : listFiles==null?new File[0]:listFiles) {
			
			final VBox vb=new VBox();
			vb.setStyle("-fx-background-color:#E0EEEE;");
			vb.setFillWidth(false);
			vb.setPrefWidth(130);
			vb.setSpacing(1);
			vb.setPadding(new Insets(5, 8, 5, 8));
			
			if(f.isFile()){
				String extension = Files.getFileExtension(f.getName());
				
				if(StringUtils.isVedio(extension)){
					
					/*
					 * 线程池显示面板
					 */
					Task<ImageView> thubTask = new Task<ImageView>() {
						// Runs on the FX thread once the thumbnail is loaded: inserts image and
						// name at the top of the cell, then the labels of folders this file is
						// marked in.
						@Override
						protected void updateValue(ImageView v) {
							super.updateValue(v);
							vb.getChildren().add(0,v);
							Label l=new Label(Files.getNameWithoutExtension(f.getName()));
							l.setTextFill(Color.web("#101442"));
							vb.getChildren().add(1,l);
							
							/*
							 * 如果文件有被标注，显示标注内容
							 */
							ArrayList<Dir> ldir = SFileDao.file_dirs.get(f.getAbsolutePath());
							if(ldir!=null){
								for (Dir d:ldir) {
									Label l2=new Label(d.getName());
									l2.setTextFill(Color.web("#5a6779"));
									vb.getChildren().add(l2);
								}
							}
							
							// Set only after the image is in, so a video cell carries no File
							// until its task has run.
							vb.getProperties().put("info", f);
							if(Ldata.contains(f)) vb.setStyle("-fx-opacity:0.4;");
						}
						@Override
						protected ImageView call() throws Exception {
							ImageView imageView=null;
							
							BufferedImage sourceImg = null,newIMG = null;
							try {
								String distFileRoot=GLobal.distFileRoot;
								// Same cache path as creatThubs; if the file's jpg is still
								// missing it is generated here.
								String tempF=distFileRoot+File.separator+Math.abs(treelist.getValue().hashCode());
								File tempFile = new File(tempF);
								if(!tempFile.exists()) tempFile.mkdirs();
								String thubImagePath=tempF+File.separator+Files.getNameWithoutExtension(f.getAbsolutePath())+".jpg";
								Image iv;
								if(new File(thubImagePath).exists()){
									iv=new Image("file:"+thubImagePath);
									imageView = new ImageView(iv);
								}else{
									
									Ffmpeg.start(f.getAbsolutePath(),"15",thubImagePath);
									iv=new Image("file:"+thubImagePath);
									imageView = new ImageView(iv);
								}
								// Fit size equals the image's own size, so thumbnails show at
								// natural size.
								imageView.setFitHeight(iv.getHeight());
								imageView.setFitWidth(iv.getWidth());
								imageView.setPickOnBounds(true);
							
							}finally{
								if(newIMG!=null) newIMG.flush();
								if(sourceImg!=null) sourceImg.flush();
							}

							return imageView;
						}
					};
					cachedThreadPool.execute(thubTask);
				
				}else{
					ImageView imageView = new ImageView(zipV);
					// Height keeps the icon's aspect ratio, e.g. a 128x128 icon is shown at 60x60.
					imageView.setFitHeight(picWith * zipV.getHeight() / zipV.getWidth());
					imageView.setFitWidth(picWith);
					imageView.setCache(true);
					vb.getChildren().add(0,imageView);
					vb.getChildren().add(1,new Label(f.getName()));
					vb.getProperties().put("info", f);
				}
			}else if(f.isDirectory()){
				ImageView imageView = new ImageView(dirV);
				imageView.setFitHeight(picWith * dirV.getHeight() / dirV.getWidth());
				imageView.setFitWidth(picWith);
				imageView.setCache(true);
				vb.getChildren().add(0,imageView);
				vb.getChildren().add(1,new Label(f.getName()));
				vb.getProperties().put("info", f);
			}
			dragGridPane.add(vb, other, rows);
			
			if (other < 3) {
			    ++other;
			} else {
			    other = 0;
			    ++rows;
			}
		}
		// Index 0 holds the previous folder's grid; removing it first keeps only one copy in the
		// holder.
		if(anchorPane.getChildren().size()>0) anchorPane.getChildren().remove(0);
		anchorPane.getChildren().add(0,dragGridPane);
		dragGridPane.setRoot(anchorPane);
		centerContain.setContent(anchorPane);
	}
	
	@Override
	public void setDialogStage(Stage dialogStage) {
		this.dialogStage = dialogStage;
		
	}
	@FXML
	public void closePane(){
		shutdownThreadPool(true);
		this.dialogStage.close();
	}
	@FXML
	public void nextButton(){
		// New thumbnail tasks are refused from here on; tasks already queued still run.
		shutdownThreadPool(false);
		if(!isMaster){
			List<SFile> sffs = new ArrayList<>();
			for (File d : Ldata) {
				SFile file=new SFile();
				file.setFpath(d.getAbsolutePath());
				file.setFilename(d.getName());
				file.setFiletype(StringUtils.getFileType(d.getAbsolutePath()));
				file.setVid(this.dirID);
				file.setVname(this.dirName);
				file.setVtype(0);
				file.setHit(0);
				file.setRemark("");
				file.setGrade(0);
				sffs.add(file);
			}
			
			SFileDao.getInstance().insertFile2Dir(sffs);
			
			DragSelectionFlowPane dfp=(DragSelectionFlowPane)this.fatherRoot;
			Dir dir = MDirDao.getInstance().find(this.dirID);
			for (SFile f : sffs) {
				Fclass.LayoutVedioSign(dfp,f,dir);
			}
			this.dialogStage.close();
		}else {
			CreateDilog dialog = new CreateDilog(this.dialogStage);
			SelectMutilDirDialog selectDialog = new SelectMutilDirDialog(this.dialogStage, this.Ldata, true, 1, dialog);
			dialog.putWinTitle("选择模板");
			dialog.putCenter(selectDialog);
			dialog.putFoot(selectDialog);
			// Blocks until the template dialog closes. If this dialog is still open, a new pool
			// serves the folders chosen next.
			dialog.showAndWait();
			cachedThreadPool=Executors.newSingleThreadExecutor();
		}
	}
}
