/*
 * Drives template jobs end to end through the main window that Main builds. openMain sets the
 * shared root and waits for the tree, so every helper that reads tree() depends on it having run
 * in the same test. Tree items are clicked with a real Robot at a node's screen centre once its
 * bounds stop moving. Buttons whose handlers may block in showAndWait are fired later through
 * press, while dialog and answerAlert find and answer those windows from the test thread. Each job
 * then checks the database rows, the full-text index, the tree's items and the open windows.
 */
package com.renlato.layout;

import static org.junit.jupiter.api.Assertions.*;

import com.renlato.GLobal;
import com.renlato.H4TestBase;
import com.renlato.Main;
import com.renlato.layout.submodel.ShowSubModelResource;
import com.renlato.layout.submodel.SubModelFlowPane;
import com.renlato.pojo.Dir;
import com.renlato.util.JdbcUtils;
import com.renlato.util.db.MDirDao;
import com.renlato.util.db.SFileDao;
import com.renlato.util.lucene.H2FulltextUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Predicate;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.geometry.Bounds;
import javafx.geometry.Point2D;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.*;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseButton;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.robot.Robot;
import javafx.scene.text.Text;
import javafx.stage.Stage;
import javafx.stage.StageStyle;
import javafx.stage.Window;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * Jobs 5-9 through Main's window: the tree is clicked with the robot, buttons and links are fired,
 * blocking dialogs (showAndWait) are answered from this thread through Window.getWindows().
 */
class TemplateJobsTest extends H4TestBase {
	/**
	 * Set by each openMain and read by tree(); until openMain runs in a test it still points at
	 * the previous test's pane.
	 */
	static BorderPane root;

	@AfterEach
	void closeAll() throws Exception {
		// The list is copied before hiding, because hiding a window removes it from
		// Window.getWindows() and that would change the list while it is being walked.
		onFx(() -> new ArrayList<>(Window.getWindows()).forEach(Window::hide));
	}

	static void openMain() throws Exception {
		onFx(() -> {
			Stage main = new Stage(StageStyle.UNDECORATED); // no window manager under xvfb: no frame to guess
			root = new Main().createMainPane(main);
			main.setScene(new Scene(root));
			main.setX(820); // beside the template windows, which open at 0,0 here
			main.setY(0);
			main.show();
		});
		// The group's text exists only once the tree cells are built and laid out, so this wait
		// also proves the window is populated.
		until(() -> treeText("视频系统卷"));
		Thread.sleep(1000); // the window is mapped before the robot clicks
	}

	static TreeH4Layout tree() {
		return (TreeH4Layout) ((BorderPane) root.getCenter()).getCenter();
	}

	/**
	 * Depth-first and pre-order: a node comes before its descendants. A ScrollPane is entered only
	 * through its content, so its bars and viewport are skipped.
	 */
	static <T> List<T> nodes(Node n, Class<T> c) {
		List<T> out = new ArrayList<>();
		if (c.isInstance(n))
			out.add(c.cast(n));
		if (n instanceof ScrollPane && ((ScrollPane) n).getContent() != null)
			out.addAll(nodes(((ScrollPane) n).getContent(), c));
		else if (n instanceof Parent)
			for (Node k : ((Parent) n).getChildrenUnmodifiable())
				out.addAll(nodes(k, c));
		return out;
	}

	static ButtonBase button(Node n, String text) {
		// get() throws when nothing matches, so a missing control fails at the lookup. ButtonBase
		// also matches hyperlinks and check boxes.
		return nodes(n, ButtonBase.class).stream().filter(b -> text.equals(b.getText())).findFirst().get();
	}

	static boolean hasText(Node n, String text) {
		return nodes(n, Text.class).stream().anyMatch(t -> text.equals(t.getText()));
	}

	/**
	 * Polls 100 times, 100 ms apart, for about ten seconds. Only null and Boolean.FALSE count as
	 * not ready, so a probe that returns a Boolean test, such as a count compared with 0, keeps
	 * polling until it holds.
	 */
	static <T> T until(Callable<T> probe) throws Exception {
		for (int i = 0; i < 100; i++) {
			T v = fx(probe);
			if (v != null && !Boolean.FALSE.equals(v))
				return v;
			Thread.sleep(100);
		}
		throw new AssertionError("timed out");
	}

