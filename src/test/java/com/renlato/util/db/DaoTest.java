/*
 * Tests the database access layer on data built by the test base: a template with one tag saved
 * and read back, the in-memory map from file path to templates and its rebuild from the database,
 * the device number kept in H4SYS, and the licence check. Several DAO calls are judged by how they
 * trim the list passed in.
 */
package com.renlato.util.db;

import static org.junit.jupiter.api.Assertions.*;

import com.renlato.H4TestBase;
import com.renlato.pojo.Dir;
import com.renlato.pojo.SFile;
import com.renlato.util.StringUtils;
import com.renlato.watchword.H4key;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class DaoTest extends H4TestBase {

	@Test
	void templateIsSavedAndReadBackWithItsTags() throws Exception {
		Dir saved = template("旅行视频", 1, 2, "地点", "海边");
		Dir read = MDirDao.getInstance().find(saved.getId());
		assertEquals("旅行视频", read.getName());
		assertEquals(1, read.getPicext().size());
		assertEquals("地点", read.getPicext().get(0).getKeyname());
		assertEquals("海边", read.getPicext().get(0).getValueshow());
		assertEquals(saved.getId(), read.getPicext().get(0).getVid());

		// sub-templates of one parent, the first re-tagged after the second was made
		Dir a = template("子A", 4, saved.getId(), "k", "v"), b = template("子B", 4, saved.getId(), "k", "v");
		// The same tag goes in twice, so template a ends up with two tag rows, which the size
		// check on the first sub-template expects.
		MDirDao.getInstance().updatePicExt(new ArrayList<>(List.of(a.getPicext().get(0), a.getPicext().get(0))), a.getId());
		List<Dir> subs = MDirDao.getInstance().getAllDir_ext(saved.getId());
		// Sub-templates come back in creation order, a before b, even though a was re-tagged last.
		assertEquals(List.of(a.getId(), b.getId()), subs.stream().map(Dir::getId).toList());
		assertEquals(2, subs.get(0).getPicext().size());
	}

	@Test
	void fileIsAddedOnceAndToFiveTemplatesAtMost() throws Exception {
		String path = new File("limit.mp4").getAbsolutePath();
		for (int i = 0; i < 6; i++) {
			Dir dir = template("五个模版" + i, 1, 2, "k", "v");
			List<SFile> list = new ArrayList<>(List.of(file(dir, path)));
			// The DAO removes from the list each file it did not store, so its size afterwards
			// counts the inserts.
			SFileDao.getInstance().insertFile2Dir(list);
			// the sixth template gets nothing
			assertEquals(i < 5 ? 1 : 0, list.size());
			// a file the template already holds is skipped
			list = new ArrayList<>(List.of(file(dir, path)));
			SFileDao.getInstance().insertFile2Dir(list);
			assertEquals(0, list.size());
		}
		// Six templates were tried for one path and only five were mapped.
		assertEquals(5, SFileDao.file_dirs.get(path).size());
		drainExecutor();

		// The static map is swapped for an empty one, so restoreMap alone must rebuild the five
		// entries.
		SFileDao.file_dirs = new java.util.HashMap<>();
		SFileDao.getInstance().restoreMap();
		assertEquals(5, SFileDao.file_dirs.get(path).size());

		// a path longer than the FPATH column is not stored, so it is neither listed nor mapped
		String tooLong = new File("x".repeat(200) + ".mp4").getAbsolutePath();
		List<SFile> list = new ArrayList<>(List.of(file(template("长路径", 1, 2, "k", "v"), tooLong)));
		SFileDao.getInstance().insertFile2Dir(list);
		assertEquals(0, list.size());
		assertNull(SFileDao.file_dirs.get(tooLong));
	}

	@Test
	void deviceNumberIsKeptInH4SYS() throws Exception {
		// Removing the stored number makes getProcessorID take its first-run path.
		com.renlato.util.JdbcUtils.update("delete from H4SYS where H4KEY = ?", new Object[] { "MA_NUM" });
		String first = StringUtils.getProcessorID();
		assertNotNull(first);
		// the first run shows the number that later runs read back
		assertEquals(first, H4SYSDao.me().find("MA_NUM").getH4value());
		assertEquals(first, StringUtils.getProcessorID());
	}

	@Test
	void licenceIsRefusedWithoutOne() {
		// The test expects no licence file to be present when it starts.
		assertFalse(H4key.getIntance().isContinueUse());
		StringUtils.writeTxtFile("not a key", new File(H4key.licenseFile));
		assertFalse(H4key.getIntance().isContinueUse());
		// The file is deleted so later runs start without a licence again.
		new File(H4key.licenseFile).delete();
	}
}
