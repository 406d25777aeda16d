/*
 * Shows one parent template (a Dir) in its own stage as a BorderPane. The top is a draggable title
 * bar with minimise, close and hyperlink actions that edit or delete the parent or add a
 * sub-template. The centre lists the parent's key/value extensions above a scrollable
 * SubModelFlowPane of sub-template cards. The bottom pane shows the selected card's file count
 * with edit and delete buttons. Fields set by the init methods are read later: hit needs
 * bootomPane from initBootom, updateItem needs flowPane from initResource, and updateDirInfo needs
 * toolBar from initTop and flow from initLabel.
 */
package com.renlato.layout.submodel;

import com.renlato.GLobal;
import com.renlato.layout.CreateDilog;
import com.renlato.layout.DialogModel;
import com.renlato.layout.Dilog2Db;
import com.renlato.layout.RenlatoOpenLayout;
import com.renlato.layout.ShowModel;
import com.renlato.layout.TreeH4Layout;
import com.renlato.pojo.Dir;
import com.renlato.pojo.DirExt;
import com.renlato.util.db.MDirDao;
import com.renlato.util.db.SFileDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;

import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleDoubleProperty;
import javafx.concurrent.Task;
import javafx.event.ActionEvent;
import javafx.event.Event;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TreeItem;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.FlowPane;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;
import javafx.stage.Stage;

import org.controlsfx.control.action.ActionMap;
import org.controlsfx.control.action.ActionProxy;
import org.controlsfx.control.action.ActionUtils;

/*
查看子模版详情
 */
public class ShowSubModelResource extends ShowModel implements SubModelFlowPaneListener, Dilog2Db.UpdateDirListener {

    /**
     * Defaults only; the constructor overwrites both. Width sets the wrap length of both flow
     * panes and the title-bar width, and height minus 50 sets the scroll area height.
     */
    private int width = 800;
    private int height = 600;

    /**
     * The parent template on show. initTop swaps it for a freshly loaded copy, and the close, edit
     * and delete actions all use its id.
     */
    private Dir dir;
    private Stage dialogStage;
    private AnchorPane pane;
    /**
     * Emptied and rebuilt by hit on each selection, and emptied after a card is deleted.
     */
    private AnchorPane bootomPane;
    /**
     * Holds one AnchorPane card per sub-template, each with its Dir stored in its properties under
     * "dir". updateItem and updateDirInfo cast every child to AnchorPane.
     */
    private SubModelFlowPane flowPane;
    /**
     * Points to this window so the anonymous handlers and the inner WindowButtons can pass the
     * outer object to SubModelFlowPane and DialogModel.
     */
    private ShowSubModelResource instance;
    private boolean isPic=true;
    /**
     * delmodelall casts this to a BorderPane whose centre is a TreeH4Layout, so it must be set
     * through setParentNod to such a node before a parent delete.
     */
    private Node parentNod;
    /**
     * The parent's key/value rows, built by initLabel and rebuilt by updateDirInfo when the edited
     * dir has grade below 3.
     */
    private FlowPane flow;
    /**
     * Created only in initTop; updateDirInfo calls setTitle on it.
     */
    private WindowButtons toolBar;

    public boolean isPic() {
        return isPic;
    }


    /**
     * Only sizes the window and installs the bordered centre pane. Every later piece is added to
     * pane or to the top and bottom regions by the init methods.
     */
    public ShowSubModelResource(int width, int height, Dir dir, Stage dialogStage) {
        this.dialogStage = dialogStage;
        this.dir = dir;
        this.width = width;
        this.height = height;
        this.instance = this;
        this.setPrefSize(width, height);
        pane = new AnchorPane();
        pane.setPrefSize(width, height);
        pane.setStyle("-fx-border-color:#cddaea #4d4d4d #cddaea #4d4d4d;");
        this.setCenter(pane);
    }

    @Override
    public void setParentNod(Node parentNod) {
        this.parentNod = parentNod;
    }

