/*
 * Routes database access for the application to one embedded H2 file database. Each helper opens
 * its own connection through getConnection, binds positional parameters in array order, runs one
 * statement or batch, and closes everything through release before returning. When the class
 * loads, a static check runs: if no SFILE table exists, initTable builds the whole schema, seeds
 * default rows, and then adds sample directories through MDirDao.
 */
package com.renlato.util;

import com.renlato.GLobal;
import com.renlato.httpserver.EmbededTomcat;
import com.renlato.pojo.Dir;
import com.renlato.pojo.DirExt;
import com.renlato.util.db.MDirDao;
import com.renlato.util.db.ResultSetHandler;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;

import javafx.application.Platform;

import org.apache.log4j.Logger;

public class JdbcUtils {

	private static Logger logger = Logger.getLogger(JdbcUtils.class);

	// 首次使用时若无 SFILE 表则初始化数据库
	static {
		// Runs once, when the class is first used. isTableExit answers true when no connection can
		// be opened, so a database that cannot be reached is never rebuilt here.
		if (!isTableExit("SFILE")) {
			logger.info("start init db");
			initTable();
		}
	}

	/**
	 * Each call opens a new connection to the file database res/db/benefits under GLobal.user_dir,
	 * and the caller must close it. If the driver or the connection fails, the failure is logged
	 * and thrown as an SQLException.
	 */
	public static Connection getConnection() throws SQLException {
		Connection conn = null;
		try {
			// Loads the H2 driver class by name so DriverManager can resolve the jdbc:h2:file URL;
			// a missing driver jar lands in the ClassNotFoundException branch below.
			Class.forName("org.h2.Driver");
			conn = DriverManager
					.getConnection("jdbc:h2:file:" + GLobal.user_dir
							+ File.separator + "res" + File.separator + "db"
							+ File.separator + "benefits", "sa", "<H2_PASSWORD>");// sa 为 H2 默认用户名
		} catch (ClassNotFoundException | SQLException e) {
			logger.error("jdbc:h2:file:" + GLobal.user_dir + File.separator
					+ "res" + File.separator + "db" + File.separator
					+ "benefits");
			logger.error("DBConnectionPool create connection is failed:"
					+ e.getMessage());
			// Both failure kinds leave as SQLException with the original exception as cause, so
			// callers handle a single checked type.
			throw new SQLException(e);
		}
		return conn;
	}

