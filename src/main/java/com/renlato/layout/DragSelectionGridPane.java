/*
 * Lets the user select the tiles of a grid by click, Ctrl-click or rubber-band drag, and opens a
 * tile's File, read from its "info" property, on a double press. The press handler chooses one of
 * three paths: open the tile, treat the press as inside the current selection, or start a band.
 * The drag handler grows the band and recomputes the selection. The release handler treats a short
 * press without a drag as a click and otherwise finishes the band. The handlers share the mode
 * flags, the band origin and the press and release times, and setRoot must be called before the
 * first band is drawn.
 */
package com.renlato.layout;

import com.google.common.io.Files;
import com.renlato.util.StringUtils;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicLong;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

public class DragSelectionGridPane extends GridPane {

	/**
	 * Selected nodes in the order they were added; this list is reported to the listener and read
	 * by getLchildren.
	 */
	private LinkedList<Node> Lchildren = new LinkedList<Node>();
	
	/**
	 * Obtained when the pane is built, so construction needs a platform where Desktop is
	 * supported.
	 */
	private Desktop dp = Desktop.getDesktop();
	/**
	 * Static, so one flag serves every instance. The first drag event sets it and a release that
	 * ends a drag clears it. While set, it keeps the release off the click path and makes each
	 * drag step rebuild the selection.
	 */
	public static boolean isDragStarted = false;
	
	/**
	 * Set when a press lands inside a selected node; the drag handler then ignores the gesture,
	 * and the release ignores it unless Ctrl is down.
	 */
	private boolean isInSelected = false;
	/**
	 * True for a press taken as the second of a double press; the drag that follows is ignored and
	 * the release only resets it.
	 */
	private boolean isMutilonClicked = false;
	private boolean isOnceClicked = false;
	/**
	 * Ctrl state at the last press; when it is set, a band adds to the earlier selection instead
	 * of replacing it.
	 */
	private boolean isOnCtrol = false;
	/**
	 * In milliseconds. A press released sooner than this with no drag is a click: a 150 ms press
	 * counts as a click, while a 250 ms press is finished as a band.
	 */
	private long OnceOnClicked = 200;
	
	private Node nowOnClicked;
	
	private DragSelectionGridPaneListener listener;
	
	/**
	 * root receives the band rectangle at child index 1, replacing whatever child is there.
	 */
	public void setRoot(AnchorPane root) {
		this.root = root;
	}

	private AnchorPane root;

	public long getOnceOnClicked() {
		return OnceOnClicked;
	}
	/**
	 * Files whose tiles are painted at 0.4 opacity. setSelectData swaps in the caller's list
	 * itself, so later changes to that list show on the next repaint.
	 */
	private ObservableList<File> Ldata = FXCollections.observableArrayList();
	public void setSelectData(ObservableList<File> Ldata){
		this.Ldata = Ldata;
	}
	
	public DragSelectionGridPane(DragSelectionGridPaneListener listener) {
		this.listener = listener;
		addDragSelectionEventHandlers();
	}
	public DragSelectionGridPane() {
		addDragSelectionEventHandlers();
	}
	
	/**
	 * Maps each selected node to its File, keeping only HBox and VBox nodes whose File exists as a
	 * regular file on disk; directories and missing files are left out.
	 */
	public LinkedList<File> getLchildren() {
		
		LinkedList<File> files = new LinkedList<>();
		
		for (Node node : Lchildren) {
			
			File info = null;
			
			if(node instanceof HBox){
			
				info = (File) ((HBox)node).getProperties().get("info");
			
			}else if(node instanceof VBox){
				
				info = (File) ((VBox)node).getProperties().get("info");
			}
		
			if(info != null && info.isFile()){
				
				files.add(info);
			}
		}
		return files;
	}
	
	/**
	 * Returns the live selection list, so changes made through it change the selection.
	 */
	public LinkedList<Node> getNchildren() {
		return Lchildren;
	}
	
	private Rectangle layer;

	/**
	 * Starts a zero-size band at the press point. It is inserted at index 1 of root after any
	 * child there is removed, so that slot holds at most one band.
	 */
	private void createLayer(double x, double y) {

		layer = new Rectangle(x, y, 0, 0);

		layer.setFill(Color.DODGERBLUE);
		layer.setStyle("-fx-opacity: 0.4;");

		
		if (root.getChildren().size() > 1) {
			
			root.getChildren().remove(1);
		}
		root.getChildren().add(1, layer);

	}

	/**
	 * Reads startX and startY set by the press. For example, start (50,40) and pointer (20,70)
	 * give x 20, y 40, width 30 and height 30.
	 */
	private void updateLayer(double x, double y) {

		// The rectangle spans the start point and the pointer in any direction.
		layer.setX(Math.min(x, startX));
		layer.setY(Math.min(y, startY));
		layer.setWidth(Math.abs(x - startX));
		layer.setHeight(Math.abs(y - startY));

	}
	
	private double startX = 0, startY = 0;
	private double endX = 0, endY = 0;
	
