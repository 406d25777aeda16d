/*
 * Shows a search result window for templates: a draggable custom title bar, a line with the hit
 * count and the keywords, and a table of Dircell rows. The constructor stores the sizes, rows,
 * owning Stage and keywords and places an empty AnchorPane in the center. initTop, initLabel and
 * initResource then fill the title bar and that pane, with the table anchored below the keyword
 * line. Double-clicking a filled row looks the template up by id. It either raises a window for
 * that id that is still showing in GLobal's stage map, or builds a new undecorated Stage holding a
 * sub-template or file view and blocks in showAndWait until that window is hidden.
 */
package com.renlato.layout;

import com.renlato.GLobal;
import com.renlato.Main;
import com.renlato.layout.submodel.ShowSubModelResource;
import com.renlato.pojo.Dir;
import com.renlato.pojo.Dircell;
import com.renlato.util.db.MDirDao;

import java.util.List;

import javafx.beans.property.SimpleDoubleProperty;
import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableRow;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.PropertyValueFactory;
import javafx.scene.image.Image;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.util.Callback;

import org.controlsfx.control.action.ActionMap;

/**
 * 模板资源搜索结果页面
 * */
public class DirSearchResource extends BorderPane {
	// 定义窗口
	private Stage dialogStage;
	// Stage的宽度和高度
	private int width = 800;
	private int height = 600;
	
	private AnchorPane pane;
	private AnchorPane bootomPane;
	// 检索的关键词
	private String[] keyword;
	/**
	 * Only handed on to each view opened from a row, so setParentNod should run before the first
	 * double-click.
	 */
	private Node parentNod;
	private DirSearchResource instance;
	// 检索的实体资源
	private List<Dircell> dir_list;
	/**
	 * Static, so every window of this class shares the grab offset; it is written on a press in
	 * the title bar and read on each drag that follows.
	 */
	private static double xOffset = 0;  
    private static double yOffset = 0;
    
	/**
	 * Stores the arguments; width and height size both this pane and the center pane, and
	 * initResource later derives the table size from them, so the rows must be filled before that
	 * call.
	 */
	public DirSearchResource(int width,int height,List<Dircell> dir_list,Stage dialogStage,String[] keyword) {
		this.dialogStage = dialogStage;
		this.width = width;
		this.height = height;
		this.instance = this;
		this.dir_list = dir_list;
		this.keyword = keyword;
		this.setPrefSize(width, height);
		this.pane = new AnchorPane();
		pane.setPrefSize(width, height);
		// Border colors run top, right, bottom, left, so only the top edge differs.
		pane.setStyle("-fx-border-color:#cddaea #4d4d4d #4d4d4d #4d4d4d;");
		this.setCenter(pane);
	}
	
	public void setParentNod(Node parentNod){
		this.parentNod = parentNod;
	}
	
	/**
	 * 定义窗口的标题栏
	 * */
	public void initTop(){
		WindowButtons buttons = new WindowButtons();
		buttons.setStyle("-fx-background-color: #dc5400;-fx-border-color:#4d4d4d #4d4d4d #9C9C9C #4d4d4d");
		buttons.setOnMousePressed(new EventHandler<MouseEvent>() {
			@Override
            public void handle(MouseEvent event) {
				// Offset from the pointer to the stage corner; for example, a stage at x 100
				// pressed at screen x 130 gives -30.
				xOffset = dialogStage.getX() - event.getScreenX();
				yOffset = dialogStage.getY() - event.getScreenY();  
            }
		});
		buttons.setOnMouseDragged(new EventHandler<MouseEvent>() {

			@Override
			public void handle(MouseEvent event) {
				// Adding the offset keeps the grab point under the pointer: dragging to screen x
				// 200 puts the stage at x 170.
				dialogStage.setX(event.getScreenX() + xOffset);  
				dialogStage.setY(event.getScreenY() + yOffset);  
			}
		});
		this.setTop(buttons);
	}
	
	/**
	 * 显示搜索结果数量和关键词
	 * */
	public void initLabel(){
		// 搜索到的模板个数
		Text text = new Text("搜索到  "+dir_list.size()+" 个目标文件");
		text.setFont(Font.font(null,12));
		text.setFill(Color.web("#b54600"));
		pane.getChildren().add(text);
		AnchorPane.setTopAnchor(text, 10d);
		AnchorPane.setLeftAnchor(text, 15d);
		// 搜索关键词
		FlowPane fftText = new FlowPane();
		// Keyword boxes wrap at the window width; each keyword gets its own HBox whose 15 px right
		// padding is the gap, and an empty array leaves the pane empty.
		fftText.setPrefWrapLength(width);
		for (String key : keyword) {
			HBox hx = new HBox(10d);
			hx.setPadding(new Insets(0d,15d,0d,0d));
			Text text1 = new Text(key);
			text1.setFont(Font.font(null,12));
			hx.getChildren().addAll(text1);
			fftText.getChildren().add(hx);
		}
		pane.getChildren().add(fftText);
		// The count sits at 10 px and the keywords at 35 px from the top, above the table that
		// initResource anchors at 80 px.
		AnchorPane.setTopAnchor(fftText, 35d);
		AnchorPane.setLeftAnchor(fftText, 15d);
	}
	
