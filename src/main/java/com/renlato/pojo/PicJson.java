/*
 * Public fields mirror the top-level JSON keys: a status and three lists of untyped entries.
 */
package com.renlato.pojo;

import java.util.List;

/**
 * 图片推荐数据 (JSONParse.getObj)，只取顶层
 */
public class PicJson {
	public String status;
	public List<Object> response1;
	public List<Object> response2;
	public List<Object> response3;
}
