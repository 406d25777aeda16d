/*
 * Turns a JDBC result set into whatever object the implementation builds.
 */
package com.renlato.util.db;

import java.sql.ResultSet;

/**
 * 结果集处理接口
 * 
 */
public interface ResultSetHandler {
	public Object handler(ResultSet rs);
}