	/**
	 * 初始化TableView
	 * */
	public void initResource(){
		TableView table = new TableView();
		AnchorPane.setTopAnchor(table, 80d);
		AnchorPane.setLeftAnchor(table, 5d);
		table.setStyle("-fx-background-color:white;-fx-effect: dropshadow(three-pass-box, rgba(0,0,0,0.8), 3, 0, 0, 0);-fx-border-color:#9C9C9C;-fx-border-width: 1px;");
		pane.getChildren().add(table);
		// The locals shadow the fields; the table is 150 px shorter than the window (600 gives
		// 450), and the bound properties are never changed later, so the size stays fixed.
		int width = this.width;
		int height = this.height-150;
		SimpleDoubleProperty wt = new SimpleDoubleProperty(width);
		SimpleDoubleProperty ht = new SimpleDoubleProperty(height);
		table.prefHeightProperty().bind(ht);
		table.prefWidthProperty().bind(wt);
		// observableArrayList copies dir_list, so later changes to that list do not reach the
		// table; the row control reads this same copy by index.
		final ObservableList<Dircell> data = FXCollections.observableArrayList(dir_list);
		// 第一列
		TableColumn<Dircell, String> column1 = new TableColumn<>("操作");
		// Equal min and max widths fix the column at 50 px.
		column1.setMinWidth(50);
		column1.setMaxWidth(50);
		// This column has no value factory, so item is always null and only the empty flag tells
		// filled rows from the blank ones below the data.
		column1.setCellFactory(new Callback<TableColumn<Dircell, String>, TableCell<Dircell, String>>() {
			@Override  
            public TableCell<Dircell, String> call(TableColumn<Dircell, String> param) {  
                TableCell<Dircell, String> tableCell = new TableCell<Dircell, String>() {  
                    @Override  
                    protected void updateItem(String item, boolean empty) {  
                        super.updateItem(item, empty);  
                        // Cells are reused while scrolling, so an empty cell must drop any graphic
                        // a filled row left behind.
                        if (empty) {  
                            setText(null);  
                            setGraphic(null);  
                        } else {  
                        	Text Ln = new Text("双击");
                        	Ln.setFont(Font.font(null,14));
                        	Ln.setFill(Color.web("#2cace3"));
                            this.setGraphic(Ln);  
                        }  
                    }  
                };  
                return tableCell;  
            }  
        });
		// 第二列的信息
		TableColumn<Dircell, String> column2 = new TableColumn<>("模板名称");
		column2.setMinWidth(150);
		column2.setMinWidth(50);
		// PropertyValueFactory reads the dirName property of each Dircell by reflection.
		column2.setCellValueFactory(new PropertyValueFactory("dirName"));
		// 第三列
		TableColumn<Dircell, String> column3 = new TableColumn<>("类型");
		column3.setMaxWidth(100);
		column3.setMinWidth(50);
		column3.setCellValueFactory(new PropertyValueFactory("dirTypeName"));
		// Renders the type name as a colored Text graphic instead of plain cell text.
		column3.setCellFactory(new Callback<TableColumn<Dircell, String>, TableCell<Dircell, String>>() {
			@Override  
            public TableCell<Dircell, String> call(TableColumn<Dircell, String> param) {  
                TableCell<Dircell, String> tableCell = new TableCell<Dircell, String>() {  
                    @Override  
                    protected void updateItem(String item, boolean empty) {  
                        super.updateItem(item, empty);  
                        if (empty) {  
                            setText(null);  
                            setGraphic(null);  
                        } else {  
                        	Text Ln = new Text(item);
                        	Ln.setFont(Font.font(null,14));
                        	Ln.setFill(Color.web("#2cace3"));
                            this.setGraphic(Ln);  
                        }  
                    }  
                };  
                return tableCell;  
            }  
        });
		// 第四列
		TableColumn<Dircell, String> column4 = new TableColumn<>("关键词");
		column4.setMinWidth(250);
		column4.setCellValueFactory(new PropertyValueFactory("dirKeyValue"));
		table.setItems(data);
		table.getColumns().addAll(column1,column2,column3,column4);
		// Each row is a TableRowControl sharing the table and the copied list, so a double-click
		// can map the row index back to a Dircell.
		table.setRowFactory(new Callback<TableView, TableRow>() {
			@Override
			public TableRow call(TableView param) {
				return new TableRowControl(table,data);
			}
		});
	}
	