	/** Fires without waiting: the handler may block in showAndWait. */
	static void press(Callable<ButtonBase> b) throws Exception {
		// The button is looked up now, so a bad lookup fails here. It is fired only on a later FX
		// turn, so press returns before the handler runs or blocks.
		ButtonBase x = fx(b);
		Platform.runLater(x::fire);
	}

	static CreateDilog dialog() throws Exception {
		// Only a showing dialog counts, so a hidden one from an earlier step is never returned.
		return until(() -> (CreateDilog) Window.getWindows().stream().filter(w -> w instanceof CreateDilog && w.isShowing()).findFirst().orElse(null));
	}

	static List<Node> grid(CreateDilog d) {
		// Only the first GridPane is used. As job7 reads it, index 0 holds the name and indexes 1
		// and 2 the first tag's name and value. Extra tags are appended, which is why job6 writes
		// to the last two.
		return nodes(d.getScene().getRoot(), GridPane.class).get(0).getChildren();
	}

	/** Answers the open Alert with OK and returns its text. */
	static String answerAlert() throws Exception {
		// The first DialogPane in any showing window; OK is fired and the text read in one FX
		// call, before the pane can close.
		DialogPane p = until(() -> Window.getWindows().stream().filter(Window::isShowing)
				.flatMap(w -> nodes(w.getScene().getRoot(), DialogPane.class).stream()).findFirst().orElse(null));
		return fx(() -> {
			((Button) p.lookupButton(ButtonType.OK)).fire();
			return p.getContentText();
		});
	}

	/** Real mouse clicks on the centre of the node. */
	static void click(Callable<Node> target, int count) throws Exception {
		click(target, count, 100);
	}

	static void click(Callable<Node> target, int count, long pause) throws Exception {
		Robot r = fx(Robot::new);
		// a scrolled tree shows its cells after a pulse or two, and may move or reuse them meanwhile
		Bounds b = null, last;
		// On the first pass last is null, so the loop runs at least twice. It stops only when two
		// reads 100 ms apart give equal screen bounds.
		do {
			last = b;
			Thread.sleep(100);
			Node n = until(target);
			b = fx(() -> n.localToScreen(n.getBoundsInLocal()));
		} while (!b.equals(last));
		Bounds at = b;
		// With the default 100 ms pause, two clicks make a double-click. job9 passes 1000 ms so
		// that two clicks stay single.
		for (int i = 0; i < count; i++) {
			onFx(() -> {
				r.mouseMove(at.getCenterX(), at.getCenterY());
				r.mouseClick(MouseButton.PRIMARY);
			});
			Thread.sleep(pause);
		}
		onFx(() -> r.mouseMove(1270, 1010)); // away, so the next click is no double-click
		Thread.sleep(500);
	}

	static Node treeText(String name) {
		return treeText(d -> name.equals(d.getName()));
	}

	/** The matching item's text, scrolled to the top of the tree as a user would. */
	@SuppressWarnings("unchecked")
	static Node treeText(Predicate<Dir> match) {
		TreeView<Dir> tv = nodes(tree(), TreeView.class).get(0);
		// Every expanded row is tested, so with several matches the last one is scrolled to.
		for (int i = 0; i < tv.getExpandedItemCount(); i++)
			if (match.test(tv.getTreeItem(i).getValue()))
				tv.scrollTo(i);
		// Lays the tree out now so that its cells show the scrolled rows before they are read.
		tv.layout();
		// Returns null when no visible cell shows the item yet, so callers wrapped in until keep
		// polling.
		return nodes(tv, TreeCell.class).stream().filter(c -> c.isVisible() && c.getItem() != null && match.test((Dir) c.getItem()))
				.flatMap(c -> nodes(c, Text.class).stream().filter(t -> ((Dir) c.getItem()).getName().equals(t.getText()))).findFirst().orElse(null);
	}

	/** The templates listed under the type's group, in tree order. */
	static Stream<Dir> items(int vtype) {
		// Only direct children of the groups whose vtype matches are listed; the tests use 1 for
		// video and 4 for office templates.
		return tree().getRootNode().getChildren().stream().filter(g -> g.getValue().getVtype() == vtype)
				.flatMap(g -> g.getChildren().stream()).map(TreeItem::getValue);
	}

	static List<String> group(int vtype) {
		return items(vtype).map(Dir::getName).collect(Collectors.toList());
	}

