/*
 * Lays out file tiles and lets the user pick them by click, by Ctrl-click or by dragging a
 * translucent band, and opens a tile's file on double-click. Each tile is a Node whose "info"
 * property holds its File; the selection is the Lchildren list of nodes, and tiles whose file is
 * in Ldata are drawn dimmed. The press, drag and release handlers share flag fields and two
 * timestamps. Press chooses between a double-click, a press inside the selection and a new band;
 * drag grows the band and reselects; release finishes a click or the band and reports Lchildren to
 * the listener. setRoot must supply the AnchorPane that takes the band at child index 1 before the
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
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

public class DragSelectionFlowPane extends FlowPane {  
	  
    // 选中的节点集合  
    private LinkedList<Node> Lchildren = new LinkedList<Node>();  
    private Desktop dp = Desktop.getDesktop();
    /**
     * Static, so every pane shares it; the first drag event sets it and only a release that ends a
     * band clears it, which keeps such a release from being taken as a click.
     */
    public static boolean isDragStarted = false;  
    private boolean isInSelected = false;  
    private boolean isMutilonClicked = false;  
    private boolean isOnceClicked = false;  
    private boolean isOnCtrol = false;  
    /**
     * Longest press-to-release time, in milliseconds, still treated as a single click.
     */
    private long OnceOnClicked = 200;  
    private Node nowOnClicked;
    private DragSelectionFlowPaneListener listener;  
    private AnchorPane root;  
    /**
     * Files shown dimmed; setSelectData replaces this list rather than copying it.
     */
    private ObservableList<File> Ldata = FXCollections.observableArrayList();  
      
    // 绘制选中区域  
    private Rectangle r;  
      
    private double startX = 0;  
    private double startY = 0;  
      
    private double endX = 0;  
    private double endY = 0;  
      
 // 定义一个根节点
    public void setRoot(AnchorPane root){
    	this.root = root;
    }
    
    public long getOnceOnClicked(){
    	return OnceOnClicked;
    }
    
    // 设置数据
    public void setSelectData(ObservableList<File> list){
    	this.Ldata = list;
    }
    
    public DragSelectionFlowPane(
            DragSelectionFlowPaneListener listener) {  
        this.listener = listener;  
        addDragSelectionEventHandlers();  
    }  
  
    public DragSelectionFlowPane() {  
        addDragSelectionEventHandlers();  
    }  
  
    // 得到选中节点对应的文件  
    public LinkedList<File> getLchildren() {
    	// Only HBox and VBox tiles are read and only existing regular files are kept, so a
    	// selection of folders yields an empty list, which the press handler then treats as no
    	// selection.
    	LinkedList<File> files = new LinkedList<>();
    	for (Node nod : Lchildren) {
    		File file = null;
    		if(nod instanceof HBox){
    			HBox hbox = (HBox) nod;
    			file = (File)hbox.getProperties().get("info");
    		}else if(nod instanceof VBox){
    			VBox vbox = (VBox) nod;
    			file = (File)vbox.getProperties().get("info");
    		}
    		if(file!=null && file.isFile()){
    			files.add(file);
    		}
		}
        return files;  
    }  
    
    // 返回Node节点
    public LinkedList<Node> getNchildren() {
    	return Lchildren;
    }  
  
    // 绘制区域  
    private void createLayer(double x, double y) {  
        // Starts a zero-size band at the press point; child index 1 of root is reserved for the
        // band, any node there is removed first, and root must already hold at least one child for
        // the insert to succeed.
        r = new Rectangle(x, y, 0, 0);  
        r.setFill(Color.DODGERBLUE);  
        r.setStyle("-fx-opacity: 0.4;");  
        if (root.getChildren().size() > 1) {  
            root.getChildren().remove(1);  
        }  
        root.getChildren().add(1, r);  
    }  
  
    // 更新区域  
    private void updateLayer(double x, double y) {  
        // The rectangle spans the press point and the pointer in any direction.
        r.setX(Math.min(x, startX));  
        r.setY(Math.min(y, startY));  
        // For example, a press at (100,50) and a pointer at (40,80) give x 40, y 50, width 60,
        // height 30.
        r.setWidth(Math.abs(x - startX));  
        r.setHeight(Math.abs(y - startY));  
    }  
    
    // 恢复选中节点的样式并清空选中
    public void initChildrenAtPoint(){
    	// Every selected tile goes back to the plain background, dimmed when its file is in Ldata,
    	// and then the selection is emptied; unselected tiles are not touched.
    	for (Node nod : Lchildren) {
    		nod.setStyle("-fx-background-color:#E0EEEE;");
    		File file = (File) nod.getProperties().get("info");
    		// 判断是否需要半透明显示
    		if(Ldata.contains(file)){
    			nod.setStyle("-fx-background-color:#E0EEEE;-fx-opacity:0.4;");
    		}
		}
    	// 恢复原样后，清空选中的内容
    	Lchildren.clear();
    }
   
    // 获取鼠标点击的单个节点，如果没有点击到文档就返回null  
    private Node childrenAtPoint(double x, double y) {  
        // Returns the first child, in child order, whose bounds strictly contain the point, so a
        // point on an edge misses; the result is also kept in nowOnClicked.
        Node n = null;  
        boolean missed = true;  
        for (int i = 0, j = getChildren().size(); i < j; i++) {  
            n = getChildren().get(i);  
            Bounds bounds = n.getBoundsInParent();  
            double minX = bounds.getMinX();  
            double minY = bounds.getMinY();  
  
            double maxX = bounds.getMaxX();  
            double maxY = bounds.getMaxY();  
  
            if ((minX < x && x < maxX) && (minY < y && y < maxY)) {  
                missed = false;  
                break;  
            }  
        }  
        if (missed) {  
            n = null;  
        }  
        nowOnClicked = n;  
        return n;  
    }  
  
    // 双击事件 打开文件，压缩文件则在资源管理器中定位 n是双击的节点  
    private void twoClicked(Node n) {  
        // The tile is highlighted but not added to the selection. Archives, as judged by
        // StringUtils.isZip on the extension, are shown selected in Explorer through rundll32;
        // other files go to the desktop's default application.
        n.setStyle("-fx-background-color: #1E90FF;");  
        File file = (File) n.getProperties().get("info");
        if(file!=null){
        	String suffix = Files.getFileExtension(file.getAbsolutePath());
        	try {
        		if(StringUtils.isZip(suffix)){
        			Runtime.getRuntime().exec(new String[]{"rundll32", "SHELL32.DLL,ShellExec_RunDLL", "Explorer.exe", "/select,"+file.getAbsolutePath()});
        		}else{
        			// On Linux AWT's Desktop waits for the GTK lock that the FX thread holds, so the
        			// file opens on a thread of its own.
        			new Thread(() -> {
        				try {
        					dp.open(file);
        				} catch (IOException e) {
        					e.printStackTrace();
        				} catch (IllegalArgumentException e) {
        					// 文件不存在时忽略
        				}
        			}).start();
        		}
			} catch (IOException e) {
				e.printStackTrace();
			}catch (IllegalArgumentException e) {
				// 文件不存在时忽略
			}
        }
    }  
  
    // 单次鼠标点击事件 n是单次点击的组件并且设置其背景色 e是鼠标事件  
    private void oneClicked(Node n, MouseEvent e) {  
        // With Ctrl the tile toggles in or out of the selection. Without it every tile is
        // restyled: the clicked one is highlighted and added if not yet selected, tiles whose file
        // is in Ldata are dimmed, and the rest get the plain background; other selected nodes are
        // not removed here.
        int size = getChildren().size();  
        if (e.isControlDown()) {  
            if (Lchildren.contains(n)) {  
                Lchildren.remove(n);  
                n.setStyle("-fx-background-color:#E0EEEE;");  
            } else {  
                Lchildren.add(n);  
                n.setStyle("-fx-background-color: #1E90FF;");  
            }  
        } else {  
            for (int i = 0; i < size; i++) {  
                Node nn = getChildren().get(i);  
                File file = (File) nn.getProperties().get("info");  
                if (n == nn && !Lchildren.contains(nn)) {  
                    nn.setStyle("-fx-background-color: #1E90FF;");  
                    Lchildren.add(nn);  
                } else if ((n == nn && Lchildren.contains(nn)) ||  Ldata.contains(file) ) {  
                    nn.setStyle("-fx-background-color:#E0EEEE;-fx-opacity:0.4;");  
                }  else {  
                    nn.setStyle("-fx-background-color:#E0EEEE;");  
                }
            }  
        }  
    }  
  
    // 获得所选的所有组件  
    private void getChildrenAtPoint(double x, double y) {  
  
        // Without Ctrl, a running drag empties the selection on each call, so the band alone
        // decides; with Ctrl the earlier selection is kept and the band adds to it.
        if (isDragStarted) {  
            if (!isOnCtrol) {  
                Lchildren.clear();  
            }  
        }  
          
        Node n = null;  
        int size = getChildren().size();  
        double startXX = Math.min(startX, x);  
        double startYY = Math.min(startY, y);  
        double endXX = Math.max(startX, x);  
        double endYY = Math.max(startY, y);  
        // These start values are overwritten with each tile's bounds inside the loop.
        double minx = startX;  
        double maxx = x;  
        double miny = startY;  
        double maxy = y;  
        for (int i = 0; i < size; i++) {  
            n = getChildren().get(i);  
            if (!Lchildren.contains(n)) {  
                n.setStyle("-fx-background-color:#E0EEEE;");  
            } else {  
                n.setStyle("-fx-background-color: #1E90FF;");  
            }  
            File file = (File) n.getProperties().get("info");  
            // 已存在的文件半透明显示  
            if (Ldata.contains(file)) {  
                n.setStyle("-fx-background-color:#E0EEEE;-fx-opacity:0.4;");  
            }  
            // A tile is taken when it overlaps the band vertically (strict bounds) and,
            // horizontally, either its left edge lies in the band or the band's left edge lies in
            // the tile. For a band from x 100 to 300, a tile spanning 250 to 330 passes the first
            // test and one spanning 50 to 120 passes the second.
            Bounds bounds = n.getBoundsInParent();  
            minx = bounds.getMinX();  
            miny = bounds.getMinY();  
  
            maxx = bounds.getMaxX();  
            maxy = bounds.getMaxY();  
              
            //选择组件
            if (miny < endYY && startYY < maxy  
                    && (((startXX <= minx && minx < endXX) || (minx <= startXX  
                            && startXX <= maxx)))) {  
                // The call on release adds as well, so every highlighted node is selected.
                if (!Lchildren.contains(n)){  
                    Lchildren.add(n);  
                }  
                n.setStyle("-fx-background-color: #1E90FF;");  
            }  
        }  
    }  
  
    /**
     * Tells whether a point lies strictly inside any selected tile; the press handler uses this to
     * leave the selection alone when a press lands on it.
     */
    private boolean isSelectArea(double x, double y) {  
        boolean isIn = false;  
        Node n = null;  
        int size = Lchildren.size();  
        for (int i = 0; i < size; i++) {  
            n = Lchildren.get(i);  
            Bounds bounds = n.getBoundsInParent();  
            double minX = bounds.getMinX();  
            double minY = bounds.getMinY();  
  
            double maxX = bounds.getMaxX();  
            double maxY = bounds.getMaxY();  
  
            if ((minX < x && x < maxX) && (minY < y && y < maxY)) {  
                isIn = true;  
                break;  
            }  
        }  
        return isIn;  
    }  
  
    private void addDragSelectionEventHandlers() {  
        // 注册鼠标监听事件  
        final AtomicLong pressTime = new AtomicLong(0);  
        final AtomicLong releaseTime = new AtomicLong(0);  
        setOnMousePressed(new EventHandler<MouseEvent>() {  
            public void handle(final MouseEvent event) {  
                // Only the primary button is handled; the drag and release handlers repeat this
                // check.
                if(event.getButton()!=MouseButton.PRIMARY){
                	return ;
                }
                pressTime.set(System.currentTimeMillis());  
                if (event.isControlDown()) {  
                    isOnCtrol = true;  
                } else {  
                    isOnCtrol = false;  
                }  
  
                // A press that isStillSincePress reports as unmoved since the previous press is
                // taken as the second press of a double-click and opens the tile under it; the
                // following release only clears the flags.
                isMutilonClicked = event.isStillSincePress();  
                if (isMutilonClicked) {  
                    Node n = childrenAtPoint(event.getX(), event.getY());  
                    if (n == null) {  
                        event.consume();  
                        return;  
                    }  
                    twoClicked(n);  
                    isInSelected = false;  
                    event.consume();  
                    return;  
                }  
                  
                // A press on a selected tile consumes the event and sets isInSelected, so the
                // drags that follow do nothing and the release changes nothing unless Ctrl is
                // held.
                if (getLchildren().size() > 0  
                        && isSelectArea(event.getX(), event.getY())) {  
                    isInSelected = true;  
                    event.consume();  
                    return;  
                } else {  
                    isInSelected = false;  
                }  
                  
                startX = event.getX();  
                startY = event.getY();  
                // A plain press starts a new selection; with Ctrl the current one is kept for the
                // band to add to.
                if (!isOnCtrol) {
               		initChildrenAtPoint();
                }  
                // 创建可视化区域  
                createLayer(event.getX(), event.getY());  
                event.consume();  
            }  
        });  
  
        setOnMouseDragged(new EventHandler<MouseEvent>() {  
            public void handle(final MouseEvent event) {  
                if(event.getButton()!=MouseButton.PRIMARY){
                	return ;
                }
                if (isMutilonClicked) {  
                    event.consume();  
                    return;  
                }  
  
                if (isInSelected) {  
                    event.consume();  
                    return;  
                }  
                // 更新区域  
                updateLayer(event.getX(), event.getY());  
                // Each drag event reselects from the current band, so tiles leave the selection as
                // the band shrinks.
                isDragStarted = true;  
                getChildrenAtPoint(event.getX(), event.getY());  
            }  
        });  
  
        setOnMouseReleased(new EventHandler<MouseEvent>() {  
            public void handle(final MouseEvent event) {  
            	if(event.getButton()!=MouseButton.PRIMARY){
            		return ;
            	}
                releaseTime.set(System.currentTimeMillis());  
                if (isMutilonClicked) {  
                    isMutilonClicked = false;  
                    isOnceClicked = false;  
                    event.consume();  
                    return;  
                }  
  
                if (isInSelected && !event.isControlDown()) {  
                    event.consume();  
                    return;  
                }  
  
                endX = event.getX();  
                endY = event.getY();  
                // 按下到松开的时间小于阈值且没有拖动时视为单击  
                if ((releaseTime.get() - pressTime.get()) < OnceOnClicked && !isDragStarted) {  
                    Node n = childrenAtPoint(event.getX(), event.getY());  
                    if (n == null) {  
                        event.consume();  
                        return;  
                    }  
                    isOnceClicked = true;  
                    oneClicked(n, event);  
                    if (listener != null) {  
                        listener.updateItems(Lchildren);  
                    }  
                    event.consume();  
                    return;  
                }  
                isDragStarted = false;  
                // 不是单击事件所以剩下的事件交复杂了  
                isOnceClicked = false;  
                // Removes the band that the press drew.
                if (root.getChildren().size() > 1) {  
                    root.getChildren().remove(1);  
                }  
                getChildrenAtPoint(event.getX(), event.getY());  
                  
                // The listener receives the live Lchildren list itself.
                if (listener != null) {  
                    listener.updateItems(Lchildren);  
                }  
  
                event.consume();  
            }  
        });  
    }  
}