	/**
	 * Repaints only the selected nodes in the base colour, dimming those whose File is in Ldata,
	 * then empties the selection; the clear comes after the loop because the loop walks that same
	 * list.
	 */
	public void initChildrenAtPoint() {
		
		for (Node node : Lchildren) {
		
			node.setStyle("-fx-background-color:#E0EEEE;");
			
			File info = (File) node.getProperties().get("info");
			
			if(Ldata.contains(info)){
				
				node.setStyle("-fx-background-color:#E0EEEE;-fx-opacity:0.4;");
			}
			
		}
		Lchildren.clear();
	}
	
	/**
	 * Hit test: returns the first child, in child order, whose bounds strictly contain the point,
	 * so a point on an edge misses. The listener is told of every result, null included.
	 */
	private Node childrenAtPoint(double x, double y) {

		int size = getChildren().size();
		
		Node node = null;
		
		boolean missed = true;
		
		for (int i = 0; i < size; i++) {
			node = getChildren().get(i);
			Bounds nodeBounds = node.getBoundsInParent();
			
			double x1 = nodeBounds.getMinX();
			double y1 = nodeBounds.getMinY();
			double x2 = nodeBounds.getMaxX();
			double y2 = nodeBounds.getMaxY();
			if (x1 < x && x < x2 && y1 < y && y < y2) {
				
				missed = false;
				break;
			}
		}
		
		// When the loop finds nothing, node still holds the last child, so this flag is needed to
		// return null.
		if(missed){
		
			node = null;
		}
			
		
		if(listener != null){
			
			listener.updateItem(node);
		}
		nowOnClicked = node;
		return node;
	}
	
	
	/**
	 * Highlights the node and opens its File; a node without an "info" File is only highlighted.
	 */
	private void twoClicked(Node node) {
		
		node.setStyle("-fx-background-color: #1E90FF;");
		
		File file = (File) node.getProperties().get("info");
		
		if(file != null){
			
			try {
				
				String extension = Files.getFileExtension(file.getAbsolutePath());
				
				// archives are shown selected in Explorer instead of being opened
				if(StringUtils.isZip(extension)){
				
					Runtime.getRuntime().exec(new String[]{"rundll32", "SHELL32.DLL,ShellExec_RunDLL", "Explorer.exe", "/select,"+file.getAbsolutePath()});
					
				}else{
					
					// Opens with the platform's default application, on a thread of its own: on Linux
					// AWT's Desktop waits for the GTK lock that the FX thread holds. An IOException is
					// only printed.
					new Thread(() -> {
						try {
							dp.open(file);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}).start();
				}
				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
	}

	/**
	 * With Ctrl, this toggles the one node in or out of the selection. Without Ctrl, nothing is
	 * removed from Lchildren: the clicked node is added if it is new, and every child is
	 * repainted.
	 */
	private void oneClicked(Node node,MouseEvent event) {
		
		int size = getChildren().size();
		
		if(event.isControlDown()){
			
			if(Lchildren.contains(node)){
				
				Lchildren.remove(node);
				
				node.setStyle("-fx-background-color:#E0EEEE;");
				
			}else{
				
				Lchildren.add(node);
				
				node.setStyle("-fx-background-color: #1E90FF;");
			}
			
		}else{
			
			for (int i = 0; i < size; i++) {
				
				Node chiNode = getChildren().get(i);
				
				File info = (File) chiNode.getProperties().get("info");
							
				
				if(node == chiNode && !Lchildren.contains(chiNode)){
					
					chiNode.setStyle("-fx-background-color: #1E90FF;");
					
					Lchildren.add(chiNode);
					
				}else if(node == chiNode && Lchildren.contains(chiNode)  || Ldata.contains(info)){
					
					// This branch is reached by the clicked node when it is already selected, or
					// by any other node whose File is in Ldata, because && binds before ||.
					chiNode.setStyle("-fx-background-color:#E0EEEE;-fx-opacity:0.4;");
					
				}else{
					
					chiNode.setStyle("-fx-background-color:#E0EEEE;");
				}
			}
		}
	}
	
	/**
	 * Repaints every child and adds each child touched by the band running from the start point to
	 * (x, y). During a drag without Ctrl the selection is cleared first, so it follows the band;
	 * with Ctrl the band adds to the selection.
	 */
	private void getChildrenAtPoint(double x, double y) {

		
		if(isDragStarted && !isOnCtrol){
			
			Lchildren.clear();
		}
		
		int size = getChildren().size();
		
		double x1 = Math.min(startX, x);
		double y1 = Math.min(startY, y);
		double x2 = Math.max(startX, x);
		double y2 = Math.max(startY, y);

		for (int i = 0; i < size; i++) {

			Node node =  getChildren().get(i);

			if(!Lchildren.contains(node)){
				
				node.setStyle("-fx-background-color:#E0EEEE;");
			}else{
				
				node.setStyle("-fx-background-color: #1E90FF;");
			}
			
			File info = (File) node.getProperties().get("info");
			
			// Dimming overrides the blue of a selected node, but a node hit by the band is painted
			// blue again below.
			if(Ldata.contains(info)){
				
				node.setStyle("-fx-background-color:#E0EEEE;-fx-opacity:0.4;");
			}
			
			Bounds nodeBounds = node.getBoundsInParent();

			double nx1 = nodeBounds.getMinX();
			double ny1 = nodeBounds.getMinY();
			double nx2 = nodeBounds.getMaxX();
			double ny2 = nodeBounds.getMaxY();

			// Vertically the two must overlap strictly. Horizontally, either the node's left edge
			// lies in [x1, x2) or the band's left edge lies inside the node. For a band from x 100
			// to 200, nodes spanning 150 to 250 or 50 to 120 are hit, while one spanning 210 to
			// 300 is not.
			if (ny1 < y2 && y1 < ny2 && (x1 <= nx1 && nx1 < x2 || nx1 <= x1 && x1 <= nx2)){

				// The call on release adds as well, so every highlighted node is selected.
				if(!Lchildren.contains(node)){
					
					Lchildren.add(node);
				}
				
				node.setStyle("-fx-background-color: #1E90FF;");
			}

		}
		
	}
	
	/**
	 * True when the point lies strictly inside the bounds of any selected node.
	 */
	private boolean isSelectArea(double x ,double y){
		
		boolean isContain = false;
		
		for (Node node : Lchildren) {
			
			Bounds nodeBounds = node.getBoundsInParent();
			
			double x1 = nodeBounds.getMinX();
			double y1 = nodeBounds.getMinY();
			double x2 = nodeBounds.getMaxX();
			double y2 = nodeBounds.getMaxY();
			if (x1 < x && x < x2 && y1 < y && y < y2) {
				isContain = true;
				break;
			}
		}
		
		return isContain;
	}
	
	 private AtomicLong  startTime = new AtomicLong(0);
	 private AtomicLong  endTime = new AtomicLong(0);
	
	 
	/**
	 * Called by both constructors; every handler consumes its event.
	 */
	private void addDragSelectionEventHandlers() {	

		setOnMousePressed(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				startTime.set(System.currentTimeMillis());
				
				if(event.isControlDown()){
					
					isOnCtrol = true;
				}else{
					
					isOnCtrol = false;
				}
				
				// On a press, this reports whether the pointer stayed within the system hysteresis
				// area since the previous press, and that is taken as a double press.
				isMutilonClicked = event.isStillSincePress();
				
				if(isMutilonClicked){
					
					Node node = childrenAtPoint(event.getX(), event.getY());
					
					if(node == null){
						
						event.consume();
						return;
					}
					
					twoClicked(node);
					
					isInSelected = false;
					
					event.consume();
					
					return;
				}
				
				// Counts only selected nodes whose File exists on disk, so a selection without
				// such files never enters this mode.
				if(getLchildren().size() > 0 && isSelectArea(event.getX(), event.getY())){
					
					isInSelected = true;
					
					event.consume();
					return;
				}else{
					
					isInSelected = false;
				}
				
				startX = event.getX();
				startY = event.getY();
				
				// Without Ctrl, the old selection is repainted and cleared before the new band
				// starts.
				if(!isOnCtrol){
					
					initChildrenAtPoint();
				}			
				createLayer(event.getX(), event.getY());
				
				event.consume();
			}
		});
	
		setOnMouseDragged(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				
				
				if(isMutilonClicked){
					
					event.consume();
					return;
				}else if(isInSelected){
					
					event.consume();
					return;
				}else{
					
					updateLayer(event.getX(), event.getY());
			
					isDragStarted = true;
					
					getChildrenAtPoint(event.getX(), event.getY());

				}
				
				
			}
		});

