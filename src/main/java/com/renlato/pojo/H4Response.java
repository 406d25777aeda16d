/*
 * Holds the single message field of a server notice.
 */
package com.renlato.pojo;

/**
 * 服务器返回的通知
 */
public class H4Response {
	private String message;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
