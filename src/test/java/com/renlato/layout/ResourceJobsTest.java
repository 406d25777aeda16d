package com.renlato.layout;

import static org.junit.jupiter.api.Assertions.*;

import com.renlato.*;
import com.renlato.pojo.*;
import com.renlato.util.*;
import com.renlato.util.db.*;
import com.renlato.util.lucene.H2FulltextUtil;
import com.sun.javafx.scene.input.DragboardHelper;
import com.sun.javafx.tk.TKClipboard;
import com.sun.javafx.tk.Toolkit;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.Callable;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.event.*;
import javafx.geometry.Point2D;
import javafx.scene.*;
import javafx.scene.control.*;
import javafx.scene.image.ImageView;
import javafx.scene.input.*;
import javafx.scene.layout.*;
import javafx.scene.text.Text;
import javafx.stage.*;

import org.controlsfx.control.NotificationPane;
import org.junit.jupiter.api.*;

/**
 * Jobs 10-14 through the main window as Main builds it. Drops: JavaFX has no public Dragboard, so
 * each drop is a real DragEvent with a Dragboard made by JavaFX's own DragboardHelper over a local
 * clipboard that reports the source's transfer modes (as the platform does mid-gesture), fired at
 * the node whose handlers a drop calls. Windows shown with showAndWait are found through
 * Window.getWindows() from the test thread, and their buttons pressed.
 */
class ResourceJobsTest extends H4TestBase {
	static File media = new File("hB-media");

	@BeforeAll
	static void start() throws Exception {
		JdbcUtils.isTableExit("SFILE");
		SFileDao.getInstance().restoreMap();
		Lockfile.me().initlockdb();
		GLobal.machineNum = StringUtils.getProcessorID();
	}

	@AfterEach
	void closeWindows() throws Exception {
		onFx(() -> new ArrayList<>(Window.getWindows()).forEach(Window::hide));
	}

	/** A 200 second sample video (thumbnails are taken at second 15). */
	static File video(String name) throws Exception {
		File f = new File(media, name);
		f.getParentFile().mkdirs();
		if (!f.exists())
			new ProcessBuilder("ffmpeg", "-loglevel", "error", "-f", "lavfi", "-i", "testsrc=duration=200:size=64x48:rate=1", f.getPath())
					.inheritIO().start().waitFor();
		return f.getAbsoluteFile();
	}

	static Dir template(String name) throws Exception {
		return template(name, 1, 2, "k", "v");
	}

	static void put(Dir d, File... files) throws Exception {
		put(d, Arrays.stream(files).map(File::getPath).toArray(String[]::new));
	}

	static List<String> paths(Dir d) {
		return SFileDao.getInstance().checkDirFile(d.getId()).stream().map(SFile::getFpath).sorted().collect(Collectors.toList());
	}

	/** A video already filed in 5 templates. */
	static File full(String name) throws Exception {
		File f = video(name);
		for (int i = 0; i < 5; i++)
			put(template(name + i), f);
		return f;
	}

	static <T> T await(Callable<T> c) throws Exception {
		for (int i = 0; i < 300; i++, Thread.sleep(100)) {
			T v = fx(c);
			if (v != null && !Boolean.FALSE.equals(v))
				return v;
		}
		throw new AssertionError("timed out");
	}

	@SuppressWarnings("unchecked")
	static <T extends Node> T find(Node root, Class<T> type, Predicate<T> p) {
		if (type.isInstance(root) && p.test((T) root))
			return (T) root;
		List<Node> kids = new ArrayList<>();
		if (root instanceof Parent)
			kids.addAll(((Parent) root).getChildrenUnmodifiable());
		if (root instanceof ScrollPane && ((ScrollPane) root).getContent() != null)
			kids.add(((ScrollPane) root).getContent());
		return kids.stream().map(n -> find(n, type, p)).filter(Objects::nonNull).findFirst().orElse(null);
	}

	static Button button(Node root, String text) {
		return find(root, Button.class, b -> text.equals(b.getText()));
	}

