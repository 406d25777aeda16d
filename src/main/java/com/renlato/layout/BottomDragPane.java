/*
 * A white pane with a rounded, "H4"-titled border around a prompt label that accepts files dropped
 * onto it. While files are dragged over it, it offers a copy transfer only when every file has an
 * extension StringUtils.isVedio accepts. On a drop the file list opens a modal "choose template"
 * dialog in which a SelectMutilDirDialog fills both center and foot. The stage passed in owns both
 * the warning alert and that dialog.
 */
package com.renlato.layout;

import com.google.common.io.Files;
import com.renlato.GLobal;
import com.renlato.util.StringUtils;

import java.io.File;
import java.util.List;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.EventHandler;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Label;
import javafx.scene.input.DragEvent;
import javafx.scene.input.Dragboard;
import javafx.scene.input.TransferMode;
import javafx.scene.layout.AnchorPane;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.stage.Stage;

import org.controlsfx.tools.Borders;

public class BottomDragPane  extends AnchorPane {
	private int width;
	private int height;
	private Stage stage;
	public BottomDragPane(int width,int height,Stage stage) {
		this.stage=stage;
		this.width=width;
		this.height=height;
		setPrefSize(this.width,height);
		setStyle("-fx-background-color: white");
		init();
	}
	public void init() {
		   Label alert=new Label(GLobal.me().readValueString("drag.title"));
		   alert.setWrapText(true);
		   // The label is given the pane width plus 80 so the prompt text wraps across the
		   // bordered area.
		   alert.setPrefWidth(width+80);
		   alert.setFont(Font.font("黑体", FontWeight.BOLD, 14));
		   alert.setTextFill(Color.DIMGREY);
		   Node alertNodes=Borders.wrap(alert)
		   .lineBorder()
		   .title("H4")
		   .thickness(1.0)
		   .radius(5.0,5.0,5.0,5.0)
		   .build()
		   .emptyBorder().padding(5).build().build();
		   getChildren().add(alertNodes);
		   AnchorPane.setLeftAnchor(alertNodes, 5.0);
		      alertNodes.setOnDragOver(new EventHandler<DragEvent>() {
			@Override
			public void handle(DragEvent event) {
				// Slot 0 records that a video was seen and slot 1 that a non-video was seen; only
				// slot 1 decides acceptance. Files are classified by their extension as Guava's
				// Files.getFileExtension returns it.
				boolean[] fileType={false,false};
				Dragboard drag=event.getDragboard();
				if( drag.hasFiles()) {
					for(File file:drag.getFiles()) {
						if(StringUtils.isVedio(Files.getFileExtension(file.getAbsolutePath()))) {
							fileType[0]=true;
						}else {
							fileType[1]=true;
						}
					}
					// accept only when every dragged file is a video
					if(!fileType[1]) {
				      event.acceptTransferModes(TransferMode.COPY);
					}
				}
			}
		});
		alertNodes.setOnDragDropped(new EventHandler<DragEvent>() {
			@Override
			public void handle(DragEvent event) {
				Dragboard drag=event.getDragboard();
				// isAccepted() holds only when the drag-over handler accepted a transfer, so the
				// dropped list here contains video files only.
				if(event.isAccepted()) {
					List<File> fileList=drag.getFiles();
					boolean[] flag={false,false};
					// Set to 1 once a video file is found and left at -1 otherwise; it is passed
					// to SelectMutilDirDialog as the file type.
					Integer type=-1;
					int t=0;
					for(File file:fileList) {
						if(StringUtils.isVedio(Files.getFileExtension(file.getAbsolutePath()))) {
							flag[0]=true;
							type=1;
						}else {
							flag[1]=true;
						}
					}
					for(int i=0;i<flag.length-1;i++) {
						if(flag[i]) {
							t++;
						}
					}
					if(t>1) {
						Alert alert = new Alert(Alert.AlertType.WARNING,"");
						alert.initOwner(stage);
						alert.setHeaderText(null);
						alert.setTitle("警告说明");
						alert.getDialogPane().setContentText("只支持视频文件");
						alert.showAndWait();
					}else {
						// The file list is wrapped in an observable list for SelectMutilDirDialog.
						// The same object fills the dialog's center and foot, and showAndWait
						// blocks this drop handler until the dialog is hidden.
						ObservableList<File> overallObservableList = FXCollections.observableArrayList(fileList);
						CreateDilog dialog= new CreateDilog(stage);
						SelectMutilDirDialog dropFrame= new SelectMutilDirDialog(stage,overallObservableList,false,type,dialog);
						dialog.putWinTitle("选择模板");
				        dialog.putCenter(dropFrame);
				        dialog.putFoot(dropFrame);
						dialog.showAndWait();
					}
				}
			}
	    });
	}
}
