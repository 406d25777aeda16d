/*
 * Keeps file records in the SFILE table, each row tying a file path to a directory by VID, and
 * mirrors them in a static map from path to directories that is saved to disk with Kryo.
 * insertFile2Dir skips files already in the target directory or already in five directories,
 * inserts the rest, and queues lock registration and full-text indexing on GLobal.executor before
 * merging the new rows into the map and saving it. At startup restoreMap loads the saved map, or
 * rebuilds it from the whole table through initDirFile when the file is absent; rebulidSoft forces
 * that rebuild. SQL errors are printed and not rethrown, so callers see null, an empty list or no
 * effect.
 */
package com.renlato.util.db;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.google.common.io.Files;
import com.renlato.GLobal;
import com.renlato.pojo.Dir;
import com.renlato.pojo.SFile;
import com.renlato.util.JdbcUtils;
import com.renlato.util.Lockfile;
import com.renlato.util.lucene.H2FulltextUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

public class SFileDao {

	Logger logger = Logger.getLogger(getClass());

	private static SFileDao instance;

	/**
	 * key=fpath,value=arraylist dir
	 */
	public static HashMap<String, ArrayList<Dir>> file_dirs = new HashMap<>();

	/**
	 * The instance is created on the first call and the same one is returned afterwards.
	 */
	public static SFileDao getInstance() {
		if (instance == null)
			instance = new SFileDao();
		return instance;
	}

