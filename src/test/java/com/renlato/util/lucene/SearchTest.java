/*
 * Tests keyword and date search through H2FulltextUtil. They use two templates, each holding one
 * file, which are built once before all tests and shared. In queryFile and queryTimeFile the last
 * argument 1 picks the video file and 0 the office file.
 */
package com.renlato.util.lucene;

import static org.junit.jupiter.api.Assertions.*;

import com.renlato.H4TestBase;
import com.renlato.pojo.Dir;
import com.renlato.pojo.Dircell;
import com.renlato.pojo.SFile;
import com.renlato.util.db.SFileDao;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SearchTest extends H4TestBase {
	static Dir vedio, office;

	@BeforeAll
	static void files() throws Exception {
		vedio = template("海岛潜水攻略", 1, 2, "季节", "夏天");
		office = template("年度预算报告", 4, 2, "部门", "财务");
		put(vedio, "珊瑚礁.mp4");
		put(office, "预算.pdf");
	}

	static String day(int offset) {
		// Shifts now by whole days of 86400000 ms and formats the result as dd/MM/yyyy, so day(-7)
		// is the date one week ago.
		return new SimpleDateFormat("dd/MM/yyyy").format(new Date(System.currentTimeMillis() + offset * 86400000L));
	}

	@Test
	void keywordsFindTemplatesByTheWordsOfTheirNameAndTags() {
		List<Dircell> found = H2FulltextUtil.me().queryDir(new String[] { "潜水" });
		assertEquals(1, found.size());
		assertEquals(vedio.getId(), found.get(0).getDirId());
		// The word appears only in the office template's tag value, so tags are searched as well
		// as names.
		assertEquals(1, H2FulltextUtil.me().queryDir(new String[] { "财务" }).size());
		assertTrue(H2FulltextUtil.me().queryDir(new String[] { "不存在的词" }).isEmpty());
	}

	@Test
	void keywordsFindVideosAndOfficeFilesApart() {
		List<SFile> videos = H2FulltextUtil.me().queryFile(new String[] { "潜水" }, 1);
		assertEquals(1, videos.size());
		assertTrue(videos.get(0).getFpath().endsWith("珊瑚礁.mp4"));
		// The one match for this word is a video, so the office search finds nothing.
		assertTrue(H2FulltextUtil.me().queryFile(new String[] { "潜水" }, 0).isEmpty());
		assertEquals(1, H2FulltextUtil.me().queryFile(new String[] { "预算" }, 0).size());
	}

	@Test
	void aFileRemovedFromItsTemplateLeavesTheIndex() throws Exception {
		Dir lake = template("湖边钓鱼", 1, 2, "k", "v");
		// not on disk, so it holds no lock to release
		put(lake, "钓竿.mp4");
		// Takes the file the template was just given and deletes it.
		SFileDao.getInstance().deleteFile(SFileDao.getInstance().checkDirFile(lake.getId()).get(0));
		drainExecutor();
		assertTrue(H2FulltextUtil.me().queryFile(new String[] { "钓鱼" }, 1).isEmpty());
	}

	@Test
	void aDateFindsWhatWasFiledInTheSevenDaysUpToIt() {
		assertTrue(H2FulltextUtil.me().queryTimeDir(day(0)).stream().anyMatch(c -> c.getDirId().equals(vedio.getId())));
		// Both files were filed today, which lies after the week ending seven days ago.
		assertTrue(H2FulltextUtil.me().queryTimeDir(day(-7)).isEmpty());
		// Today is within the seven days up to day(6) but outside the seven days up to day(7).
		assertEquals(1, H2FulltextUtil.me().queryTimeFile(day(6), 1).size());
		assertTrue(H2FulltextUtil.me().queryTimeFile(day(7), 1).isEmpty());
		assertEquals(1, H2FulltextUtil.me().queryTimeFile(day(0), 0).size());
	}
}
