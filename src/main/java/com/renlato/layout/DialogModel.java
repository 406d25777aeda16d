/*
 * Builds the body and footer of a dialog that creates or edits a Dir and its key/value tags, using
 * a two-column GridPane. Row 0 holds the name field and each later row holds one tag, with the key
 * in column 0 and the value in column 1. The lastRow counter is shared by every handler that
 * appends rows, and layoutCenter must run before layoutFoot because the footer reads dirName and
 * aPane. On save, the inner Info2db passes the grid to the Dilog2Db singleton, which reads it back
 * by row and column index. The dialog is hidden only when that call reports success.
 */
package com.renlato.layout;

import com.renlato.GLobal;
import com.renlato.pojo.Dir;
import com.renlato.pojo.DirExt;

import java.util.Collection;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javafx.animation.FadeTransition;
import javafx.animation.KeyFrame;
import javafx.animation.ParallelTransition;
import javafx.animation.Timeline;
import javafx.animation.TranslateTransition;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.FXCollections;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ChoiceBox;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.util.Callback;
import javafx.util.Duration;

import org.h2.util.StringUtils;

public class DialogModel implements RenlatoDilog {
	private final GridPane grid = new GridPane();
	private int type;
	private Dir dir;
	//第一行存在标题
	private final AtomicInteger lastRow = new AtomicInteger(0);
	private AnchorPane aPane;
	private ScrollPane scroll;
	// 窗口实例
	private CreateDilog instance;
	private TextField dirName;
	/**
	 * With a null dir, "addfather" creates at grade 2 and any other value creates at grade type+1.
	 * With a dir, "add" creates a child, while "update", "non" and any other value update that
	 * dir.
	 */
	private String actionType = "non";

	/**
	 * node is the view that Dilog2Db refreshes after saving, either a SubModelFlowPane or a
	 * BorderPane whose center is a TreeH4Layout.
	 */
	public DialogModel(int type, Dir dir, CreateDilog instance,Node node) {
		this.type = type;
		this.dir = dir;
		this.instance = instance;
		this.node = node;
	}
	
	
	public DialogModel(int type, Dir dir, CreateDilog instance,Node node,String actionType) {
		this.type = type;
		this.dir = dir;
		this.instance = instance;
		this.node = node;
		this.actionType = actionType;
	}
	
	private Node node;
	
	

	/**
	 * This listener is used only on the update path, where Info2db.update installs it on the
	 * shared Dilog2Db singleton and replaces any listener set there before.
	 */
	private Dilog2Db.UpdateDirListener listener;
	public void setListener(Dilog2Db.UpdateDirListener listener) {
		this.listener = listener;
	}


	public DialogModel(int type, Dir dir,CreateDilog instance,Node node,Dilog2Db.UpdateDirListener listener) {
		this.type = type;
		this.dir = dir;
		this.instance = instance;
		this.node = node;
		this.listener = listener;
	}

	@Override
	public Node layoutCenter() {
		aPane = new AnchorPane();
		scroll = new ScrollPane();
		scroll.setFitToWidth(true);
		scroll.setFitToHeight(true);
		scroll.setPrefHeight(400);
		aPane.getChildren().add(scroll);
		grid.setHgap(1);
		grid.setVgap(10);
		grid.setPrefSize(420, 395);
		grid.setAlignment(Pos.TOP_CENTER);
		grid.setPadding(new Insets(20, 20, 20, 20));
		scroll.setContent(grid);
		final ColumnConstraints keyColumn = new ColumnConstraints();
		keyColumn.setPercentWidth(30);
		final ColumnConstraints valueColumn = new ColumnConstraints();
		valueColumn.setPercentWidth(70);
		grid.getColumnConstraints().addAll(keyColumn, valueColumn);

		dirName = new TextField();
		// A dir of vtype 4 gets a prompt naming it as a sub-template, and any other case takes its
		// label from GLobal.type for this dialog's type.
		if(dir!=null&&dir.getVtype().intValue()==4){
			dirName.setPromptText("创建:"+dir.getName() + "[子模板]");
		}else{
		    dirName.setPromptText("创建:"+GLobal.type.get(type));
		}
			
		// The name field spans both columns of row 0, and Dilog2Db treats every row-0 node as the
		// name.
		grid.add(dirName, 0, 0,2,1);
		// actionType 为 non 或 update 时都显示当前dir 的信息
		if (!(dir == null) && ("update".equals(actionType) || "non".equals(actionType))){
			dirName.setText(dir.getName());
			lastRow.set(1);
			for (DirExt dirExt : dir.getPicext()) {
				int row = lastRow.getAndIncrement();
				TextField keyField = new TextField(dirExt.getKeyname());
				grid.add(keyField, 0, row);
				TextField valueField =new TextField(dirExt.getValueshow());
				grid.add(valueField,1, row);
			}
		}else{
			// 标签名称
			TextField keyField = new TextField();
			keyField.setPromptText("标签名");
			grid.add(keyField, 0, 1);
			// 标签值
			TextField valueField = new TextField();
			valueField.setPromptText("标签值");
			grid.add(valueField, 1, 1);
			lastRow.set(2);
		}

		return aPane;
	}