	// 模糊匹配
	public List<SFile> findLikePath(String path) {
		List<SFile> list = null;
		// The trailing % makes this a prefix match: path abc becomes the pattern abc% and matches
		// abc, abc.jpg and abcd.
		String sql = "select ID,VID,VNAME,VTYPE,FPATH,REMARK , GRADE ,HIT,FILETYPE,FILENAME,USETIME from SFILE WHERE  FPATH like ? escape '/'";
		Object[] params = { path + "%" };
		try {
			list = JdbcUtils.query(sql, params, new BeanListHandler<SFile>(SFile.class));
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * The caller's list doubles as the result: afterwards it holds only the newly inserted files,
	 * each with its id and usetime set.
	 */
	public void insertFile2Dir(List<SFile> list) {
		if (list == null)
			return;
		if (list.size() == 0) {
			return;
		}
		boolean isExists = true;
		// Existing rows are fetched only for the first file's VID, so the duplicate check assumes
		// every file in list belongs to that one directory; contains relies on SFile.equals.
		List<SFile> files = checkDirFile(list.get(0).getVid());
		String sql = "insert into SFILE(VID,VNAME ,VTYPE , FPATH  , REMARK , GRADE ,HIT ,FILETYPE ,FILENAME, USETIME  ) values(?,?,?,?,?,?,?,?,?,?)";
		ArrayList<SFile> addList = new ArrayList<>();
		for (SFile f : list) {
			isExists = true;
			if (files != null && files.contains(f)) {
				isExists = false;
				continue;
			}
			// 同一文件最多属于5个目录
			if (file_dirs.containsKey(f.getFpath()) && file_dirs.get(f.getFpath()).size() == 5) {
				isExists = false;
				continue;
			}
			if (isExists) {
				// Today's date as eight digits, year then month then day, is set on f as well as
				// in the row, so the index entry queued below carries the same value.
				String usetime = new SimpleDateFormat("yyyyMMdd").format(new Date());
				f.setUsetime(usetime);
				try {
					// The value returned by JdbcUtils.insert becomes f's id; the index stores it
					// as FILE_ID and deleteFileIndex later removes by it.
					f.setId(JdbcUtils.insert(sql, new Object[] { f.getVid(), f.getVname(), f.getVtype(), f.getFpath(), f.getRemark(), f.getGrade(),
							f.getHit(), f.getFiletype(), f.getFilename(), usetime }));
				} catch (SQLException e) {
					e.printStackTrace();
					continue;
				}
				// Only a file whose row was inserted reaches addList, the map, its lock and the index.
				addList.add(f);

				// This work runs on GLobal.executor and may finish after the method returns; it
				// reads f, which already has its id and usetime.
				GLobal.executor.execute(new Runnable() {
					public void run() {
						Lockfile.me().addLock(f.getFpath());
						H2FulltextUtil.me().addFileDocument(f);
					}
				});
			}
		}
		// Refilling list before updateMap means only the inserted files are merged into the map.
		list.clear();
		list.addAll(addList);
		updateMap(list);
	}

	/**
	 * Every row of one directory, highest ID first; null if the query throws.
	 */
	public List<SFile> checkDirFile(Integer vid) {
		String sql = "select ID,VID,VNAME,VTYPE,FPATH,REMARK , GRADE ,HIT,FILETYPE,FILENAME,USETIME from SFILE WHERE VID= ? order by ID desc";
		Object[] params = { vid };
		List<SFile> rs = null;
		try {
			rs = JdbcUtils.query(sql, params, new BeanListHandler<SFile>(SFile.class));
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		return rs;
	}

	/**
	 * limit takes start as the offset and count as the number of rows: start 20 and count 10 give
	 * rows 21 to 30, newest first. GRADE, HIT and USETIME are not selected, so those fields stay
	 * unset.
	 */
	public List<SFile> checkDirFile(Integer vid, Integer fileType, Integer start, Integer count) {
		String sql = "select ID,VID,VNAME,VTYPE,FPATH,REMARK ,  FILETYPE,FILENAME from SFILE WHERE VID= ? and FILETYPE=? order by ID desc limit ?,?";
		Object[] params = { vid, fileType, start, count };
		List<SFile> rs = null;
		try {
			rs = JdbcUtils.query(sql, params, new BeanListHandler<SFile>(SFile.class));
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		return rs;
	}

	/**
	 * Adds every SFILE row to the existing map and registers a lock for each path, then saves;
	 * rebulidSoft clears the map first to get a fresh one.
	 */
	public void initDirFile() {
		String sql = "select ID,VID,VNAME,VTYPE,FPATH,REMARK , GRADE ,HIT,FILETYPE,FILENAME,USETIME from SFILE";
		List<SFile> rs = null;
		try {
			rs = JdbcUtils.query(sql, null, new BeanListHandler<SFile>(SFile.class));
			if (rs == null)
				return;
			for (SFile file : rs) {
				Dir d = new Dir();
				d.setId(file.getVid());
				d.setName(file.getVname());
				d.setVtype(file.getVtype());
				Lockfile.me().addLock(file.getFpath());
				// A path repeated with the same VID keeps a single Dir; each new VID for that path
				// appends another.
				if (!file_dirs.containsKey(file.getFpath())) {
					ArrayList<Dir> dirs = new ArrayList<Dir>();
					dirs.add(d);
					file_dirs.put(file.getFpath(), dirs);
				} else {
					ArrayList<Dir> dirs = file_dirs.get(file.getFpath());
					boolean ok = false;
					for (Dir dir : dirs) {
						if (file.getVid().intValue() == dir.getId().intValue()) {
							ok = true;
							break;
						}
					}
					if (!ok) {
						dirs.add(d);
					}
				}
			}
			saveMap();
		} catch (SQLException e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * Writes the whole map to package/soft under GLobal.user_dir, replacing the file; restoreMap
	 * reads the same path back.
	 */
	public void saveMap() {
		Kryo kryo = new Kryo();
		Output output = null;
		try {
			String path = GLobal.user_dir + File.separator + "package" + File.separator + "soft";
			output = new Output(new FileOutputStream(path));
			kryo.writeObject(output, file_dirs);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (output != null) {
				output.flush();
				output.close();
			}
		}

	}

	/**
	 * Same merge as initDirFile but without registering locks; the map is saved on every call,
	 * even for an empty list.
	 */
	public void updateMap(List<SFile> list) {
		if (list == null)
			return;
		for (SFile file : list) {
			Dir d = new Dir();
			d.setId(file.getVid());
			d.setName(file.getVname());
			d.setVtype(file.getVtype());
			if (!file_dirs.containsKey(file.getFpath())) {
				ArrayList<Dir> dirs = new ArrayList<Dir>();
				dirs.add(d);
				file_dirs.put(file.getFpath(), dirs);
			} else {
				ArrayList<Dir> dirs = file_dirs.get(file.getFpath());
				boolean ok = false;
				for (Dir dir : dirs) {
					if (file.getVid().intValue() == dir.getId().intValue()) {
						ok = true;
						break;
					}
				}
				if (!ok) {
					dirs.add(d);
				}
			}
		}
		saveMap();
	}

	/**
	 * Deletes the row for this directory and path; lock release and index removal are queued even
	 * when the delete throws. The index is removed by sf's id, so sf must carry it. file_dirs is
	 * not changed here; deleteMap does that.
	 */
	public void deleteFile(SFile sf) {
		String sql = "delete from SFILE where VID = ? and FPATH = ?";
		Object[] params = { sf.getVid(), sf.getFpath() };
		try {
			JdbcUtils.update(sql, params);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		GLobal.executor.execute(new Runnable() {
			public void run() {
				Lockfile.me().pollLock(sf.getFpath());
				H2FulltextUtil.me().deleteFileIndex(sf);
			}
		});

	}

	/**
	 * Removes from each path's list the first Dir with the file's VID; the path key stays even
	 * when its list becomes empty, and the map is saved once per file.
	 */
	public void deleteMap(List<SFile> list) {
		for (SFile file : list) {

			ArrayList<Dir> dirs = file_dirs.get(file.getFpath());
			// 目录移除
			for (Dir dir : dirs) {
				if (file.getVid().intValue() == dir.getId().intValue()) {
					dirs.remove(dir);
					break;
				}
			}
			// 存储
			saveMap();
		}
	}

	/**
	 * No file: rebuild from the table and save. Empty file, as rebulidSoft creates it: keep the
	 * map in memory. Otherwise the read map replaces file_dirs; if reading throws, file_dirs is
	 * left as it was.
	 */
	public void restoreMap() {
		try {
			String path = GLobal.user_dir + File.separator + "package" + File.separator + "soft";
			File file = new File(path);
			if (!file.exists()) {
				initDirFile();
				return;
			}
			if (file.length() == 0)
				return;
			Kryo kryo = new Kryo();
			try (Input input = new Input(new FileInputStream(path))) {
				file_dirs = kryo.readObject(input, HashMap.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * createNewFile does nothing when the file exists; the map is then cleared and refilled from
	 * the table, and initDirFile's save overwrites the file.
	 */
	public void rebulidSoft() {
		String path = GLobal.user_dir + File.separator + "package" + File.separator + "soft";
		try {

			new File(path).createNewFile();
		} catch (IOException e) {

		}
		file_dirs.clear();
		initDirFile();
	}

	public SFile getF(Integer vid, String fpath) {
		String sql = "select id, vid,fpath , vname, vtype, remark, grade, hit,FILETYPE,FILENAME,USETIME from SFILE WHERE vid = ? and FPATH = ? ";
		Object[] params = { vid, fpath };
		// With vid null the row is matched by path alone, and a path held by several directories
		// still yields a single SFile.
		if (vid == null) {
			sql = "select id, vid,fpath , vname, vtype, remark, grade, hit,FILETYPE,FILENAME,USETIME from SFILE WHERE FPATH = ? ";
			params = new Object[] { fpath };

		}
		SFile rs = null;
		try {
			rs = JdbcUtils.query(sql, params, new BeanHandler<SFile>(SFile.class));
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		return rs;
	}

	public SFile getF(Integer id) {
		String sql = "select id, vid,fpath , vname, vtype, remark, grade, hit,FILETYPE,FILENAME,USETIME from SFILE WHERE id = ? ";
		Object[] params = { id };
		SFile rs = null;
		try {
			rs = JdbcUtils.query(sql, params, new BeanHandler<SFile>(SFile.class));
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		return rs;
	}

	/**
	 * All rows for one path, one per directory holding it.
	 */
	public ArrayList<SFile> getFS(String fpath) {
		String sql = "select id, vid,fpath , vname, vtype,remark, grade, hit,FILETYPE,FILENAME,USETIME from SFILE WHERE FPATH = ? ";
		Object[] params = { fpath };
		ArrayList<SFile> rs = new ArrayList<>();
		try {
			rs = JdbcUtils.query(sql, params, new BeanListHandler<SFile>(SFile.class));
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		return rs;
	}

	public ArrayList<SFile> getAllfile(int fileType) {
		// GRADE, HIT and FILETYPE are not selected, so those fields stay unset.
		String sql = "select id, vid,fpath , vname, vtype,remark,FILENAME,USETIME from SFILE where FILETYPE = ?";
		Object[] params = { fileType };
		ArrayList<SFile> rs = new ArrayList<>();
		try {
			rs = JdbcUtils.query(sql, params, new BeanListHandler<SFile>(SFile.class));
		} catch (SQLException e1) {
			e1.printStackTrace();
		}

		return rs;
	}

	/**
	 * Rewrites every column except FILETYPE, keyed by id. FILENAME is recomputed from the path
	 * without its extension, so a/b.jpg gives b, and usetime is reset to today on sf too. The
	 * search index is not touched here.
	 */
	public void updateSFile(SFile sf) {
		String sql = "update SFILE set vid = ?,fpath = ? , vname = ?, vtype = ?, remark = ?, grade =?, hit = ?,FILENAME = ?,USETIME = ?  WHERE id = ?";
		String usetime = new SimpleDateFormat("yyyyMMdd").format(new Date());
		sf.setUsetime(usetime);
		Object[] params = { sf.getVid(), sf.getFpath(), sf.getVname(), sf.getVtype(), sf.getRemark(), sf.getGrade(), sf.getHit(),
				Files.getNameWithoutExtension(sf.getFpath()), usetime, sf.getId() };
		try {
			JdbcUtils.update(sql, params);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * for test
	 * 
	 * @throws SQLException
	 */
	public static void main(String[] args) throws SQLException {
		// Times a full rebuild of the map and its file.
		long start = System.currentTimeMillis();
		getInstance().rebulidSoft();
		System.out.println(System.currentTimeMillis() - start);
	}
}
