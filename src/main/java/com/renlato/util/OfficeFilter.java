/*
 * Accepts subdirectories and files whose extension StringUtils.isOffice recognises, rejecting any
 * hidden entry first, for use with File.listFiles.
 */
package com.renlato.util;

import com.google.common.io.Files;

import java.io.File;
import java.io.FilenameFilter;

public class OfficeFilter implements FilenameFilter {

	@Override
	public boolean accept(File dir, String name) {
		File file = new File(dir+File.separator+name);
		if (file.isHidden()) {
			return false;
		}
		// Directories pass whatever their name, so a caller can descend into them.
		return StringUtils.isOffice(Files.getFileExtension(dir+File.separator+name))||file.isDirectory();
	}

	public static void main(String[] args) {
		String path = "F:\\pic\\人体艺术\\2";
		File file = new File(path);
		File[] files= file.listFiles(new OfficeFilter());
		System.out.println("---------------------------------");
		System.out.println(files.length);
	}
}