    @Override
    public void initTop() {
        // Reloads the dir by id so the header shows stored data. If the row is gone it returns
        // before building the toolbar, so toolBar stays null.
        dir=MDirDao.getInstance().find(dir.getId());
        if(dir==null){
            return;
        }

        toolBar=new WindowButtons() ;
        toolBar.setStyle("-fx-background-color: #dc5400;-fx-border-color:#4d4d4d #4d4d4d #9C9C9C #4d4d4d");
        // Pressing stores the offset from the pointer to the stage corner, and dragging keeps that
        // offset. Example: with the stage at x=100 and a press at screen x=130, xOffset is -30, so
        // dragging to 200 puts the stage at 170.
        toolBar.setOnMousePressed(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                xOffset = dialogStage.getX() - event.getScreenX();
                yOffset = dialogStage.getY() - event.getScreenY();
            }
        });
        toolBar.setOnMouseDragged(new EventHandler<MouseEvent>() {
            @Override
            public void handle(MouseEvent event) {
                dialogStage.setX(event.getScreenX() + xOffset);
                dialogStage.setY(event.getScreenY() + yOffset);
            }
        });
        this.setTop(toolBar);

    }

    @Override
    public void initLabel() {
        // Hint line at top 10. The key/value flow sits at top 35 and the scroll area at 80, so the
        // three stack without overlap.
        Text text = new Text("[Ctrl + 鼠标选取操作]");
        text.setFont(Font.font(null, 12));
        text.setFill(Color.web("#b54600"));
        pane.getChildren().add(text);
        AnchorPane.setTopAnchor(text, 10.0);
        AnchorPane.setLeftAnchor(text, 15.0);

        flow = new FlowPane();
        flow.setPrefWrapLength(width);

        // One HBox per extension holds "key:" and the value in blue. The 15px right padding
        // separates entries when the flow wraps at the window width.
        ArrayList<DirExt> list= dir.getPicext();
        for(DirExt dirExt:list){
            HBox hBox=new HBox(10.0D);
            hBox.setPadding(new Insets(0,15,0,0));
            Text keyText=new Text(dirExt.getKeyname()+":");
            keyText.setFont(Font.font(null,12.0d));
            Text valueText=new Text(dirExt.getValueshow());
            valueText.setFill(Color.CORNFLOWERBLUE);
            valueText.setFont(Font.font(null,12.0d));
            hBox.getChildren().addAll(keyText,valueText);
            flow.getChildren().add(hBox);

        }
        pane.getChildren().add(flow);
        AnchorPane.setTopAnchor(flow,35.0d);
        AnchorPane.setLeftAnchor(flow,15.0d);

    }

    @Override
    public void initResource() {

        // The scroll area is 50 shorter than the window, matching the 50px bottom bar built by
        // initBootom.
        final ScrollPane scrollPane = new ScrollPane();
        final DoubleProperty widthScrollPane = new SimpleDoubleProperty(width);
        final DoubleProperty heightScrollPane = new SimpleDoubleProperty(height - 50);
        scrollPane.setPrefSize(widthScrollPane.doubleValue(), heightScrollPane.doubleValue());
        scrollPane.setStyle("-fx-background-color:white;" +
                "-fx-effect: dropshadow(" +
                "three-pass-box, " +
                "rgba(0,0,0,0.8), " +
                "3, 0, 0, 0);" +
                "-fx-border-color:#9C9C9C;-fx-border-width: 1px;");
        // The pane gets this window, which implements SubModelFlowPaneListener, and LayoutSubDir
        // is handed the parent dir only after the pane is placed in the scroll pane.
        flowPane = new SubModelFlowPane(instance);
        flowPane.setPrefWrapLength(width);
        flowPane.setHgap(10);
        flowPane.setVgap(10);
        flowPane.setPadding(new Insets(10, 10, 10, 10));

        scrollPane.setContent(flowPane);
        flowPane.LayoutSubDir(dir);

        pane.getChildren().add(scrollPane);
        AnchorPane.setTopAnchor(scrollPane, 80.0d);
        AnchorPane.setLeftAnchor(scrollPane, 5.0d);
    }

    @Override
    public void initBootom() {
        bootomPane = new AnchorPane();
        // Empty until a card is selected; hit fills it.
        bootomPane.setPrefSize(width, 50);
        bootomPane.setStyle("-fx-border-color: #cddaea #4d4d4d #4d4d4d #4d4d4d;");
        this.setBottom(bootomPane);
    }

    /**
     * Static, so every instance of this window and the getHeader drag handlers share one pair. It
     * is only meaningful between a press and the drags that follow it.
     */
    private static double xOffset = 0;
    private static double yOffset = 0;

    /**
     * Reads the Dir stored on the selected card under "dir" and rebuilds the bottom bar from
     * scratch, so repeated selections never pile up controls.
     */
    public void hit(Node node) {
        bootomPane.getChildren().clear();
        Dir dir = (Dir) node.getProperties().get("dir");

        HBox box = new HBox();
        box.setSpacing(10.0D);
        Button btnEdit = new Button(" 编  辑  ");
        // Opens a modal dialog of type 4 in "update" mode for the selected sub-template. This
        // window is registered as its listener, so an edit comes back through updateDirInfo.
        btnEdit.setOnAction((even) -> {
            CreateDilog createDilog = new CreateDilog(dialogStage);
            DialogModel dialogModel = new DialogModel(4, dir, createDilog, flowPane,"update");
            dialogModel.setListener(this);
            createDilog.putWinTitle("编辑子模版: " + dir.getName());
            createDilog.putCenter(dialogModel);
            createDilog.putFoot(dialogModel);
            createDilog.showAndWait();
        });
        Button btnDel = new Button(" 删  除  ");
        // Deletion goes through move, which asks for confirmation first.
        btnDel.setOnAction((even) -> {
            move(node);
        });
        box.getChildren().addAll(btnEdit, btnDel);

        // The file count is the size of the list checkDirFile returns, with null shown as 0.
        final List renlato_files = SFileDao.getInstance().checkDirFile(dir.getId());
        Text text = new Text(dir.getName() + "【文件数量】: " + (renlato_files == null ? 0 : renlato_files.size()));
        text.setFont(Font.font(null, 12));
        text.setFill(Color.BLACK);
        bootomPane.getChildren().add(text);
        AnchorPane.setLeftAnchor(text, 15.0);
        AnchorPane.setTopAnchor(text, 5.0);

        bootomPane.getChildren().add(box);
        AnchorPane.setRightAnchor(box, 15.0);
        AnchorPane.setBottomAnchor(box, 10.0);
    }

    /**
     * After an OK confirmation, deletes the sub-template in the background and removes its card
     * from the view at once.
     */
    public void move(Node node) {

        Alert alert = new Alert(Alert.AlertType.CONFIRMATION, "");
        alert.initOwner(dialogStage);
        alert.setGraphic(null);
        alert.setTitle("确认放弃模板");
        alert.setHeaderText(null);
        alert.getDialogPane().setContentText("模板内的逻辑关系将释放!");
        Optional<ButtonType> result = alert.showAndWait();
        // only an explicit confirmation releases the template
        result.filter((type) -> type == ButtonType.OK).ifPresent((type) -> {

            // The database delete and map cleanup run on a new thread. The card removal below does
            // not wait for it, so the card disappears even if the delete throws.
            Thread thread = new Thread(new Task() {
                @Override
                protected Object call() throws Exception {
                    // The Dir is read from the card's properties inside the task, so it is the
                    // same dir whose card is removed below.
                    Dir dir = (Dir) node.getProperties().get("dir");
                    try {
                        MDirDao.getInstance().delete(dir.getId());

                        // For every file key, removes the first Dir whose id matches from that
                        // key's list. Breaking right after the remove keeps the for-each from
                        // stepping past a list it has changed. Ids are compared by int value, not
                        // by boxed reference.
                        Iterator iterator= SFileDao.file_dirs.keySet().iterator();
                        while(iterator.hasNext()){
                            String key=(String) iterator.next();
                            ArrayList<Dir> dirList=SFileDao.file_dirs.get(key);

                            boolean isRemove=false;

                            for(Dir dir1:dirList){
                                if(dir1.getId().intValue()==dir.getId().intValue()){
                                    dirList.remove(dir1);
                                    isRemove=true;
                                    break;
                                }
                            }
                        }

                        // Writes the edited in-memory map back. A SQLException here or in the
                        // delete is only printed, and the view has already dropped the card.
                        SFileDao.getInstance().saveMap();



                    } catch (SQLException e) {
                        e.printStackTrace();
                    }
                    return null;
                }
            });
            thread.start();

            // The card's parent must be the SubModelFlowPane. The card is removed from both its
            // scene children and the getLchildren list so the two stay in step.
            SubModelFlowPane pane = (SubModelFlowPane) node.getParent();
            pane.getChildren().remove(node);
            pane.getLchildren().remove(node);
            bootomPane.getChildren().clear();

            // The deleted sub-template's own window, if open, is closed and forgotten.
            Stage stage = GLobal.me().getShowStage().remove(((Dir) node.getProperties().get("dir")).getId());
            if (stage != null) {
                stage.hide();
            }

        });

    }

    /**
     * Marks the given card as selected by colouring its Text children black and every other card's
     * Text children white, then fills the bottom bar through hit.
     */
    @Override
    public void updateItem(Node node) {
        // Each child of flowPane is cast to AnchorPane, so any other node type there would throw
        // ClassCastException.
        Iterator iterator = flowPane.getChildren().iterator();
        while (iterator.hasNext()) {
            Node o = (Node) iterator.next();

            AnchorPane anchorPane = (AnchorPane) o;
            if (o == node) {
                Iterator iterator2 = anchorPane.getChildren().iterator();
                while (iterator2.hasNext()) {
                    Node childNode = (Node) iterator2.next();
                    if (childNode instanceof Text) {
                        Text lbName = (Text) childNode;
                        lbName.setFill(Color.BLACK);

                    }
                }
            } else {
                Iterator iterator2 = anchorPane.getChildren().iterator();
                while (iterator2.hasNext()) {
                    Node childNode = (Node) iterator2.next();
                    if (childNode instanceof Text) {
                        Text lbName = (Text) childNode;
                        lbName.setFill(Color.WHITE);

                    }
                }
            }
        }

        hit(node);

    }



    /**
     * The grade decides which part is refreshed. Below 3, the title becomes the new name and the
     * top flow is rebuilt from the dir field's extensions as "【key】: value" texts wrapping at 230.
     * Otherwise the matching card is refreshed in place.
     */
    @Override
    public void updateDirInfo(Dir oldDir, Dir newDir, ArrayList<DirExt> newDirExtList) {

        if (newDir.getGrade() < 3) {
            toolBar.setTitle(newDir.getName());
            flow.getChildren().clear();

            ArrayList<DirExt> list= dir.getPicext();
            for(DirExt dirExt:list){
                Text text=new Text("【"+dirExt.getKeyname()+"】: "+dirExt.getValueshow());
                text.setWrappingWidth(230);
                text.setFill(Color.BLACK);
                flow.getChildren().add(text);
            }

        } else {
            // Finds the card whose stored Dir id equals newDir's id. If there is no such card,
            // nothing changes.
            AnchorPane anchorPane = null;
            Iterator iterator = flowPane.getChildren().iterator();
            while (iterator.hasNext()) {
                Node o = (Node) iterator.next();
                AnchorPane anchorPane1 = (AnchorPane) o;
                Dir dir1 = (Dir) anchorPane1.getProperties().get("dir");
                if (newDir.getId().intValue() == dir1.getId().intValue()) {
                    anchorPane = anchorPane1;
                    break;
                }
            }

            if (null == anchorPane) {
                return;
            }

            // Each Text child gets the new name, and each FlowPane child is rebuilt from the Dir
            // stored on the card in the same bracketed format as the grade-below-3 branch.
            Iterator iterator2 = anchorPane.getChildren().iterator();
            while (iterator2.hasNext()) {
                Node childNode = (Node) iterator2.next();
                if (childNode instanceof Text) {
                    Text lbName = (Text) childNode;
                    lbName.setText(newDir.getName());

                } else if (childNode instanceof FlowPane) {
                    FlowPane flowPane = (FlowPane) childNode;
                    flowPane.getChildren().clear();

                    Dir dir = (Dir) anchorPane.getProperties().get("dir");

                    ArrayList<DirExt> list= dir.getPicext();
                    for(DirExt dirExt:list){
                        Text text=new Text("【"+dirExt.getKeyname()+"】: "+dirExt.getValueshow());
                        text.setWrappingWidth(230);
                        text.setFill(Color.BLACK);
                        flowPane.getChildren().add(text);
                    }


                }
            }

        }


    }

    /**
     * The title bar. As an inner class it reads the outer dir, dialogStage, parentNod, flowPane
     * and instance directly, so it must be built after initTop has reloaded dir.
     */
    class WindowButtons extends AnchorPane {

        final static String imagePath_del = "/com/renlato/imgs/delete_16.png";
        final static String imagePath_add = "/com/renlato/imgs/add_16.png";
        final static String imagePath_edit = "/com/renlato/imgs/edit_16.png";

        private Text title;

        public Text getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title.setText(title);
        }

        /**
         * Builds, in order, the min/close buttons at the top right, the bold white title from
         * dir's name, and three action hyperlinks anchored 100px from the right edge.
         */
        public WindowButtons() {

            this.setPrefSize(width, 50);

            // Scans this object's @ActionProxy methods so that ActionMap.action looks them up by
            // method name. It must run before the createHyperlink calls below.
            ActionMap.register(this);

            Button closeBtn = new Button("X");
            closeBtn.setStyle("-fx-background-color: transparent");
            closeBtn.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent arg0) {
                    // Removes this window from the global open-stage map before hiding it, so the
                    // same dir can be opened again later.
                    GLobal.me().getShowStage().remove(dir.getId());
                    dialogStage.hide();

                }
            });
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
            Button minBtn = new Button("_");
            minBtn.setStyle("-fx-background-color: transparent");
            minBtn.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent arg0) {
                    // Minimises the stage; nothing is removed from the stage map.
                    dialogStage.setIconified(true);

                }
            });
            // The hover handlers swap between a grey and a transparent background for the min
            // button, as the close button does above.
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
            HBox box = new HBox();
            box.setAlignment(Pos.TOP_RIGHT);
            box.getChildren().addAll(minBtn, closeBtn);
            this.getChildren().add(box);
            AnchorPane.setTopAnchor(box, 0.0d);
            AnchorPane.setRightAnchor(box, 0.0d);

            title = new Text(dir.getName());
            title.setFont(Font.font(null, FontWeight.BOLD, 16));
            title.setFill(Color.WHITE);
            this.getChildren().add(title);
            AnchorPane.setTopAnchor(title, 25.0d);
            AnchorPane.setLeftAnchor(title, 10.0d);

            HBox box1 = new HBox(20.0d);
            // Keys are method names here: delmodelall, editmodel and addmodelsub.
            Hyperlink btnDel = ActionUtils.createHyperlink(ActionMap.action("delmodelall"));
            btnDel.setTextFill(Color.WHITE);
            Hyperlink btnEdit = ActionUtils.createHyperlink(ActionMap.action("editmodel"));
            btnEdit.setTextFill(Color.WHITE);
            Hyperlink btnAdd = ActionUtils.createHyperlink(ActionMap.action("addmodelsub"));
            btnAdd.setTextFill(Color.WHITE);
            box1.getChildren().addAll(btnDel, btnEdit, btnAdd);
            this.getChildren().add(box1);
            AnchorPane.setTopAnchor(box1, 20.0d);
            AnchorPane.setRightAnchor(box1, 100.0d);

        }


        /**
         * Edits the parent itself using its vtype as the dialog type, passing parentNod and this
         * window to the dialog.
         */
        @ActionProxy(text = "编辑父模版", graphic = WindowButtons.imagePath_edit)
        private void editmodel() {

            CreateDilog createDilog = new CreateDilog(dialogStage);
            DialogModel dialogModel = new DialogModel(dir.getVtype(), dir, createDilog, parentNod,instance);
            createDilog.putWinTitle("编辑父模版：" + dir.getName());//编辑父模版
            createDilog.putCenter(dialogModel);
            createDilog.putFoot(dialogModel);
            createDilog.showAndWait();

        }

        /**
         * Refuses to delete while getAllDir returns any dir for this id, showing a warning.
         * Otherwise it removes the tree entry, starts the background delete, forgets the stage and
         * hides it.
         */
        @ActionProxy(text = "删除父模版", graphic = WindowButtons.imagePath_del)
        private void delmodelall() {

            try {
               final List<Dir> dirList= MDirDao.getInstance().getAllDir(dir.getId());
               if(null!=dirList&&dirList.size()>0){
                    Alert alert = new Alert(Alert.AlertType.CONFIRMATION, "");
                    alert.initOwner(dialogStage);
                    alert.setGraphic(null);
                    alert.setTitle("警告");
                    alert.setHeaderText(null);
                    alert.getDialogPane().setContentText("删除失败，原因：仍然包含子模板!");
                    alert.showAndWait();
               }else{

                   // The tree shown by parentNod is updated directly so the deleted parent drops
                   // out of it without a reload.
                   TreeH4Layout treeH4Layout=(TreeH4Layout)((BorderPane) parentNod).getCenter();
                   TreeItem<Dir> root = treeH4Layout.getRootNode();

                   // First-level nodes are matched by vtype and second-level nodes by id. The
                   // first id match under each matching first-level node is removed.
                   Iterator iterator = root.getChildren().iterator();
                   while (iterator.hasNext()) {
                       TreeItem<Dir> level1 = (TreeItem<Dir>) iterator.next();
                       Dir dir1= level1.getValue();
                       if(dir1.getVtype().intValue()==dir.getVtype().intValue()){
                           Iterator iterator1 = level1.getChildren().iterator();
                           while(iterator1.hasNext()){
                               TreeItem<Dir> level2 = (TreeItem<Dir>) iterator1.next();
                               Dir dir2= level2.getValue();
                               if(dir2.getId().intValue()==dir.getId().intValue()){
                                   level1.getChildren().remove(level2);
                                   break;
                               }
                           }
                       }
                   }

                   // The delete runs on the executor, so the window is hidden and forgotten before
                   // the row is actually gone.
                   deleteDir();
                   GLobal.me().getShowStage().remove(dir.getId());
                   dialogStage.hide();
               }

            } catch (SQLException e) {
                e.printStackTrace();
            }

        }

        @ActionProxy(text = "增加子模版", graphic = WindowButtons.imagePath_add)
        private void addmodelsub() {

            CreateDilog createDilog = new CreateDilog(dialogStage);
            // Opens a type 4 dialog in "add" mode that targets flowPane, so the new sub-template
            // is added to this window's card pane.
            DialogModel dialogModel = new DialogModel(4, dir, createDilog, flowPane,"add");
            createDilog.putWinTitle("增加办公模版" );
            createDilog.putCenter(dialogModel);
            createDilog.putFoot(dialogModel);
            createDilog.showAndWait();

        }


        /**
         * Fills the given pane with a 30px cyan strip that drags the given stage and has a close
         * button, plus a title label read from the "pic.title" value. Closing shuts down the
         * controller's thread pool before hiding the stage.
         */
        public void getHeader(Stage dialog, AnchorPane pane, RenlatoOpenLayout controller) {
            Button closeBtn = new Button("X");
            closeBtn.setStyle("-fx-background-color: transparent");
            closeBtn.setOnAction(new EventHandler<ActionEvent>() {
                @Override
                public void handle(ActionEvent arg0) {

                    controller.shutdownThreadPool(true);
                    dialog.hide();

                }
            });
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
            HBox box1 = new HBox();
            box1.setPrefSize(1000, 30);
            box1.setStyle("-fx-background-color: #00cccc;");
            box1.setOnMousePressed(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent event) {
                    // This writes the same static offsets as the title bar drag above.
                    xOffset = dialog.getX() - event.getScreenX();
                    yOffset = dialog.getY() - event.getScreenY();
                }
            });
            box1.setOnMouseDragged(new EventHandler<MouseEvent>() {
                @Override
                public void handle(MouseEvent event) {
                    dialog.setX(event.getScreenX() + xOffset);
                    dialog.setY(event.getScreenY() + yOffset);
                }
            });
            box1.setAlignment(Pos.TOP_RIGHT);
            box1.getChildren().addAll( closeBtn);
            pane.getChildren().add(box1);
            AnchorPane.setTopAnchor(box1, 0.0d);
            AnchorPane.setRightAnchor(box1, 0.0d);

            // The label wraps within 150px, so a long title flows onto more lines.
            Label label=new Label(GLobal.me().readValueString("pic.title"));
            label.setFont(Font.font("黑体",FontWeight.BOLD,14.0d));
            label.setTextFill(Color.WHITE);
            label.setPrefWidth(150.0d);
            label.setWrapText(true);
            pane.getChildren().add(label);
            AnchorPane.setTopAnchor(label, 8.0d);
            AnchorPane.setLeftAnchor(label, 20.0d);


        }

        /**
         * Deletes the outer dir's row and drops its id from every file list that holds it, then
         * saves the map.
         */
        public void deleteDir(){

            // Runs on the shared executor rather than the FX thread. It performs the same id-based
            // delete, file-map cleanup and save as move does for a sub-template.
            GLobal.executor.execute(new Runnable() {
                @Override
                public void run() {

                    try {
                        MDirDao.getInstance().delete(dir.getId());

                        Iterator iterator= SFileDao.file_dirs.keySet().iterator();
                        while(iterator.hasNext()){
                            String key=(String) iterator.next();
                            ArrayList<Dir> dirList=SFileDao.file_dirs.get(key);

                            boolean isRemove=false;

                            for(Dir dir1:dirList){
                                // As in move, only the first matching entry per list is removed,
                                // and the loop breaks at once after the remove.
                                if(dir1.getId().intValue()==dir.getId().intValue()){
                                    dirList.remove(dir1);
                                    isRemove=true;
                                    break;
                                }
                            }
                        }

                        SFileDao.getInstance().saveMap();

                    } catch (SQLException e) {
                        e.printStackTrace();
                    }


                }
            });

        }


    }


}
