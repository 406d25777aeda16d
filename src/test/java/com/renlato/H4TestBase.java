package com.renlato;

import com.renlato.layout.ShowModelResource;
import com.renlato.pojo.Dir;
import com.renlato.pojo.DirExt;
import com.renlato.pojo.SFile;
import com.renlato.util.StringUtils;
import com.renlato.util.db.MDirDao;
import com.renlato.util.db.SFileDao;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javafx.application.Platform;
import javafx.stage.Stage;

/**
 * Every test runs in target/testrun (surefire's working directory): a fresh res/, a package/
 * folder with ffmpeg linked, and the JavaFX toolkit started once.
 */
public abstract class H4TestBase {
	static {
		try {
			Path res = Paths.get("res");
			if (Files.exists(res)) {
				try (Stream<Path> walk = Files.walk(res)) {
					walk.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
				}
			}
			Files.createDirectories(Paths.get("package", "win"));
			Files.deleteIfExists(Paths.get("package", "soft"));
			Files.deleteIfExists(Paths.get("package", "license.txt"));
			Path ffmpeg = Paths.get("package", "ffmpeg.exe");
			if (!Files.exists(ffmpeg, java.nio.file.LinkOption.NOFOLLOW_LINKS))
				Files.createSymbolicLink(ffmpeg, Paths.get("/usr/bin/ffmpeg"));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		Platform.startup(() -> {
		});
		Platform.setImplicitExit(false);
	}

	/** Runs the code on the FX thread and waits for its result. */
	protected static <T> T fx(Callable<T> code) throws Exception {
		FutureTask<T> task = new FutureTask<>(code);
		Platform.runLater(task);
		return task.get(30, TimeUnit.SECONDS);
	}

	/** Runs the code on the FX thread and waits for it. */
	protected static void onFx(Runnable code) throws Exception {
		fx(() -> {
			code.run();
			return null;
		});
	}

	/** Waits until the tasks queued on GLobal.executor (locks, index) have run. */
	protected static void drainExecutor() throws Exception {
		GLobal.executor.submit(() -> {
		}).get(30, TimeUnit.SECONDS);
	}

	/** A template's window in the stage, built as the program builds it (call on the FX thread). */
	protected static ShowModelResource window(Dir dir, Stage stage) {
		ShowModelResource w = new ShowModelResource(800, 600, dir, stage);
		w.initTop();
		w.initLabel();
		w.initResource();
		w.initBootom();
		return w;
	}

	/** A template with one tag (grade 2 lists it in the tree, a parent's id makes it a sub-template). */
	protected static Dir template(String name, int vtype, int grade, String key, String value) throws Exception {
		Dir dir = new Dir();
		dir.setName(name);
		dir.setGrade(grade);
		dir.setRemark("");
		dir.setVtype(vtype);
		dir.setCreatetime(new Timestamp(System.currentTimeMillis()));
		dir.setLastuse(dir.getCreatetime());
		DirExt ext = new DirExt();
		ext.setKeyname(key);
		ext.setValueshow(value);
		return MDirDao.getInstance().add(dir, new ArrayList<>(List.of(ext)));
	}

	/** The record of a file in the template, as the program makes it. */
	protected static SFile file(Dir dir, String path) {
		SFile f = new SFile();
		f.setVid(dir.getId());
		f.setVname(dir.getName());
		f.setVtype(dir.getVtype());
		f.setFpath(new File(path).getAbsolutePath());
		f.setFilename(new File(path).getName());
		f.setRemark("");
		f.setGrade(0);
		f.setHit(0);
		f.setFiletype(StringUtils.getFileType(path));
		return f;
	}

	/** Files the paths in the template and waits for their locks and index. */
	protected static void put(Dir dir, String... paths) throws Exception {
		List<SFile> list = new ArrayList<>();
		for (String path : paths)
			list.add(file(dir, path));
		SFileDao.getInstance().insertFile2Dir(list);
		drainExecutor();
	}
}
