package com.renlato;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javafx.application.Platform;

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

	/** Waits until the tasks queued on GLobal.executor (locks, index) have run. */
	protected static void drainExecutor() throws Exception {
		GLobal.executor.submit(() -> {
		}).get(30, TimeUnit.SECONDS);
	}
}
