/*
 * Row model holding four strings in JavaFX string properties, whose getters convert on read. The
 * id is parsed to an Integer, the type code is mapped through GLobal.typeRev, and the key/value
 * string is expanded into display text.
 */
package com.renlato.pojo;

import com.renlato.GLobal;

import javafx.beans.property.SimpleStringProperty;

public class Dircell {
	private SimpleStringProperty dirId;// 编号
	private SimpleStringProperty dirName;// 主题名称
	private SimpleStringProperty dirTypeName;// 类型名称
	private SimpleStringProperty dirKeyValue;// 属性&属性值
	
	public Dircell(String id,String name,String typeName,String keyValue) {
		dirId = new SimpleStringProperty(id);
		dirName = new SimpleStringProperty(name);
		dirTypeName = new SimpleStringProperty(typeName);
		dirKeyValue = new SimpleStringProperty(keyValue);
	}

	/**
	 * Throws NumberFormatException if the stored id is not an integer.
	 */
	public Integer getDirId() {
		return Integer.valueOf(dirId.get());
	}

	public void setDirId(SimpleStringProperty dirId) {
		this.dirId = dirId;
	}

	public String getDirName() {
		return dirName.get();
	}

	public void setDirName(SimpleStringProperty dirName) {
		this.dirName = dirName;
	}

	public String getDirTypeName() {
		// The type is stored as its numeric code and shown as GLobal.typeRev's entry for that
		// code.
		return GLobal.typeRev.get(Integer.parseInt(dirTypeName.get()));
	}

	public void setDirTypeName(SimpleStringProperty dirTypeName) {
		this.dirTypeName = dirTypeName;
	}

	public String getDirKeyValue() {
		// Expects space-separated keys, then "@@@@", then values matched by index. E.g. "a b@@@@1
		// 2" gives "a: 1 | b: 2". There must be at least as many values as keys.
		String[] parts = dirKeyValue.get().split("@@@@");
		String[] keys = parts[0].split(" ");
		String[] values = parts[1].split(" ");
		StringBuffer sb = new StringBuffer();
	 	for (int i=0;i<keys.length;i++) {
			if (i==keys.length-1) {
				sb.append(keys[i] + ": " +values[i]);
			}else {
				sb.append(keys[i] + ": " +values[i]+ " | ");
			}
		}
	 	return sb.toString();
	}

	public void setDirKeyValue(SimpleStringProperty dirKeyValue) {
		this.dirKeyValue = dirKeyValue;
	}
	
	public static void main(String[] args) {
		Dircell dir = new Dircell(null,null,null,null);
		dir.getDirKeyValue();
	}
}
