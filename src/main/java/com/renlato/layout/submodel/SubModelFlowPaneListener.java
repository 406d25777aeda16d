/*
 * Callback receiving the first selected card after a click or drag selection.
 */
package com.renlato.layout.submodel;

import javafx.scene.Node;

/**
 * 自定义鼠标拖动事件监听器（给子模块使用）
 *
 */
public interface SubModelFlowPaneListener {

	public void updateItem(Node node);

}