		setOnMouseReleased(new EventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {
				
				endTime.set(System.currentTimeMillis());
				
				if(isMutilonClicked){
					
					isMutilonClicked = false;
					isOnceClicked = false;
					event.consume();
					return;
					
				}else if(isInSelected && !event.isControlDown()){
					
					event.consume();
					return;
				}
				
				endX = event.getX();
				endY = event.getY();
				
				// Short presses without a drag are handled as clicks. The rest finish the drag below.
				if((endTime.get() - startTime.get()) < OnceOnClicked && !isDragStarted){
					
					// On a miss the listener still gets updateItem(null), but updateItems is not
					// called.
					Node node = childrenAtPoint(event.getX(), event.getY());
					
					if(node == null){
						
						event.consume();
						return;
					}
					
					isOnceClicked = true;
					
					oneClicked(node,event);
					
					if(listener != null){
						
						listener.updateItems(Lchildren);
					}
					
					event.consume();
					
					return;
				}
				
				// The flag is cleared before the call below, so that call adds to the selection
				// instead of clearing it.
				isDragStarted = false;
				isOnceClicked = false;
				
				if(root.getChildren().size() > 1)
				root.getChildren().remove(1);


				// A long press with no drag also arrives here, with a zero-size band: x1 equals
				// x2, so only a node containing the point is selected.
				getChildrenAtPoint(event.getX(), event.getY());
				
				if(listener != null){
					
					listener.updateItems(Lchildren);
				}
				
				event.consume();

			}
		});

	}

}