	/**
	 * Fills the popup with category names for types 0 to 4 and maps each name to its GLobal option
	 * collection, and any other type leaves the list empty. Picking a category appends a row with
	 * the name as key and a ChoiceBox of its options.
	 */
	public void initListView(AnchorPane pane, final ListView<String> list) {
		// Raw map whose values are cast to Collection when the ChoiceBox is built.
		final HashMap map = new HashMap<>();
		switch (type) {
		case 0:
			map.put("身体局部", GLobal.girlbody);
			map.put("行为艺术", GLobal.girlaction);
			map.put("系列美女", GLobal.girlsys);
			list.setItems(FXCollections.observableArrayList("身体局部", "行为艺术", "系列美女"));
			break;
		case 1:
			map.put("女演员身高", GLobal.girlHeight);
			map.put("男演员国别", GLobal.bread);
			map.put("女演员肤色", GLobal.skin);
			map.put("女演员性格", GLobal.character);
			map.put("女演员年龄", GLobal.description);
			map.put("影片情节", GLobal.what);
			map.put("影片场所", GLobal.where);
			list.setItems(FXCollections.observableArrayList("女演员身高", "男演员国别", "女演员肤色", "女演员性格", "女演员年龄", "影片情节",
					"影片场所"));
			break;
		case 2:
			map.put("漫画分类", GLobal.cartoonsys);
			map.put("漫画国籍", GLobal.cartoonCounty);
			map.put("漫画情节", GLobal.cartoonAction);
			list.setItems(FXCollections.observableArrayList("漫画分类", "漫画国籍", "漫画情节"));
			break;
		case 3:
			map.put("擅长剧本", GLobal.ActorAction);
			map.put("演员国籍", GLobal.ActorCountry);
			map.put("女演员身高", GLobal.girlHeight);
			map.put("女演员肤色", GLobal.skin);
			map.put("女演员性格", GLobal.character);
			map.put("女演员年龄", GLobal.description);
			list.setItems(FXCollections.observableArrayList("擅长剧本", "演员国籍", "女演员身高", "女演员肤色", "女演员性格", "女演员年龄"));
			break;
		case 4:
			map.put("文档类型", GLobal.officeType);
			map.put("文档归档", GLobal.officeCate);
			map.put("重要级别", GLobal.officeLeve);
			map.put("关联文档", GLobal.officeConn);
			list.setItems(FXCollections.observableArrayList("文档类型", "文档归档", "重要级别", "关联文档"));
			break;
		default:
			break;
		}
		list.setCellFactory(new Callback<ListView<String>, ListCell<String>>() {
			@Override
			public ListCell<String> call(ListView<String> param) {
				return new ColorRectCell();
			}
		});

		list.getSelectionModel().selectedItemProperty()
				.addListener(new ChangeListener<String>() {
					@Override
					public void changed(
							ObservableValue<? extends String> observable,
							String oldValue, String newValue) {
						aPane.getChildren().remove(list);
						int row = lastRow.getAndIncrement();
						TextField keyField = new TextField();
						keyField.setText(newValue);
						grid.add(keyField, 0, row);
						ChoiceBox box = new ChoiceBox(
								FXCollections.observableArrayList((Collection) map
										.get(newValue)));
						// When the options are not empty, this gives the box a selection, which
						// Dilog2Db reads with getSelectedItem().toString() when saving.
						box.getSelectionModel().select(0);
						grid.add(box, 1, row);
						// Re-enables the buttons that the slide-in animation disabled when it
						// finished.
						addKeyValue.setDisable(false);
						addSysKeyValue.setDisable(false);
					}
				});
		pane.getChildren().add(list);
	}

