/*
 * Lays out one card per child directory in a wrapping flow and lets the user select cards with the
 * primary mouse button. Press and release handlers share startX/startY, the Lchildren selection
 * list and two captured timestamps. A press-to-release gap under OnceOnClicked milliseconds is a
 * click that adds the card under the pointer; a longer one is a drag whose rectangle replaces the
 * selection and restyles every card. The second press of a double-click opens a modal window for
 * that card's Dir, or brings forward one already showing for the same id. After a click or drag
 * selection, the optional listener receives the first selected node.
 */
package com.renlato.layout.submodel;

import com.renlato.GLobal;
import com.renlato.Main;
import com.renlato.layout.ShowModel;
import com.renlato.layout.ShowModelResource;
import com.renlato.pojo.Dir;
import com.renlato.pojo.DirExt;
import com.renlato.util.db.MDirDao;

import java.io.File;
import java.sql.SQLException;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

/**
 * 重写FlowPane类，实现子节点的矩形选择功能
 *
 */
public class SubModelFlowPane extends FlowPane {
	/**
	 * Selected cards in selection order. A click appends to it, a rectangle rebuilds it, and a
	 * press outside the current selection empties it.
	 */
	private LinkedList<Node> Lchildren = new LinkedList<Node>();
	/**
	 * Set by a press whose click count exceeds one. The next release only resets it and is not
	 * treated as a click or drag.
	 */
	private boolean isMutilonClicked = false;
	/**
	 * True after a release counted as a click on a card; false after a drag or a double-click.
	 */
	private boolean isOnceClicked    = false;
	/**
	 * Threshold in milliseconds: a press-to-release gap strictly below it is a click, anything
	 * else is a drag.
	 */
	private long OnceOnClicked       = 200;//200毫秒

	/**
	 * Last hit-test result of childrenAtPoint, or null when the point missed every card.
	 */
	private Node nowOnClicked;// 点击的该子结点
	private SubModelFlowPaneListener listener;
	/**
	 * A drag removes this container's child at index 1, and only when it has more than one child;
	 * index 0 is kept.
	 */
	private AnchorPane root;
	/**
	 * Cards whose "info" property is in this list are dimmed to 0.4 opacity during rectangle
	 * selection.
	 */
	private ObservableList<File> Ldata = FXCollections.observableArrayList();// box添加数据
	// 屏幕选取的矩形
	private double startX = 0;
	private double startY = 0;
	/**
	 * Release point, written on every release that does not follow a double-click press.
	 */
	private double endX   = 0;
	private double endY   = 0;
	
	public void setRoot(AnchorPane root) {
		this.root = root;
	}
	
	public long getOnceOnClicked() {
		return OnceOnClicked;
	}
	
	/**
	 * Stores the caller's list itself, so later changes to it affect drag styling.
	 */
	public void setSelectData(ObservableList<File> list) {
		this.Ldata = list;
	}
	
	/**
	 * Installs the mouse handlers; the listener is told the first selected card after each click
	 * or drag that selects something.
	 */
	public SubModelFlowPane(SubModelFlowPaneListener listener) {
		this.listener = listener;
		addSelectionEventHandlers();

	}

	/**
	 * Selection still works without a listener; no one is notified.
	 */
	public SubModelFlowPane() {
		addSelectionEventHandlers();
	}
	
	/**
	 * Returns the live selection list, so callers see it change and can alter it.
	 */
	public LinkedList<Node> getLchildren() {
		return Lchildren;
	}

