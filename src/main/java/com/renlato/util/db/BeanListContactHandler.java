/*
 * Maps each row of a joined query into a pair of new objects: the first column-count columns fill
 * an instance of one class, the rest fill an instance of the other. Each column's lower-cased name
 * must match a field declared directly on the target class, and both classes need a no-argument
 * constructor. The result is a list of two-element arrays, one per row, or null when there are no
 * rows.
 */
package com.renlato.util.db;

import java.lang.reflect.Field;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.List;

/**
 * 将结果集的的每个结果放进对象再封装汇总成List 此方法主要用于一对多关系的结果处理
 * 
 */
public class BeanListContactHandler implements ResultSetHandler {

	private Class<?> clazz1;
	private Class<?> clazz2;
	private int column;

	public BeanListContactHandler(Class<?> clazz1, int column, Class<?> clazz2) {
		this.clazz1 = clazz1;
		this.clazz2 = clazz2;
		this.column = column;
	}

	@Override
	public Object handler(ResultSet rs) {
		try {
			List<Object[]> list = new ArrayList<Object[]>();
			while (rs.next()) {
				
				Object bean1 = this.clazz1.newInstance();// 反射数据类对象
				Object bean2 = this.clazz2.newInstance();// 反射数据类对象
				
				// 获取结果集的元数据 ResultSetMetaData
				ResultSetMetaData rsmd = rs.getMetaData();
				
				// 返回此 ResultSet 对象的列数
				int count = rsmd.getColumnCount();
				
				for (int i = 0; i < this.column; i++) {
					// 获取指定列的名称
					String columnName = rsmd.getColumnName(i + 1).toLowerCase();
					
					// 在Java中要以最合适的Java类型来获取该参数的值
					Object value = rs.getObject(i + 1);
					// 通过反射获取属性
					Field field = bean1.getClass().getDeclaredField(columnName);
					
					field.setAccessible(true);// 设置可访问
					// 通过反射为属性填充数据
					field.set(bean1, value);
				}
				// With the split of 7 that MDirDao uses, columns 1 to 7 go to the first bean and
				// columns 8 and 9 go to the second.
				for (int i = this.column; i < count; i++) {
					// 获取指定列的名称
					String columnName = rsmd.getColumnName(i + 1).toLowerCase();
					
					// 在Java中要以最合适的Java类型来获取该参数的值
					Object value = rs.getObject(i + 1);
					// 通过反射获取属性
					Field field = bean2.getClass().getDeclaredField(columnName);
					
					field.setAccessible(true);// 设置可访问
					// 通过反射为属性填充数据
					field.set(bean2, value);
				}

				Object[] temp = { bean1, bean2 };
				list.add(temp);

			}
			return list.size() > 0 ? list : null;
		} catch (Exception e) {
			// Any SQL or reflection failure, such as a column with no matching field, is rethrown
			// unchecked.
			throw new RuntimeException(e);
		}
	}

}
