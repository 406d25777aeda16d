/*
 * Reads and writes key-value settings in the H4SYS table through JdbcUtils, using one shared
 * instance from me(). find maps a single row onto H4Sys with BeanHandler, and getAll maps every
 * row with BeanListHandler.
 */
package com.renlato.util.db;

import com.renlato.pojo.H4Sys;
import com.renlato.util.JdbcUtils;

import java.sql.SQLException;
import java.util.List;

import org.apache.log4j.Logger;

public class H4SYSDao {
	Logger logger = Logger.getLogger(this.getClass()); 
	
	private static H4SYSDao instance;
	public static H4SYSDao me(){
		if(instance==null){
			instance = new H4SYSDao();
		}
		return instance;
	}

	public int add(String k, String v) throws SQLException {
		String sql = "insert into H4SYS(H4KEY,H4VALUE) values(?,?)";
		return JdbcUtils.insert(sql, new Object[] { k, v });
	}

	public void updateSys(String key, String value) throws SQLException {
		String sql = "update H4SYS set H4VALUE=? where H4KEY=?";
		// The parameters are passed value first and then key, to match the order of the
		// placeholders.
		JdbcUtils.update(sql, new Object[] { value, key });

	}

	public H4Sys find(String key) {

		// 写sql
		String sql = "select  ID, H4KEY ,H4VALUE from H4SYS where H4KEY = ?";
		Object[] params = { key };
		Object temp = null;
		try {
			temp = JdbcUtils.query(sql, params, new BeanHandler(
					H4Sys.class));
		} catch (SQLException e) {
			// A failed query is only logged, so a null from find can mean either no such key or an
			// error.
			logger.info("H4Sys find()"+e.getMessage());
		}
		if (temp == null)
			return null;
		return (H4Sys) temp;
	}

	/**
	 * 查询所有系统配置
	 * 
	 * @return
	 * @throws SQLException
	 */
	public List<H4Sys> getAll() throws SQLException {
		// 写sql
		String sql = "select  ID, H4KEY ,H4VALUE from H4SYS ";
		return (List<H4Sys>) JdbcUtils.query(sql, null,new BeanListHandler(
				H4Sys.class));
	}
}
