/*
 * JUnit tests that drive the real UI through startup, the licence gate, dialogs, search windows
 * and notices. Helpers build templates with files, poll for showing windows and find nodes by type
 * or text; scene access goes through fx or onFx on the JavaFX thread, while waits sleep on the
 * test thread. Some tests use real input through AWT or JavaFX robots and the clipboard, so they
 * need a display, and job17 runs the whole program in a child process.
 */
package com.renlato;

import static org.junit.jupiter.api.Assertions.*;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.renlato.httpserver.EmbededTomcat;
import com.renlato.layout.*;
import com.renlato.layout.submodel.ShowSubModelResource;
import com.renlato.pojo.*;
import com.renlato.util.*;
import com.renlato.util.db.MDirDao;
import com.renlato.util.db.SFileDao;
import com.renlato.watchword.H4key;

import java.awt.event.KeyEvent;
import java.io.File;
import java.lang.management.ManagementFactory;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.*;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.application.Preloader.StateChangeNotification;
import javafx.geometry.Bounds;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.*;
import javafx.scene.image.*;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.robot.Robot;
import javafx.scene.text.Text;
import javafx.stage.*;

import javax.management.ObjectName;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

import org.controlsfx.control.NotificationPane;
import org.junit.jupiter.api.*;

/**
 * Only job17 carries an Order; it runs first, and the unannotated tests run after it.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MainJobsTest extends H4TestBase {

	/** A template with one tag, holding the given (one-byte) files. */
	static Dir template(String name, int vtype, String value, String... files) throws Exception {
		Dir dir = template(name, vtype, 2, "地点", value);
		// Each named file is created with a single byte in the working directory, so put records a
		// real file.
		for (String file : files)
			Files.write(Path.of(file), new byte[] { 1 });
		put(dir, files);
		return dir;
	}

	/** Waits until a showing window matches. */
	@SuppressWarnings("unchecked")
	static <T extends Window> T window(Predicate<Window> match) throws Exception {
		// Polls up to 150 times at 100 ms, about 15 s, reading the window list on the JavaFX
		// thread each time; after that the test fails.
		for (int i = 0; i < 150; i++) {
			Window w = fx(() -> Window.getWindows().stream().filter(x -> x.isShowing() && match.test(x)).findFirst().orElse(null));
			if (w != null)
				return (T) w;
			Thread.sleep(100);
		}
		throw new AssertionError("no such window");
	}

	static Predicate<Window> root(Class<?> type) {
		// Matches by the type of the scene's root node; windows without a scene never match.
		return w -> w.getScene() != null && type.isInstance(w.getScene().getRoot());
	}

	static <T extends Node> List<T> nodes(Window w, Class<T> type) {
		// lookupAll with "*" walks the whole scene graph, the root included, so nested controls
		// are found too.
		return w.getScene().getRoot().lookupAll("*").stream().filter(type::isInstance).map(type::cast).collect(Collectors.toList());
	}

	static Button button(Window w, String text) {
		// Exact text match, first hit wins; no match throws NoSuchElementException and fails the
		// test.
		return nodes(w, Button.class).stream().filter(b -> text.equals(b.getText())).findFirst().orElseThrow();
	}

	static boolean hasText(Window w, String text) {
		// Labeled controls draw their text with Text nodes in their skins, so this finds visible
		// label text once the window has been shown.
		return nodes(w, Text.class).stream().anyMatch(t -> text.equals(t.getText()));
	}

	/**
	 * true builds the main pane directly and skips the licence check in start; false goes through
	 * start and so through H4key.
	 */
	static Stage started(boolean behindTheGate) throws Exception {
		return fx(() -> {
			Stage st = new Stage();
			if (behindTheGate) {
				st.setScene(new Scene(new Main().createMainPane(st)));
				st.show();
			} else
				new Main().start(st);
			return st;
		});
	}

	@Test
	void job1_initLeavesSamplesDeviceNumberAndWebServerAndTheSplashFollows() throws Exception {
		// The server check inside the try requests this file, so it must exist before the server
		// starts.
		Files.writeString(Path.of("package", "win", "ping.html"), "h4");
		new Main().init();
		try {
			List<String> names = MDirDao.getInstance().getAllDir().stream().map(Dir::getName).collect(Collectors.toList());
			// init leaves these sample templates in the database; the list is printed on failure.
			assertTrue(names.containsAll(List.of("视频系统卷", "办公文档卷", "硬盘中结婚和女性系列视频", "澡堂攻略和注意事项视频", "公司一月份项目总结")), names.toString());
			assertNotNull(GLobal.machineNum);
			// A 200 answer shows the embedded server is up and serving the file written above.
			assertEquals(200, ((HttpURLConnection) new URL("http://localhost:9999/H4Web/ping.html").openConnection()).getResponseCode());
		} finally {
			// Runs even when an assertion fails, so the server never stays running after this
			// test.
			EmbededTomcat.me().stop();
		}
		// Tomcat 8.5.32 on Java 17 stops only when java.io is opened to it (see the pom)
		assertEquals("STOPPED", ManagementFactory.getPlatformMBeanServer().getAttribute(new ObjectName("Tomcat:type=Server"), "stateName"));

		// The splash is driven directly; bar and txt are read as fields to see the last
		// notification's progress and message.
		MabiIccoPreloader splash = new MabiIccoPreloader();
		Stage s = fx(() -> {
			Stage st = new Stage();
			splash.start(st);
			splash.handleApplicationNotification(new MabiIccoPreloaderNotification("锁定文件", 0.4));
			return st;
		});
		assertEquals(0.4, splash.bar.getProgress());
		assertEquals("锁定文件", splash.txt.getText());
		// BEFORE_START must hide the splash stage, as when start sends it after the main window
		// shows.
		onFx(() -> splash.handleApplicationNotification(new StateChangeNotification(StateChangeNotification.Type.BEFORE_START)));
		assertFalse(s.isShowing());
	}

	@Test
	void job2and3_withoutLicenceTheBuyPaneWritesTheChosenKeyFile() throws Exception {
		// The fresh test directory holds no licence, so start shows BuyPane as the root.
		Stage stage = started(false);
		BuyPane buy = (BuyPane) stage.getScene().getRoot();
		assertNotNull(buy.getCenter());
		assertNotNull(buy.getBottom());
		// The FileChooser is GTK's own dialog (it blocks the FX thread); it is driven as a user
		// does, through the X server: '/' opens its location field, the path is pasted, Enter.
		Path key = Files.writeString(Path.of("/tmp", "h4key" + ProcessHandle.current().pid() + ".txt"), "KEY-12345");
		// The key file's path goes on the clipboard so Ctrl+V can type it into the chooser.
		java.awt.Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new java.awt.datatransfer.StringSelection(key.toString()), null);
		// runLater rather than onFx: the chooser blocks the JavaFX thread until it closes, so onFx
		// would wait out its timeout.
		Platform.runLater(() -> button(stage, "我有激活码要输入").fire());
		Thread.sleep(6000); // GTK's chooser takes a while to come up the first time
		java.awt.Robot robot = new java.awt.Robot();
		robot.setAutoDelay(100);
		// The click at (600, 400) is expected to land on the chooser and give it keyboard focus.
		robot.mouseMove(600, 400);
		robot.mousePress(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
		java.util.function.IntConsumer tap = k -> {
			robot.keyPress(k);
			robot.keyRelease(k);
		};
		// Slash opens the location field, Ctrl+A selects anything already there so Ctrl+V replaces
		// it with the path, and Enter accepts.
		tap.accept(KeyEvent.VK_SLASH);
		robot.keyPress(KeyEvent.VK_CONTROL);
		tap.accept(KeyEvent.VK_A);
		tap.accept(KeyEvent.VK_V);
		robot.keyRelease(KeyEvent.VK_CONTROL);
		tap.accept(KeyEvent.VK_ENTER);
		DialogPane alert = (DialogPane) window(root(DialogPane.class)).getScene().getRoot();
		assertEquals("你的密钥已经注入软件,请关闭后重启软件", alert.getContentText());
		// The licence file now holds the key file's content.
		assertEquals("KEY-12345", StringUtils.readFile(H4key.licenseFile));
		onFx(() -> ((Button) alert.lookupButton(ButtonType.OK)).fire());
		Files.delete(key);
		// Removing both files lets later tests that call started(false) get BuyPane again.
		new File(H4key.licenseFile).delete();
		onFx(stage::hide);
	}

	@Test
	void job4_payDialogShowsDeviceNumberQrAndStepsAndItsXCloses() throws Exception {
		Stage stage = started(false);
		// the dialog waits in showAndWait, so it is opened from a runLater
		Platform.runLater(() -> button(stage, "打赏小钱激活软件").fire());
		CreateDilog pay = window(w -> w instanceof CreateDilog);
		// The pay dialog's first text field shows the device number set during init.
		assertEquals("设备号 ：" + GLobal.machineNum, nodes(pay, TextField.class).get(0).getText());
		assertTrue(nodes(pay, ImageView.class).stream().anyMatch(v -> (GLobal.me().getUrl() + "/res/pay.jpg").equals(v.getImage().getUrl())));
		assertTrue(hasText(pay, "2：扫描图片中的二维码进行付款"));
		// a real click on the middle of the X closes it (the 400-wide title label used to cover it)
		Button x = button(pay, "X");
		onFx(() -> {
			// Bounds of X in screen coordinates; the JavaFX Robot must be used on the JavaFX
			// thread, hence onFx.
			Bounds b = x.localToScreen(x.getBoundsInLocal());
			Robot r = new Robot();
			r.mouseMove(b.getCenterX(), b.getCenterY());
			r.mouseClick(MouseButton.PRIMARY);
		});
		// Allows up to 5 s for the close to take effect.
		for (int i = 0; i < 50 && pay.isShowing(); i++)
			Thread.sleep(100);
		assertFalse(pay.isShowing());
		onFx(stage::hide);
	}

	@Test
	void job15_searchFieldOpensTheResultWindowOfEachKind() throws Exception {
		// vtype 1 makes a video template and 4 an office one; each holds one file and one tag
		// value to search for.
		Dir videos = template("搜索窗口视频", 1, "灯塔", "searchclip.mp4");
		Dir office = template("搜索窗口文档", 4, "码头", "searchnote.txt");
		Stage stage = started(true);
		TextField field = nodes(stage, TextField.class).get(0);
		// The popup's items follow KINDS, so index 0 is templates, 1 videos and 2 office
		// documents.
		PopupButton kinds = nodes(stage, PopupButton.class).get(0);

		// double-click opens the template as the tree does, an office parent as its sub-templates
		searchOpens(field, kinds, "灯塔", videos, ShowModelResource.class);
		searchOpens(field, kinds, "码头", office, ShowSubModelResource.class);

		// videos (-101), office files (-100), and a date: the seven days up to it
		String[][] cases = { { "searchclip", "1", "搜索视频", "searchclip" }, { "searchnote", "2", "搜索办公", "searchnote" },
				{ DateUtil.format(LocalDate.now()), "1", "搜索视频", "searchclip" } };
		// Each case is search text, kind index, a text the result window must show and the file
		// name it must list; the date case uses today, which lies within the seven days and so
		// finds the clip filed just now.
		for (String[] c : cases) {
			search(field, kinds, c[0], Integer.parseInt(c[1]));
			Window files = window(root(FileSearchResource.class));
			assertTrue(hasText(files, c[2]) && hasText(files, c[3]), c[0]);
			onFx(files::hide);
		}
		// empty input opens nothing
		long before = fx(() -> Window.getWindows().stream().filter(Window::isShowing).count());
		search(field, kinds, "  ", 0);
		assertEquals(before, (long) fx(() -> Window.getWindows().stream().filter(Window::isShowing).count()));
		onFx(stage::hide);
	}

	/** Searches templates for the word, double-clicks the first row and expects the template's view. */
	static void searchOpens(TextField field, PopupButton kinds, String word, Dir dir, Class<?> view) throws Exception {
		// Kind 0 searches templates, here by tag value.
		search(field, kinds, word, 0);
		Window dirs = window(root(DirSearchResource.class));
		TableView<?> table = nodes(dirs, TableView.class).get(0);
		// Row 0 must be the template itself, read from its Dircell item.
		assertEquals(dir.getName(), ((Dircell) table.getItems().get(0)).getDirName());
		// its window waits in showAndWait, hence runLater
		TableRow<?> row = fx(() -> nodes(dirs, TableRow.class).stream().filter(r -> r.getIndex() == 0).findFirst().orElseThrow());
		// A synthesized primary double click, click count 2, fired straight at row 0's node.
		Platform.runLater(() -> row.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 5, 5, 5, 5, MouseButton.PRIMARY, 2, false, false, false, false, true,
				false, false, true, false, true, null)));
		Window opened = window(root(view));
		// The opened window is registered in GLobal's map under the template's id.
		assertSame(opened, GLobal.me().getShowStage().get(dir.getId()));
		onFx(opened::hide);
		onFx(dirs::hide);
	}

	/**
	 * kind indexes the popup's items; firing one runs the search listener with the field's text
	 * set just before.
	 */
	static void search(TextField field, PopupButton kinds, String text, int kind) throws Exception {
		onFx(() -> {
			field.setText(text);
			kinds.getItems().get(kind).fire();
		});
	}

	static String qr(Window dialog) throws Exception {
		Image img = nodes(dialog, ImageView.class).get(0).getImage();
		int w = (int) img.getWidth(), h = (int) img.getHeight();
		int[] px = new int[w * h];
		// Reads the image back as ARGB ints and decodes it with ZXing, so the check covers what
		// QRCodeUtils drew.
		img.getPixelReader().getPixels(0, 0, w, h, PixelFormat.getIntArgbInstance(), px, 0, w);
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px)))).getText();
	}

	@Test
	void job16_qrDialogsCarryThisMachinesAddressAndTheAppAddress() throws Exception {
		Stage stage = started(true);
		onFx(() -> button(stage, "手机观看").fire());
		CreateDilog watch = window(w -> w instanceof CreateDilog);
		// The watch code must hold exactly one of this machine's local addresses.
		assertTrue(RQcodeShowDilog.getLocalIPList().contains(qr(watch)));
		onFx(watch::hide);
		onFx(() -> button(stage, "手机APP").fire());
		CreateDilog app = window(w -> w instanceof CreateDilog);
		// The app code holds the server URL followed by the app download path.
		assertEquals(GLobal.me().getUrl() + "/h4/pc/resapk", qr(app));
		onFx(app::hide);
		onFx(stage::hide);
	}

	/**
	 * Closing the main window shows the exit dialog; "open H4LJ" writes the Run key, "close" ends
	 * the program. H4 runs as run.sh starts it, in a process of its own. Ordered first, because
	 * after job 1's init this JVM keeps port 9999 bound (Tomcat binds on init).
	 */
	@Test
	@Order(1)
	void job17_closeRequestAsksThenCloseStopsEverythingAndTheProgramEnds() throws Exception {
		File dir = new File("exitrun");
		// The child works in its own folder with package/win, so its files stay out of this JVM's
		// working directory.
		new File(dir, "package/win").mkdirs();
		File log = new File(dir, "out.log");
		// Same java binary, java.io opened for Tomcat's stop, user preferences kept in a prefs
		// folder under the working directory, and the test classpath from surefire when that
		// property is set.
		Process p = new ProcessBuilder(ProcessHandle.current().info().command().orElse("java"), "--add-opens=java.base/java.io=ALL-UNNAMED",
				"-Djava.util.prefs.userRoot=" + new File("prefs").getAbsolutePath(), "-cp",
				System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")), ExitRun.class.getName())
				.directory(dir).redirectErrorStream(true).redirectOutput(log).start();
		// Up to 120 s for the program to end; a hung child is killed so the test cannot block.
		boolean ended = p.waitFor(120, TimeUnit.SECONDS);
		if (!ended)
			p.destroyForcibly();
		String out = Files.readString(log.toPath());
		// The child's log serves as the failure message.
		assertTrue(ended && p.exitValue() == 0, out);
		// ExitRun's splash line plus the server's stop message, with no stop failure.
		assertTrue(out.contains("splash hidden: true") && out.contains("Tomcat stoped") && !out.contains("Failed to stop"), out);
		// Pressing the open-H4LJ button left the H4LJ Run key, read here through Commond.
		assertTrue(Commond.isRegeditHasKey("H4LJ"));
		// package/h4lj/H4LJ.exe (the separate sync engine) is not shipped: Desktop.open refuses it
		assertTrue(out.contains("H4LJ.exe doesn't exist"), out);
	}

	@Test
	void job18_toastsForTheRemarkHintAndAMissingRecordButNoServerNotice() throws Exception {
		// Both templates share the tag value; the second holds no files.
		Dir videos = template("提示视频", 1, "港口", "toastclip.mp4");
		Dir other = template("提示别处", 1, "港口");
		// Two separate reads give two objects, so moving gone to the other template leaves held
		// unchanged.
		SFile held = SFileDao.getInstance().checkDirFile(videos.getId()).get(0);
		// the same file as a hit under a template that has no record of it
		SFile gone = SFileDao.getInstance().checkDirFile(videos.getId()).get(0);
		// gone now points at a template that has no record of this file.
		gone.setVid(other.getId());
		FileSearchResource result = fx(() -> {
			Stage st = new Stage();
			// built as Main.search builds it
			FileSearchResource files = new FileSearchResource(800, 600, new ArrayList<>(List.of(held, gone)), -101, st, new String[] { "toastclip" });
			files.initTop();
			files.initLabel();
			files.initResource();
			files.initBootom();
			st.setScene(new Scene(files));
			st.show();
			return files;
		});
		// Result tiles are the nodes carrying an info property.
		List<Node> tiles = fx(() -> result.lookupAll("*").stream().filter(n -> n.getProperties().get("info") != null).collect(Collectors.toList()));
		onFx(() -> {
			// Updating both tiles is expected to raise the remark hint and the missing-record
			// notice asserted below.
			result.updateItem(tiles.get(0));
			result.updateItem(tiles.get(1));
		});
		// Background tasks finish first, then an empty invokeAndWait lets the Swing queue open the
		// windows ToolTip queued.
		drainExecutor();
		SwingUtilities.invokeAndWait(() -> {
		});
		List<String> toasts = new ArrayList<>();
		SwingUtilities.invokeAndWait(() -> {
			// Each visible JWindow is taken as a notice; its first component is ToolTip's JLabel.
			for (java.awt.Window w : java.awt.Window.getWindows())
				if (w instanceof JWindow && w.isVisible())
					toasts.add(((JLabel) ((JWindow) w).getContentPane().getComponent(0)).getText());
		});
		assertTrue(toasts.containsAll(List.of("增加\"备注\"，更有利精确\" 搜索 \"", "您刚刚调整了磁盘文件，请重开该选项卡")), toasts.toString());
		onFx(() -> result.getScene().getWindow().hide());
		// the toast's picture follows the weekday, Monday 1 to Sunday 7, in a week starting on Monday too
		java.util.Locale locale = java.util.Locale.getDefault();
		// France's weeks start on Monday; the old locale is restored in finally so later tests
		// keep the default.
		java.util.Locale.setDefault(java.util.Locale.FRANCE);
		try {
			assertEquals(LocalDate.now().getDayOfWeek().getValue(), DateUtil.getWeekday());
		} finally {
			java.util.Locale.setDefault(locale);
		}

		// the server notice needs the vendor's certificate, which is not here
		NotificationPane notice = fx(() -> (NotificationPane) new TreeH4Layout(400, 560, new Stage()).getCenter());
		// Without that certificate the notice pane stays hidden.
		assertFalse(notice.isShowing());
	}
}
