/*
 * Decides by extension whether a file name is a video, for use anywhere a FilenameFilter is taken,
 * such as File.listFiles. accept drops hidden files first, then passes the bare name to the isXxx
 * checks and accepts it if any one matches. Each check lower-cases the whole name and tests only
 * its ending, so case does not matter and a null name cannot be checked.
 */
package com.renlato.util;

import java.io.File;
import java.io.FilenameFilter;

public class VedioFilter implements FilenameFilter {

	/**
	 * 根据文件名判断是否AVI文件
	 * 
	 * @param filename
	 *            文件名，包括扩展名
	 * @return true为AVI文件，否则为false
	 */
	public boolean isAVI(String filename) {
		if (filename.toLowerCase().endsWith(".avi")) {
			return true;
		}
		return false;
	}

	/**
	 * 根据文件名判断是否MP4文件
	 * 
	 * @param filename
	 *            文件名，包括扩展名
	 * @return true为MP4文件，否则为false
	 */
	public boolean isMP4(String filename) {
		if (filename.toLowerCase().endsWith(".mp4")) {
			return true;
		}
		return false;

	}

	/**
	 * 根据文件名判断是否WMV文件
	 * 
	 * @param filename
	 *            文件名，包括扩展名
	 * @return true为WMV文件，否则为false
	 */
	public boolean isWMV(String filename) {
		if (filename.toLowerCase().endsWith(".wmv")) {
			return true;
		}
		return false;

	}

	/**
	 * 根据文件名判断是否Mov文件
	 * 
	 * @param filename
	 *            文件名，包括扩展名
	 * @return true为Mov文件，否则为false
	 */
	public boolean isMov(String filename) {
		if (filename.toLowerCase().endsWith(".mov")) {
			return true;
		}
		return false;

	}

	/**
	 * 根据文件名判断是否RM文件
	 * 
	 * @param filename
	 *            文件名，包括扩展名
	 * @return true为RM文件，否则为false
	 */
	public boolean isRm(String filename) {
		// The test includes the dot, so a name ending in .rmvb does not match here; isRMVB handles
		// that one.
		if (filename.toLowerCase().endsWith(".rm")) {
			return true;
		}
		return false;

	}

	public boolean isMKV(String filename) {
		if (filename.toLowerCase().endsWith(".mkv")) {
			return true;
		}
		return false;

	}

	/**
	 * 根据文件名判断是否MPG文件
	 * 
	 * @param filename
	 *            文件名，包括扩展名
	 * @return true为MPG文件，否则为false
	 */
	public boolean isMpg(String filename) {
		// Two endings count as MPG: for example clip.MPG2 lowers to clip.mpg2 and passes the
		// second test.
		if (filename.toLowerCase().endsWith(".mpg")
				|| filename.toLowerCase().endsWith(".mpg2")) {
			return true;
		}
		return false;
	}

	/**
	 * 根据文件名判断是否FLV文件
	 * 
	 * @param filename
	 *            文件名，包括扩展名
	 * @return true为FLV文件，否则为false
	 */
	public boolean isFlv(String filename) {
		if (filename.toLowerCase().endsWith(".flv")) {
			return true;
		}
		return false;
	}

	/**
	 * 根据文件名判断是否RMVB文件
	 * 
	 * @param filename
	 *            文件名，包括扩展名
	 * @return true为RMVB文件，否则为false
	 */
	public boolean isRMVB(String filename) {
		if (filename.toLowerCase().endsWith(".rmvb")) {
			return true;
		}
		return false;
	}

	public VedioFilter() {

	}

	@Override
	public boolean accept(File dir, String name) {
		// The hidden check needs a real File built from the directory and the name; the extension
		// checks below use only the name.
		File check_file = new File((dir + File.separator + name));
		if (check_file.isHidden())
			return false;
		// 仅按扩展名判断
		boolean ok = false;
		// Reached only for files that are not hidden; for example Movie.MKV is accepted through
		// isMKV.
		if ((isAVI(name) == true) || (isMP4(name) == true)
				|| (isMKV(name) == true) || (isWMV(name) == true)
				|| (isMov(name) == true) || (isRm(name) == true)
				|| (isMpg(name) == true) || (isFlv(name) == true)
				|| (isRMVB(name) == true)) {
			ok = true;
		}

		return ok;
	}

}
