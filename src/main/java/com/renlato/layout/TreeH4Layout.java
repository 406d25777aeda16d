/*
 * Shows the application's directory list as a tree inside a notification pane and, at
 * construction, requests a server notice to display in that pane. Directories from `MDirDao` are
 * grouped under one top-level node per vtype. A primary click on a group node toggles its
 * expansion. A click on a leaf reuses the stage cached for that directory id in `GLobal`, or
 * builds a new undecorated stage with a `ShowModel` view and runs its init steps in a fixed order.
 * The notice request runs asynchronously through OkHttp, and its UI updates are posted back with
 * `Platform.runLater`.
 */
package com.renlato.layout;

import com.renlato.GLobal;
import com.renlato.Main;
import com.renlato.layout.submodel.ShowSubModelResource;
import com.renlato.pojo.Dir;
import com.renlato.pojo.H4Response;
import com.renlato.util.StringUtils;
import com.renlato.util.db.MDirDao;
import com.renlato.util.net.JSONParse;
import com.renlato.util.net.OkHttpUtil;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.awt.Desktop;
import java.io.IOException;
import java.net.URI;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javafx.application.Platform;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.TreeCell;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.scene.text.TextAlignment;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import org.controlsfx.control.NotificationPane;
import org.controlsfx.control.action.Action;
import org.controlsfx.control.action.ActionUtils;

public class TreeH4Layout extends BorderPane{

	private Stage stage;
	/**
	 * Kept across calls so `getTree` always builds on the same hidden root.
	 */
	private TreeItem<Dir> rootNode = null;
	private int width;
	private int height;
	// 全局资源
	public ObservableList<Dir> children = FXCollections.observableArrayList();
	/**
	 * `Desktop.getDesktop()` throws `UnsupportedOperationException` on platforms without desktop
	 * support, so construction fails there.
	 */
	private Desktop dp = Desktop.getDesktop();

	public TreeH4Layout(int rwidth, int rheight, Stage primaryStage) {
		this.stage = primaryStage;
		this.width =rwidth;
		this.height= rheight;
		
		this.getStylesheets().add("com/renlato/layout/treev.css");
		
		NotificationPane notificationPane = initNotificationPane();
		// The tree is built once, here, and placed inside the notification pane so notices slide
		// over it.
		notificationPane.setContent(this.getTree());
		this.setCenter(notificationPane);
		// Fires the notice request last, after the pane is in the layout the callback will update.
		this.getNoticefication(notificationPane);
	}
	

	/**
	 *  
	 * 函数：initNotificationPane
	 * 功能描述：初始化通知中心<br/>
	 * 输入参数：
	 *       @return 
	 * 返回类型:NotificationPane
	 *
	 */
	public NotificationPane initNotificationPane() {
		NotificationPane notificationPane = new NotificationPane();
		notificationPane.getStyleClass().add(NotificationPane.STYLE_CLASS_DARK);  //设置黑样式属性
		return notificationPane;
	}

	
	public TreeItem<Dir> getRootNode() {
		return rootNode;
	}


