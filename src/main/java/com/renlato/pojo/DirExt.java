/*
 * Plain record of one extension property: a key name and its shown value, tied to a node by vid.
 * BeanListHandler fills it by reflection, so each field must keep the lower-case name of its
 * column; the tests build one per template tag.
 */
package com.renlato.pojo;

import java.io.Serializable;

/**
 * 节点的扩展属性 (M_EXT 表的一行)，字段名与小写列名一致
 */
public class DirExt implements Serializable {
	private static final long serialVersionUID = 1L;

	private Integer id;
	private Integer vid;// 所属节点
	private String keyname;// 属性名
	private String valueshow;// 属性值

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getVid() {
		return vid;
	}

	public void setVid(Integer vid) {
		this.vid = vid;
	}

	public String getKeyname() {
		return keyname;
	}

	public void setKeyname(String keyname) {
		this.keyname = keyname;
	}

	public String getValueshow() {
		return valueshow;
	}

	public void setValueshow(String valueshow) {
		this.valueshow = valueshow;
	}
}
