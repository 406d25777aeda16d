/*
 * Static helpers with no state of their own: byte-bounded truncation, fitting an image size to a
 * box, a machine identifier kept in the H4SYS table under "MA_NUM", extension classifiers used by
 * OfficeFilter and getFileType, text to binary-digit conversion and back, serialization and text
 * file IO, random tokens, and encryption with a certificate's public key. Most file methods catch
 * their I/O exceptions instead of throwing them.
 */
package com.renlato.util;

import com.google.common.io.Files;
import com.renlato.pojo.H4Sys;
import com.renlato.util.db.H4SYSDao;
import com.renlato.watchword.H4key;
import com.renlato.watchword.RSACoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Reader;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class StringUtils {
	public static String substring(String str, int len, String suffix) {
		int i = 0;
		String result = "";
		if (str == null) {
			return "";
		}
		char[] ch = str.toCharArray();
		// Counts each char's length in the platform default charset and stops once the count
		// reaches len, so with UTF-8, len 5 and "ab中文x" it keeps "ab中" (1+1+3 = 5).
		for (int j = 0; j < ch.length && len > i; j++) {
			i += String.valueOf(ch[j]).getBytes().length;
			result += (ch[j]);
		}
		// The suffix is added only when the count lands on len or one past it: a string shorter
		// than len gets none, one exactly len bytes long still gets it, and len 3 on "ab中" (count
		// 5) gets none.
		if (len == i || len == i - 1) {
			result += suffix;
		}
		return result;
	}

	public static double[] w_h_scale(double w, double h, double widthmax, double heightmax) {
		double[] wh = new double[2];
		double ratio = w/h;
		wh[1]=heightmax;
		// Only the longer side is set to its maximum and the other follows the ratio: 400×200 in a
		// 100×100 box gives ratio 2, so 100×50, while 200×400 gives 50×100.
		if (w>=h) {
			wh[0]=widthmax;
			wh[1]=widthmax/ratio;
		}else if(h>w){
			wh[0]=heightmax*ratio;
			wh[1]=heightmax;
		}
		return  wh;
	}

	public static String getProcessorID() throws IOException {
		String hdSerialInfo = getHdSerialInfo();
		// With a dash, only the first two parts are kept and joined: "AB12-CD34" becomes
		// "AB12CD34", and anything after a second dash is dropped.
		if (hdSerialInfo != null && hdSerialInfo.contains("-")) {
			hdSerialInfo = hdSerialInfo.split("-")[0] + hdSerialInfo.split("-")[1];
		} else {
			// Without a dash, a stored "MA_NUM" value replaces the command output; if none is
			// stored, the output is kept.
			H4Sys h4sys = H4SYSDao.me().find("MA_NUM");
			if (h4sys != null) {
				hdSerialInfo = h4sys.getH4value();
			}
			// If the value is still null or empty, the last 12-character group of a random
			// upper-case UUID is used and saved under "MA_NUM" so later calls read it back; if
			// saving fails, null is returned.
			if (org.h2.util.StringUtils.isNullOrEmpty(hdSerialInfo)) {
				String uuid = UUID.randomUUID().toString().toUpperCase();
				hdSerialInfo = uuid.substring(uuid.lastIndexOf("-")+1);
				try {
					H4SYSDao.me().add("MA_NUM", hdSerialInfo.toUpperCase());
				} catch (SQLException e) {
					hdSerialInfo = null;
				}
				
			}
		}
		return hdSerialInfo;

	}

	public static String getHdSerialInfo() {
		return Commond.runHdSerial("cmd /c dir c:");
	}

	/**
	 * Extension checks take the extension without its dot and ignore case, so "MKV" and "mkv" both
	 * match.
	 */
	public static boolean isVedio(String fexnt) {
		if (fexnt.equalsIgnoreCase("avi") || fexnt.equalsIgnoreCase("mp4") || fexnt.equalsIgnoreCase("wmv")
				|| fexnt.equalsIgnoreCase("rm") || fexnt.equalsIgnoreCase("mpg") || fexnt.equalsIgnoreCase("mpg2")
				|| fexnt.equalsIgnoreCase("flv") || fexnt.equalsIgnoreCase("mkv") || fexnt.equalsIgnoreCase("rmvb")
				|| fexnt.equalsIgnoreCase("mov")) {
			return true;
		}
		return false;
	}

	public static boolean isPic(String fexnt) {
		if (fexnt.equalsIgnoreCase("jpg") || fexnt.equalsIgnoreCase("gif") || fexnt.equalsIgnoreCase("png")
				|| fexnt.equalsIgnoreCase("jpeg")) {
			return true;
		}
		return false;
	}

	public static boolean isZip(String fexnt) {
		if (fexnt.equalsIgnoreCase("zip") || fexnt.equalsIgnoreCase("rar") || fexnt.equalsIgnoreCase("tar")
				|| fexnt.equalsIgnoreCase("tgz")) {
			return true;
		}
		return false;
	}

	public static boolean isOffice(String fexnt) {
		if (fexnt.equalsIgnoreCase("doc") || fexnt.equalsIgnoreCase("docx") || fexnt.equalsIgnoreCase("pptx")
				|| fexnt.equalsIgnoreCase("ppt") || fexnt.equalsIgnoreCase("xlsx") || fexnt.equalsIgnoreCase("pdf")
				|| fexnt.equalsIgnoreCase("txt") || fexnt.equalsIgnoreCase("xls")) {
			return true;
		}
		return false;
	}
	public static boolean isOffice_ppt(String fexnt) {
		if (fexnt.equalsIgnoreCase("pptx")
				|| fexnt.equalsIgnoreCase("ppt")) {
			return true;
		}
		return false;
	}
	public static boolean isOffice_word(String fexnt) {
		if (fexnt.equalsIgnoreCase("doc") || fexnt.equalsIgnoreCase("docx")
		 ) {
			return true;
		}
		return false;
	}
	public static boolean isOffice_excel(String fexnt) {
		if (fexnt.equalsIgnoreCase("xlsx") || fexnt.equalsIgnoreCase("xls")) {
			return true;
		}
		return false;
	}
	public static boolean isOffice_pdf(String fexnt) {
		if (fexnt.equalsIgnoreCase("pdf")) {
			return true;
		}
		return false;
	}
	public static boolean isOffice_txt(String fexnt) {
		if (fexnt.equalsIgnoreCase("txt")) {
			return true;
		}
		return false;
	}
	
	/** 
	 * 二进制字符串表示 
	 * */  
	public static String StrToBin(String str) {  
	    char[] strChar=str.toCharArray();  
	    String result="";  
	    for(int i=0;i<strChar.length;i++){  
	        // Digits have no leading zeros and each group ends with a space: "A" (65) gives
	        // "1000001 ".
	        result +=Integer.toBinaryString(strChar[i])+ " ";  
	    }  
	    return result;  
	}  
	      
	/* 
	 * 将代表二进制的字符串转化为字符串 
	 * */  
	public static String BinstrToStr(String binStr) {  
	    // String.split drops the trailing empty piece, so StrToBin's final space adds no extra
	    // char and non-empty text round-trips.
	    String[] tempStr=StrToStrArray(binStr);  
	    char[] tempChar=new char[tempStr.length];  
	    for(int i=0;i<tempStr.length;i++) {  
	        tempChar[i]=BinstrToChar(tempStr[i]);  
	    }  
	    return String.valueOf(tempChar);  
	}  
	      
	/* 
	 * 把字符串转化为字符串数组 
	 * */  
	public static String[] StrToStrArray(String str) {  
	    return str.split(" ");  
	}  
	      
	/* 
	 * 将二进制字符串转换为字符 
	 * */  
	public static char BinstrToChar(String binStr){  
	    int[] temp=BinstrToIntArray(binStr);  
	    int sum=0;  
	    for(int i=0; i<temp.length;i++){  
	        // Weights digits from the right, so "101" gives 4+0+1 = 5; the char cast keeps only
	        // the low 16 bits.
	        sum +=temp[temp.length-1-i]<<i;  
	    }  
	    return (char)sum;  
	}  
	      
	/* 
	 * 将二进制字符串转换成int数组 
	 * */  
	public static int[] BinstrToIntArray(String binStr) {  
	    char[] temp=binStr.toCharArray();  
	    int[] result=new int[temp.length];  
	    for(int i=0;i<temp.length;i++) {  
	        // Subtracting 48, the code of '0', maps '0' and '1' to 0 and 1; other characters are
	        // not rejected and yield other numbers.
	        result[i]=temp[i]-48;  
	    }  
	    return result;  
	}  
	
	public static void main(String[] args) throws IOException {
		String key = Files.getFileExtension("师父HD国语中字修复版.mkv");
		boolean vedio = isVedio(key);
		System.out.println(vedio);
	}

	/**
	 * java把一个对象写到文件上，使用java默认的序列化
	 */
	public static void ObjToFile(String filepath, Object object) {
		ObjectOutputStream oos = null;
		try {
			// FileOutputStream replaces any existing file; the object graph must be Serializable,
			// or the exception is only printed.
			oos = new ObjectOutputStream(new FileOutputStream(filepath));
			oos.writeObject(object);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (oos != null) {
					oos.flush();
					oos.close();
				}
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 从文件上读取对象
	 */
	public static Object FileBacktoObj(String filepath) {

		ObjectInputStream ois = null;
		// Any failure leaves this empty String as the result rather than null, so callers should
		// check the type before casting.
		Object readObject = "";
		try {
			ois = new ObjectInputStream(new FileInputStream(filepath));
			readObject = ois.readObject();
		} catch (ClassNotFoundException e) {
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		} finally {
			try {
				if (ois != null) {
					ois.close();
				}
			} catch (IOException e) {
			}
		}
		return readObject;
	}

	

	/**
	 * 读取File
	 * 
	 */
	public static String readFile(File src) {
		String result = null;
		char[] temp = new char[50];
		Reader input = null;
		int len = -1;
		StringBuffer sb = new StringBuffer();
		try {
			input = new InputStreamReader(new FileInputStream(src));
			while ((len = input.read(temp)) != -1) {
				// Text is decoded in the default charset in 50-char chunks: a full chunk not
				// ending in '\r' is appended whole, and other chunks are copied with each '\r'
				// dropped. A missing or unreadable file yields what was read so far, possibly
				// nothing.
				if (len == temp.length && temp[temp.length - 1] != ('\r')) {
					sb.append(temp);
				} else {
					for (int i = 0; i < len; i++) {
						if (temp[i] != ('\r')) {
							sb.append(temp[i]);
						}
					}
				}

			}
		} catch (FileNotFoundException e) {

		} catch (IOException e) {

		}finally{
			
			try {
				if (input!=null)
				input.close();
			} catch (IOException e) {
			}
			
		}

		result = sb.toString();
		return result;
	}

	/**
	 * 读取txt
	 * 
	 */
	public static String readFile(String path) {
		File src = new File(path);
		return readFile(src);
	}

	/***
	 * 写string到File
	 */
	public static void writeTxtFile(String newStr, File fileDir) {
		// Creates the file if absent, then replaces its content with the default-charset bytes of
		// newStr; failures are ignored.
		if (!fileDir.exists()) {
			try {
				fileDir.createNewFile();
			} catch (IOException e) {
			}
		}
		FileOutputStream fosm = null;
		try {
			fosm = new FileOutputStream(fileDir);
			fosm.write(newStr.getBytes());
			fosm.close();
		} catch (Exception e) {
		} finally {
			try {
				if (fosm != null)
					fosm.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 显示女孩
	 */
	public static String showToopgirl() {
		int weekday = DateUtil.getWeekday();
		String url="h4girl";
		String returnurl=null;
		// Even weekday values pick image 1, and 3, 5 and 7 pick 2, 3 and 4; any other value, such
		// as 1, picks 5, so 4 gives "h4girl1.png".
		returnurl = ( weekday%2==0) ? url+"1.png" : (weekday==3) ? url+"2.png" : (weekday==5) ? url+"3.png" :(weekday==7) ? url+"4.png" : url+"5.png" ; 
		return returnurl;

	}

	public static void sleep(int millis) {
		try {
			// An interrupt ends the wait early and is not rethrown.
			Thread.sleep(millis);
		} catch (InterruptedException e) {
		}
	}

	public static int getFileType(String filepath){
		int type = 0;
		String extension = Files.getFileExtension(filepath);
		// 1 marks video and 2 archive; images, office files and anything else give 0.
		if (StringUtils.isVedio(extension)) {
			type=1;
		}else if(StringUtils.isZip(extension)){
			type=2;
		}
		return type;
	}
	/**
	 * 产生token 
	 */
	public static String getToken(){
		String uuid = UUID.randomUUID().toString();
		//去掉"-"符号  
		String temp = uuid.replace("-", "");
		// The 32 hex digits left after removing dashes are cut to the last 12, then upper-cased.
		temp = temp.substring(20);
		String toUpperCase = temp.toUpperCase();
		return toUpperCase;
	}
	
	
	public static String encodeWithPublickey(String str){
		String encodeStr = null;
		FileInputStream inStream =null;
		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			// Reads the X.509 certificate at H4key.licenseCrt and hands its RSA public key to
			// RSACoder under the map key "RSAPublicKey"; the default-charset bytes of str are
			// encrypted with the resulting key string and passed through RSACoder.encryptBASE64.
			// Any failure prints the exception and returns null.
			inStream = new FileInputStream(H4key.licenseCrt);
			// 证书对象
			X509Certificate oc = (X509Certificate) cf.generateCertificate(inStream);
			Map keyMap = new HashMap<>(2);
			// 得到证书文件携带的公钥
			RSAPublicKey publicKey = (RSAPublicKey) oc.getPublicKey();
			
			keyMap.put("RSAPublicKey", publicKey);
			String generator_key = RSACoder.getPublicKey(keyMap);
			byte[] encoded = RSACoder.encryptByPublicKey(str.getBytes(), generator_key);
			encodeStr = RSACoder.encryptBASE64(encoded);
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			try {
				if (inStream!=null)
				inStream.close();
			} catch (IOException e) {
			}
		}
		return encodeStr;
	}
	
}
