/*
 * Accepts subdirectories and video, image and archive files for File.listFiles by checking the
 * lower-cased name's ending, after rejecting any hidden entry; each is* method tests one suffix
 * family.
 */
package com.renlato.util;

import java.io.File;
import java.io.FilenameFilter;

public class PicVedioFilter implements FilenameFilter {

	public boolean isAVI(String fileName) {
		if (fileName.toLowerCase().endsWith(".avi"))
			return true;
		else
			return false;
	}

	public boolean isMKV(String fileName) {
		if (fileName.toLowerCase().endsWith(".mkv"))
			return true;
		else
			return false;
	}

	public boolean isMP4(String fileName) {
		if (fileName.toLowerCase().endsWith(".mp4"))
			return true;
		else
			return false;
	}

	public boolean isWMV(String fileName) {
		if (fileName.toLowerCase().endsWith(".wmv"))
			return true;
		else
			return false;
	}
	
	public boolean isMov(String fileName) {
		if (fileName.toLowerCase().endsWith(".mov"))
			return true;
		else
			return false;
	}
	
	/**
	 * Names ending in ".rmvb" do not end with ".rm", so they are matched only by isRMVB.
	 */
	public boolean isRm(String fileName){
		if (fileName.toLowerCase().endsWith(".rm")) 
			return true;
		else 
			return false;
	}
	
	/**
	 * Also matches ".mpg2", the same pair StringUtils.isVedio lists as extensions.
	 */
	public boolean isMpg(String fileName){
		if (fileName.toLowerCase().endsWith(".mpg")||fileName.toLowerCase().endsWith(".mpg2")) {
			return true;
		}else {
			return false;
		}
	}
	
	public boolean isFlv(String fileName){
		if (fileName.toLowerCase().endsWith(".flv")) {
			return true;
		}else {
			return false;
		}
	}
	
	public boolean isRMVB(String fileName){
		if (fileName.toLowerCase().endsWith(".rmvb")) {
			return true;
		}else {
			return false;
		}
	}
	
	public boolean isGif(String fileName){
		if (fileName.toLowerCase().endsWith(".gif")) {
			return true;
		}else {
			return false;
		}
	}
	
	public boolean isJpg(String fileName){
		if (fileName.toLowerCase().endsWith(".jpg")) {
			return true;
		}else {
			return false;
		}
	}
	public boolean isJepg(String fileName){
		if (fileName.toLowerCase().endsWith(".jpeg")) {
			return true;
		}else {
			return false;
		}
	}
	
	public boolean isPng(String fileName){
		if (fileName.toLowerCase().endsWith(".png")) {
			return true;
		}else {
			return false;
		}
	}
	/**
	 * Covers ".zip" as well as ".rar"; unlike StringUtils.isZip, ".tar" and ".tgz" are not
	 * accepted here.
	 */
	public boolean isRar(String fileName){
		if (fileName.toLowerCase().endsWith(".rar")||fileName.toLowerCase().endsWith(".zip")) {
			return true;
		}else {
			return false;
		}
	}

	@Override
	public boolean accept(File dir, String name) {
		// Joins dir and name with the platform separator so the hidden and directory tests look at
		// the actual entry.
		File file = new File(dir+File.separator+name);
		if (file.isHidden()) {
			return false;
		}
		// Suffix tests run on the bare name; a directory passes even with no listed suffix, so
		// "photos" is accepted while "notes.txt" is not.
		return isAVI(name) || isMP4(name) || isMKV(name) || isWMV(name)||isMov(name) ||isRm(name)||isMpg(name)||isFlv(name)||isRMVB(name)||isJepg(name)||
				isGif(name)||isJpg(name)||isPng(name)||isRar(name)||file.isDirectory();
	}

}
