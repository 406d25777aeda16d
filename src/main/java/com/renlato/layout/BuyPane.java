/*
 * Purchase and activation pane. Building it loads Cell.css and sends a one-off POST to the
 * server's "/h4/pc/open" endpoint with an hour-stamped token and the machine number; the reply is
 * discarded and a failure is ignored. previewShow() returns a 2x2 grid of preview images.
 * bottomShow() returns a footer with a key-import button, a pay-instructions button and a red
 * notice. Importing a key file copies it to the license path and then fires a "notice" property
 * change. The listener bottomShow registers turns that change into a "restart the software" alert.
 */
package com.renlato.layout;

import com.renlato.GLobal;
import com.renlato.util.StringUtils;
import com.renlato.util.net.OkHttpUtil;
import com.renlato.watchword.H4key;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javafx.geometry.Pos;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

import org.apache.log4j.Logger;

public class BuyPane extends BorderPane {
    private static Logger logger = Logger.getLogger(BuyPane.class);

    private int width;
    private int height;
    private Stage stage;
    /**
     * Uses this pane as the event source; listeners are added through addPropertyChangeListener
     * and by bottomShow.
     */
    private PropertyChangeSupport changes = new PropertyChangeSupport(this);
    public void addPropertyChangeListener(PropertyChangeListener listener) {  
        changes.addPropertyChangeListener(listener);  
    }

    public BuyPane(int width, int height,  Stage stage) {
	this.stage = stage;
	this.width = width;
	this.height = height;
	getStylesheets().add("com/renlato/layout/Cell.css");
	init();
    }

    public void init() {
		// yyyyMMddHH yields ten digits down to the hour, and the plain token is those digits
		// followed by StringUtils.getToken().
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHH");
		String hour = df.format(new Date());

		String token = hour + StringUtils.getToken();
		String pass_token = StringUtils.encodeWithPublickey(token);
		// If public-key encryption yields null, the request is not sent and the pane still builds
		// normally.
		if (pass_token == null) {
			logger.warn("pass_token is null");
			return;
		}
		RequestBody form = new FormEncodingBuilder().add("token", token)
				.add("pc", "INIT##" + (GLobal.machineNum == null ? "" : GLobal.machineNum)).build();

		Object tag = new Object();
		Request request = new Request.Builder().tag(tag).url(GLobal.me().getUrl() + "/h4/pc/open")
				.addHeader("token", pass_token).post(form).build();
		// The call is asynchronous, so the constructor returns without waiting. The reply's
		// content is never read.
		OkHttpUtil.me().enqueue(request, new Callback() {

			@Override
			public void onResponse(Response resp) throws IOException {
				if (resp.isSuccessful()) {
					resp.body().close();
				}
			}

			@Override
			public void onFailure(Request request, IOException arg1) {
			}

		});
    }

    public GridPane previewShow() {
		GridPane grid = new GridPane();
		// Images sit in columns 1 and 2 of rows 0 and 1; column 0 holds nothing.
		grid.setPrefSize(850, 460);
		ImageView privew=new ImageView(new Image(this.getClass().getResourceAsStream("/com/renlato/imgs/1.jpg")));
		ImageView privew1=new ImageView(new Image(this.getClass().getResourceAsStream("/com/renlato/imgs/33.png")));
		ImageView privew2=new ImageView(new Image(this.getClass().getResourceAsStream("/com/renlato/imgs/3.jpg")));
		ImageView privew3=new ImageView(new Image(this.getClass().getResourceAsStream("/com/renlato/imgs/44.png")));
		grid.add(privew, 1, 0);
		grid.add(privew1, 2, 0);
		grid.add(privew2, 1, 1);
		grid.add(privew3, 2, 1);
		return grid;
    }

    public HBox bottomShow() {
		Text alert = new Text(
				"手机APP实时观看电脑：暂不支持Iphone"
				+"\n"
				+"新增人像摄影鉴赏栏目,本软件不传播视频,不生产视频");
		alert.setFont(Font.font(null, 12));
		alert.setFill(Color.CRIMSON);
		// One chooser serves every click; its title and starting folder (the user's home) are set
		// again on each click.
		FileChooser fileChooser = new FileChooser();
	
	HBox foot = new HBox(10.0);
	foot.setAlignment(Pos.CENTER);
	foot.setPrefHeight(75);

	ImageView key = new ImageView(new Image(this.getClass().getResourceAsStream("/com/renlato/imgs/key_32px.png")));
	Button btnKey = new Button("我有激活码要输入", key);

	foot.getChildren().addAll(btnKey);
	btnKey.setOnAction(e -> {
	    fileChooser.setTitle("请选择您的产品密钥文件");
	    fileChooser.setInitialDirectory(new File(System.getProperty("user.home")));
	    File selectedFile = fileChooser.showOpenDialog(stage);
	    if (selectedFile != null) {
		// The selected file's text is read and written to H4key.licenseFile. The old and new
		// values "1" and "2" differ, so PropertyChangeSupport delivers the event; equal non-null
		// values would be dropped.
		StringUtils.writeTxtFile(StringUtils.readFile(selectedFile), new File(H4key.licenseFile));
		changes.firePropertyChange("notice","1","2");
	    }
	});

	ImageView pay = new ImageView(new Image(this.getClass().getResourceAsStream("/com/renlato/imgs/Pay_32px.png")));
	Button btnPay = new Button("打赏小钱激活软件", pay);
	btnPay.setOnAction(e -> {
	    try {
			// Only a center is set here, so the pay dialog has no foot row.
			CreateDilog dialog=new CreateDilog(stage);
			FileSelectDilog frame=new FileSelectDilog(dialog);
			dialog.putWinTitle("付款流程说明");
			dialog.putCenter(frame);
			dialog.showAndWait();
	    } catch (Exception e1) {
		e1.printStackTrace();
	    }

	});

	foot.getChildren().addAll(btnPay);
	foot.getChildren().addAll(alert);
	
	// Each bottomShow call adds one more listener, so two calls would show this alert twice for
	// one key import.
	this.addPropertyChangeListener(new PropertyChangeListener() {  
	    @Override  
	    public void propertyChange(PropertyChangeEvent evt) {  
	    	Alert alert = new Alert(Alert.AlertType.WARNING, "");
    		alert.initOwner(stage);
    		alert.setHeaderText(null);
    		alert.setTitle("购买说明");
    		alert.getDialogPane().setContentText("你的密钥已经注入软件,请关闭后重启软件");
    		alert.showAndWait();
	        }  
	  });  
	
	return foot;

    }
}
