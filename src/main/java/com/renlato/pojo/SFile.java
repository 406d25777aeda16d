/*
 * Record of one file placed in a template, also used for rows of the two full-text index tables,
 * which add file_id, the ik_ text columns and a tag key and value. BeanListHandler sets fields by
 * lower-cased column name, so field names must stay aligned with the columns. Identity ignores id:
 * two records are equal when they share template and path, so one file filed under two templates
 * yields two distinct records.
 */
package com.renlato.pojo;

import java.util.Objects;

/**
 * 资源文件 (SFILE 表及 H2INDEX_OFFICE / H2INDEX_VEDIO 索引表的一行)，字段名与小写列名一致
 */
public class SFile {
	private Integer id;
	private Integer vid;// 所属模版
	private String vname;// 模版名称
	private Integer vtype;// 模版类型
	private String fpath;// 文件全路径
	private String filename;
	private String remark;
	private Integer grade;
	private Integer hit;
	private Integer isexist;
	private Integer filetype;
	private String usetime;// yyyyMMdd
	// 索引表的列
	private Integer file_id;
	private String ik_vname;
	private String ik_filename;
	private String ik_remark;
	private String keyname;
	private String valueshow;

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

	public String getVname() {
		return vname;
	}

	public void setVname(String vname) {
		this.vname = vname;
	}

	public Integer getVtype() {
		return vtype;
	}

	public void setVtype(Integer vtype) {
		this.vtype = vtype;
	}

	public String getFpath() {
		return fpath;
	}

	public void setFpath(String fpath) {
		this.fpath = fpath;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Integer getGrade() {
		return grade;
	}

	public void setGrade(Integer grade) {
		this.grade = grade;
	}

	public Integer getHit() {
		return hit;
	}

	public void setHit(Integer hit) {
		this.hit = hit;
	}

	public Integer getIsexist() {
		return isexist;
	}

	public void setIsexist(Integer isexist) {
		this.isexist = isexist;
	}

	public Integer getFiletype() {
		return filetype;
	}

	public void setFiletype(Integer filetype) {
		this.filetype = filetype;
	}

	public String getUsetime() {
		return usetime;
	}

	public void setUsetime(String usetime) {
		this.usetime = usetime;
	}

	/**
	 * 同一模版中的同一路径即同一文件
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof SFile))
			return false;
		SFile f = (SFile) o;
		// With instanceof, null never equals a record, and two null vid or fpath values compare
		// equal through Objects.equals.
		return Objects.equals(vid, f.vid) && Objects.equals(fpath, f.fpath);
	}

	@Override
	public int hashCode() {
		// Uses the same two fields as equals: records with vid 3 and the same fpath but ids 7 and
		// 9 collapse into one HashSet entry.
		return Objects.hash(vid, fpath);
	}
}
