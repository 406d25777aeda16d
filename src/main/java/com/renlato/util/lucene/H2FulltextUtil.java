/*
 * Writes and queries H2 full-text tables for directories (H2INDEX_DIR) and for files, which go to
 * H2INDEX_OFFICE or H2INDEX_VEDIO by extension. Each row stores names and remarks both as given
 * and as returned by CZIKAnaUtil.IKAnalysisSTR, plus the directory's extension keys and values
 * joined by spaces. Keyword searches run FT_SEARCH_DATA and join back on row ID; date searches
 * take a seven-day window ending on the given day. Updates delete and then re-insert, and SQL
 * errors are printed, not thrown.
 */
package com.renlato.util.lucene;

import com.google.common.io.Files;
import com.renlato.pojo.Dir;
import com.renlato.pojo.DirExt;
import com.renlato.pojo.Dircell;
import com.renlato.pojo.SFile;
import com.renlato.util.JdbcUtils;
import com.renlato.util.StringUtils;
import com.renlato.util.db.BeanListHandler;
import com.renlato.util.db.MDirDao;

import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.log4j.Logger;

public class H2FulltextUtil {
	Logger logger = Logger.getLogger(getClass());
	/**
	 * format produces the eight-digit USETIME values that SFileDao writes; format_timestamp
	 * produces the CREATETIME bounds in queryTimeDir.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
	private SimpleDateFormat format_timestamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	private static H2FulltextUtil h2ft;

	public static H2FulltextUtil me() {
		if (h2ft == null)
			h2ft = new H2FulltextUtil();
		return h2ft;
	}

	/**
	 * Key names and shown values are joined in the same order, so the n-th word of KEYNAME pairs
	 * with the n-th word of VALUESHOW when none of them contains a space.
	 */
	public void addDirDocument(Dir d) {
		ArrayList<DirExt> picext = d.getPicext();
		StringBuffer sbkey = new StringBuffer();
		StringBuffer sbvalue = new StringBuffer();
		if (picext != null && picext.size() > 0) {
			for (int i = 0; i < picext.size(); i++) {
				DirExt dirExt = picext.get(i);
				if (i == picext.size() - 1) {
					sbkey.append(dirExt.getKeyname());
					sbvalue.append(dirExt.getValueshow());
				} else {
					sbkey.append(dirExt.getKeyname() + " ");
					sbvalue.append(dirExt.getValueshow() + " ");
				}
			}
		}
		String sql = "insert into H2INDEX_DIR(NAME,IK_NAME ,DIR_ID ,CREATETIME ,VTYPE ,REMARK,IK_REMARK ,KEYNAME , VALUESHOW) values(?,?,?,?,?,?,?,?,?)";
		Object[] params = { d.getName(), CZIKAnaUtil.IKAnalysisSTR(d.getName()), d.getId(), d.getCreatetime(), d.getVtype(), d.getRemark(),
				CZIKAnaUtil.IKAnalysisSTR(d.getRemark()), sbkey.toString().trim(), sbvalue.toString().trim() };
		try {
			JdbcUtils.insert(sql, params);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	public void addFileDocument(SFile f) {
		String filetype = Files.getFileExtension(f.getFpath());
		int t = 0;
		// A picture or zip extension gives 0, a video gives 1, and anything else also stays 0, the
		// office table.
		if (StringUtils.isPic(filetype) || StringUtils.isZip(filetype)) {
			t = 0;
		} else if (StringUtils.isVedio(filetype)) {
			t = 1;
		}
		addFileDocument(f, t);
	}

	public void addFileDocument(SFile f, int ftype) {
		String inserttableString = null;
		if (ftype == 0) {
			inserttableString = "H2INDEX_OFFICE";
		} else if (ftype == 1) {
			inserttableString = "H2INDEX_VEDIO";
		}
		// The directory is looked up by VID only to copy its extension keys and values; when none
		// is found, KEYNAME and VALUESHOW are stored empty.
		Dir dir = MDirDao.getInstance().find(f.getVid());
		StringBuffer sbkey = new StringBuffer();
		StringBuffer sbvalue = new StringBuffer();
		if (dir != null) {
			ArrayList<DirExt> picext = dir.getPicext();
			for (DirExt dirExt : picext) {
				sbkey.append(dirExt.getKeyname() + " ");
				sbvalue.append(dirExt.getValueshow() + " ");
			}
		}
		String sql = "insert into " + inserttableString
				+ "(FILE_ID, VID,VNAME,IK_VNAME ,VTYPE , FPATH ,FILENAME,IK_FILENAME , REMARK,IK_REMARK , USETIME,KEYNAME,VALUESHOW ) values(?,?,?,?,?,?,?,?,?,?,?,?,?)";
		Object[] params = { f.getId(), f.getVid(), f.getVname(), CZIKAnaUtil.IKAnalysisSTR(f.getVname()), f.getVtype(), f.getFpath(), f.getFilename(),
				CZIKAnaUtil.IKAnalysisSTR(f.getFilename()), f.getRemark(), CZIKAnaUtil.IKAnalysisSTR(f.getRemark()), f.getUsetime(),
				sbkey.toString().trim(), sbvalue.toString().trim() };
		try {
			JdbcUtils.insert(sql, params);
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	public List<Dircell> queryDir(String[] keyword) {
		List<Dircell> list = new ArrayList<>();
		StringBuffer sbKey = new StringBuffer();
		for (String value : keyword) {
			sbKey.append(value + " ");
		}
		// FT_SEARCH_DATA's 0, 0 are limit and offset, 0 meaning no limit; KEYS[0] is the matched
		// row's key, joined to T.ID.
		String sql = "SELECT T.* FROM FT_SEARCH_DATA(?, 0, 0) FT, H2INDEX_DIR T "
				+ "WHERE FT.TABLE='H2INDEX_DIR' AND T.ID=FT.KEYS[0];";
		Object[] params = { sbKey.toString().trim() };
		List<Dir> rs = null;
		try {
			rs = JdbcUtils.query(sql, params, new BeanListHandler<Dir>(Dir.class));
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (rs == null)
			return list;
		for (Dir d : rs) {
			// The last field packs keys and values into one string split by @@@@.
			list.add(new Dircell(d.getDir_id().toString(), d.getName(), d.getVtype().toString(), d.getKeyname() + "@@@@" + d.getValueshow()));
		}
		return list;

	}

	public List<SFile> queryFile(String[] keyword, int fleType) {
		logger.info("queryFile type :" + fleType);
		List<SFile> rs = null;
		if (keyword != null && keyword.length > 0) {
			// An empty first keyword returns null, whereas a failed query returns an empty list.
			if (keyword[0].isEmpty()) {
				return rs;
			}
		}
		// Any type other than 1 searches the office table, matching addFileDocument's default.
		String tablename = fleType == 1 ? "H2INDEX_VEDIO" : "H2INDEX_OFFICE";
		StringBuffer sbKey = new StringBuffer();
		for (String value : keyword) {
			sbKey.append(value + " ");
		}
		String sql = "SELECT T.* FROM FT_SEARCH_DATA(?, 0, 0) FT, " + tablename + " T "
				+ "WHERE FT.TABLE='" + tablename + "' AND T.ID=FT.KEYS[0];";
		Object[] params = { sbKey.toString().trim() };

		logger.info("sql :" + sql);
		try {
			rs = JdbcUtils.query(sql, params, new BeanListHandler<SFile>(SFile.class));
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (rs == null)
			return new ArrayList<>();
		return rs;
	}

	public List<SFile> queryTimeFile(String date, int fleType) {
		String tablename = fleType == 1 ? "H2INDEX_VEDIO" : "H2INDEX_OFFICE";
		// date is dd/MM/yyyy; timeRang[0] is that day and timeRang[6] six days earlier, so the
		// range spans seven days inclusive.
		String[] timeRang = new String[7];
		SimpleDateFormat date_f = new SimpleDateFormat("dd/MM/yyyy");
		try {
			Date d = date_f.parse(date);
			timeRang[0] = format.format(d);
			GregorianCalendar gc = new GregorianCalendar();
			gc.setTime(d);
			for (int i = 1; i < 7; i++) {
				gc.add(GregorianCalendar.DAY_OF_MONTH, -1);
				timeRang[i] = format.format(gc.getTime());
			}
		} catch (ParseException e) {

		}
		// The bounds are unquoted, so USETIME is compared against eight-digit numbers.
		String sql = "SELECT * FROM " + tablename + " WHERE USETIME<=" + timeRang[0] + " and USETIME>=" + timeRang[6];
		logger.info("sql :" + sql);
		List<SFile> rs = null;
		try {
			rs = JdbcUtils.query(sql, null, new BeanListHandler<SFile>(SFile.class));
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (rs == null)
			return new ArrayList<>();

		return rs;
	}

	public List<Dircell> queryTimeDir(String date) {
		List<Dircell> list = new ArrayList<>();

		if (date == null)
			return list;

		String[] timeRang = new String[7];
		SimpleDateFormat date_f = new SimpleDateFormat("dd/MM/yyyy");
		try {
			Date d = date_f.parse(date);
			// The upper bound is the end of the given day, so the seven days include it, as in
			// queryTimeFile.
			timeRang[0] = new SimpleDateFormat("yyyy-MM-dd 23:59:59").format(d);
			// The lower bound is 00:00:00 six days earlier, since parsing a date alone leaves the
			// time at midnight.
			GregorianCalendar gc = new GregorianCalendar();
			gc.setTime(d);
			for (int i = 1; i < 7; i++) {
				gc.add(GregorianCalendar.DAY_OF_MONTH, -1);
				timeRang[i] = format_timestamp.format(gc.getTime());
			}
		} catch (ParseException e) {

		}
		List<Dir> rs = null;
		try {
			String sql = "SELECT * FROM H2INDEX_DIR WHERE CREATETIME<=FORMATDATETIME(TIMESTAMP '" + timeRang[0] + "', 'yyyy-MM-dd HH:mm:ss')"
					+ " and CREATETIME>=FORMATDATETIME(TIMESTAMP '" + timeRang[6] + "', 'yyyy-MM-dd HH:mm:ss')";
			logger.info("sql:" + sql);
			rs = JdbcUtils.query(sql, null, new BeanListHandler<Dir>(Dir.class));
		} catch (SQLException e) {
			e.printStackTrace();
		}
		if (rs == null)
			return list;
		for (Dir d : rs) {
			list.add(new Dircell(d.getDir_id().toString(), d.getName(), d.getVtype().toString(), d.getKeyname() + "@@@@" + d.getValueshow()));
		}
		return list;
	}

	/**
	 * 根据文件，删除索引
	 * 
	 * @param f
	 */

	public void deleteFileIndex(SFile f) {

		// Same extension rule as addFileDocument, so the row is removed from the table it was
		// indexed in while the path is unchanged.
		String filetype = Files.getFileExtension(f.getFpath());
		int t = 0;
		if (StringUtils.isPic(filetype) || StringUtils.isZip(filetype)) {
			t = 0;
		} else if (StringUtils.isVedio(filetype)) {
			t = 1;
		}
		deleteFileIndex(f, t);

	}

	/**
	 * 删除某个目录的所有索引
	 * 
	 * @param dirid
	 */
	public void deleteFileIndex(int dirid) {
		// Clears both file tables for the directory; if the first delete throws, the second is
		// skipped.
		String sql_1 = "delete from H2INDEX_OFFICE where VID = ?";
		String sql_2 = "delete from H2INDEX_VEDIO where VID = ?";
		Object[] params = { dirid };
		try {
			JdbcUtils.update(sql_1, params);
			JdbcUtils.update(sql_2, params);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the affected row count, which updateFileIndex uses to decide whether to re-add.
	 */
	public int deleteFileIndex(SFile f, int type) {
		String table = null;
		if (type == 0) {
			table = "H2INDEX_OFFICE";
		} else if (type == 1) {
			table = "H2INDEX_VEDIO";
		}
		String sql = "delete from " + table + " where FILE_ID = ?";
		Object[] params = { f.getId() };
		int i = 0;
		try {
			i = JdbcUtils.update(sql, params);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return i;
	}

	/**
	 * 根据目录id，删除索引
	 * 
	 * @param dirid
	 */
	public void deleteDirIndex(int dirid) {
		String sql = "delete from H2INDEX_DIR where DIR_ID = ?";
		Object[] params = { dirid };
		try {
			JdbcUtils.update(sql, params);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	// 只改变索引库对应的属性，文件则不改名
	public void updateDirIndex(Dir dir) {
		// Delete runs before insert so the directory ends with one index row.
		deleteDirIndex(dir.getId());
		addDirDocument(dir);
	}

	public void updateFileIndex(SFile f) {

		String filetype = Files.getFileExtension(f.getFpath());
		int t = 0;
		if (StringUtils.isPic(filetype) || StringUtils.isZip(filetype)) {
			t = 0;
		} else if (StringUtils.isVedio(filetype)) {
			t = 1;
		}
		updateFileIndex(f, t);
	}

	// 只改变索引库对应的属性，文件则不改名
	public void updateFileIndex(SFile sf, int type) {
		// Re-adds only when a row was deleted, so a file that was never indexed is not indexed
		// here.
		if (deleteFileIndex(sf, type) > 0)
			addFileDocument(sf, type);

	}

	public static void main(String[] args) {
		// Prints how many indexed videos fall in the seven days up to the given date.
		List<SFile> list = me().queryTimeFile("25/04/2016", 1);
		System.out.println(list.size());
	}

}
