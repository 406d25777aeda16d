/*
 * Holds process-wide settings and lookup tables in static fields, plus one shared instance for UI
 * state. The first static block picks the web address from debug and the working directory from
 * APP_PATH, loads /h4.properties from the classpath into props, and derives distFileRoot from
 * user_dir. The second static block fills the category maps, the rank multimap and the tag lists
 * that UI code reads directly. Static parts run in textual order, so the instance, the executor
 * and the list fields all exist before the second block fills them. Flags changed after class
 * loading no longer affect the values computed from them.
 */
package com.renlato;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.geometry.Rectangle2D;
import javafx.stage.Screen;
import javafx.stage.Stage;

public class GLobal {
	/**
	 * Read only while the class initializes. Since it is false here, www and url take the release
	 * address, and setting it later changes neither.
	 */
	public static boolean debug = false;
	// 为true时执行目录即当前目录，为false时为当前目录下的app
	public static boolean APP_PATH = true;
	public static javafx.geometry.Rectangle2D bounds = null;
	public static String user_dir = null; // 程序执行目录;
	public static ArrayList<String> watchFiles = new ArrayList<String>();
	public static HashMap<String, String> watchFlagFiles = new HashMap<String, String>();
	public static String machineNum;// 程序自己的机器码

	/**
	 * Overwritten with true at the end of the first static block whatever this initializer says;
	 * only setOpenVersion changes it afterwards.
	 */
	private static boolean isOpenVersion = true;
	private static String url;
	/**
	 * Fixed at 9999; nothing shown assigns it again, so getPort always returns that value.
	 */
	private static int port = 9999;
	private static String www;
	public static String distFileRoot;
	/**
	 * Filled once during class initialization. If the resource is missing or unreadable it stays
	 * empty, and readValueString and getProps().getProperty then return null for every key.
	 */
	private static final Properties props = new Properties();
	static {
		if (debug) {// debug版本地址
			www = "http://127.0.0.1:9090/H4WWW";
		} else // release版本地址
			www = "http://www.app-home.example";

		// url is a copy of www taken here; neither is reassigned later, so getUrl returns the
		// address chosen above.
		url = www;
		if (APP_PATH) {
			// An empty-path File resolves against the JVM working directory, so its canonical path
			// is where the program was started. If resolution throws, user_dir stays null.
			File file = new File("");
			try {
				user_dir = file.getCanonicalPath(); // 获得程序的执行目录
			} catch (IOException e) {
			}
		} else {
			File file = new File("");
			try {
				// Same as above with an app subfolder appended, e.g. /opt/run becomes
				// /opt/run/app.
				user_dir = file.getCanonicalPath() + File.separator + "app"; // 获得程序的执行目录
			} catch (IOException e) {
			}
		}
		InputStream inputStream = null;
		try {
			// A leading slash makes the name absolute on the classpath rather than relative to the
			// com/renlato package. When the resource is absent this returns null, load then
			// throws, and the catch below leaves props empty.
			inputStream = GLobal.class.getResourceAsStream("/h4.properties");
			props.load(inputStream);
		} catch (Exception e) {
		} finally {
			try {
				// The stream is null when the resource was not found, so it is closed only when
				// present.
				if (inputStream != null)
					inputStream.close();
			} catch (IOException e1) {
			}
		}
		isOpenVersion = true;

		// 本地配置信息
		distFileRoot = user_dir + File.separator + "res" + File.separator + "H4thumbs";
	}

	/**
	 * Created eagerly during class initialization; me() hands this same object to every caller, so
	 * ready, redo and showStage are shared process-wide.
	 */
	private static final GLobal instance = new GLobal();

	public final static GLobal me() {
		return instance;
	}