	private Button addKeyValue;
	private Button addSysKeyValue;
	private Button cancleButton;
	private Button saveButton;

	@Override
	public Node layoutFoot() {
		HBox box = new HBox(5);
		box.setAlignment(Pos.CENTER_RIGHT);
		box.setPrefHeight(50);
		box.setPadding(new Insets(5));

		addKeyValue = new Button("+更多选项");
		// Appends a blank key/value pair at the next free row.
		addKeyValue.setOnAction((event) -> {
			int row = lastRow.getAndIncrement();
			TextField keyField = new TextField();
			keyField.setPromptText("标签名");
			grid.add(keyField, 0, row);
			// 标签值
			TextField valueField = new TextField();
			valueField.setPromptText("标签值");
			grid.add(valueField, 1, row);
		});

		addSysKeyValue = new Button("+系统选项");
		addSysKeyValue.setOnAction((event) -> {
			// A new list is built on each press and added to aPane after the scroll pane, so the
			// first popup sits at child index 1.
			final ListView<String> list = new ListView<String>();
			list.setPrefSize(200, 300);
			list.setMaxHeight(300);
			list.setMinHeight(300);
			list.getStyleClass().add("list-cell");
			list.setId("listView-custom");
			// 先放在左侧界外，再由动画移入
			list.setLayoutX(-250);
			list.setLayoutY(70);

			initListView(aPane, list);
			// A single 300 ms key frame delays the slide-in, which then runs a 500 ms fade and
			// move.
			Timeline timeline = new Timeline();
			timeline.setCycleCount(1);
			// 0.3 秒后播放动画
			KeyFrame keyFrame = new KeyFrame(Duration.millis(300),
					new EventHandler<ActionEvent>() {
						@Override
						public void handle(ActionEvent event) {
							// ****** 透明度变化

							FadeTransition fadeTransition = new FadeTransition(
									Duration.millis(500));
							// 设置开始透明度
							fadeTransition.setFromValue(0.5);

							fadeTransition.setToValue(1);

							// ****** 位置变化
							TranslateTransition mTranslateTransition = new TranslateTransition(
									Duration.millis(500));
							// 平移到 scroll 右侧 280 处
							mTranslateTransition.setToX(scroll.getLayoutX()+280);

							// ****必须让这两种动画效果同时执行
							ParallelTransition parallelTransition = new ParallelTransition(
									list, fadeTransition,
									mTranslateTransition);
							// The list's on-screen x is layoutX plus translateX, so with the
							// scroll pane at x 0 it ends at -250 + 280 = 30.
							parallelTransition.play();
							parallelTransition
									.setOnFinished(new EventHandler<ActionEvent>() {
										@Override
										public void handle(ActionEvent arg0) {
											// Both add buttons stay disabled while the popup is
											// open, until an item is picked or cancel is pressed;
											// a popup already closed leaves them as they are.
											if (aPane.getChildren().contains(list)) {
												addKeyValue.setDisable(true);
												addSysKeyValue.setDisable(true);
											}
										}
									});
						}
					});
			timeline.getKeyFrames().add(keyFrame);
			timeline.play();
		});

		// 移除弹出的列表
		cancleButton = new Button(GLobal.me().readValueString("cancle.btn"));
		// Child 0 of aPane is the scroll pane, so any extra child is a popup, and only the one at
		// index 1 is removed on each press.
		cancleButton.setOnAction((e) -> {
			if (aPane.getChildren().size() > 1) {
				aPane.getChildren().remove(1);
				addKeyValue.setDisable(false);
				addSysKeyValue.setDisable(false);
			}
		});

		// 保存
		saveButton = new Button(GLobal.me().readValueString("save.btn"));
		saveButton.setOnAction((e) -> {
			// Children 1 and 2 are the first nodes added after the name field in layoutCenter, so
			// this check depends on that insertion order.
			TextField nodeKeyName = (TextField) grid.getChildren().get(1);
			TextField nodeValueName = (TextField) grid.getChildren().get(2);
			//必须存在key
			if (StringUtils.isNullOrEmpty(nodeKeyName.getText())) {
				nodeKeyName.setPromptText("必须填写标签名");
			//必须存在值
			} else if (StringUtils.isNullOrEmpty(nodeValueName.getText())) {
				nodeValueName.setPromptText("必须填写至少一个标签值");
			} else {
				// 保存至数据库
					boolean saved;
					// Branches are tried in order, so a null dir always creates: "addfather" uses
					// grade 2 and everything else uses type+1.
					if(dir == null && "addfather".equals(actionType) ){//不存在dir 时按层级 2 创建
						saved = new Info2db(grid, type).save(2);
					}else if(dir == null){
						// 不存在上一级
						saved = new Info2db(grid, type).save();
					}else if (!(dir == null) && "add".equals(actionType)) {//当前为添加子标签
						// The parent dir's id is passed as the grade argument of the new Dir.
						saved = new Info2db(grid, type).save(dir.getId());
					} else if (!(dir == null) && "update".equals(actionType)) {
						saved = new Info2db(grid, type, dir).update();
					} else {
						//默认更新
						saved = new Info2db(grid, type, dir).update();
					}
					// Reached only after validation passes, so a failed check leaves the dialog
					// open for correction, and so does a failed save.
					if (saved)
						instance.hide();
			}
		});
		// In edit mode the name is already filled, so save starts enabled; an empty name, as when
		// adding, starts it disabled. The listener below only reacts to later edits.
		saveButton.setDisable(StringUtils.isNullOrEmpty(dirName.getText()));
		// 名称非空时才可保存
		dirName.textProperty().addListener(new ChangeListener<String>() {
			@Override
			public void changed(ObservableValue<? extends String> observable,
					String oldValue, String newValue) {
				if (!StringUtils.isNullOrEmpty(newValue)) {
					saveButton.setDisable(false);
				} else {
					saveButton.setDisable(true);
				}
			}
		});
		
		box.getChildren().addAll(addKeyValue,addSysKeyValue, cancleButton, saveButton);
		return box;
	}

