/*
 * Decides which directory entries a file listing keeps. Hidden entries are dropped. The rest pass
 * only if they are directories or if their name ends, ignoring case, in .gif, .jpg, .jpeg, .png,
 * .rar or .zip. main applies the filter to one fixed folder and prints how many entries passed.
 */
package com.renlato.util;

import java.io.File;
import java.io.FilenameFilter;

public class ImageFilter implements FilenameFilter {
	public boolean isGif(String name) {
		if (name.toLowerCase().endsWith(".gif"))
			return true;
		return false;
	}

	public boolean isJpg(String name) {
		if (name.toLowerCase().endsWith(".jpg"))
			return true;
		return false;
	}

	public boolean isJepg(String name) {
		if (name.toLowerCase().endsWith(".jpeg"))
			return true;
		return false;
	}

	public boolean isPng(String name) {
		if (name.toLowerCase().endsWith(".png"))
			return true;
		return false;
	}
	
	public boolean isRar(String name) {
		if (name.toLowerCase().endsWith(".rar")||name.toLowerCase().endsWith(".zip"))
			return true;
		return false;
	}

	@Override
	public boolean accept(File dir, String name) {
		File f = new File(dir + File.separator + name);
		
		if (f.isHidden())
			return false;
		
		// Names are lower-cased before the suffix test, so "A.JPG" passes; a name with none of
		// these endings passes only when it is a directory.
		return isJepg(name) || isGif(name) ||isJpg(name)||isPng(name)||isRar(name)||f.isDirectory();
	}

	public static void main(String[] args) {
		File[] fs = new File("F:\\pic\\人体艺术\\2").listFiles(new ImageFilter());
		System.out.println("---------------------------------");
		System.out.println(fs.length);
	}
}