	/** A matching node in any showing window (waits for it). */
	static <T extends Node> T inWindow(Class<T> type, Predicate<T> p) throws Exception {
		return await(() -> Window.getWindows().stream().filter(Window::isShowing).map(w -> find(w.getScene().getRoot(), type, p))
				.filter(Objects::nonNull).findFirst().orElse(null));
	}

	/** Fires a drag event carrying the files at the node; tells whether it was accepted. */
	static boolean drag(Node n, EventType<DragEvent> type, File... files) {
		TKClipboard local = Toolkit.getToolkit().createLocalClipboard();
		TKClipboard peer = (TKClipboard) Proxy.newProxyInstance(TKClipboard.class.getClassLoader(), new Class<?>[] { TKClipboard.class },
				(o, m, a) -> m.getName().equals("getTransferModes") ? EnumSet.of(TransferMode.COPY) : m.invoke(local, a));
		Dragboard db = DragboardHelper.createDragboard(peer);
		ClipboardContent c = new ClipboardContent();
		c.putFiles(Arrays.asList(files));
		db.setContent(c);
		DragEvent e = new DragEvent(null, n, type, db, 5, 5, 5, 5, TransferMode.COPY, null, null, null);
		Event.fireEvent(n, e);
		return e.isAccepted();
	}

	static void mouse(Node n, EventType<MouseEvent> type, Point2D local, MouseButton b, boolean ctrl) {
		Point2D s = n.localToScene(local);
		Event.fireEvent(n, new MouseEvent(type, s.getX(), s.getY(), s.getX(), s.getY(), b, 1, false, ctrl, false, false,
				b == MouseButton.PRIMARY, false, b == MouseButton.SECONDARY, false, false, false, null));
	}

	static Point2D center(Node n) {
		return new Point2D(n.getBoundsInParent().getCenterX(), n.getBoundsInParent().getCenterY());
	}

	/** A click on the tile pane at the centre of its i-th tile, or on its empty corner for i < 0. */
	static void click(DragSelectionFlowPane flow, int i, boolean ctrl) throws Exception {
		onFx(() -> {
			Point2D p = i < 0 ? new Point2D(2, 2) : center(flow.getChildren().get(i));
			mouse(flow, MouseEvent.MOUSE_PRESSED, p, MouseButton.PRIMARY, ctrl);
			mouse(flow, MouseEvent.MOUSE_RELEASED, p, MouseButton.PRIMARY, ctrl);
		});
	}

	static BorderPane mainWindow() throws Exception {
		return fx(() -> {
			Stage s = new Stage();
			BorderPane root = new Main().createMainPane(s);
			s.setScene(new Scene(root));
			s.show();
			return root;
		});
	}

	/** Clicks the template's name in the main window's tree, as a user opens its window. */
	@SuppressWarnings("unchecked")
	static ShowModelResource open(BorderPane main, Dir d) throws Exception {
		return fx(() -> {
			TreeH4Layout layout = (TreeH4Layout) ((BorderPane) main.getCenter()).getCenter();
			TreeView<Dir> tree = (TreeView<Dir>) ((NotificationPane) layout.getCenter()).getContent();
			for (TreeItem<Dir> g : tree.getRoot().getChildren())
				for (TreeItem<Dir> i : g.getChildren())
					if (i.getValue().getId().equals(d.getId())) {
						g.setExpanded(true);
						tree.getSelectionModel().select(i);
						tree.scrollTo(tree.getRow(i));
					}
			tree.applyCss();
			tree.layout();
			Text name = find(tree, Text.class, t -> d.getName().equals(t.getText()));
			tree.fireEvent(new MouseEvent(MouseEvent.MOUSE_CLICKED, 0, 0, 0, 0, MouseButton.PRIMARY, 1, false, false, false, false, false,
					false, false, false, false, false, new PickResult(name, 0, 0)));
			return (ShowModelResource) GLobal.me().getShowStage().get(d.getId()).getScene().getRoot();
		});
	}

	static DragSelectionFlowPane tiles(ShowModelResource w) {
		return find(w, DragSelectionFlowPane.class, f -> true);
	}

	/** Every text of the window's bottom bar. */
	static String bottom(ShowModelResource w) throws Exception {
		return fx(() -> {
			StringBuilder b = new StringBuilder();
			find(w.getBottom(), Text.class, t -> b.append(t.getText()).append('|') == null);
			return b.toString();
		});
	}

