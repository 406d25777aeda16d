/*
 * Accepts only visible subdirectories, rejecting plain files, hidden entries and names that start
 * with a dot.
 */
package com.renlato.util;

import java.io.File;
import java.io.FilenameFilter;

/**
过滤文件夹
*/
public class DirFilter implements FilenameFilter{

	/* (non-Javadoc)
	 * @see java.io.FilenameFilter#accept(java.io.File, java.lang.String)
     *
	 */
	@Override
	public boolean accept(File dir, String name) {
			File f = new File(dir+File.separator+name);
			// isHidden does not treat dot names as hidden on every platform, so the regex rejects
			// them as well.
			return f.isDirectory() && !f.isHidden() && !f.getName().matches("^(\\.).*");
	}

	public static void main(String[] args){
	    File mp3File = new File("F:\\pic\\IMG_0279.jpg");
		File rootFile = new File("F:\\pic");
		System.out.println(Math.abs(mp3File.getParentFile().hashCode()));
	}

}