	/**
	 * Rebuilds the schema from scratch; every table is dropped first, so calling this on a
	 * populated database discards its data. The batch runs in the order added: base tables,
	 * default M_DIR and H4SYS rows, SFILE lookup indexes, the full-text alias and its init call,
	 * the three index tables, then a drop and re-create of each full-text index. initdb runs
	 * afterwards whether or not the batch succeeded.
	 */
	public static void initTable() {
		String SQL_FRAGMENT_CREATETABLE_SFILE = "DROP TABLE IF EXISTS SFILE;"
				+
				"CREATE TABLE  SFILE("
				+ "ID INT(10) NOT NULL AUTO_INCREMENT PRIMARY KEY, "
				+ "VID INT ,"
				+ "VNAME VARCHAR(200),"
				+ "VTYPE INT , "
				+ "FPATH VARCHAR(200),"
				+ "FILENAME VARCHAR(200), "
				+ "REMARK VARCHAR(250) , "
				+ "GRADE INT ,"
				+ "HIT INT ,"
				+ "ISEXIST INT ,"
				+ "FILETYPE INT ,"
				+ "USETIME VARCHAR(20)" + ");";
		String SQL_FRAGMENT_CREATETABLE_MDIR = "DROP TABLE IF EXISTS M_DIR;"
				+ "CREATE TABLE  M_DIR(ID INT(10) NOT NULL AUTO_INCREMENT PRIMARY KEY, NAME VARCHAR(100),GRADE INT,"
				+ " CREATETIME TIMESTAMP, LASTUSE TIMESTAMP, VTYPE INT ,REMARK VARCHAR(250));";
		String SQL_FRAGMENT_CREATETABLE_MEXT = "DROP TABLE IF EXISTS M_EXT;"
				+ "CREATE TABLE  M_EXT(ID INT(10) NOT NULL AUTO_INCREMENT PRIMARY KEY, VID INT , KEYNAME VARCHAR(30), VALUESHOW VARCHAR(100) );";
		String SQL_FRAGMENT_CREATETABLE_H4SYS = "DROP TABLE IF EXISTS H4SYS;"
				+ "CREATE TABLE  H4SYS(ID INT(10) NOT NULL AUTO_INCREMENT PRIMARY KEY, H4KEY VARCHAR(20) , H4VALUE VARCHAR(100));";

		String SQL_FRAGMENT_CREATETABLE_INDEX_FILEPATH = "drop index  if exists fullpath; create index findfile_path on SFILE(FPATH)";
		String SQL_FRAGMENT_CREATETABLE_INDEX_FILENAME = "drop index  if exists filename; create index findfile_name on SFILE(FILENAME)";
		String SQL_FRAGMENT_CREATETABLE_INDEX_VID = "drop index  if exists modelvid; create index modelvid on SFILE(VID)";
		String SQL_FRAGMENT_CREATETABLE_INDEX_FILETYPE = "drop index  if exists infotype; create index infotype on SFILE(FILETYPE)";

		String SQL_FRAGMENT_CREATETABLE_H2INDEX_DIR ="DROP TABLE IF EXISTS H2INDEX_DIR; CREATE TABLE H2INDEX_DIR(ID INT(10) NOT NULL AUTO_INCREMENT PRIMARY KEY, " +
				"NAME VARCHAR(100),IK_NAME VARCHAR(100),DIR_ID INT(10), CREATETIME TIMESTAMP,  VTYPE INT ,REMARK VARCHAR(250),IK_REMARK VARCHAR(250),KEYNAME VARCHAR(200), VALUESHOW VARCHAR(200))";
		String SQL_FRAGMENT_CREATETABLE_H2INDEX_OFFICE ="DROP TABLE IF EXISTS H2INDEX_OFFICE; CREATE TABLE H2INDEX_OFFICE(ID INT(10) NOT NULL AUTO_INCREMENT PRIMARY KEY," +
				"FILE_ID INT(10), VID INT(10) ,VNAME VARCHAR(230),IK_VNAME VARCHAR(230),VTYPE INT , FPATH VARCHAR(200),FILENAME VARCHAR(200)," +
				"IK_FILENAME VARCHAR(200), REMARK VARCHAR(250),IK_REMARK VARCHAR(250) , USETIME VARCHAR(20),KEYNAME VARCHAR(200), VALUESHOW VARCHAR(200))";

		String SQL_FRAGMENT_CREATETABLE_H2INDEX_VEDIO ="DROP TABLE IF EXISTS H2INDEX_VEDIO; CREATE TABLE H2INDEX_VEDIO(ID INT(10) NOT NULL AUTO_INCREMENT PRIMARY KEY," +
				"FILE_ID INT(10), VID INT(10) ,VNAME VARCHAR(230),IK_VNAME VARCHAR(230),VTYPE INT , FPATH VARCHAR(200),FILENAME VARCHAR(200)," +
				"IK_FILENAME VARCHAR(200), REMARK VARCHAR(250),IK_REMARK VARCHAR(250) , USETIME VARCHAR(20),KEYNAME VARCHAR(200), VALUESHOW VARCHAR(200))";

		
		// Registers H2's built-in FullText.init as FT_INIT; calling it sets up the FT_*
		// procedures, so it must run before any FT_CREATE_INDEX or FT_DROP_INDEX call in the
		// batch.
		String SQL_FRAGMENT_INIT   = "CREATE ALIAS IF NOT EXISTS FT_INIT FOR \"org.h2.fulltext.FullText.init\"";
	 String SQL_FRAGMENT_INIT_CMD = "CALL FT_INIT()";
		// 全文索引 H2INDEX_DIR：用于文本搜索目录
	  String SQL_FRAGMENT_INDEX_CREATE_DIR_CMD = "CALL FT_CREATE_INDEX('PUBLIC', 'H2INDEX_DIR', 'IK_NAME,CREATETIME,IK_REMARK,KEYNAME,VALUESHOW');";
	  String SQL_FRAGMENT_INDEX_DROP_DIR_CMD = "CALL FT_DROP_INDEX('PUBLIC', 'H2INDEX_DIR')";
	  String SQL_FRAGMENT_INDEX_CREATE_VEDIO_CMD = "CALL FT_CREATE_INDEX('PUBLIC', 'H2INDEX_VEDIO', 'IK_VNAME,IK_FILENAME,IK_REMARK,USETIME,KEYNAME,VALUESHOW');";
	  String SQL_FRAGMENT_INDEX_DROP_VEDIO_CMD = "CALL FT_DROP_INDEX('PUBLIC', 'H2INDEX_VEDIO')";
	  String SQL_FRAGMENT_INDEX_CREATE_OFFICE_CMD = "CALL FT_CREATE_INDEX('PUBLIC', 'H2INDEX_OFFICE', 'IK_VNAME,IK_FILENAME,IK_REMARK,USETIME,KEYNAME,VALUESHOW');";
	  String SQL_FRAGMENT_INDEX_DROP_OFFICE_CMD = "CALL FT_DROP_INDEX('PUBLIC', 'H2INDEX_OFFICE')";
	  
		// 初始化默认目录 vtype 1 视频 4办公文书
		// 插入默认目录及系统版本 3.0
		String SQL_FRAGMENT_INSERT_VEDIO = "insert into M_DIR(name,grade,createtime,lastuse,vtype,remark) values('视频系统卷',0,'2012-10-23 13:31:33','2012-10-23 13:31:33',1,'non')";
		String SQL_FRAGMENT_INSERT_OFFICE = "insert into M_DIR(name,grade,createtime,lastuse,vtype,remark) values('办公文档卷',0,'2012-10-23 13:31:33','2012-10-23 13:31:33',4,'non')";

		String SQL_FRAGMENT_INSERT_Data_Redo = "insert into H4SYS(H4KEY,H4VALUE) values('DATA_REDO','0')";
		String SQL_FRAGMENT_INSERT_Version_Now = "insert into H4SYS(H4KEY,H4VALUE) values('VERSION_NOW','3.0')";
		String SQL_FRAGMENT_INSERT_Version_Sys = "insert into H4SYS(H4KEY,H4VALUE) values('VERSION_SYS','3.0')";
		Connection conn = null;
		Statement statement = null;
		try {
			conn = getConnection();
			statement = conn.createStatement();
			statement.addBatch(SQL_FRAGMENT_CREATETABLE_SFILE);
			statement.addBatch(SQL_FRAGMENT_CREATETABLE_MDIR);
			statement.addBatch(SQL_FRAGMENT_CREATETABLE_MEXT);
			statement.addBatch(SQL_FRAGMENT_CREATETABLE_H4SYS);

			// The seed rows are added right after their tables are created. On a freshly created
			// M_DIR, the vtype 1 row gets the first auto-increment ID and the vtype 4 row, added
			// later, gets the next one.
			statement.addBatch(SQL_FRAGMENT_INSERT_VEDIO);
			statement.addBatch(SQL_FRAGMENT_INSERT_Data_Redo);
			statement.addBatch(SQL_FRAGMENT_INSERT_Version_Now);
			statement.addBatch(SQL_FRAGMENT_INSERT_Version_Sys);
			statement.addBatch(SQL_FRAGMENT_INSERT_OFFICE);

			statement.addBatch(SQL_FRAGMENT_CREATETABLE_INDEX_FILEPATH);
			statement.addBatch(SQL_FRAGMENT_CREATETABLE_INDEX_FILENAME);
			statement.addBatch(SQL_FRAGMENT_CREATETABLE_INDEX_VID);
			statement.addBatch(SQL_FRAGMENT_CREATETABLE_INDEX_FILETYPE);
			
			statement.addBatch(SQL_FRAGMENT_INIT );
			statement.addBatch(SQL_FRAGMENT_INIT_CMD );
			statement.addBatch(SQL_FRAGMENT_CREATETABLE_H2INDEX_DIR);
			statement.addBatch(SQL_FRAGMENT_CREATETABLE_H2INDEX_OFFICE);
			statement.addBatch(SQL_FRAGMENT_CREATETABLE_H2INDEX_VEDIO);
			statement.addBatch(SQL_FRAGMENT_INDEX_DROP_DIR_CMD );
			statement.addBatch(SQL_FRAGMENT_INDEX_CREATE_DIR_CMD );
			statement.addBatch(SQL_FRAGMENT_INDEX_DROP_VEDIO_CMD );
			statement.addBatch(SQL_FRAGMENT_INDEX_CREATE_VEDIO_CMD );
			statement.addBatch(SQL_FRAGMENT_INDEX_DROP_OFFICE_CMD );
			statement.addBatch(SQL_FRAGMENT_INDEX_CREATE_OFFICE_CMD );
		
			// If a statement fails, the exception skips the rest of this try and is only printed.
			// Initialization then continues with initdb on a schema that may be only partly built.
			statement.executeBatch();
			// 如果有 package/soft 就删除
			
			String softPacketPath = GLobal.user_dir + File.separator + "package"+ File.separator + "soft";
			File softPacket = new File(softPacketPath);
			// File.delete removes only a file or an empty directory and returns false otherwise,
			// so a non-empty soft folder stays in place.
			softPacket.delete();
			
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				// 关闭资源
				if (statement != null)
					statement.close();
				if (conn != null)
					conn.close();
			} catch (SQLException se2) {
				// nothing we can do
			}
		}