	/**
	 * Shows each non-null item as a Label graphic rather than as cell text.
	 */
	static class ColorRectCell extends ListCell<String> {
		@Override
		public void updateItem(String item, boolean empty) {
			super.updateItem(item, empty);
			if (item != null) {
				Label cellBox = new Label(item);
				setGraphic(cellBox);
			}
		}
	}
	

	/**
	 * Binds the grid and type, and optionally the dir being edited, and forwards them with the
	 * outer node to the Dilog2Db singleton.
	 */
	class Info2db {
		private GridPane grid = null;
		private int type = 0;
		private Dir dir;

		public Info2db(GridPane grid, int type) {
			this.grid = grid;
			this.type = type;
		}
		
		public Info2db(GridPane grid, int type, Dir dir) {
			this.grid = grid;
			this.type = type;
			this.dir = dir;
		}
		
		/**
		 * The grade is derived from the type, so type 2 creates a grade-3 Dir with vtype 2.
		 */
		public boolean save() {
			return Dilog2Db.getInstance().createM_Dir(grid, type + 1, type,node);
		}
		
		/**
		 * The caller chooses the grade, while the vtype still comes from type.
		 */
		public boolean save(int grade) {
			return Dilog2Db.getInstance().createM_Dir(grid, grade, type,node);
		}
		
		/**
		 * The listener must be set on the singleton before updating, because updateM_Dir calls it
		 * after the database writes, and a null listener here clears the previous one.
		 */
		public boolean update() {
			Dilog2Db.getInstance().setListener(listener);
			return Dilog2Db.getInstance().updateM_Dir(grid, this.dir,node);
		}
	}

}