	/** In the open template dialog: ticks the template, then presses "+确定" (which may show a warning). */
	@SuppressWarnings("unchecked")
	static void tick(Dir d) throws Exception {
		TreeView<Dir> tree = inWindow(TreeView.class, t -> t.getScene().getWindow() instanceof CreateDilog);
		CheckBox box = fx(() -> {
			for (TreeItem<Dir> g : tree.getRoot().getChildren()) {
				g.setExpanded(true);
				g.getChildren().stream().filter(i -> i.getValue().getId().equals(d.getId())).forEach(i -> tree.scrollTo(tree.getRow(i)));
			}
			tree.applyCss();
			tree.layout();
			return find(tree, CheckBox.class, c -> d.getName().equals(c.getText()));
		});
		onFx(() -> box.setSelected(true));
		Platform.runLater(() -> button(tree.getScene().getRoot(), "+确定").fire());
	}

	@Test
	void addResourcesWindowSavesChosenFiles() throws Exception {
		File a = video("add/a.mp4"), b = video("add/b.mp4");
		Dir d = template("添加资源模版");
		ShowModelResource w = open(mainWindow(), d);
		Platform.runLater(() -> find(w.getTop(), Hyperlink.class, h -> "添加资源".equals(h.getText())).fire());
		TreeView<File> tree = inWindow(TreeView.class, t -> "leftContain".equals(t.getId()));
		Scene dialog = tree.getScene();
		onFx(() -> tree.getSelectionModel().select(tree.getRoot())); // the computer name: an empty grid
		DragSelectionGridPane grid = fx(() -> find(dialog.getRoot(), DragSelectionGridPane.class, g -> true));
		assertNotNull(grid);
		TreeItem<File> folder = fx(() -> {
			TreeItem<File> item = tree.getRoot().getChildren().get(0);
			for (java.nio.file.Path part : a.getParentFile().toPath()) {
				item.setExpanded(true);
				item = item.getChildren().stream().filter(i -> i.getValue().getName().equals(part.toString())).findFirst().get();
			}
			tree.getSelectionModel().select(item);
			tree.getSelectionModel().select(item.getParent()); // left while its thumbnails are made
			return item;
		});
		File thumbs = new File(GLobal.distFileRoot, "" + Math.abs(a.getParentFile().hashCode()));
		await(() -> new File(thumbs, "a.jpg").exists() && new File(thumbs, "b.jpg").exists());
		Thread.sleep(500);
		assertEquals(0, fx(() -> grid.getChildren().size()));
		ScrollPane right = (ScrollPane) dialog.lookup("#rightContain");
		Button save = (Button) dialog.lookup("#nextButtonId");
		FlowPane chosen = (FlowPane) right.getContent();
		assertTrue(save.isDisabled());
		// files of a folder not shown, all removed again
		fx(() -> drag(right, DragEvent.DRAG_DROPPED, a, b));
		onFx(() -> {
			while (!chosen.getChildren().isEmpty())
				find(chosen.getChildren().get(0), ImageButton.class, x -> true).fire();
		});
		assertTrue(save.isDisabled());
		// removed while the folder's cells still wait for their thumbnails
		fx(() -> drag(right, DragEvent.DRAG_DROPPED, a, b));
		onFx(() -> {
			tree.getSelectionModel().select(folder);
			find(chosen.getChildren().get(1), ImageButton.class, x -> true).fire();
		});
		// the grid shows both videos, with thumbnails made by ffmpeg
		await(() -> grid.getChildren().size() == 2 && grid.getChildren().stream().allMatch(n -> ((VBox) n).getChildren().size() >= 2));
		assertTrue(new File(thumbs, "a.jpg").length() > 0);
		// a click held past the click time selects the cell; a quick band drawn up-left selects both
		onFx(() -> mouse(grid, MouseEvent.MOUSE_PRESSED, center(grid.getChildren().get(0)), MouseButton.PRIMARY, false));
		Thread.sleep(300);
		onFx(() -> mouse(grid, MouseEvent.MOUSE_RELEASED, center(grid.getChildren().get(0)), MouseButton.PRIMARY, false));
		assertEquals(1, fx(() -> grid.getLchildren().size()));
		onFx(() -> {
			var c = grid.getChildren().get(1).getBoundsInParent();
			mouse(grid, MouseEvent.MOUSE_PRESSED, new Point2D(c.getMaxX() + 5, c.getMaxY() + 5), MouseButton.PRIMARY, false);
			mouse(grid, MouseEvent.MOUSE_DRAGGED, new Point2D(2, 2), MouseButton.PRIMARY, false);
			mouse(grid, MouseEvent.MOUSE_RELEASED, new Point2D(2, 2), MouseButton.PRIMARY, false);
		});
		assertEquals(List.of(1, 2), fx(() -> List.of(((Pane) grid.getParent()).getChildren().size(), grid.getLchildren().size())));
		// that drag dropped elsewhere dims only the chosen file's cell
		fx(() -> drag(grid, DragEvent.DRAG_DONE, a, b));
		assertEquals(1, fx(() -> grid.getChildren().stream().filter(n -> n.getStyle().contains("opacity")).count()));
		fx(() -> drag(right, DragEvent.DRAG_DROPPED, a, b)); // what dragging the grid's selection drops
		assertEquals(2, chosen.getChildren().size());
		onFx(() -> tree.getSelectionModel().select(folder.getParent())); // another folder: nothing stays selected
		assertTrue(fx(() -> grid.getLchildren().isEmpty()));
		onFx(() -> {
			find(chosen.getChildren().get(1), ImageButton.class, x -> true).fire(); // remove b
			save.fire();
		});
		assertEquals(List.of(a.getPath()), paths(d));
		assertFalse(dialog.getWindow().isShowing());
		assertEquals(1, fx(() -> tiles(w).getChildren().size()));
	}

