/*
 * Reads the "lt", "un" and "ct" values from the Java Preferences system root node "/renlato" and,
 * in isOver, checks that "lt" is not below "ct" and not too far above it.
 */
package com.renlato.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.prefs.Preferences;

/**
 * 读取注册表中的日期记录并检查期限
 */
public class RegistryUtil {
	private static String[] keys = { "lt", "un", "ct" };

	public static void writeOSreg(String key, String value) {
		if (key.equals(keys[0])||key.equals(keys[2])) {
			SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new Date());
			String format = f.format(calendar.getTime());
		}

	}

	/**
	 * 比较注册表中的lt和ct两个日期(yyyyMMdd)
	 */
	public static boolean isOver() {
		String lt = getRegedit(keys[0]);
		String ct = getRegedit(keys[2]);
		if (getRegedit(keys[1]) != null && (lt == null || ct == null)) {
			return false;
		}
		// Values are compared as yyyyMMdd integers, so the gap is not in days: month and day
		// digits 0310 against 0101 give 209 and pass, while 0501 against 0101 give 400 and fail.
		if (Integer.parseInt(lt) < Integer.parseInt(ct)) 
			return false;
		if (Integer.parseInt(lt) - Integer.parseInt(ct) > 300)//两个日期数值相差超过300
			return false;
		
		return true;
	}

	public static String getRegedit(String key) {
		Preferences prefs = Preferences.systemRoot().node("/renlato");
		// A missing key yields an empty string, not null.
		return prefs.get(key, "");
	}
	 
	public static void main(String[] args) {
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		String format = f.format(calendar.getTime());
		System.out.println(format);
		writeOSreg("lt", format);
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTime(new Date());

		gc.add(Calendar.MONTH, -3);
		gc.add(Calendar.DATE, -20);
		System.out.println(f.format(gc.getTime()));
		
	}
}
