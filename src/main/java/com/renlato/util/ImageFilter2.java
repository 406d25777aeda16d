/*
 * Keeps only non-hidden entries whose names end, ignoring case, in .gif, .jpg, .jpeg or .png.
 * accept never consults isRar, even though isRar also matches .tgz and .tar, and it never admits
 * directories. Archives and subfolders are therefore left out of the listing. main counts the
 * matches in one fixed folder.
 */
package com.renlato.util;

import java.io.File;
import java.io.FilenameFilter;

public class ImageFilter2 implements FilenameFilter {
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
		if (name.toLowerCase().endsWith(".rar")||name.toLowerCase().endsWith(".zip")||name.toLowerCase().endsWith(".tgz")||name.toLowerCase().endsWith(".tar"))
			return true;
		return false;
	}

	@Override
	public boolean accept(File dir, String name) {
		File f = new File(dir + File.separator + name);
		
		if (f.isHidden())
			return false;
		
		// Example: "Scan.PNG" passes, while "pack.zip" and a subfolder named "2010" do not.
		return isJepg(name) || isGif(name) ||isJpg(name)||isPng(name);
	}

	public static void main(String[] args) {
		File[] fs = new File("F:\\pic\\人体艺术\\2").listFiles(new ImageFilter2());
		System.out.println("---------------------------------");
		System.out.println(fs.length);
	}
}