	/** An office sub-template's window (as a double-click on its tile opens it): only office documents are chosen. */
	@Test
	void addResourcesWindowOfOfficeTemplate() throws Exception {
		File doc = new File(media, "office/n.txt").getAbsoluteFile(), zip = new File(media, "office/z.zip").getAbsoluteFile();
		doc.getParentFile().mkdirs();
		java.nio.file.Files.writeString(doc.toPath(), "n");
		java.nio.file.Files.writeString(zip.toPath(), "z");
		Dir sub = template("办公子模版", 4, template("办公父模版", 4, 2, "k", "v").getId(), "k", "v");
		mainWindow();
		ShowModelResource w = fx(() -> {
			Stage s = new Stage();
			ShowModelResource v = window(sub, s);
			s.setScene(new Scene(v));
			s.show();
			return v;
		});
		Platform.runLater(() -> find(w.getTop(), Hyperlink.class, h -> "添加资源".equals(h.getText())).fire());
		TreeView<File> tree = inWindow(TreeView.class, t -> "leftContain".equals(t.getId()));
		onFx(() -> tree.getSelectionModel().select(tree.getRoot())); // the computer name: an empty grid
		assertNotNull(fx(() -> find(tree.getScene().getRoot(), DragSelectionGridPane.class, g -> true)));
		ScrollPane right = (ScrollPane) tree.getScene().lookup("#rightContain");
		fx(() -> drag(right, DragEvent.DRAG_DROPPED, doc, zip, doc.getParentFile()));
		assertEquals(1, ((FlowPane) right.getContent()).getChildren().size());
		onFx(() -> ((Button) tree.getScene().lookup("#nextButtonId")).fire());
		assertEquals(List.of(doc.getPath()), paths(sub));
	}

	@Test
	void droppingFilesOnTemplateWindowFilesThem() throws Exception {
		File f = video("drop/f.mp4"), skipped = full("drop/five.mp4");
		Dir d = template("拖放模版");
		ShowModelResource w = open(mainWindow(), d);
		AnchorPane area = fx(() -> (AnchorPane) tiles(w).getParent());
		assertFalse(fx(() -> drag(area, DragEvent.DRAG_OVER, f, new File(media, "x.txt"))));
		assertTrue(fx(() -> drag(area, DragEvent.DRAG_OVER, f, skipped)));
		fx(() -> drag(area, DragEvent.DRAG_DROPPED, f, skipped));
		assertEquals(List.of(f.getPath()), paths(d));
		assertEquals(1, fx(() -> tiles(w).getChildren().size()));
	}

