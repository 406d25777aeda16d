/*
 * Builds the body of a dialog that shows a QR code with a hint text above it. Type 0 encodes one
 * of this machine's IPv4 addresses and lists all of them; type 1 encodes an address built from
 * GLobal.me().getUrl(). The dialog has no footer.
 */
package com.renlato.layout;

import com.renlato.GLobal;
import com.renlato.util.QRCodeUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.image.ImageView;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.Text;

import org.apache.log4j.Logger;

public class RQcodeShowDilog implements RenlatoDilog{
	
	private static Logger logger = Logger.getLogger(RQcodeShowDilog.class);
	
	private CreateDilog instance;
	private String ip;
	private int type;
	private List<String> ips;
	public RQcodeShowDilog(CreateDilog instance,int type) {
		this.instance=instance;
		this.type=type;
		if(type==0){
			this.ips = getLocalIPList();
			if(ips.size()==1){
				ip=ips.get(0);
			}else{
				for (String string : ips) {
					String[] split = string.split("\\.");
					if(!split[3].equals("1")){
						ip=string;
						break;
					}
				}
			}
		}else if(type==1){
			ip=GLobal.me().getUrl()+"/h4/pc/resapk";
		}
	}
	
	@Override
	public Node layoutCenter() {
		VBox vBox = new VBox(10);
		vBox.setAlignment(Pos.BOTTOM_CENTER);
		
		String labTXT="";
		if(type==1){
			labTXT="安卓用户推荐使用播放器：迅雷或小米视频app";
		}else if(type==0){
			// Shows the chosen address and then every address found, one per line.
			labTXT="无法扫描二维码请手动输入IP："+ip+"(推荐使用)\n发现多个IP:\n";
			for (String ipp : ips) {
				labTXT+=ipp+"\n";
			}
		}
		
		Text text = new Text(labTXT);
		text.setFont(Font.font(null, 14));
		text.setFill(Color.BLACK);
		ImageView iv = QRCodeUtils.QRcode(ip, 200, 200);
		vBox.getChildren().addAll(text,iv);
		return vBox;
	}

	@Override
	public Node layoutFoot() {
		return null;
	}

	public static List<String> getLocalIPList()
	{
	    List<String> ipList = new ArrayList<String>();
	    try
	    {
	        Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
	        NetworkInterface networkInterface;
	        Enumeration<InetAddress> inetAddresses;
	        InetAddress inetAddress;
	        String ip;
	        while (networkInterfaces.hasMoreElements())
	        {
	            networkInterface = networkInterfaces.nextElement();
	            inetAddresses = networkInterface.getInetAddresses();
	            while (inetAddresses.hasMoreElements())
	            {
	                inetAddress = inetAddresses.nextElement();
	                if (inetAddress != null && inetAddress instanceof Inet4Address)
	                {
	                    ip = inetAddress.getHostAddress();
	                    if(ip.equals("127.0.0.1")) continue;
	                    ipList.add(ip);
	                }
	            }
	        }
	    }
	    catch (SocketException e)
	    {
	        e.printStackTrace();
	    }
	    return ipList;
	}
	/**
	 * Prints the detected address list.
	 */
	public static void main(String[] args) {
		System.out.println(getLocalIPList());
	}

}