	static boolean indexed(String word, int id) {
		// A hit counts only if it points at this template's id, since other templates may hold the
		// same word.
		return H2FulltextUtil.me().queryDir(new String[] { word }).stream().anyMatch(c -> c.getDirId() == id);
	}

	static int count(String sql, Object id) throws Exception {
		return JdbcUtils.count(sql, new Object[] { id });
	}

	static ShowModel openFromTree(String name) throws Exception {
		// Takes the first item with that name in any group; same-named templates must be opened
		// through the id overload.
		return openFromTree(fx(() -> tree().getRootNode().getChildren().stream().flatMap(g -> g.getChildren().stream())
				.filter(i -> name.equals(i.getValue().getName())).findFirst().get().getValue().getId()));
	}

	static ShowModel openFromTree(int id) throws Exception {
		click(() -> treeText(d -> d.getId() == id), 1);
		// A stage in the map that is not showing yet gives null, so the wait goes on until the
		// window is up.
		return until(() -> {
			Stage s = GLobal.me().getShowStage().get(id);
			return s != null && s.isShowing() ? (ShowModel) s.getScene().getRoot() : null;
		});
	}

	@Test
	void job5_treeGroupsOpenAndTemplatesOpenTheirWindow() throws Exception {
		// Type 4 makes this an office template, which is why it opens as a ShowSubModelResource at
		// the end.
		template("季度报告", 4, 2, "部门", "财务");
		openMain();
		assertEquals(List.of("视频系统卷", "办公文档卷"), fx(() -> tree().getRootNode().getChildren().stream()
				.map(g -> g.getValue().getName()).collect(Collectors.toList())));
		TreeItem<Dir> videos = fx(() -> tree().getRootNode().getChildren().get(0));
		click(() -> treeText("视频系统卷"), 1);
		assertTrue(fx(videos::isExpanded));
		click(() -> treeText("视频系统卷"), 1); // a second click on the selected group closes it
		assertFalse(fx(videos::isExpanded));
		// cells that showed its templates keep no template menu for a group or an empty row
		assertTrue(fx(() -> nodes(tree(), TreeCell.class).stream().filter(c -> c.getItem() == null || ((Dir) c.getItem()).getGrade() == 0)
				.allMatch(c -> c.getContextMenu() == null)));
		click(() -> treeText("视频系统卷"), 1);
		click(() -> treeText("办公文档卷"), 1);

		ShowModel video = openFromTree("澡堂攻略和注意事项视频");
		assertTrue(video instanceof ShowModelResource);
		// Opening an already open template gives back the same window root, not a new one.
		assertSame(video, openFromTree("澡堂攻略和注意事项视频"));
		// closed with its X, a click on the still selected item opens it again
		onFx(() -> button(video.getTop(), "X").fire());
		// Closing with X must also drop the stage from the map of open windows; otherwise the next
		// open would give back the closed one.
		assertFalse(fx(() -> GLobal.me().getShowStage().containsValue(video.getScene().getWindow())));
		ShowModel again = openFromTree("澡堂攻略和注意事项视频");
		assertNotSame(video, again);
		onFx(() -> button(again.getTop(), "X").fire());
		assertTrue(openFromTree("季度报告") instanceof ShowSubModelResource);
	}

	@Test
	void job6_createTemplateFromMainButton() throws Exception {
		openMain();
		press(() -> button(root.getTop(), "+视频模版"));
		CreateDilog d = dialog();
		Node dlg = fx(() -> d.getScene().getRoot());
		assertTrue(fx(() -> button(dlg, "保存").isDisabled()));
		onFx(() -> {
			((TextField) grid(d).get(0)).setText("海边旅行合集");
			button(dlg, "保存").fire();
		});
		// empty first tag: not saved, the prompt asks for it
		assertEquals("必须填写标签名", fx(() -> ((TextField) grid(d).get(1)).getPromptText()));
		assertTrue(fx(d::isShowing));

		onFx(() -> button(dlg, "+系统选项").fire());
		// The wait ends once the more-options button turns disabled after the system options are
		// shown.
		until(() -> button(dlg, "+更多选项").isDisabled());
		onFx(() -> {
			nodes(dlg, ListView.class).get(0).getSelectionModel().select("影片场所");
			((TextField) grid(d).get(1)).setText("地点");
			((TextField) grid(d).get(2)).setText("沙滩");
			button(dlg, "+更多选项").fire();
			List<Node> g = grid(d);
			((TextField) g.get(g.size() - 2)).setText("季节");
			((TextField) g.get(g.size() - 1)).setText("夏天");
			button(dlg, "保存").fire();
		});
		assertFalse(fx(d::isShowing));

		// The max ID picks the newest of any rows with this name.
		int id = count("select max(ID) from M_DIR where NAME=?", "海边旅行合集");
		Dir saved = MDirDao.getInstance().find(id);
		assertEquals(1, saved.getVtype());
		assertEquals(2, saved.getGrade());
		// The order is the first tag, then the system option, then the extra tag.
		assertEquals(List.of("地点=沙滩", "影片场所=公车", "季节=夏天"),
				saved.getPicext().stream().map(e -> e.getKeyname() + "=" + e.getValueshow()).collect(Collectors.toList()));
		assertTrue(indexed("沙滩", id));
		assertTrue(fx(() -> group(1).contains("海边旅行合集")));
	}

