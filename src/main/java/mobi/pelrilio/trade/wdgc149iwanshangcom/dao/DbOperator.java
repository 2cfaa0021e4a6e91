/*
 * Opens the app's SQLite database at data/webdata.db inside the shared data directory, creating
 * the file and its folder when missing. It returns null when the directory is unavailable or
 * opening fails, logging the error, so callers must check the result.
 */
package mobi.pelrilio.trade.wdgc149iwanshangcom.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import mobi.pelrilio.trade.wdgc149iwanshangcom.utils.CommonUtil;
import mobi.pelrilio.trade.wdgc149iwanshangcom.utils.FileHandler;
import mobi.pelrilio.trade.wdgc149iwanshangcom.utils.FileUtils;

/**
 * 数据库公共操作方法
 * 
 */
public class DbOperator {

	private static final String TAG = "com.lanhai.interactive.DbOperator";
	
	//数据库文件相对路径
	public static final String DATABASE = "data/webdata.db";
	
	/**
	 * 创建数据库文件
	 * @param context
	 * @return
	 */
	public static SQLiteDatabase openOrCreateDatabase(Context context) {
		SQLiteDatabase result = null;
		try {
			File dir = FileUtils.createDirectory(context, FileHandler.DIRECTORY);
			if (dir != null && dir.exists() && dir.isDirectory()) {
				File databaseFile = new File(dir, DATABASE);
				if (databaseFile != null) {
					// The "data" subfolder is created first because opening a database file needs
					// its parent folder to exist.
					databaseFile.getParentFile().mkdirs();
					result = SQLiteDatabase.openOrCreateDatabase(databaseFile, null);
				}
			}
		} catch (Exception e) {
			CommonUtil.saveErrorLog(context, TAG,
					"openOrCreateDatabase", e.getMessage());
		}
		return result;
	}
	
}
