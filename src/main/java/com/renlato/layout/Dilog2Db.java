package com.renlato.layout;

import com.renlato.GLobal;
import com.renlato.layout.submodel.SubModelFlowPane;
import com.renlato.pojo.Dir;
import com.renlato.pojo.DirExt;
import com.renlato.util.db.MDirDao;
import com.renlato.util.lucene.H2FulltextUtil;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;

import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;

/**
 * 数据入库保存
 */
public class Dilog2Db {
	
	private static Dilog2Db instance;
	/**
	 * Created on first call without locking. All callers shown here are JavaFX event handlers on
	 * one thread.
	 */
	public static Dilog2Db getInstance() {
		if (instance == null){
			instance = new Dilog2Db();
		}
		return instance;
	}
	
	public interface UpdateDirListener {
		//old dir 
		void updateDirInfo(Dir ldir,Dir dir, ArrayList<DirExt> dirExts);
	}
	
	private UpdateDirListener listener;
	
	public void setListener(UpdateDirListener listener) {
		this.listener = listener;
	}

	/**
	 * 更新Dir
	 * @param grid
	 * @param dirSys （原始 数据库 直接更新）
	 * @param node 
	 */
	public boolean updateM_Dir(GridPane grid, Dir dirSys, Node node) {
		// The clone is taken before the grid overwrites dirSys, so the listener receives the
		// pre-edit state.
		Dir ldir = (Dir) dirSys.clone();
		ArrayList<DirExt> dirExts = new ArrayList<DirExt>();
		int lastRow = 0;
		DirExt dirExt = new DirExt();
		// Children are visited in insertion order, and a new DirExt starts whenever the row index
		// differs from the previous child's. A row's key and value must therefore be adjacent
		// children. lastRow starts at 0 and row 0 is skipped, so the first extension row always
		// opens a new entry.
		Iterator<Node> iterator = grid.getChildren().iterator();
		while (iterator.hasNext()) {
			Node next = iterator.next();
			// 行索引
			int rowIndex = GridPane.getRowIndex(next);
			// 列索引
			int columnIndex = GridPane.getColumnIndex(next);
			if (rowIndex == 0) {
				dirSys.setName(((TextField) next).getText());
				dirSys.setLastuse(new Timestamp(System.currentTimeMillis()));
			} else {
				//判断需要开辟新的空间
				if (lastRow != rowIndex) {
					dirExt = new DirExt();
					dirExts.add(dirExt);
				}
				//TextField 或 choiceBox 都可以获取 标签的 key 和value
				if (next instanceof TextField && columnIndex == 0) {
					dirExt.setKeyname(((TextField) next).getText());
				} else if (next instanceof TextField && columnIndex == 1) {
					dirExt.setValueshow(((TextField) next).getText());
				} else if (next instanceof ChoiceBox && columnIndex == 1) {
					dirExt.setValueshow(((ChoiceBox<String>) next)
							.getSelectionModel().getSelectedItem().toString());
				}
				lastRow = rowIndex;
			}
		}
		// dirSys is already changed in memory. On SQLException it keeps the new values, but the
		// listener, index and tree are not updated, and false is returned.
		try {
			//更新主文件 元数据
			MDirDao.getInstance().updatePicDir(dirSys);
			//保存 子标签
			MDirDao.getInstance().updatePicExt(dirExts,dirSys.getId());
			dirSys.setPicext(dirExts);
			
			//更新fulltext
			GLobal.executor.execute(new Runnable() {
				@Override
				public void run() {
					H2FulltextUtil.me().updateDirIndex(dirSys);
				}
			});
			
			//更新回调
			if(listener != null)
			    //更新  ldir 为 更新前 文件夹信息
			    listener.updateDirInfo(ldir, dirSys, dirExts);
			
			//视图布局
			if(node instanceof SubModelFlowPane){
				return true;
			}else{
				//替换原名称对应的节点
				TreeItem<Dir> newDitem = new TreeItem<>(dirSys);
				// Any node that is not a SubModelFlowPane must be a BorderPane with a TreeH4Layout
				// center, or this cast throws.
				TreeH4Layout leftView =  (TreeH4Layout) ((BorderPane) node).getCenter();
				TreeItem<Dir> rootNode = leftView.getRootNode();
				ObservableList<TreeItem<Dir>> children = rootNode.getChildren();
				//遍历各个节点
				for (Iterator<TreeItem<Dir>> iterator2 = children.iterator(); iterator2.hasNext();) {
					TreeItem<Dir> t1 = iterator2.next();
					if(t1.getValue().getVtype().intValue() == dirSys.getVtype().intValue()){
						//找到 显示 的 item
						for (Iterator<TreeItem<Dir>> iterator3 = t1.getChildren().iterator(); iterator3.hasNext();) {
							TreeItem<Dir> t2 = iterator3.next();
							// Only the first child with the same id under a branch of the same
							// vtype is replaced, and the new item is appended at the end. The
							// break is required because continuing the iterator after the list
							// changed throws ConcurrentModificationException.
							if(t2.getValue().getId().intValue() == dirSys.getId().intValue()){
								t1.getChildren().remove(t2);
								t1.getChildren().add(newDitem);
								break;
							}
						}
					}
				}
			}
			
			
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	
	/**
	 * 创建保存Dir
	 * @param grid
	 * @param grade 创建文件的层级
	 * @param vType 创建层级 的 文件类型
	 * @param node 
	 */
	public boolean createM_Dir(GridPane grid, int grade, int vType, Node node) {
		Dir picDir = new Dir();
		ArrayList<DirExt> dirExts = new ArrayList<DirExt>();
		int lastRow = 0;
		DirExt dirExt = new DirExt();
		Iterator<Node> iterator = grid.getChildren().iterator();
		while (iterator.hasNext()) {
			Node next = iterator.next();
			// 行索引
			int rowIndex = GridPane.getRowIndex(next);
			// 列索引
			int columnIndex = GridPane.getColumnIndex(next);
			// Row 0 fills the Dir's own fields. Lastuse and createtime each take their own current
			// timestamp.
			if (rowIndex == 0) {
				picDir.setName(((TextField) next).getText());
				picDir.setGrade(grade);
				picDir.setVtype(vType);
				picDir.setLastuse(new Timestamp(System.currentTimeMillis()));
				picDir.setCreatetime(new Timestamp(System.currentTimeMillis()));
				picDir.setRemark("non");
			} else {
				//判断需要开辟新的空间
				if (lastRow != rowIndex) {
					dirExt = new DirExt();
					dirExts.add(dirExt);
				}
				//TextField 或 choiceBox 都可以获取 标签的 key 和value
				if (next instanceof TextField && columnIndex == 0) {
					dirExt.setKeyname(((TextField) next).getText());
				} else if (next instanceof TextField && columnIndex == 1) {
					dirExt.setValueshow(((TextField) next).getText());
				} else if (next instanceof ChoiceBox && columnIndex == 1) {
					dirExt.setValueshow(((ChoiceBox<String>) next)
							.getSelectionModel().getSelectedItem().toString());
				}
				lastRow = rowIndex;
			}
		}
		try {
		    // The tree and flow pane receive the Dir returned by add, not picDir.
		    Dir added = MDirDao.getInstance().add(picDir,dirExts);
		    if(node instanceof SubModelFlowPane){
		    	((SubModelFlowPane)node).LayoutSingleSubDir(added);
		    }else{
		    	TreeItem<Dir> newDitem = new TreeItem<>(added);
		    	TreeH4Layout leftView =  (TreeH4Layout) ((BorderPane) node).getCenter();
		    	TreeItem<Dir> rootNode = leftView.getRootNode();
		    	ObservableList<TreeItem<Dir>> children = rootNode.getChildren();
		    	//遍历各个节点
		    	for (Iterator<TreeItem<Dir>> iterator2 = children.iterator(); iterator2.hasNext();) {
					TreeItem<Dir> treeItem = iterator2.next();
					if(treeItem.getValue().getVtype().intValue() == added.getVtype().intValue()){
						//找到 显示 的 item
						treeItem.getChildren().add(newDitem);
					}
				}
		    }
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

}
