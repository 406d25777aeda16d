/*
 * Maps each result row to a new instance made through the class's no-argument constructor, setting
 * fields by reflection.
 */
package com.renlato.util.db;

import java.lang.reflect.Field;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;

/**
 * 将结果集的每一行放进一个对象再汇总成List，列名小写后即对象的字段名
 */
public class BeanListHandler<T> implements ResultSetHandler {

	private Class<T> clazz;

	public BeanListHandler(Class<T> clazz) {
		this.clazz = clazz;
	}

	@Override
	public ArrayList<T> handler(ResultSet rs) {
		try {
			ArrayList<T> list = new ArrayList<T>();
			ResultSetMetaData rsmd = rs.getMetaData();
			int count = rsmd.getColumnCount();
			while (rs.next()) {
				T bean = this.clazz.getDeclaredConstructor().newInstance();
				for (int i = 0; i < count; i++) {
					// Column VNAME becomes field vname; only fields declared on the class itself
					// are found, and a missing one throws NoSuchFieldException, rethrown as
					// RuntimeException.
					String columnName = rsmd.getColumnName(i + 1).toLowerCase();
					Field field = this.clazz.getDeclaredField(columnName);
					field.setAccessible(true);
					// The JDBC value is assigned as is, so the field's type must accept it, such
					// as Integer for an INT column.
					field.set(bean, rs.getObject(i + 1));
				}
				list.add(bean);
			}
			// 没有结果时返回null
			return list.size() > 0 ? list : null;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

}