	@Test
	void droppingVideosOnMainWindowAsksForTemplates() throws Exception {
		File g = video("main/g.mp4"), skipped = full("main/five.mp4");
		Dir d = template("主窗口模版");
		BorderPane main = mainWindow();
		Node zone = fx(() -> ((BottomDragPane) main.getBottom()).getChildren().get(0));
		assertFalse(fx(() -> drag(zone, DragEvent.DRAG_OVER, g, new File(media, "x.txt"))));
		assertTrue(fx(() -> drag(zone, DragEvent.DRAG_OVER, g, skipped)));
		Platform.runLater(() -> drag(zone, DragEvent.DRAG_DROPPED, g, skipped));
		tick(d);
		DialogPane warning = inWindow(DialogPane.class, p -> true);
		assertTrue(warning.getContentText().contains("有1个文件"), warning.getContentText());
		onFx(() -> ((Button) warning.lookupButton(ButtonType.OK)).fire());
		assertEquals(List.of(g.getPath()), paths(d));
	}

	@Test
	void tilesSelectShowDetailsSaveRemarkMoveAndRemove() throws Exception {
		File t0 = video("tiles/t0.mp4"), t1 = video("tiles/t1.mp4"), t2 = video("tiles/t2.mp4");
		Dir d = template("瓦片模版"), other = template("瓦片目标");
		put(d, t2, t1, t0); // shown newest first: t0, t1, t2
		ShowModelResource w = open(mainWindow(), d);
		DragSelectionFlowPane flow = tiles(w);
		onFx(() -> { // a right-button drag as the first gesture is ignored
			mouse(flow, MouseEvent.MOUSE_PRESSED, new Point2D(2, 2), MouseButton.SECONDARY, false);
			mouse(flow, MouseEvent.MOUSE_DRAGGED, center(flow.getChildren().get(2)), MouseButton.SECONDARY, false);
		});
		click(flow, 0, false);
		assertTrue(bottom(w).contains(t0.getPath()) && bottom(w).contains("大小:"), bottom(w));
		click(flow, 1, true);
		assertTrue(bottom(w).contains("已经选择 2 个项目"), bottom(w));
		// a click held past the click time
		onFx(() -> mouse(flow, MouseEvent.MOUSE_PRESSED, center(flow.getChildren().get(2)), MouseButton.PRIMARY, false));
		Thread.sleep(300);
		onFx(() -> mouse(flow, MouseEvent.MOUSE_RELEASED, center(flow.getChildren().get(2)), MouseButton.PRIMARY, false));
		assertTrue(bottom(w).contains(t2.getPath()), bottom(w));
		// a quick band drawn up and to the left over t1 and t2, released above the tiles
		onFx(() -> {
			var b = flow.getChildren().get(2).getBoundsInParent();
			Point2D end = new Point2D(center(flow.getChildren().get(1)).getX(), 2);
			mouse(flow, MouseEvent.MOUSE_PRESSED, new Point2D(b.getMaxX() + 5, b.getMaxY() + 5), MouseButton.PRIMARY, false);
			mouse(flow, MouseEvent.MOUSE_DRAGGED, end, MouseButton.PRIMARY, false);
			mouse(flow, MouseEvent.MOUSE_RELEASED, end, MouseButton.PRIMARY, false);
		});
		assertTrue(bottom(w).contains("已经选择 2 个项目"), bottom(w));
		// rubber band from the empty corner across all three tiles
		onFx(() -> {
			mouse(flow, MouseEvent.MOUSE_PRESSED, new Point2D(2, 2), MouseButton.PRIMARY, false);
			mouse(flow, MouseEvent.MOUSE_DRAGGED, center(flow.getChildren().get(2)), MouseButton.PRIMARY, false);
		});
		Thread.sleep(300);
		onFx(() -> mouse(flow, MouseEvent.MOUSE_RELEASED, center(flow.getChildren().get(2)), MouseButton.PRIMARY, false));
		assertTrue(bottom(w).contains("已经选择 3 个项目"), bottom(w));
		// remark: press the field, type, save -> record and index; then open the file's location
		click(flow, -1, false);
		click(flow, 0, false);
		onFx(() -> {
			TextField remark = find(w.getBottom(), TextField.class, x -> true);
			mouse(remark, MouseEvent.MOUSE_PRESSED, new Point2D(3, 3), MouseButton.PRIMARY, false);
			remark.setText("sunset beach");
			button(w.getBottom(), " 保存  ").fire();
			button(w.getBottom(), "打开文件位置").fire();
		});
		assertEquals("sunset beach", SFileDao.getInstance().getF(d.getId(), t0.getPath()).getRemark());
		await(() -> H2FulltextUtil.me().queryFile(new String[] { "sunset" }, 1).stream().anyMatch(s -> s.getFpath().equals(t0.getPath())));
		// move t1 to another template
		click(flow, -1, false);
		click(flow, 1, false);
		Platform.runLater(() -> button(w.getBottom(), " 移  动  ").fire());
		tick(other);
		await(() -> paths(other).contains(t1.getPath()));
		// remove t2 from this template
		click(flow, -1, false);
		click(flow, 2, false);
		onFx(() -> button(w.getBottom(), " 移  除  ").fire());
		assertEquals(2, fx(() -> flow.getChildren().size()));
		await(() -> paths(d).equals(List.of(t0.getPath(), t1.getPath())));
		// a double-click opens the file and the window goes on working (AWT's Desktop on the FX
		// thread used to wait for the GTK lock for ever)
		onFx(() -> {
			Point2D p = flow.localToScene(center(flow.getChildren().get(0)));
			Event.fireEvent(flow, new MouseEvent(MouseEvent.MOUSE_PRESSED, p.getX(), p.getY(), p.getX(), p.getY(), MouseButton.PRIMARY, 2, false,
					false, false, false, true, false, false, false, false, true, null));
		});
		assertEquals(2, fx(() -> flow.getChildren().size()));
	}

