/*
 * Builds a fixed dialog body with four parts placed by AnchorPane offsets. At the top sits a
 * read-only field holding GLobal.machineNum, with a picture fetched through GLobal.me().getUrl()
 * below it. Further down is a block of instruction texts with a link that opens a local image, and
 * a reminder block sits at the bottom. layoutFoot returns null, so this dialog supplies no footer.
 */
package com.renlato.layout;

import com.renlato.GLobal;

import java.awt.Desktop;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;

import javafx.scene.Node;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.AnchorPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;
import javafx.scene.text.Text;

public class FileSelectDilog implements RenlatoDilog{
	
	private PropertyChangeSupport changes = new PropertyChangeSupport(this);
	private CreateDilog instance = null;
	private Desktop dp = Desktop.getDesktop();
	
	public void addPropertyChangeListener(PropertyChangeListener listener){
		changes.addPropertyChangeListener(listener);
	}
	
	public FileSelectDilog(CreateDilog createDilog) {
		instance = createDilog;
	}
	
	@Override
	public Node layoutCenter() {
		
		  AnchorPane root = new AnchorPane();
		  root.setStyle("-fx-background-color:#f2f1f1; -fx-border-color: #E0EEEE;");
		  root.setPrefSize(120, 600);
		 
		  
		 
		  
		  
		  // A non-editable TextField is used rather than a label, so the device number can still
		  // be selected and copied, as one instruction line asks. Focus traversal is off so that
		  // Tab skips it.
		  TextField machineNum = new TextField("设备号 ："+GLobal.machineNum);
		  machineNum.setFont(Font.font("宋体", FontWeight.BOLD, 16));  
		  machineNum.setEditable(false);
		  machineNum.setFocusTraversable(false);
		  machineNum.setPrefColumnCount(20);
		  machineNum.setStyle("-fx-background-color: transparent;");
		  
		  root.getChildren().add(machineNum);
		  AnchorPane.setTopAnchor(machineNum, 2d);
		  AnchorPane.setLeftAnchor(machineNum, 60d);
		 
		  // The picture comes from a location built on GLobal.me().getUrl(), and one instruction
		  // line asks the user to be online for it.
		  ImageView view = new ImageView(GLobal.me().getUrl() + "/res/pay.jpg");
			view.setFitWidth(300);
			view.setFitHeight(311);
			
			
			root.getChildren().add(view);
			 AnchorPane.setTopAnchor(view, 30d);
			 AnchorPane.setLeftAnchor(view, 40d);
		  
			
		  
		  VBox box = new VBox(5);
	      Text text0 = new Text("付款流程 ：");  
	      text0.setFont(Font.font("宋体", FontWeight.BOLD, 12));  
	     
	      text0.setFill(Color.web("#646464"));
	     Text text1 = new Text("1："+"确保软件连接互联网以获取文字上方 [ 付款二维码 ]" );  
	      text1.setFont(Font.font("宋体", FontWeight.BOLD, 12));
	    
	      text1.setFill(Color.web("#646464"));
	     Text text2 = new Text("2："+"扫描图片中的二维码进行付款");  
	      text2.setFont(Font.font("宋体", FontWeight.BOLD, 12));
	     
	      text2.setFill(Color.web("#646464"));
	      Text text4 = new Text("4："+"付款成功后发送以下信息至邮箱[support@mail.example] ");  
	      text4.setFont(Font.font("宋体", FontWeight.BOLD, 12));  
	      text4.setFill(Color.RED);
	      Text text5 = new Text("     [ 设备号 ][ 收货邮箱 ][ 支付宝订单号 ] ");  
	      text5.setFont(Font.font("宋体", FontWeight.BOLD, 12));  
	      text5.setFill(Color.RED);
	      Text text3 = new Text("3："+"设备号见本页面最上方,可鼠标 复制 ");  
	      text3.setFont(Font.font("宋体", FontWeight.BOLD, 12));
	     
	      text3.setFill(Color.web("#646464"));
	      
	      
	     
	  
	      
			// The text is empty so only the image shows; a path without a scheme is resolved on
			// the classpath.
			Hyperlink lnk = new Hyperlink("");
			lnk.setGraphic(new ImageView(new Image("/com/renlato/imgs/waiterhelp.png")));
			lnk.setOnAction((event)->{
		try {
			
			// Built from GLobal.user_dir with the platform separator; nothing checks that the file
			// exists before it is opened.
			String path = GLobal.user_dir + File.separator + "package" + File.separator + "windows" + File.separator + "dingdan.jpg";
		
			File ul_index = new File(path );
			// On Linux AWT's Desktop waits for the GTK lock that the FX thread holds, so it opens on
			// a thread of its own.
			new Thread(() -> {
				try {
					// Any exception from open, such as a missing file or no associated
					// application, is dropped without a message.
					dp.open(ul_index);
				} catch (Exception e2) {
				}
			}).start();
		
		}catch (Exception e1) {
					
				
			}
			});
			
			
			
	      
	     
	      // Added in numeric order, so text3 appears above text4 even though it is created after
	      // it.
	      box.getChildren().addAll(text0,text1,text2,text3,text4,text5,lnk);
	      // Bottom anchors of 90 and 20 put this block above the reminder block.
	      AnchorPane.setBottomAnchor(box, 90d);
		  AnchorPane.setLeftAnchor(box, 40d);
		  root.getChildren().add(box);
	      
		  
		  
		  VBox box2 = new VBox(5);
		  Text text7 = new Text("****************************特别提醒****************************");  
	      text7.setFont(Font.font("宋体", FontWeight.BOLD, 12));  
	      text7.setFill(Color.RED);
	     Text text8 = new Text("请务必在付款后联系客服确认购买信息" );  
	      text8.setFont(Font.font("宋体", FontWeight.BOLD, 12));
	    
	      text8.setFill(Color.RED);
	     Text text9 = new Text("无法获取“付款二维码”，请联系QQ客服获取");  
	      text9.setFont(Font.font("宋体", FontWeight.BOLD, 12));
	     
	      text9.setFill(Color.RED);
	      Text text10 = new Text("客服邮箱：support@mail.example");  
	      text10.setFont(Font.font("宋体", FontWeight.BOLD, 12));  
	      text10.setFill(Color.RED);
	      
	     
	      box2.getChildren().addAll(text7,text8,text9,text10);
	      AnchorPane.setBottomAnchor(box2, 20d);
		  AnchorPane.setLeftAnchor(box2, 10d);
		  root.getChildren().add(box2);
		  return root;
	}
	
	
	
	@Override
	public Node layoutFoot(){
		// No footer is supplied, so callers of RenlatoDilog must accept null here.
		return null;
	}

}
