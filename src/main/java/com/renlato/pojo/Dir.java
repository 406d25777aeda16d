/*
 * Serializable record for one directory node. It holds an id, a dir_id, name and remark each
 * paired with an ik_ copy, a level, a resource type, two timestamps, one key/value extension pair
 * and a DirExt list. The six-argument constructor fills the ik_ copies from name and remark, and
 * clone returns a shallow copy.
 */
package com.renlato.pojo;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * 各种节点的pojo类
 * 
 * */

public class Dir implements Serializable,Cloneable {
	private static final long serialVersionUID = -4203247770257410885L;

	private Integer id;
	private Integer dir_id;// 辅助查询到子节点下的一级dir使用
	private String  name;// 节点名称
	private String ik_name;// 检索name
	private Integer grade;// 第几级
	private String  remark;// 节点备注
	private String ik_remark;// 检索remark
	private Integer vtype;// 节点的资源类型
    private Timestamp lastuse;//最后一次使用时间
    private Timestamp createtime;//创建节点的时间
    private String keyname;// 节点的扩展属性
    private String valueshow;// 节点扩展属性的值
	private ArrayList<DirExt> picext;// 图片属性集合
	
	/**
	 * Leaves every field null, including picext, which LayoutSingleSubDir iterates.
	 */
	public Dir() {
		
	}
	
	/**
	 * id, dir_id, the timestamps and picext stay null. ik_name and ik_remark start equal to name
	 * and remark, but are set separately afterwards.
	 */
	public Dir(String name,Integer grade,String remark,Integer vtype,String keyname,String valueshow) {
		this.name    = name;
		this.ik_name = name;
		this.remark  = remark;
		this.ik_remark = remark;
		this.grade = grade;
		this.vtype = vtype;
		this.keyname  = keyname;
		this.valueshow = valueshow;
	}
	
	public String getIk_name() {
		return ik_name;
	}

	/**
	 * setName does not update ik_name; keep the two in step by hand.
	 */
	public void setIk_name(String ik_name) {
		this.ik_name = ik_name;
	}

	public String getIk_remark() {
		return ik_remark;
	}

	public void setIk_remark(String ik_remark) {
		this.ik_remark = ik_remark;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getGrade() {
		return grade;
	}

	public void setGrade(Integer grade) {
		this.grade = grade;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Integer getVtype() {
		return vtype;
	}

	public void setVtype(Integer vtype) {
		this.vtype = vtype;
	}

	public Timestamp getLastuse() {
		return lastuse;
	}

	public void setLastuse(Timestamp lastuse) {
		this.lastuse = lastuse;
	}

	public Timestamp getCreatetime() {
		return createtime;
	}

	public void setCreatetime(Timestamp createtime) {
		this.createtime = createtime;
	}

	public ArrayList<DirExt> getPicext() {
		return picext;
	}

	public void setPicext(ArrayList<DirExt> picext) {
		this.picext = picext;
	}


	public Integer getDir_id() {
		return dir_id;
	}

	public void setDir_id(Integer dir_id) {
		this.dir_id = dir_id;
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

	@Override
	public String toString() {
		// Leaves out dir_id, createtime, keyname, valueshow, picext and the ik_ fields.
		return "["+"id:"+id+",name:"+name+",type:"+vtype+",grade:"+grade+",last:"+lastuse+",remark:"+remark+"]";
	}
	
	@Override
	public Object clone() {
		Object o = null;  
		try  
		{  
			// Object.clone copies fields shallowly, so the copy shares the picext list and the
			// Timestamp objects.
			o = (Dir)super.clone(); 
		}  
		catch(CloneNotSupportedException e)  
		{  
			
		}    
		// The catch cannot run, because the class implements Cloneable, so this returns the copy.
		return o;
	}
	
}