	/**
	 * Observable flags that UI code can listen to or bind to; the setters below fire change
	 * listeners only when the value actually changes.
	 */
	private BooleanProperty ready = new SimpleBooleanProperty(false);
	private BooleanProperty redo = new SimpleBooleanProperty(false);
	/**
	 * Wrapped so single get, put and remove calls are synchronized across threads; iterating over
	 * it still needs a synchronized block on the map itself. Keys are Integer ids chosen by
	 * callers.
	 */
	private Map<Integer, Stage> showStage = Collections.synchronizedMap(new HashMap<Integer, Stage>());

	/**
	 * Returns the live map, not a copy, so changes made through it are seen by every other user.
	 */
	public Map<Integer, Stage> getShowStage() {
		return showStage;
	}

	public BooleanProperty getReady() {
		return ready;
	}

	public void setReady(boolean ready) {
		this.ready.setValue(ready);
	}

	public BooleanProperty getRedo() {
		return redo;
	}

	public void setRedo(boolean redo) {
		this.redo.setValue(redo);
	}

	/**
	 * Reads from the static props, so every instance sees the same values; returns null when the
	 * key is absent.
	 */
	public String readValueString(String key) {

		return props.getProperty(key);
	}

	public static int getPort() {
		return port;
	}

	public String getUrl() {
		return url;
	}

	public static boolean isOpenVersion() {
		return isOpenVersion;
	}

	public static void setOpenVersion(boolean isOpenVersion) {
		GLobal.isOpenVersion = isOpenVersion;
	}

	/**
	 * Prints the JVM working directory, the same base the first static block uses for user_dir
	 * when APP_PATH is true.
	 */
	public static void main(String[] args) {
		System.out.println(System.getProperty("user.dir"));

	}

	/**
	 * One worker thread, so submitted tasks run one at a time in submission order.
	 */
	public static ExecutorService executor = Executors.newSingleThreadExecutor();

	public static Properties getProps() {
		return props;
	}

	/**
	 * shutdown lets queued tasks finish but rejects new ones and does not wait; after it,
	 * submitting to executor throws RejectedExecutionException.
	 */
	public static void shutdown() {
		if (executor != null)
			executor.shutdown();
	}

	/**
	 * 居中
	 */
	public void openXY(Stage stage) {
		// Visual bounds exclude taskbars and docks. The stage's current width and height are used,
		// so its size must already be set for the result to be centered.
		@SuppressWarnings("static-access")
		Rectangle2D primaryScreenBounds = Screen.getPrimary().getVisualBounds();

		// Only width and height of the area are used, so the origin is taken as 0,0. For example,
		// a 1920x1040 area and an 800x600 stage give x=560 and y=220.
		stage.setX((primaryScreenBounds.getWidth() - stage.getWidth()) / 2);
		stage.setY((primaryScreenBounds.getHeight() - stage.getHeight()) / 2);
	}
	
	// 女孩图鉴 提示
	public static ArrayList<String> girlHeight = new ArrayList<String>(7);
	/**
	 * Constructor numbers on these lists are initial capacities, not limits; girlHeight, sized 7,
	 * grows to hold the eight entries added below.
	 */
	public static ArrayList<String> bread = new ArrayList<String>(5);
	public static ArrayList<String> skin = new ArrayList<String>(10);
	public static ArrayList<String> character = new ArrayList<String>(10);
	public static ArrayList<String> description = new ArrayList<String>(10);
	public static ArrayList<String> what = new ArrayList<String>(10);
	public static ArrayList<String> where = new ArrayList<String>(10);
	public static ArrayList<String> girlbody = new ArrayList<String>(10);
	public static ArrayList<String> girlaction = new ArrayList<String>(10);
	public static ArrayList<String> girlsys = new ArrayList<String>(10);
	// 二次元提示
	public static ArrayList<String> cartoonsys = new ArrayList<String>(10);
	public static ArrayList<String> cartoonCounty = new ArrayList<String>(10);
	public static ArrayList<String> cartoonAction = new ArrayList<String>(10);
	// 查询中属性 提示
	public static ArrayList<String> ActorCountry = new ArrayList<String>(10);
	public static ArrayList<String> ActorAction = new ArrayList<String>(10);