	/**
	 * 表格行，双击打开对应的模板
	 * */
	class TableRowControl<T> extends TableRow<T>{
		/**
		 * Opens the template of a row on a primary double-click; the index check skips the blank
		 * rows below the data, whose index is past the end of the items.
		 */
		public TableRowControl(TableView table,ObservableList<Dircell> data){
			// 注册鼠标单击事件
			this.setOnMouseClicked(new EventHandler<MouseEvent>() {
				@Override
				public void handle(MouseEvent event) {
					if(event.getButton().equals(MouseButton.PRIMARY) && event.getClickCount()==2 && getIndex()<table.getItems().size()){
						// 得到需要访问的资源
						Dir dir  = new Dir();
						// Only the id is copied into a fresh Dir; the rest is loaded through
						// MDirDao below.
						dir.setId(data.get(getIndex()).getDirId());
						// 判断是否已经打开	
						Stage ss = GLobal.me().getShowStage().get(dir.getId());
						// A window for this id that is still showing is raised instead of opening
						// a second one; a hidden one is replaced.
						if(ss!=null && ss.isShowing()){
							ss.toFront();
							return ;
						}
						// This local Stage shadows the search window's field and is the one passed
						// to the new view.
						Stage dialogStage = new Stage();
						// 设置图标
						dialogStage.getIcons().add(new Image(Main.class.getResourceAsStream("/com/renlato/imgs/H4.png")));
						// 定义标题
						dialogStage.setTitle("搜索模版");
						//禁止改变规格
						dialogStage.setResizable(false);
						// 去掉窗口装饰
						dialogStage.initStyle(StageStyle.UNDECORATED);
						dialogStage.initModality(Modality.WINDOW_MODAL);
						// Registered before showAndWait, so double-clicks made while this window
						// is open find it by id.
						GLobal.me().getShowStage().put(dir.getId(), dialogStage);
						// Opens the view the tree opens: an office parent (grade below 3) as its
						// sub-template list, anything else, a sub-template included, as its files.
						Dir found = MDirDao.getInstance().find(dir.getId());
						ShowModel resource = found != null && found.getVtype() == 4 && found.getGrade() < 3
								? new ShowSubModelResource(800,600,dir,dialogStage) : new ShowModelResource(800,600,dir,dialogStage);
						// The view is built in the same order as this class: parent node, title
						// bar, label, resource area, then the bottom area, before it goes into a
						// Scene.
						resource.setParentNod(parentNod);
						resource.initTop();
						resource.initLabel();
						resource.initResource();
						resource.initBootom();
						Scene scene = new Scene(resource);
						dialogStage.setScene(scene);
						// openXY positions the stage; showAndWait then blocks this handler until
						// the window is hidden.
						GLobal.me().openXY(dialogStage);
						dialogStage.showAndWait();
					}
				}
			});
		}
	}
	
	/**
	 * 初始化窗口标题栏
	 * */
	class WindowButtons extends AnchorPane{
		private Text title;
		public Text getTitle(){
			return title;
		}
		
		/**
		 * Builds a 50 px high title bar as wide as the window, with minimize and close buttons
		 * pinned to the top right and a white bold title 25 px from the top; both buttons act on
		 * the search window's stage.
		 */
		public WindowButtons() {
			this.setPrefSize(width, 50);
			ActionMap.register(this);
			final Button closeBtn = new Button("X");
			closeBtn.setStyle("-fx-background-color: transparent");
			// 添加button的事件
			closeBtn.setOnAction(new EventHandler<ActionEvent>() {
				// The stage is hidden, which also ends a showAndWait that opened it.
				@Override
				public void handle(ActionEvent event) {
					// 移除此dialogStage的记录
					GLobal.me().getShowStage().remove(dialogStage);
					// 关闭窗口
					dialogStage.hide();
				}
			});
			// The hover tint is set on enter and cleared on exit; the minimize button repeats the
			// same pattern.
			closeBtn.setOnMouseEntered(new EventHandler<Event>() {
				@Override
				public void handle(Event arg0) {
					closeBtn.setStyle("-fx-background-color: #d4d0c8");
				}
			});
			closeBtn.setOnMouseExited(new EventHandler<Event>() {
				@Override
				public void handle(Event arg0) {
					closeBtn.setStyle("-fx-background-color: transparent");
				}
			});
			final Button minBtn = new Button("_");
			minBtn.setStyle("-fx-background-color: transparent");
			// 添加button的事件
			minBtn.setOnAction(new EventHandler<ActionEvent>() {
				@Override
				public void handle(ActionEvent event) {
					// 最小化窗口
					dialogStage.setIconified(true);
				}
			});
			minBtn.setOnMouseEntered(new EventHandler<Event>() {
				@Override
				public void handle(Event arg0) {
					minBtn.setStyle("-fx-background-color: #d4d0c8");
				}
			});
			minBtn.setOnMouseExited(new EventHandler<Event>() {
				@Override
				public void handle(Event arg0) {
					minBtn.setStyle("-fx-background-color: transparent");
				}
			});
			HBox hbox = new HBox();
			hbox.setAlignment(Pos.TOP_RIGHT);
			hbox.getChildren().addAll(minBtn,closeBtn);
			this.getChildren().add(hbox);
			AnchorPane.setTopAnchor(hbox, 0d);
			AnchorPane.setRightAnchor(hbox, 0d);
			title =  new Text("搜索模版");
			title.setFont(Font.font(null,FontWeight.BOLD, 16));
			title.setFill(Color.WHITE);
			this.getChildren().add(title);
			AnchorPane.setTopAnchor(title, 25d);
			AnchorPane.setLeftAnchor(title, 10d);
		}
	}
}
