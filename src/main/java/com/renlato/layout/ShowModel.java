package com.renlato.layout;

import javafx.scene.Node;
import javafx.scene.layout.BorderPane;

/**
 * Module view. TreeH4Layout calls setParentNod, then initTop, initLabel, initResource and
 * initBootom in that order, before putting it in a Scene.
 */
public abstract class ShowModel extends BorderPane {

	/**
	 *  
	 * 函数：setParentNod
	 * 功能描述：设置上一级界面对象<br/>
	 * 输入参数：
	 *       @param parent 
	 * 返回类型:void
	 *
	 */
	public abstract void setParentNod(Node parent);
	
	/**
	 *  
	 * 函数：initTop
	 * 功能描述：模块头部区域<br/>
	 * 返回类型:void
	 *
	 */
	public abstract void initTop();

	
	/**
	 *  
	 * 函数：initLabel
	 * 功能描述：标签栏<br/>
	 * 返回类型:void
	 *
	 */
	public abstract void initLabel();


	/**
	 *  
	 * 函数：initResource
	 * 功能描述：模块资源区域<br/>
	 * 返回类型:void
	 *
	 */
	public abstract void initResource();
	
	/**
	 *  
	 * 函数：initBootom
	 * 功能描述：底部菜单区域<br/>
	 * 返回类型:void
	 *
	 */
	public abstract void initBootom();

}