	@Test
	void job7_editTemplateFromItsWindow() throws Exception {
		Dir dir = template("山区徒步", 1, 2, "路线", "东线");
		openMain();
		click(() -> treeText("视频系统卷"), 1);
		ShowModel view = openFromTree("山区徒步");
		press(() -> button(view.getTop(), "编辑模版"));
		CreateDilog d = dialog();
		assertEquals(List.of("山区徒步", "路线", "东线"), fx(() -> grid(d).stream().map(n -> ((TextField) n).getText()).collect(Collectors.toList())));
		Node dlg = fx(() -> d.getScene().getRoot());
		onFx(() -> button(dlg, "+系统选项").fire());
		onFx(() -> nodes(dlg, ListView.class).get(0).getSelectionModel().select("影片场所")); // picked while it slides in
		// Lets the options panel finish sliding in before both buttons are checked as enabled
		// again.
		Thread.sleep(1500);
		assertFalse(fx(() -> button(dlg, "+更多选项").isDisabled() || button(dlg, "+系统选项").isDisabled()));
		onFx(() -> { // a tag name longer than the column: not saved, the dialog stays
			((TextField) grid(d).get(1)).setText("路".repeat(31));
			button(dlg, "保存").fire();
			((TextField) grid(d).get(1)).setText("路线");
		});
		assertTrue(fx(d::isShowing));
		onFx(() -> {
			((TextField) grid(d).get(0)).setText("高山徒步");
			((TextField) grid(d).get(2)).setText("西线");
			button(d.getScene().getRoot(), "保存").fire();
		});
		drainExecutor();
		Dir read = MDirDao.getInstance().find(dir.getId());
		assertEquals("高山徒步", read.getName());
		assertEquals("西线", read.getPicext().get(0).getValueshow());
		assertTrue(indexed("西线", dir.getId()));
		// Editing must replace the old tag value's index entry, not only add the new one.
		assertFalse(indexed("东线", dir.getId()));
		assertTrue(fx(() -> group(1).contains("高山徒步") && !group(1).contains("山区徒步")));
		assertTrue(fx(() -> hasText(view.getTop(), "高山徒步") && hasText(view, "西线")));
	}

	@Test
	void job8_deleteTemplateAfterConfirmation() throws Exception {
		Dir dir = template("待删除视频", 1, 2, "状态", "过期");
		// Filed under a relative name; the absolute path below is the key looked up in file_dirs.
		put(dir, "gone.mp4");
		String path = new File("gone.mp4").getAbsolutePath();
		drainExecutor();
		// One index row before the delete, so the zero after it shows the delete removed it.
		assertEquals(1, count("select count(*) from H2INDEX_VEDIO where VID=?", dir.getId()));
		openMain();
		click(() -> treeText("视频系统卷"), 1);
		ShowModel view = openFromTree("待删除视频");
		press(() -> button(view.getTop(), "删除模版"));
		// The delete handler waits in showAndWait; its result runs only after OK is answered here.
		assertEquals("模板内的逻辑关系将释放!", answerAlert());
		until(() -> !group(1).contains("待删除视频"));
		drainExecutor();
		assertEquals(0, count("select count(*) from M_DIR where ID=?", dir.getId()));
		assertEquals(0, count("select count(*) from SFILE where VID=?", dir.getId()));
		assertFalse(indexed("过期", dir.getId()));
		assertEquals(0, count("select count(*) from H2INDEX_VEDIO where VID=?", dir.getId()));
		assertTrue(SFileDao.file_dirs.get(path).stream().noneMatch(x -> x.getId().equals(dir.getId())));
	}

