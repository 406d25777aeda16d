package com.renlato.util;

import com.renlato.pojo.Dir;
import com.renlato.util.db.SFileDao;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 以只读方式打开文件并持有句柄，直到释放
 */
public class Lockfile {
	/**
	 * One worker thread, so opens run one at a time in call order. The map is also read and
	 * emptied by callers' threads, hence a concurrent map.
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor();
	//保存文件和文件锁的映射
	private final ConcurrentHashMap<String, RandomAccessFile> locks = new ConcurrentHashMap<>(); 
	private static Lockfile lf;
	public static Lockfile me(){
		if(lf==null){
			lf = new Lockfile();
		}
		return lf;
	}
	/***
	 * 对SFileDao.file_dirs中的所有文件加锁
	 */
	public void initlockdb(){
		Set<Entry<String, ArrayList<Dir>>> entries = SFileDao.file_dirs.entrySet();
		for (Entry<String, ArrayList<Dir>> entry : entries) {
			addLock(entry.getKey());
		}
	}
	//添加
	public void addLock(final String filepath){
		// Returns before the file is opened. A path that cannot be opened is dropped without
		// notice.
		executor.execute(new Runnable() {
			
			@Override
			public void run() {
				try {
					RandomAccessFile raf = new RandomAccessFile(new File(filepath),"r");
					// The first handle for a path is kept. A later call for that path closes its
					// own, as does an open that ends after stop.
					if (locks.putIfAbsent(filepath, raf) != null || executor.isShutdown())
						raf.close();
				} catch (IOException e) {
				} 
			}
		});
	}
	//释放
	public void pollLock(String filepath){
		try {
			// The entry leaves the map, so a later addLock locks the path again. A path with no
			// handle (not yet opened, or never) has nothing to close.
			RandomAccessFile raf = locks.remove(filepath);
			if (raf != null)
				raf.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	public void stop(){
		if (executor!=null&&!executor.isShutdown()) {
			// Queued opens that have not started are discarded. One already running closes its
			// own handle or puts it in the map before the loop below.
			executor.shutdownNow();
		}
		Set<Entry<String, RandomAccessFile>> entrySet = locks.entrySet();
		for (Entry<String, RandomAccessFile> entry : entrySet) {
			try {
				entry.getValue().close();
			} catch (IOException e) {
			}
		}
	}
	
	
	public static void main(String[] args) throws IOException {
		File file = new File("F:\\pic\\手机照片");
		File[] listFiles = file.listFiles();
		for (File file2 : listFiles) {
			me().addLock(file2.getAbsolutePath());
		}
		StringUtils.sleep(15000);
		for (File file2 : file.listFiles()) {
			me().pollLock(file2.getAbsolutePath());
		}
		System.out.println("---------");
		me().executor.shutdown();
	}
}