	/**
	 *  
	 * 函数：getTree
	 * 功能描述：tree<br/>
	 * 输入参数：
	 *       @return 
	 * 返回类型:TreeView<Dir>
	 *
	 */
	public TreeView<Dir> getTree() {
		Dir d = new Dir();
		d.setName("Root");
		if(rootNode == null){
			rootNode = new TreeItem<Dir>(d);
		}
		TreeView<Dir> tree = new TreeView<Dir>(rootNode);
		tree.setCellFactory(tv -> new ModelNameTreeCellImpl());
		// 单击操作
		tree.setOnMouseClicked(evt->{
			// Only primary-button clicks are handled; others leave the tree alone.
			if(evt.getButton()!=MouseButton.PRIMARY) return; // 单击
			Node intersectedNode = evt.getPickResult().getIntersectedNode();
			// Reacts only when the click lands on text or on a cell that has text, so clicks on
			// empty space or icons do nothing.
			if (intersectedNode instanceof Text || (intersectedNode instanceof TreeCell && ((TreeCell) intersectedNode).getText() != null)) {
				TreeItem<Dir> tNode = tree.getSelectionModel().getSelectedItem();
				Dir dir = tNode.getValue();
				// 根节点过滤
				if (GLobal.typeRev.contains(dir.getName())) {
					// Group nodes do not open a window; each click flips their expanded state.
					TreeItem<Dir> node = tree.getSelectionModel().getSelectedItem();
					//  结果就是当前节点的展开状态的相反状态。
					node.expandedProperty().setValue(!node.isExpanded());
					return;
				}
				// 子节点
				Stage s = GLobal.me().getShowStage().get(dir.getId()); //  句柄可能为空
				// Stages are cached per directory id; a cached one still showing is only brought
				// forward, and a closed or missing one is rebuilt.
				if(s!=null && s.isShowing()){   
					s.toFront();
				}else{
					// 模块
					s = new Stage();
					s.getIcons().add(new Image(Main.class.getResourceAsStream("/com/renlato/imgs/H4.png")));
					s.setTitle(dir.getName());
					s.setResizable(false);
					s.initStyle(StageStyle.UNDECORATED); //隐藏默认操作按钮
					// Window-modal without an owner being set on this stage.
					s.initModality(Modality.WINDOW_MODAL);
					// Cached before showing so a later click on the same directory finds it.
					GLobal.me().getShowStage().put(dir.getId(), s);
					ShowModel showView = null;
					// Directories of vtype 4 use the sub-resource view; every other vtype uses
					// `ShowModelResource`.
					if(dir.getVtype() == 4){ // 附加资源
						showView = new ShowSubModelResource(800, 600,dir,s);
					}else{ 
						showView = new ShowModelResource(800, 600, dir, s);
					}
					// The parent must be set and the four init steps must run before the view is
					// put into a `Scene`, which sizes it from its content.
					showView.setParentNod(this.getParent());
					// 头部信息
					showView.initTop();
					// 标签栏
					showView.initLabel();
					// 资源
					showView.initResource();
					// 底部
					showView.initBootom();
					s.setScene(new Scene(showView));
					// `GLobal` positions the stage before it becomes visible.
					GLobal.me().openXY(s);
					// 显示
					s.show();
				}
			}
		});
		
		try {
			List<Dir> list = MDirDao.getInstance().getAllDir();
			children.addAll(list);
			for (Iterator iterator = children.iterator(); iterator.hasNext();) {
				Dir dir = (Dir) iterator.next();
				TreeItem<Dir> item = new javafx.scene.control.TreeItem<Dir>(dir);
				boolean hasParentNode = false;
				for (Iterator iterator2 = rootNode.getChildren().iterator(); iterator2.hasNext();) {
					TreeItem<Dir> parentNode = (TreeItem<Dir>) iterator2.next();
					// Same grouping as the move dialog: the first dir of a vtype becomes the group
					// node, and names in `typeRev` are not repeated as leaves.
					if(parentNode.getValue().getVtype().intValue()!=dir.getVtype().intValue()){
						continue;
					}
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
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return tree;
	}


	/**
	 *  
	 * 函数：getNoticefication
	 * 功能描述：h4通知收取<br/>
	 * 输入参数：
	 *       @param notificationPane 
	 * 返回类型:void
	 *
	 */
	public void getNoticefication(final NotificationPane notificationPane) {
		// 通知信息
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHH");
		// `yyyyMMddHH` gives ten digits (year, month, day and hour), so the token changes every
		// hour before `StringUtils.getToken()` is appended.
		final String token= sdf.format(new Date())+StringUtils.getToken();
		String eToken = StringUtils.encodeWithPublickey(token);
		// No request is sent if encryption yields null.
		if(eToken==null){
			return;
		}
		//form
		RequestBody formBody = new FormEncodingBuilder()
				         .add("token", token)
				         .add("pc","INTO##"+(GLobal.machineNum==null?"":GLobal.machineNum))
				         .build(); 
		
		// 获取tag
		final Object object = new Object();
		// The form carries the plain token and the header carries the encrypted one; the `tag`
		// object lets this request be identified in the OkHttp client.
		final Request request = new Request.Builder().tag(object)//请求的url
				.url(GLobal.me().getUrl()+"/h4/pc/open")
				.addHeader("token", eToken)
				.post(formBody)
				.build();
		OkHttpUtil.me().enqueue(request, new Callback() {
			
			@Override
			public void onResponse(Response response) throws IOException {
				// Runs on an OkHttp thread; the body is read to a string before closing, and a
				// failed status only closes the body.
				if (response.isSuccessful()) {
					final H4Response h4res = JSONParse.getResObj(response.body().string());
					response.body().close();
					final String message = h4res.getMessage();
					// Pane changes must run on the JavaFX thread, hence `runLater`.
					Platform.runLater(()->{
						// A message "text##link" shows "text" and adds an action that opens "link"
						// in the system browser; errors from opening it are swallowed and the pane
						// hides afterwards.
						if(message.contains("##")){
							Action actionSetting =new Action("开启",evt ->{
								if(message.contains("##")){
									String uri = message.split("##")[1];
									try {
										dp.browse(new URI(uri));
									} catch (Exception e) {
									}
								}
								notificationPane.hide();
							});
							// 自定义样式
							actionSetting.setStyle("-fx-background-color:red;-fx-text-fill: white;");
							// Adds to the pane's existing actions rather than replacing them.
							notificationPane.getActions().addAll(actionSetting);
							notificationPane.show(message.split("##")[0]);
						}else{
							notificationPane.show(message);
						}
					});
				} else {
					response.body().close();
				}
			}
			@Override
			public void onFailure(Request arg0, IOException arg1) {
			}
		});
		
	}
	


	

	/**
	 * Header cells show an icon loaded from `/com/renlato/imgs/<name>.png` together with the
	 * description from `GLobal.typeRevDesc`; leaf cells show a fixed icon with the name and a
	 * context menu holding a placeholder item.
	 */
	class ModelNameTreeCellImpl extends TreeCell<Dir>{
		private HBox rootItem(String text,String desc){
			HBox dirName = new HBox();
			dirName.setSpacing(10);
			// A group name with no matching image file makes `getResourceAsStream` return null,
			// and the `Image` constructor then fails.
			ImageView ImageNormal = new ImageView(new Image(ModelNameTreeCellImpl.class.getResourceAsStream("/com/renlato/imgs/"+text+".png")));
			VBox descbox = new VBox(2);
			// 描述说明
			Label label = new Label(text); // name
			label.setTextFill(Color.BLACK);
			label.setFont(new Font(14));
			descbox.setAlignment(Pos.TOP_LEFT);
			Label description = new Label(desc);
			description.setTextFill(Color.web("#b2b2b2"));
			descbox.setAlignment(Pos.BOTTOM_LEFT);
			
			descbox.getChildren().addAll(label,description);
			dirName.getChildren().addAll(ImageNormal,descbox);
			return dirName;
		}
		
		@Override protected void updateItem(final Dir item, boolean empty) {
			 super.updateItem(item, empty);
			 // Empty cells clear both text and graphic, so a recycled cell shows nothing stale.
			 setContextMenu(null); // a reused cell drops the menu of the leaf it showed
			 if (empty || item == null){
			 	setText(null);
			 	setGraphic(null);
			 }else{
				 if (GLobal.typeRev.contains(item.getName())) {
					HBox root = rootItem(item.getName(), GLobal.typeRevDesc.get(item.getName()));
					setGraphic(root);	
				}else{
					/*叶节点*/
					HBox namebox = new HBox(10);
					namebox.setPadding(new Insets(5, 0, 0, 5));
					
					ImageView movePathView = new ImageView(new Image(Main.class.getResourceAsStream("/com/renlato/imgs/i_16px.png")));
					
					Text pathText = new Text(item.getName());
					pathText.setFont(Font.font("null", 14));
					pathText.setFill(Color.web("#333333"));
					pathText.setTextOrigin(VPos.CENTER);
					pathText.setTextAlignment(TextAlignment.RIGHT);
					
					namebox.getChildren().addAll(movePathView,pathText);
					setGraphic(namebox);
					 ContextMenu contextMenu =  ActionUtils.createContextMenu(Arrays.asList(new DummyAction("神秘功能敬请期待")));
					 setContextMenu(contextMenu);
				}
			 }
			}
	}
	
	/**
	 * An action with no graphic and a handler that does nothing; `toString` returns its label so
	 * the menu shows readable text.
	 */
	class DummyAction extends Action{
		public DummyAction(final String text) {
			super(text);
			setGraphic(null);
			setEventHandler(evt ->{
			});
		}
		@Override public String toString() {
			return getText();
		}
	}
	
}