	@Test
	void job9_officeSubTemplates() throws Exception {
		Dir parent = template("年度合同", 4, 2, "年份", "2016");
		openMain();
		click(() -> treeText("办公文档卷"), 1);
		ShowModel view = openFromTree("年度合同");
		assertTrue(fx(() -> ((ImageView) button(view.getTop(), "增加子模版").getGraphic()).getImage().getUrl().endsWith("add_16.png")));
		press(() -> button(view.getTop(), "增加子模版"));
		CreateDilog d = dialog();
		assertTrue(fx(() -> button(d.getScene().getRoot(), "保存").isDisabled())); // no name yet
		onFx(() -> {
			List<Node> g = grid(d);
			((TextField) g.get(0)).setText("采购合同");
			((TextField) g.get(1)).setText("甲方");
			((TextField) g.get(2)).setText("供应商");
			button(d.getScene().getRoot(), "保存").fire();
		});
		SubModelFlowPane tiles = fx(() -> nodes(view, SubModelFlowPane.class).get(0));
		// Each tile keeps its template in its properties under "dir".
		Dir sub = fx(() -> (Dir) tiles.getChildren().get(0).getProperties().get("dir"));
		// A sub-template's grade holds its parent's id.
		assertEquals(parent.getId(), sub.getGrade());
		assertEquals("供应商", MDirDao.getInstance().find(sub.getId()).getPicext().get(0).getValueshow());
		assertTrue(indexed("供应商", sub.getId()));
		put(sub, "contract.pdf");

		// an office parent that still has sub-templates refuses to go
		press(() -> button(view.getTop(), "删除父模版"));
		assertEquals("删除失败，原因：仍然包含子模板!", answerAlert());
		assertEquals(1, count("select count(*) from M_DIR where ID=?", parent.getId()));

		Node tile = fx(() -> tiles.getChildren().get(0));
		// Clicks the tile's second Text; the bar then counts the one file put in at 795.
		click(() -> nodes(tile, Text.class).get(1), 1);
		assertTrue(until(() -> hasText(view.getBottom(), "采购合同【文件数量】: 1")));
		// a rectangle dragged up and left from beside the tile into it selects the tile
		Robot r = fx(Robot::new);
		Point2D p = fx(() -> tiles.localToScreen(300, 150));
		onFx(() -> {
			r.mouseMove(p);
			r.mousePress(MouseButton.PRIMARY);
		});
		Thread.sleep(400);
		onFx(() -> {
			r.mouseMove(p.subtract(200, 50));
			r.mouseRelease(MouseButton.PRIMARY);
		});
		// A selected tile's style carries this colour.
		assertTrue(until(() -> tile.getStyle().contains("#1E90FF")));

		press(() -> button(view.getBottom(), " 编  辑  "));
		CreateDilog e = dialog();
		onFx(() -> {
			((TextField) grid(e).get(0)).setText("销售合同");
			button(e.getScene().getRoot(), "保存").fire();
		});
		assertTrue(fx(() -> hasText(tile, "销售合同")));
		assertEquals("销售合同", MDirDao.getInstance().find(sub.getId()).getName());

		click(() -> tile, 2, 1000); // two single clicks a second apart open nothing
		assertNull(GLobal.me().getShowStage().get(sub.getId()));
		// The default 100 ms pause makes the two clicks a double-click, which opens the
		// sub-template's own window.
		click(() -> tile, 2);
		Stage subStage = until(() -> GLobal.me().getShowStage().get(sub.getId()));
		assertTrue(fx(() -> subStage.isShowing() && subStage.getScene().getRoot() instanceof ShowModelResource));

		press(() -> button(view.getBottom(), " 删  除  "));
		answerAlert();
		assertTrue(fx(() -> tiles.getChildren().isEmpty()));
		assertFalse(fx(() -> subStage.isShowing() || GLobal.me().getShowStage().containsKey(sub.getId()))); // its open window goes too
		until(() -> count("select count(*) from M_DIR where ID=?", sub.getId()) == 0);
	}

