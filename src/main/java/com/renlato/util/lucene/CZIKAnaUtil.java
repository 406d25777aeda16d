/*
 * Turns text into space-separated words with the IK segmenter so an index can match it word by
 * word.
 */
package com.renlato.util.lucene;

import java.io.IOException;
import java.io.StringReader;

import org.wltea.analyzer.core.IKSegmenter;
import org.wltea.analyzer.core.Lexeme;

/**
 * IK分词：把中文切成以空格分隔的词，H2全文索引按词检索
 */
public class CZIKAnaUtil {

	/**
	 * "澡堂攻略和注意事项" -> "澡堂 攻略 和 注意事项"，null 仍为 null
	 */
	public static String IKAnalysisSTR(String str) {
		if (str == null)
			return null;
		StringBuffer sb = new StringBuffer();
		// true selects IK's smart mode, which yields coarser words than fine-grained mode.
		IKSegmenter ik = new IKSegmenter(new StringReader(str), true);
		try {
			Lexeme lexeme;
			while ((lexeme = ik.next()) != null) {
				sb.append(lexeme.getLexemeText()).append(" ");
			}
		} catch (IOException e) {
		}
		// trim drops the last separator; an I/O error keeps the words read so far.
		return sb.toString().trim();
	}
}
