/*
 * Builds the body and footer of a dialog that files a list of files under one or more user-chosen
 * directories. The center shows the directories grouped by type as a tree next to a flow pane; the
 * tree cells receive `checkedL` and that pane, and `checkedL` later supplies the targets. When the
 * files' resolved type is 2, a fixed message replaces the tree. The confirm button counts files
 * already at the category limit, inserts one `SFile` row per file for every checked directory,
 * warns about the count, then hides the calling dialog and optionally closes the owner stage.
 */
package com.renlato.layout;

import com.google.common.io.Files;
import com.renlato.GLobal;
import com.renlato.pojo.Dir;
import com.renlato.pojo.SFile;
import com.renlato.util.StringUtils;
import com.renlato.util.db.MDirDao;
import com.renlato.util.db.SFileDao;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckBoxTreeItem;
import javafx.scene.control.SplitPane;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.stage.Stage;

public class SelectMutilDirDialog implements RenlatoDilog {

	/**
	 * Preferred width and height of the directory tree.
	 */
	private final double w = 180;
	private final double h = 400;
	private Stage dialogStage;
	private ObservableList<File> Ldata;
	private boolean isCloseFather = false;
	/**
	 * Directory type to list; `initLeftData` overwrites the values 2 and 3 with the type worked
	 * out from the files, so later reads see the resolved value.
	 */
	private Integer vid;
	private CreateDilog instance;
	/**
	 * Directories picked in the tree; the confirm handler reads it to decide where the files go.
	 */
	private ObservableList<Dir> checkedL = FXCollections.observableArrayList();

	/**
	 * `owner` is cast to `Stage`, so passing any other object throws `ClassCastException` here.
	 */
	public SelectMutilDirDialog(Object owner,ObservableList<File> Ldata,boolean isCloseFather,Integer vid,CreateDilog instance){
		this.dialogStage = (Stage) owner;
		this.Ldata = Ldata;
		this.isCloseFather = isCloseFather;
		this.vid = vid;
		this.instance = instance;
	}

	public ObservableList<Dir> getCheckedL() {
		return checkedL;
	}

