/*
 * Reuses BeanListHandler and keeps only the first row; the null check is needed because an empty
 * result comes back as null, not as an empty list.
 */
package com.renlato.util.db;

import java.sql.ResultSet;
import java.util.ArrayList;

/**
 * 取结果集的第一行放进对象，没有结果时返回null
 */
public class BeanHandler<T> implements ResultSetHandler {

	private Class<T> clazz;

	public BeanHandler(Class<T> clazz) {
		this.clazz = clazz;
	}

	@Override
	public T handler(ResultSet rs) {
		ArrayList<T> list = new BeanListHandler<T>(clazz).handler(rs);
		return list == null ? null : list.get(0);
	}

}