	/** Templates of one type may share a name: editing or deleting one leaves the others' tree items. */
	@Test
	void sameNamedTemplatesKeepTheirOwnTreeItems() throws Exception {
		// Five templates whose names repeat within each type and differ only in their tag value.
		List<Integer> videos = new ArrayList<>(), office = new ArrayList<>();
		for (int i = 0; i < 3; i++)
			videos.add(template("同名视频", 1, 2, "序号", "" + i).getId());
		for (int i = 0; i < 2; i++)
			office.add(template("同名文档", 4, 2, "序号", "" + i).getId());
		openMain();
		click(() -> treeText("视频系统卷"), 1);
		click(() -> treeText("办公文档卷"), 1);
		ShowModel edited = openFromTree(videos.get(1));
		press(() -> button(edited.getTop(), "编辑模版"));
		CreateDilog d = dialog();
		onFx(() -> {
			((TextField) grid(d).get(0)).setText("改名视频");
			button(d.getScene().getRoot(), "保存").fire();
		});
		ShowModel deleted = openFromTree(videos.get(2));
		press(() -> button(deleted.getTop(), "删除模版"));
		answerAlert();
		ShowModel parent = openFromTree(office.get(1));
		// Fired at once rather than through press, as this parent has no sub-templates to warn
		// about.
		onFx(() -> button(parent.getTop(), "删除父模版").fire());
		// Of the three video templates, the renamed one stays with the first and the deleted third
		// is gone; only the first office template is left.
		assertEquals(videos.subList(0, 2), fx(() -> ids(1, videos)));
		assertEquals(office.subList(0, 1), fx(() -> ids(4, office)));
	}

	static List<Integer> ids(int vtype, List<Integer> among) {
		// Keeps tree order and drops items that belong to other tests.
		return items(vtype).map(Dir::getId).filter(among::contains).collect(Collectors.toList());
	}

	/**
	 * Deleting a sub-template takes it out of the file-map list of every file it held, and out of
	 * the selection and the bottom bar: the next click shows the one that is left.
	 */
	@Test
	void deletedSubTemplateLeavesNoFileMapEntryNorSelection() throws Exception {
		Dir parent = template("项目归档", 4, 2, "类别", "项目");
		Dir sub = template("一期文档", 4, parent.getId(), "阶段", "一期");
		Dir second = template("二期文档", 4, parent.getId(), "阶段", "二期");
		// a.doc is held by both sub-templates and b.doc by the first only.
		put(sub, "a.doc");
		put(sub, "b.doc");
		put(second, "a.doc");
		new File("a.doc").createNewFile();
		ShowModelResource open = fx(() -> window(second, new Stage())); // built before the first is deleted
		openMain();
		click(() -> treeText("办公文档卷"), 1);
		ShowModel view = openFromTree("项目归档");
		SubModelFlowPane tiles = fx(() -> nodes(view, SubModelFlowPane.class).get(0));
		Node tile = fx(() -> tiles.getChildren().get(0));
		click(() -> tile, 1);
		press(() -> button(view.getBottom(), " 删  除  "));
		answerAlert();
		assertTrue(fx(() -> nodes(view.getBottom(), Node.class).size() == 1)); // the bar alone, cleared
		Node left = until(() -> tiles.getChildren().get(0).getLayoutX() == tile.getLayoutX() ? tiles.getChildren().get(0) : null); // laid out in its place
		click(() -> nodes(left, Text.class).get(1), 1);
		// The template left after the delete now holds only a.doc, so its bar shows one file.
		assertTrue(until(() -> hasText(view.getBottom(), "二期文档【文件数量】: 1")));
		until(() -> count("select count(*) from M_DIR where ID=?", sub.getId()) == 0);
		// its link to the deleted one opens no window
		onFx(() -> nodes(open, Hyperlink.class).stream().filter(h -> "一期文档".equals(h.getText())).findFirst().get().fire());
		// The map must hold a stage for the deleted id after the link fires, since get would
		// otherwise throw, and that stage must not be showing.
		assertFalse(fx(() -> GLobal.me().getShowStage().get(sub.getId()).isShowing()));
		Thread.sleep(500);
		// Both files the deleted template held are checked; a.doc stays mapped to the second
		// template, and only the deleted id must be gone.
		for (String f : List.of("a.doc", "b.doc"))
			assertTrue(SFileDao.file_dirs.get(new File(f).getAbsolutePath()).stream().noneMatch(x -> x.getId().equals(sub.getId())), f);
	}
}
