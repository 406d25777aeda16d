/*
 * Configuration row; only h4value has a getter, and with no setters the fields can only be filled
 * by reflection.
 */
package com.renlato.pojo;

/**
 * 系统配置 (H4SYS 表的一行)
 */
public class H4Sys {
	private Integer id;
	private String h4key;
	private String h4value;

	public String getH4value() {
		return h4value;
	}
}