	public static ArrayList<String> officeType = new ArrayList<String>(10);
	public static ArrayList<String> officeCate = new ArrayList<String>(10);
	public static ArrayList<String> officeLeve = new ArrayList<String>(10);
	public static ArrayList<String> officeConn = new ArrayList<String>(10);
	// 描述和数字的关系
	public static Multimap<Integer, String> gradue = ArrayListMultimap.create();
	// 分类编号和 分类名字
	public static HashMap<Integer, String> type = new HashMap<Integer, String>();
	// 分类排名
	public static ArrayList<String> typeRev = new ArrayList<String>(10);
	// 分类描述
	public static HashMap<String, String> typeRevDesc = new HashMap<String, String>(10);

	static {
		// Replaces the empty list created by the field initializer. Its order matches the keys of
		// type, so typeRev.get(i) equals type.get(i) for 0 to 4, and each name is also a key of
		// typeRevDesc. Renaming a category means changing all three together.
		typeRev = Lists.newArrayList("图片系统卷", "视频系统卷", "漫画系列卷", "演员系列卷", "办公文档卷");
		typeRevDesc.put("图片系统卷", "能拨动你心弦的，能撞击你灵魂的");
		typeRevDesc.put("视频系统卷", "感觉只是近咫尺，魂牵梦绕在心间");
		typeRevDesc.put("漫画系列卷", "疯狂的思维，天马行空的姿态");
		typeRevDesc.put("演员系列卷", "柔美醇厚，回味无穷");
		typeRevDesc.put("办公文档卷", "Office文件分类，效率提高");
		type.put(0, "图片系统卷");
		type.put(1, "视频系统卷");
		type.put(2, "漫画系列卷");
		type.put(3, "演员系列卷");

		type.put(4, "办公文档卷");

		// ArrayListMultimap keeps every value per key in insertion order, so gradue.get(10)
		// returns four names and gradue.get(21) nine. A key with no entries yields an empty list
		// rather than null, and the same name may appear under two keys, as with 41 and 50.
		gradue.put(10, "贵妃");
		gradue.put(10, "淑妃");
		gradue.put(10, "贤妃");
		gradue.put(10, "德妃");
		gradue.put(11, "夫人");
		gradue.put(20, "妃");
		gradue.put(21, "昭仪");
		gradue.put(21, "昭媛");
		gradue.put(21, "昭容");
		gradue.put(21, "淑仪");
		gradue.put(21, "淑媛");
		gradue.put(21, "淑容");
		gradue.put(21, "修仪");
		gradue.put(21, "修媛");
		gradue.put(21, "修容");
		// 皇妃
		gradue.put(30, "贵嫔");
		gradue.put(31, "婕妤");
		// 皇妃
		gradue.put(40, "容华");
		gradue.put(41, "婉仪");
		gradue.put(41, "芳仪");
		gradue.put(41, "德仪");
		gradue.put(41, "顺仪");
		gradue.put(50, "婉仪");
		gradue.put(51, "小仪");
		gradue.put(51, "小媛");
		gradue.put(51, "良媛");
		gradue.put(51, "良娣");
		gradue.put(60, "贵人");
		gradue.put(61, "才人");
		gradue.put(61, "美人");
		// 嫔御
		gradue.put(70, "常在");
		gradue.put(71, "娘子");
		gradue.put(71, "选侍");
		// 宫婢
		gradue.put(80, "采女");
		gradue.put(81, "更衣");

		// 女孩图鉴描述
		girlHeight.add("----149");
		// Ranges are display strings; the first and last entries are open-ended, so together they
		// cover every whole number.
		girlHeight.add("150-153");
		girlHeight.add("154-156");
		girlHeight.add("157-159");
		girlHeight.add("160-163");
		girlHeight.add("164-166");
		girlHeight.add("167-169");
		girlHeight.add("170----");
		bread.add("东亚");
		bread.add("南亚");
		bread.add("西欧");
		bread.add("俄国");
		bread.add("非洲");
		skin.add("暗黑");
		skin.add("暗黄");
		skin.add("普通");
		skin.add("白皙");
		skin.add("奶白");
		character.add("青涩");
		character.add("文静");
		character.add("热情");
		character.add("普通");
		character.add("闷骚");
		character.add("淫荡");
		description.add("少女");
		description.add("妙龄");
		description.add("淑女");
		description.add("少妇");
		description.add("人妻");
		description.add("熟女");
		description.add("熟妇");
		what.add("无情节");
		what.add("逼迫");
		what.add("伦理");
		what.add("科幻");
		what.add("角色");
		what.add("偷情");
		
		what.add("按摩");
		where.add("公车");
		where.add("公司");
		where.add("家庭");
		where.add("学校");
		where.add("医院");
		where.add("工厂");
		where.add("澡堂");
		where.add("农村");
		// 二次元
		cartoonsys.add("少女爱情");
		cartoonsys.add("武侠格斗");
		cartoonsys.add("科幻魔幻");
		cartoonsys.add("竞技体育");
		cartoonsys.add("爆笑戏剧");
		cartoonsys.add("侦探推理");
		cartoonsys.add("热血少年");
		// List order is insertion order, so any index a caller keeps refers to the order written
		// here; inserting in the middle shifts every later index.
		cartoonCounty.add("日韩");
		cartoonCounty.add("中国");
		cartoonCounty.add("香港");
		cartoonCounty.add("欧美");
		cartoonAction.add("美眉");
		cartoonAction.add("成人");
		cartoonAction.add("神奇");
		cartoonAction.add("可爱");
		cartoonAction.add("大尺度");
		// 查询中
		ActorCountry.add("美国");
		ActorCountry.add("日本");
		ActorCountry.add("韩国");
		ActorCountry.add("混血");
		ActorAction.add("微电影");
		ActorAction.add("同人类");
		ActorAction.add("历史类");
		ActorAction.add("侦探类");
		ActorAction.add("成人类");
		ActorAction.add("武侠类");
		ActorAction.add("喜剧类");
		ActorAction.add("爱情类");
		ActorAction.add("家庭类");

		// 办公文档
		officeType.add("Word文件");
		// The last entry added to officeType acts as the catch-all for types not listed before it.
		officeType.add("Excel文件");
		officeType.add("PPT文件");
		officeType.add("PDF文件");
		officeType.add("TXT文件");
		officeType.add("其他文件");
		officeCate.add("财务文档");
		officeCate.add("项目文档");
		officeCate.add("合同文档");
		officeCate.add("流程图");
		officeCate.add("产品文案");
		officeCate.add("企划文档");
		officeCate.add("演示文档");
		officeCate.add("备案文档");
		officeCate.add("会议文档");
		officeLeve.add("战略级别");
		officeLeve.add("重要级别");
		officeLeve.add("备案级别");
		officeLeve.add("普通级别");
		officeLeve.add("整理级别");
		officeConn.add("协同其他文档");
		officeConn.add("单独文档");

		girlbody.add("美胸");
		girlbody.add("美臀");
		girlbody.add("玉手");
		girlbody.add("美腿");
		girlbody.add("玉脚");
		girlbody.add("样貌");
		girlaction.add("性感舞姿");
		girlaction.add("人体艺术");
		girlaction.add("精彩国模");
		girlaction.add("全裸人体");
		girlaction.add("迷人身材");
		girlaction.add("养眼姿势");
		girlaction.add("演员写真");
		girlsys.add("丝袜美女");
		girlsys.add("性感美女");
		girlsys.add("腿模");
		girlsys.add("制服美女");
		girlsys.add("清纯美女");

	}

}