	/**
	 *  
	 * 函数：initLeftData
	 * 功能描述：初始化左侧树形导航<br/>
	 * 输入参数：
	 *       @param pane
	 *       @return 
	 * 返回类型:TreeView<Dir>
	 *
	 */
	private TreeView<Dir> initLeftData(FlowPane pane) {
		// Returns null when the files resolve to type 2, which tells `layoutCenter` to show a
		// message instead; a `SQLException` is printed and an empty tree is returned.
		ObservableList<Dir> children = FXCollections.observableArrayList();
		Dir d = new Dir();
		d.setName("Root");
		CheckBoxTreeItem<Dir> rootNode = new javafx.scene.control.CheckBoxTreeItem<Dir>(d);
		TreeView<Dir> tree = new TreeView<Dir>(rootNode);
		/*0.把树节点上的数据写入页面的checked区域*/
		tree.setCellFactory(tv -> new MutilModelNameTreeCellImpl(checkedL,pane));
		tree.setPrefSize(w, h);
		tree.setStyle("-fx-background-color:#ccc;");
		try {
			if(vid==2 || vid==3){
				vid = getMovefileType(Ldata);
			}
			// Values other than 2 and 3 are passed to the DAO unchanged; only a resolved 2 aborts.
			if(vid==2){
				return null;
			}
			/*1.获取全部目录*/
			List<Dir> list = MDirDao.getInstance().getAllDir_exceptFast(vid);
			children.addAll(list);
			// The first `Dir` met for each vtype becomes a top-level group node, and later dirs of
			// that vtype go under it, so the grouping depends on the order the DAO returns rows.
			for (Iterator iterator = children.iterator(); iterator.hasNext();) {
				Dir dir = (Dir) iterator.next();
				TreeItem<Dir> item = new javafx.scene.control.TreeItem<Dir>(dir);
				boolean hasParentNode = false;
				for (Iterator iterator2 = rootNode.getChildren().iterator(); iterator2.hasNext();) {
					TreeItem<Dir> parentNode = (TreeItem<Dir>) iterator2.next();
					if(parentNode.getValue().getVtype().intValue()!=dir.getVtype().intValue()){
						continue;
					}
					// Names listed in `GLobal.typeRev` are never added as children; they appear
					// only when they are the group node itself.
					if(!GLobal.typeRev.contains(item.getValue().getName())){
						parentNode.getChildren().add(item);
					}
					hasParentNode = true;
					break;
				}
				if(!hasParentNode){
					TreeItem<Dir> parentNode = new TreeItem<Dir>(dir);
					rootNode.getChildren().add(parentNode);
					if(!GLobal.typeRev.contains(item.getValue().getName())){
						parentNode.getChildren().add(item);
					}
				}
			}
			tree.setShowRoot(false); //隐藏根节点
			tree.setEditable(true);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return tree;
	}
	
    /**
     *  
     * 函数：getMovefileType
     * 功能描述：判断移动文件的所属类型（没有混合类型的文件）<br/>
     * 输入参数：
     *       @return 
     * 返回类型:int
     *
     */
	public int getMovefileType(ObservableList<File> Ldata) {
		// Yields 1 if at least one file's extension passes `StringUtils.isVedio`, otherwise 2; for
		// example, three files where only one passes still give 1, and an empty list gives 2.
		int type = -1;
		boolean isHaveVideo = false;
		for (Iterator iterator = Ldata.iterator(); iterator.hasNext();) {
			File file = (File) iterator.next();
			// Guava takes the text after the last dot of the file name, so "a.tar.gz" gives "gz"
			// and a name with no dot gives "".
			String ext = Files.getFileExtension(file.getAbsolutePath());
			if(StringUtils.isVedio(ext)){ isHaveVideo = true;}
		}
		if(isHaveVideo){ // 只要有一个文件属于视频类型，定义为/视频文件移动
			type=1;//视频\获取到所有视频类型目录
		}
		else{
			type=2;//其它文件
		}
		return type;
	}
	

	@Override
	public Node layoutCenter() {
		SplitPane pane = new SplitPane();
		pane.setDividerPositions(new double[]{0.6f,0.4f});
		FlowPane rightFlow = new FlowPane();
		rightFlow.setPadding(new Insets(10, 10, 10, 10));
		rightFlow.setVgap(5);
		rightFlow.setHgap(10);
		rightFlow.setPrefWrapLength(54); 
		rightFlow.setMaxSize(Double.MAX_VALUE, Double.MAX_VALUE);//最大边界为无限大
		
		// The flow pane is handed to the tree so the cells can show checked entries in it.
		TreeView<Dir> tree = this.initLeftData(rightFlow);
		if(tree!=null){
			pane.getItems().addAll(tree,rightFlow);
			return pane;
		}else{
			AnchorPane layout = new AnchorPane();
			layout.getStylesheets().add("com/renlato/layout/Cell.css");
			layout.setPrefSize(400, 150);
			Text label = new Text(" 无法将 “视频文件”进行移动。");
			label.setFont(Font.font(null, 14));
			AnchorPane.setTopAnchor(label, 10.0);
			AnchorPane.setLeftAnchor(label, 10.0);
			layout.getChildren().add(label);
			return layout;
		}
	}
	

	@Override
	public Node layoutFoot() {
		AnchorPane layout = new AnchorPane();
		layout.setPrefHeight(50);
		layout.setStyle("-fx-border-color: #cddaea;");
		Button check = new Button("+确定");
		check.setOnAction(event->{
			// 0.错误统计
			int errorNum =0;
			// 1.循环文件
			for (Iterator iterator = Ldata.iterator(); iterator.hasNext();) {
				File file = (File) iterator.next();
				if(SFileDao.file_dirs.containsKey(file.getAbsolutePath()) &&SFileDao.file_dirs.get(file.getAbsolutePath()).size()==5){
					errorNum ++;
				}
			}
			// 2.循环目录
			for (Iterator iterator = checkedL.iterator(); iterator.hasNext();) {
				Dir dir = (Dir) iterator.next();
				List<SFile> sfiles = new ArrayList<SFile>();
				for (Iterator iterator2 = Ldata.iterator(); iterator2.hasNext();) {
					File file = (File) iterator2.next();
					SFile sfile = new SFile();
					sfile.setFpath(file.getAbsolutePath());
					sfile.setFilename(file.getName());
					sfile.setFiletype(StringUtils.getFileType(file.getAbsolutePath()));
					sfile.setVid(dir.getId());
					sfile.setVname(dir.getName());
					sfile.setVtype(dir.getVtype());
					sfile.setHit(0);
					sfile.setRemark("");
					sfile.setGrade(0);
					sfiles.add(sfile);
				}
				// 追有记录insert
				SFileDao.getInstance().insertFile2Dir(sfiles);
			}
			// 提示文件移动结果
			if(errorNum !=0){
				Alert alert = new Alert(Alert.AlertType.WARNING,"",new ButtonType[0]);
				alert.initOwner(this.dialogStage);
				alert.setHeaderText(null);
				alert.setTitle("警告说明");
				alert.getDialogPane().setContentText("警告文件分类达到上限。有"+errorNum+"个文件移动失败。");
				alert.showAndWait();
			}
			// Runs whether or not the warning was shown; the owner stage closes only when the
			// constructor asked for it.
			this.instance.hide();
			if(isCloseFather){
				dialogStage.close();
			}
		});
		layout.getChildren().add(check);
		AnchorPane.setTopAnchor(check, 10.0);
		AnchorPane.setRightAnchor(check, 10.0);
		return layout;
	}

}
