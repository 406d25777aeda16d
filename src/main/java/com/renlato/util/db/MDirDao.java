/*
 * Stores dirs in M_DIR and their key-value attributes in M_EXT, and updates the full-text index
 * through H2FulltextUtil on add and delete. Writes go through JdbcUtils one statement at a time.
 * Reads either map plain M_DIR rows with BeanListHandler, or join M_DIR with M_EXT, split each row
 * into a Dir and a DirExt with BeanListContactHandler, and regroup the pairs so that each Dir
 * carries its DirExt list. One shared instance comes from getInstance().
 */
package com.renlato.util.db;

import com.renlato.pojo.Dir;
import com.renlato.pojo.DirExt;
import com.renlato.util.JdbcUtils;
import com.renlato.util.lucene.H2FulltextUtil;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class MDirDao {
	Logger logger = Logger.getLogger(this.getClass());

	private static MDirDao instance;

	public static MDirDao getInstance() {
		if (instance == null)
			instance = new MDirDao();
		return instance;
	}

	/**
	 * 添加dir
	 * 
	 * @param dir
	 * @param exts
	 * @throws SQLException
	 */
	public Dir add(Dir dir, ArrayList<DirExt> exts) throws SQLException {

		String sql = "insert into M_DIR(name,grade,createtime,lastuse,vtype,remark) values(?,?,?,?,?,?)";
		Object[] params = { dir.getName(), dir.getGrade(), dir.getCreatetime(),
				dir.getLastuse(), dir.getVtype(), dir.getRemark() };
		// The value JdbcUtils.insert returns becomes the dir's id, and the attribute rows below
		// are keyed by it, so the M_DIR insert must run first.
		int dirId = JdbcUtils.insert(sql, params);
		dir.setId(dirId);

		String sqlExt = "insert into M_EXT(vid,keyname,valueshow) values(?,?,?)";
		ArrayList<Object[]> paramsList = new ArrayList<Object[]>();

		for (DirExt e : exts) {
			paramsList.add(new Object[] { dirId, e.getKeyname(),
					e.getValueshow() });
		}
		dir.setPicext(exts);
		JdbcUtils.bachInsert(sqlExt, paramsList);

		// Indexing runs last, once the dir has its id and its attribute list.
		H2FulltextUtil.me().addDirDocument(dir);

		return dir;

	}

	public void delete(int id) throws SQLException {
		String sql = "delete from M_DIR where id=?";
		Object[] params = { id };

		JdbcUtils.update(sql, params);

		// The same id serves as the vid of SFile rows, so the dir's files are removed along with
		// it; both index entries are dropped afterwards.
		sql = "delete from SFile where vid=?";
		JdbcUtils.update(sql, params);

		H2FulltextUtil.me().deleteDirIndex(id);
		H2FulltextUtil.me().deleteFileIndex(id);

	}

	// 修改图册
	public void updatePicDir(Dir dir) throws SQLException {
		String sql = "update M_DIR set name=?,grade=?,createtime=?,lastuse=?,vtype=?,remark=? where id=?";
		Object[] params = new Object[] { dir.getName(), dir.getGrade(),
				dir.getCreatetime(), dir.getLastuse(), dir.getVtype(),
				dir.getRemark(), dir.getId() };
		JdbcUtils.update(sql, params);
	}

	// 修改图册次要属性
	public void updatePicExt(ArrayList<DirExt> exts, Integer vid)
			throws SQLException {
		// 删除
		JdbcUtils.update(" delete from M_EXT where vid = ?", new Object[] { vid });

		// 重新插入
		String sqlExt = "insert into M_EXT(vid,keyname,valueshow) values(?,?,?)";
		// Deleting first and then reinserting leaves the stored attributes for this vid exactly
		// equal to the given list.
		ArrayList<Object[]> paramsList = new ArrayList<Object[]>();

		for (DirExt e : exts) {
			paramsList.add(new Object[] { vid, e.getKeyname(),
					e.getValueshow() });
		}
		JdbcUtils.bachInsert(sqlExt, paramsList);

	}

	public Dir find(int id) {

		// 写sql
		String sql = "select M_DIR.id,name,grade,createtime,lastuse,vtype,remark,keyname,valueshow from M_DIR,M_EXT where M_DIR.ID = M_EXT.VID and M_DIR.id = ?";
		Object[] params = { id };
		List<Object[]> list = null;
		try {
			// The split of 7 matches the seven M_DIR columns in the select, and keyname and
			// valueshow fill the DirExt. Because of the inner join, a dir with no M_EXT row yields
			// no rows, and find returns null, as it also does when the query fails.
			list = (List<Object[]>) JdbcUtils.query(sql, params,
					new BeanListContactHandler(Dir.class, 7, DirExt.class));
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (list == null)
			return null;
		// Every row repeats the same dir columns, so the Dir from the first row is kept and the
		// later rows supply only their DirExt.
		Dir dir = (Dir) list.get(0)[0];

		ArrayList<DirExt> picext = new ArrayList<DirExt>();
		DirExt ext;
		for (Object[] objArr : list) {
			ext = (DirExt) objArr[1];// 注意：如果metadata(extension)到达整个，会出现空的row
			ext.setVid(id);
			picext.add(ext);
		}
		dir.setPicext(picext);

		return dir;
	}

	/** 从数据库中获得指定grade的所有图册数据 */
	public List<Dir> getAllDir(int grade) throws SQLException {
		// 写sql
		String sql = "select id,name,grade,createtime,lastuse,vtype,remark from M_DIR where grade = ?  order by id";
		Object[] params = { grade };
		return (List<Dir>) JdbcUtils.query(sql, params, new BeanListHandler(
				Dir.class));
	}

	/** 从数据库中获得grade小于3的所有图册数据 */
	public List<Dir> getAllDir() throws SQLException {
		// 写sql
		String sql = "select id,name,grade,createtime,lastuse,vtype,remark from M_DIR where grade < 3 order by vtype";
		return (List<Dir>) JdbcUtils.query(sql, null, new BeanListHandler(
				Dir.class));
	}

	/**
	 * 根据vtype获取其他所有dir
	 * 
	 * @param vtype
	 *            ：只看该类的图册
	 * @return
	 * @throws SQLException
	 */
	public List<Dir> getAllDir_exceptFast(Integer vtype) throws SQLException {

		/* 拼装sql */
		String temp = null;
		// 0 leaves out vtypes 1 and 4, 1 leaves out 0 and 4, and 4 keeps only 4. Any other value
		// leaves temp null, so no where clause is added and every dir is returned.
		switch (vtype) {
		case 0:// 正常
			temp = " vtype != 1 and vtype != 4 ";
			break;

		case 1:// 收藏
			temp = " vtype != 0 and vtype != 4 ";
			break;

		case 4:// 最快
			temp = " vtype = 4 ";
			break;
		}

		StringBuffer sb = new StringBuffer();
		sb.append("select id,name,grade,createtime,lastuse,vtype,remark from M_DIR ");
		if (temp != null) {
			sb.append(" where " + temp);
		}
		sb.append(" order by vtype ");

		/* 从数据库中获取数据 */
		String sql = sb.toString();
		return (List<Dir>) JdbcUtils.query(sql, null, new BeanListHandler(
				Dir.class));
	}

	/** 获取所有dir和ext */
	public List<Dir> getAllDir_ext() throws SQLException {
		String sql = "select M_DIR.id,name,grade,createtime,lastuse,vtype,remark,keyname,valueshow from M_DIR,M_EXT where M_DIR.ID = M_EXT.VID order by M_DIR.id";
		// 返回List<Object[]{dir,ext}>
		List<Object[]> dir_ext = (List<Object[]>) JdbcUtils.query(sql, null,
				new BeanListContactHandler(Dir.class, 7, DirExt.class));

		// The handler returns null when there are no rows, so null here means no dir has any
		// attribute.
		if (dir_ext == null)
			return null;

		// 整理
		ArrayList<Dir> dir_s = new ArrayList<Dir>();
		// Rows come ordered by dir id, so the rows of one dir arrive one after another. The
		// starting value of 0 makes the first row open a new group.
		int _id = 0;
		Dir dir;
		DirExt ext;
		ArrayList<DirExt> exts = null;
		for (Object[] objArr : dir_ext) {
			dir = (Dir) objArr[0];
			// For example, ids 3,3,5 give two Dirs: the first row for 3 opens a list, the second
			// row for 3 appends to it, and the row for 5 opens a new list; the duplicate Dir
			// objects from later rows of a group are dropped.
			if (dir.getId() != _id) {
				exts = new ArrayList<DirExt>();
				dir.setPicext(exts);
				dir_s.add(dir);
				_id = dir.getId();
			}
			ext = (DirExt) objArr[1];// 注意：如果ext到达整个，会出现空的row
			ext.setVid(dir.getId());
			exts.add(ext);
		}

		return dir_s;

	}

	/** 获取所有dir和ext with grade */
	public List<Dir> getAllDir_ext(int grade) throws SQLException {
		// This is the same join as getAllDir_ext() with an added grade filter, and the rows are
		// regrouped the same way below.
		String sql = "select M_DIR.id,name,grade,createtime,lastuse,vtype,remark,keyname,valueshow from M_DIR,M_EXT where M_DIR.ID = M_EXT.VID and M_DIR.grade = ? order by M_DIR.id";
		List<Object[]> dir_ext = (List<Object[]>) JdbcUtils.query(sql,
				new Object[] { grade }, new BeanListContactHandler(Dir.class, 7,
						DirExt.class));

		if (dir_ext == null)
			return null;

		// 封装
		ArrayList<Dir> dir_s = new ArrayList<Dir>();
		// The same grouping applies here: ordered by dir id, rows of one dir are adjacent.
		int _id = 0;
		Dir dir;
		DirExt ext;
		ArrayList<DirExt> exts = null;
		for (Object[] objArr : dir_ext) {
			dir = (Dir) objArr[0];
			if (dir.getId() != _id) {
				exts = new ArrayList<DirExt>();
				dir.setPicext(exts);
				dir_s.add(dir);
				_id = dir.getId();
			}
			ext = (DirExt) objArr[1];// 注意：如果ext到达整个，会出现空的row
			ext.setVid(dir.getId());
			exts.add(ext);
		}

		return dir_s;

	}

	public static void main(String[] args) throws SQLException,
			InterruptedException {
		Dir dir = new MDirDao().find(40);
		dir.setName("\u56fe\u724733l");
		dir.setLastuse(new Timestamp(System.currentTimeMillis()));
	}
}