		initdb();
	}

	/**
	 * Builds three directory records, each with grade 2, the current time as creation and last-use
	 * time, an empty remark, and its own list of key/value extension entries. Two records use
	 * vtype 1 and one uses vtype 4.
	 */
	private static void initdb() {
		// create video VTYPE 1
		Dir dir = new Dir();
		dir.setCreatetime(new Timestamp(System.currentTimeMillis()));
		dir.setLastuse(new Timestamp(System.currentTimeMillis()));
		dir.setGrade(2);
		dir.setName("硬盘中结婚和女性系列视频");
		dir.setRemark("");
		dir.setVtype(1);
		ArrayList<DirExt> ems = new ArrayList<>();
		DirExt e = new DirExt();
		e.setKeyname("女演员身高");
		e.setValueshow("154-156");
		ems.add(e);
		e = new DirExt();
		e.setKeyname("女演员肤色");
		e.setValueshow("奶白");
		ems.add(e);
		e = new DirExt();
		e.setKeyname("影片情节");
		e.setValueshow("偷情");
		ems.add(e);
		e = new DirExt();
		e.setKeyname("影片场所");
		e.setValueshow("澡堂");
		ems.add(e);

		Dir dir2 = new Dir();
		dir2.setCreatetime(new Timestamp(System.currentTimeMillis()));
		dir2.setLastuse(new Timestamp(System.currentTimeMillis()));
		dir2.setGrade(2);
		dir2.setName("澡堂攻略和注意事项视频");
		dir2.setRemark("");
		dir2.setVtype(1);
		ArrayList<DirExt> ems2 = new ArrayList<DirExt>();
		DirExt e2 = new DirExt();
		e2.setKeyname("男演员身高");
		e2.setValueshow("154-156");
		ems2.add(e2);
		e2 = new DirExt();
		e2.setKeyname("女演员肤色");
		e2.setValueshow("奶白");
		ems2.add(e2);
		e2 = new DirExt();
		e2.setKeyname("影片情节");
		e2.setValueshow("偷情");
		ems2.add(e2);
		e2 = new DirExt();
		e2.setKeyname("影片场所");
		e2.setValueshow("澡堂");
		ems2.add(e2);

		Dir dir3 = new Dir();
		dir3.setCreatetime(new Timestamp(System.currentTimeMillis()));
		dir3.setLastuse(new Timestamp(System.currentTimeMillis()));
		dir3.setGrade(2);
		dir3.setName("公司一月份项目总结");
		dir3.setRemark("");
		dir3.setVtype(4);
		ArrayList<DirExt> ems3 = new ArrayList<DirExt>();
		DirExt e3 = new DirExt();
		e3.setKeyname("项目名称");
		e3.setValueshow("这里重点有电子科大项目");
		ems3.add(e3);
		e3 = new DirExt();
		e3.setKeyname("项目负责人");
		e3.setValueshow("电子科大，中科院士");
		ems3.add(e3);
		// The three adds share one try block, so if the first or second add fails, the later ones
		// are skipped and the error is only printed.
		try {
			MDirDao.getInstance().add(dir, ems);
			MDirDao.getInstance().add(dir2, ems2);
			MDirDao.getInstance().add(dir3, ems3);
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Returns true when the metadata query finds at least one table matching the name pattern. A
	 * failed connection also counts as true. A failed metadata query stops the embedded server,
	 * the lock file and the application, then returns false.
	 */
	public  static boolean isTableExit(String tablename) {
		boolean result = false;

		Connection con = null;
		ResultSet rs = null;
		try {
			con = getConnection();
		} catch (SQLException e) {
			return true;
		}
		try {
			rs = con.getMetaData().getTables(null, null, tablename, null);
			if (rs.next())
				result = true;
			// Closing here and again in finally is harmless, because JDBC defines close on an
			// already closed ResultSet as a no-op.
			rs.close();
		} catch (SQLException e) {
			EmbededTomcat.me().stop();
			Lockfile.me().stop();
			GLobal.shutdown();
			Platform.exit();
		} finally {
			try {
				// 关闭资源
				if (rs != null)
					rs.close();
				if (con != null)
					con.close();

			} catch (SQLException se2) {
				// nothing we can do
			}
		}

		return result;
	}

	/**
	 * update数据
	 */
	public static int update(String sql, Object[] params) throws SQLException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		int result = 0;
		try {
			// A null params array runs the statement with no bound values; the result is the
			// affected row count, for example 3 when an UPDATE matches three rows.
			conn = getConnection();
			pstmt = conn.prepareStatement(sql);
			// 装载参数
			if (params != null) {
				for (int i = 0; i < params.length; i++) {
					pstmt.setObject(i + 1, params[i]);// 索引从1开始的
				}
			}
			result = pstmt.executeUpdate();
		} finally {
			release(pstmt, rs, conn);
		}

		return result;
	}

	/**
	 * 批量update数据
	 */
	public static int bachUpdate(String sql, ArrayList<Object[]> obj) throws SQLException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		int result = 0;
		try {
			conn = getConnection();
			pstmt = conn.prepareStatement(sql);
			// 装载参数
			for( Object[] params : obj){
				for (int i = 0; i < params.length; i++) {
					pstmt.setObject(i + 1, params[i]);// 索引从1开始的
				}
				pstmt.addBatch();
			}
			// 执行批处理并累计影响行数
			for (int count : pstmt.executeBatch()) {
				result += count;
			}
		} finally {
			release(pstmt, rs, conn);
		}

		return result;
	}
	
	/**
	 * insert数据
	 */
	public static int insert(String sql, Object[] params) throws SQLException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		int result = 0;
		try {
			conn = getConnection();

			pstmt = conn
					.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			// 装载参数
			if (params != null) {
				for (int i = 0; i < params.length; i++) {
					pstmt.setObject(i + 1, params[i]);// 索引从1开始的
				}
			}
			result = pstmt.executeUpdate();

			// If the driver returns a generated key, its first column replaces the row count, so
			// an insert into M_DIR yields the new ID instead of 1. Without a key, the row count is
			// returned.
			rs = pstmt.getGeneratedKeys();
			if (rs.next()) {
				result = rs.getInt(1);
			}
		} finally {
			release(pstmt, rs, conn);
		}

		return result;
	}
	
	/**
	 * select * 数量记录
	 */
	public static int count(String sql, Object[] params) throws SQLException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		int result = 0;
		try {
			conn = getConnection();

			pstmt = conn.prepareStatement(sql);
			if (params != null) {
				for (int i = 0; i < params.length; i++) {
					pstmt.setObject(i + 1, params[i]);
				}
			}
			rs = pstmt.executeQuery();
			// Reads the first column of the first row, so the SQL should return a single value,
			// such as SELECT COUNT(*). No rows gives 0.
			if (rs.next()) {
				result = rs.getInt(1);// 从1开始，因为sql只返回一行一列的总数
			}
		} finally {
			release(pstmt, rs, conn);
		}
		return result;
	}
	
	/**
	 * 批量insert数据
	 */
	public static int[] bachInsert(String sql, ArrayList<Object[]> obj) throws SQLException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;

		int result[] = new int[obj.size()];
		try {
			conn = getConnection();
			// Auto-commit is off so that the whole batch is committed together by the commit
			// below. If the batch throws, commit is skipped and release closes the connection
			// without it.
			conn.setAutoCommit(false);
			pstmt = conn
					.prepareStatement(sql);
			// 装载参数
			for( Object[] params : obj){
				for (int i = 0; i < params.length; i++) {
					pstmt.setObject(i + 1, params[i]);// 索引从1开始的
				}
				pstmt.addBatch();
			}
			result = pstmt.executeBatch();
			
	        conn.commit();
		} finally {
			release(pstmt, rs, conn);
		}

		return result;
	}

	/**
	 * 支持各种查询,调用处理，
	 */
	@SuppressWarnings("unchecked")
	public static <T> T query(String sql, Object[] params, ResultSetHandler handle) throws SQLException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			conn = getConnection();
			if (conn == null)
				return null;
			pstmt = conn.prepareStatement(sql);
			if (params != null) {
				for (int i = 0; i < params.length; i++) {
					pstmt.setObject(i + 1, params[i]);
				}
			}
			rs = pstmt.executeQuery();

			// The handler must read everything it needs now, because release in finally closes the
			// ResultSet and the connection as soon as this returns. The cast to T is unchecked, so
			// a wrong type surfaces as a ClassCastException at the caller.
			return (T) handle.handler(rs);
		} finally
		{// 关闭资源
			release(pstmt, rs, conn);
		}
	}

//--------------------资源释放------------------------

	public static void release(Statement stmt, ResultSet rs, Connection conn) {
		// Closes the ResultSet, then the statement, then the connection, and any argument may be
		// null. Each close failure is printed and does not stop the later closes.
		if (rs != null) {
			try {
				rs.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			rs = null;
		}
		if (stmt != null) {
			try {
				stmt.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (conn != null) {
			try {
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	public static void main(String[] args) throws SQLException {
		// Loading JdbcUtils for this call already runs the static check, so on an empty database
		// the schema is built there once and then rebuilt here.
		initTable();
	}
}
