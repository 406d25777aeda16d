/*
 * Holds pending file-system events, each stamped with an expiry time, and a timer sweeps them
 * every five seconds, removing the expired ones and acting on each according to the handler's
 * flag. Entries go in through addCache and come out in the sweep, both under the handler's lock.
 * For "createFILE" the sweep may show a tooltip. For "deleteFILE" and "deleteDIR" it deletes
 * matching SFile records and their full-text index entries, then notifies.
 */
package com.renlato.pojo;

import com.google.common.io.Files;
import com.h4.jnotify.H4LJ;
import com.h4.jnotify.utils.ComMethod;
import com.h4.jnotify.utils.H2FulltextUtil;
import com.h4.jnotify.utils.StringUtils;
import com.h4.jnotify.utils.ToolTip;
import com.renlato.util.db.SFileDao;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.ImageIcon;

import org.apache.log4j.Logger;

public class CacheListHandler {

	private long SECOND_TIME = 1000L;

	private ArrayList<CacheEntity> tempList;

	/**
	 * A value of 0 labels timeout log lines as DIR; any other value labels them as File.
	 */
	private int isDir;

	private String flag;
	private Logger logger = Logger.getLogger(CacheListHandler.class);

	public CacheListHandler(int isDir, String flag) {
		this.isDir = isDir;
		this.flag = flag;
		this.tempList = new ArrayList();

		// Field initializers run before the constructor body, so timer is already set here. The
		// first sweep runs after 1 s, then every 5 s.
		this.timer.scheduleAtFixedRate(new TimeoutTimerThread(), 1000L, 5000L);
	}

	private Timer timer = new Timer();

	public Timer getTimer() {
		return this.timer;
	}

	/**
	 * The expiry is now plus second times 1000 ms, computed in long arithmetic. For example,
	 * second = 3 at time T gives T + 3000.
	 */
	synchronized public void addCache(CacheEntity ce, int second) {
		ce.setTimeoutStamp((System.currentTimeMillis() + second
				* this.SECOND_TIME));
		this.tempList.add(ce);
	}

	public ArrayList<CacheEntity> getTempList() {
		return this.tempList;
	}

	class TimeoutTimerThread extends TimerTask {
		public void run() {
			long timoutTime = 1000L;

			// With an empty list the sweep does nothing.
			if (1 > CacheListHandler.this.tempList.size())
				return;
			// Walking from the end means removing index i-1 never shifts the lower indices still
			// to be visited.
			for (int i = CacheListHandler.this.tempList.size(); i > 0; --i) {
				CacheEntity ce = CacheListHandler.this.tempList.get(i - 1);
				timoutTime = ce.getTimeoutStamp() - System.currentTimeMillis();
				// An entry that has not expired waits for a later run; the sweep goes on to the
				// older ones.
				if (0L < timoutTime)
					continue;
				CacheEntity removeCE;
				// addCache only appends, so the indices still to visit stay put; the removal takes
				// the same lock as addCache.
				synchronized (CacheListHandler.this) {
					removeCE = CacheListHandler.this.tempList.remove(i - 1);
				}
				CacheListHandler.this.logger.info("Timeout>>" + flag
						+ "_tempList<"
						+ (CacheListHandler.this.isDir == 0 ? "DIR" : "File")
						+ ">:" + removeCE.getCacheKey());

				// Flags containing "create" go here, but only "createFILE" acts. All other flags
				// fall to the delete checks below.
				if (flag.contains("create")) {

					if (flag.equals("createFILE")) {
						File file = new File(ce.getCacheKey());
						// only large video files (over 500 MB) trigger a tooltip
						if (file.exists()
								&& file.length() > 524288000L
								&& (StringUtils.isVedio(Files
										.getFileExtension(removeCE.getCacheKey())))) {
							ToolTip tip = ToolTip.getInstance();
							// The tooltip icon is loaded from the package/windows folder under the
							// project root.
							String distFileRoot = ComMethod.projectRoot
									+ File.separator + "package"
									+ File.separator + "windows";
							logger.info(">>distFileRoot:" + distFileRoot);
							tip.setToolTip(
									new ImageIcon(
											distFileRoot
													+ File.separator
													+ com.h4.jnotify.utils.StringUtils
															.showToopgirl()),
									" 有新文件" + removeCE.getCacheKey() + ",请及时整理");
						}
					}
				} else {
					if (flag.equals("deleteFILE")) {
						// Each record found for the file path is deleted from the database and
						// then from the full-text index. notification runs whenever the lookup
						// returns a list, even an empty one.
						ArrayList<SFile> sfileList = SFileDao.getInstance()
								.getFS(removeCE.getCacheKey());
						if (sfileList != null) {
							for (SFile sfile : sfileList) {
								SFileDao.getInstance().deleteFileByID(sfile);
								H2FulltextUtil.me().deleteFileIndex(sfile);
							}
							H4LJ.notification();
						}

					}
					if (flag.equals("deleteDIR")) {
						// For a directory, findLikePath on its path supplies the records, which
						// are removed the same way as for a single file.
						List<SFile> findList = SFileDao.getInstance()
								.findLikePath(removeCE.getCacheKey());
						if (findList != null) {
							for (SFile sfile : findList) {
								SFileDao.getInstance().deleteFileByID(sfile);
								H2FulltextUtil.me().deleteFileIndex(sfile);
							}
							H4LJ.notification();
						}

					}

				}
			}
		}
	}
}