	@Test
	void previewMenuMakesFramesAndGifShownOnHover() throws Exception {
		File v = video("gif/clip.mp4");
		Dir d = template("动态图模版");
		put(d, v);
		ShowModelResource w = open(mainWindow(), d);
		HBox box = fx(() -> (HBox) ((VBox) tiles(w).getChildren().get(0)).getChildren().get(1));
		ImageView view = (ImageView) box.getChildren().get(0);
		onFx(() -> mouse(box, MouseEvent.MOUSE_CLICKED, new Point2D(5, 5), MouseButton.SECONDARY, false));
		MenuItem item = await(() -> Window.getWindows().stream().filter(x -> x instanceof ContextMenu && x.isShowing())
				.map(x -> ((ContextMenu) x).getItems().get(0)).findFirst().orElse(null));
		assertEquals("生成动态图", item.getText());
		onFx(item::fire);
		assertEquals(8, new File(GLobal.user_dir, "res/giftmp").listFiles().length);
		assertTrue(new File(GLobal.distFileRoot, Math.abs(v.getParentFile().hashCode()) + "/clip.gif").length() > 0);
		onFx(() -> mouse(view, MouseEvent.MOUSE_ENTERED, new Point2D(1, 1), MouseButton.NONE, false));
		assertTrue(fx(() -> view.getImage().getUrl().endsWith("clip.gif")));
	}

	/** The preview menu stays offered: making the gif again must not wait on ffmpeg's overwrite question. */
	@Test
	void previewCanBeMadeAgain() throws Exception {
		File v = video("gif/again.mp4"), gif = new File(media, "again.gif");
		assertTimeoutPreemptively(Duration.ofSeconds(30), () -> {
			for (int i = 0; i < 2; i++) {
				Ffmpeg.getJpeg(v.getPath(), 8, Ffmpeg.parseInfo(Ffmpeg.getMovieInfo(v.getPath())).getTime());
				Ffmpeg.getGif(gif.getPath());
			}
		});
		assertTrue(gif.length() > 0);
	}
}