	/**
	 * 加载某dir下的所有dir（的实体，不包含对应的图片）
	 * 
	 * @param dir
	 */
	public void LayoutSubDir(Dir dir) {
		// A failed query is printed and leaves list null, so nothing is laid out.
		List<Dir> list = null;
		try {
			list = MDirDao.getInstance().getAllDir_ext(dir.getId());
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (list == null) {
			return;
		}

		// Each result becomes a card appended after the existing children; nothing is cleared
		// first.
		for (Dir subDir : list)
			LayoutSingleSubDir(subDir);
	}

	/**
	 * 加载单个子dir（实体）
	 * 
	 * @param dir
	 */
	public void LayoutSingleSubDir(Dir dir) {

		// Cards are 250x200; the 15 left anchor plus the 230 content and wrapping width keep the
		// text inside the card.
		AnchorPane anchorPane = new AnchorPane();
		// 将此dir保存到当前front node的属性上
		anchorPane.getProperties().put("dir", dir);

		anchorPane.setPrefSize(250, 200);
		anchorPane.setStyle("-fx-background-image: url('/com/renlato/imgs/dir_bg.png')");
		// Added as a direct child, because hit-testing and selection only look at this pane's own
		// children.
		this.getChildren().add(anchorPane);

		Text theme = new Text(dir.getName());
		theme.setFont(Font.font(null, 14));
		theme.setFill(Color.WHITE);
		anchorPane.getChildren().add(theme);
		AnchorPane.setTopAnchor(theme, 15D);
		AnchorPane.setLeftAnchor(theme, 15D);

		FlowPane content = new FlowPane();
		content.setPrefWrapLength(230);
		content.setHgap(5);
		content.setVgap(5);

		// Requires getPicext() to be non-null; each DirExt becomes one line such as 【key】: value,
		// wrapped at 230.
		for (DirExt ext: dir.getPicext()) {
			Text text = new Text("【" +ext.getKeyname()+"】: "+ext.getValueshow());
			text.setWrappingWidth(230);
			text.setFill(Color.BLACK);
			content.getChildren().add(text);
		}
		anchorPane.getChildren().add(content);
		// Placed 45 from the top so it sits below the title, which is anchored at 15.
		AnchorPane.setTopAnchor(content, Double.valueOf(45));
		AnchorPane.setLeftAnchor(content, Double.valueOf(15));
	}

	/**
	 * 判定该坐标(x,y)是否落在子结点上
	 * 
	 * @param x
	 * @param y
	 */
	private Node childrenAtPoint(double x, double y) {
		// Scans children in order and keeps the first whose bounds strictly contain the point; a
		// point exactly on an edge misses.
		Node node = null;
		int size = this.getChildren().size();
		boolean falg = true;
		for (int i = 0; i < size; i++) {
			node = this.getChildren().get(i);
			Bounds bounds = node.getBoundsInParent();
			double leftX = bounds.getMinX();
			double topY = bounds.getMinY();
			double rightX = bounds.getMaxX();
			double bottomY = bounds.getMaxY();

			if (leftX < x && x < rightX && topY < y && y < bottomY) {
				falg = false;
				break;
			}
		}

		// Without this reset, a miss would return the last child scanned.
		if (falg)
			node = null;

		// The result is also cached in nowOnClicked.
		nowOnClicked = node;
		return node;
	}

	private void twoClicked(Node node) { // 双击事件(打开资源窗口)
		// Cards carry their Dir under the "dir" key, set in LayoutSingleSubDir.
		Dir dir = (Dir) node.getProperties().get("dir");

		Stage stage = GLobal.me().getShowStage().get(dir.getId());// 同一个窗口
		// A window still showing for this id is raised instead of opening a second one; a closed
		// one is replaced.
		if (stage != null && stage.isShowing()) {
			stage.toFront();
			return;
		}

		stage = new Stage();
		stage.getIcons().add(new Image(Main.class.getResourceAsStream("/com/renlato/imgs/H4.png")));
		stage.setTitle(dir.getName());
		stage.setResizable(false);
		stage.initStyle(StageStyle.UNDECORATED);
		stage.initModality(Modality.WINDOW_MODAL);

		// Registered before showing, so a repeated double-click finds the open window.
		GLobal.me().getShowStage().put(dir.getId(), stage);

		ShowModel showModel = new ShowModelResource(800, 600, dir, stage);
		showModel.initTop();
		showModel.initLabel();
		showModel.initResource();
		showModel.initBootom();

		Scene scene = new Scene(showModel);
		stage.setScene(scene);

		GLobal.me().openXY(stage);
		// showAndWait blocks this handler until the window closes, so the press handler's consume
		// runs only afterwards.
		stage.showAndWait();
	}

	private void oneClicked(Node node, MouseEvent event) {// 单击事件：将点中的子节点加入选中队列
		
		// The loop only checks that node is one of this pane's children. A card already selected
		// is not added twice, so it keeps its earlier position.
		int size = this.getChildren().size();
		for (int i = 0; i < size; i++) {
			Node child = this.getChildren().get(i);
			if (node == child && !Lchildren.contains(child)) {
				Lchildren.add(child);
			}
		}
	}

	/**
	 * 获取矩形区域内的node子节点（起点为startX、startY）
	 * 
	 * @param endX
	 * @param endY
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void getChildrenAtPoint(double endX, double endY) {
		// The rectangle replaces any earlier selection rather than adding to it.
		Lchildren.clear();

		int size = this.getChildren().size();
		// The rectangle's corners, whichever way it was dragged.
		double minx = Math.min(startX, endX);
		double maxx = Math.max(startX, endX);
		double miny = Math.min(startY, endY);
		double maxy = Math.max(startY, endY);

		for (int i = 0; i < size; i++) {
			Node node = this.getChildren().get(i);
			Bounds bounds = node.getBoundsInParent();
			double leftX = bounds.getMinX();
			double topY = bounds.getMinY();
			double rightX = bounds.getMaxX();
			double bottomY = bounds.getMaxY();

			// Vertical overlap is strict. Horizontally, either the node's left edge lies in [minx,
			// maxx) or minx lies within the node. E.g. start (10,10), end (300,150), node
			// 260..510 by 0..200: 0<150, 10<200, 10<=260<300, so it is selected.
			if (topY < maxy && miny < bottomY
					&& (minx <= leftX && leftX < maxx || leftX <= minx && minx <= rightX)) {// 有交集
				if (!Lchildren.contains(node)) {
					Lchildren.add(node);
				}
			}

			// Styled once the node is known to be in the rectangle or not.
			if (!Lchildren.contains(node)) {
				// Unselected cards get a light fill and selected ones blue. The background image
				// is repeated because setStyle replaces the whole inline style.
				node.setStyle("-fx-background-color:#E0EEEE;-fx-background-image: url('/com/renlato/imgs/dir_bg.png')");
			} else {
				node.setStyle("-fx-background-color: #1E90FF;-fx-background-image: url('/com/renlato/imgs/dir_bg.png')");
			}
			
			// 排除已经在播放的
			File file = (File) node.getProperties().get("info");
			// A card whose "info" file is in Ldata gets the dimmed style over its selection
			// colour, but it stays in Lchildren.
			if (Ldata.contains(file)) {
				node.setStyle("-fx-background-color:#E0EEEE;-fx-opacity:0.4;-fx-background-image: url('/com/renlato/imgs/dir_bg.png')");
			}
		}
	}
	
	/**
	 * True when the point lies strictly inside any selected card. This lets a press on the current
	 * selection keep it.
	 */
	private boolean isSelectArea(double x,double y) {
		boolean flag = false;
		for (Node node : Lchildren) {
			Bounds bounds = node.getBoundsInParent();
			double leftX = bounds.getMinX();
			double topY = bounds.getMinY();
			double rightX = bounds.getMaxX();
			double bottomY = bounds.getMaxY();
			if (leftX < x && x < rightX && topY < y && y < bottomY) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	private void addSelectionEventHandlers() {

		// Both handlers capture these, and AtomicLong lets the lambdas update captured values.
		AtomicLong timeON = new AtomicLong(0);
		AtomicLong timeOFF = new AtomicLong(0);

		this.setOnMousePressed((mouseEvent) -> {// 左键按下时记录起点坐标
			// Other buttons return without consuming, so those events keep propagating.
			if (mouseEvent.getButton() != MouseButton.PRIMARY) {
				return;
			}

			timeON.set(System.currentTimeMillis());
			// The second press of a double-click opens the window.
			isMutilonClicked = mouseEvent.getClickCount() > 1;
			if (isMutilonClicked) {
				// 鼠标单击或者双击事件
				Node node = childrenAtPoint(mouseEvent.getX(), mouseEvent.getY());
				// A double-click on empty space does nothing.
				if (node == null) {
					mouseEvent.consume();
					return;
 				}
				twoClicked(node);
				mouseEvent.consume();
			}else {
				// 此处是鼠标拖动事件，判断拖动起点
				if (this.getLchildren().size()>0 && isSelectArea(mouseEvent.getX(), mouseEvent.getY())) {
					// 判定坐标在单选框范围内，则此次为单击
					mouseEvent.consume();
					return;
				}
				
				// Reached only for a press outside the selection. It becomes the drag origin and
				// drops the old selection.
				startX = mouseEvent.getX();
				startY = mouseEvent.getY();
				Lchildren.clear();
				mouseEvent.consume();
			}
		});

		this.setOnMouseReleased((mouseEvent) -> {
			if (mouseEvent.getButton() != MouseButton.PRIMARY) {
				return;
			}

			timeOFF.set(System.currentTimeMillis());

			// The release after a double-click press only resets both flags.
			if (isMutilonClicked) {
				isMutilonClicked = false;
				isOnceClicked = false;
			} else {
				endX = mouseEvent.getX();
				endY = mouseEvent.getY();
				// E.g. press at 1000 ms and release at 1150: 150 < 200 is a click, while a release
				// at 1200 is a drag.
				if (timeOFF.get() - timeON.get() < OnceOnClicked) {// 按下到松开在200毫秒内视为单击
					// 确认点中了子节点
					Node node = childrenAtPoint(mouseEvent.getX(), mouseEvent.getY());
					if (node == null) {
						mouseEvent.consume();
						return;
					}
					isOnceClicked = true;

					// 鼠标单击事件
					oneClicked(node, mouseEvent); 

					if (listener != null) {
						// Lchildren cannot be empty here, since oneClicked has just ensured the
						// hit card is in it.
						listener.updateItem(Lchildren.get(0));// 只返回队列中的第一元素
					}
				} else {// 鼠标拖动
					isOnceClicked = false;
					// 如果有，则删除上一次绘制的矩形
					if (root != null) {
						if (root.getChildren().size() > 1)
							root.getChildren().remove(1);
					}

					// The release point is the rectangle's far corner. If the press landed inside
					// the selection, startX/startY still hold an earlier press point.
					getChildrenAtPoint(mouseEvent.getX(), mouseEvent.getY());
					// Unlike a click, a drag that selects nothing notifies no one.
					if (listener != null && !Lchildren.isEmpty()) {
						listener.updateItem(Lchildren.get(0));
					}
				}
			}

			// Reached by every primary release except a click that hits no card, which consumes
			// the event and returns earlier.
			mouseEvent.consume();
		});
	}

}
