/*
 * Keeps a local SQLite inbox and outbox of chat messages in the app-private database smscenter.db.
 * Each public method opens the database through openOrCreateDatabase, runs one statement and
 * closes it in finally, so no handle is kept between calls. initDatabase must succeed once so the
 * tables exist before inserts or queries work. List queries page with LIMIT offset,count and pass
 * their rows to a DataHandleCallback instead of returning them. Errors are logged and swallowed:
 * lookups fall back to "" or 0, and writes silently store nothing.
 */
package mobi.pelrilio.trade.wdgc149iwanshangcom.xmpp;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import mobi.pelrilio.trade.wdgc149iwanshangcom.utils.CommonUtil;

/**
 * <p>
 * Title: 数据库操作类
 * </p>
 */
public class DbOperator {
	private static final String TAG = "DbOperator";
	// 日期时间格式
	public static final String LONG_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	// 应用程序在SD卡的目录名
	private static final String DIRECTORY = "smscenter";
	// 数据库文件名
	public static final String DB_NAME = "smscenter.db";
	
	// 创建表语句
	private static final String SQL_CREATE_INBOX = "create table if not exists inbox(inboxid integer primary key "
			+ "autoincrement,username varchar(20),content varchar(140),status int,fromUser varchar(20),updatetime datetime)";
	/**
	 * Both create statements use "if not exists", so createTable can run on every start without
	 * erasing stored messages. The outbox has no status or sender column, so only the inbox tracks
	 * read state.
	 */
	private static final String SQL_CREATE_OUTBOX = "create table if not exists outbox(outboxid integer primary key "
			+ "autoincrement,username varchar(20),content varchar(140),updatetime datetime)";
	
	// 插入收件箱命令语句
	private static final String SQL_INSERT_INBOX = "INSERT INTO inbox(username,content,status,fromUser,updatetime) "
			+ "VALUES(?,?,?,?,?)";
	// 插入发件箱命令语句
	private static final String SQL_INSERT_OUTBOX = "INSERT INTO outbox(username,content,updatetime) "
			+ "VALUES(?,?,?)";
	
	// 更新短信状态为已读
	private static final String SQL_SET_READED_STATUS = "UPDATE inbox SET status=1 WHERE inboxid=?";
	
	// 查询收件箱数据语句
	private static final String SQL_SEL_INBOX = "SELECT * FROM inbox "
			+ "WHERE username=? ORDER BY updatetime DESC LIMIT ?,?";
	// 查询发件箱数据语句
	private static final String SQL_SEL_OUTBOX = "SELECT * FROM outbox "
			+ "WHERE username=? ORDER BY updatetime DESC LIMIT ?,?";
	
	// 查询收件箱短信内容
	private static final String SQL_SEL_INBOX_CONTENT = "SELECT content FROM inbox WHERE inboxid=?";
	
	// 查询短信未读的状态记录数
	private static final String SQL_SEL_UNREAD_SMSCOUNT = "SELECT inboxid FROM inbox WHERE username=? AND status=0";
	
	/*
	 * <p>Description:根据应用getPackageName()获取程序在SD卡的根目录 </p>
	 * @param context Context
	 * @return 应用程序在SD卡上的根目录名 
	 */
	private static String getPackageName(Context context) {
		// Returns null when the context call throws; createDirectory treats null as "no
		// directory".
		String packagename = null;
		
		try {
			packagename = context.getPackageName();
		} catch (Exception e) {
			CommonUtil.printLogInfo(TAG, "getPackageName", e.getMessage());
		}
		
		return packagename;
	}
	
	/**
	 * <p>Description:创建应用程序文件夹 </p>
	 * @param context 上下文环境
	 * @param subPath 文件夹名
	 * @return 文件夹实例
	 */
	private static File createDirectory(Context context, String subPath) {
		File baseDir = null;
		String packagename = null;
		
		try {
			if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
				return baseDir;
			}

			packagename = getPackageName(context);
			if (packagename == null) {
				return baseDir;
			}
			
			// Gives e.g. "<external storage>/a.b/smscenter" for package a.b and subPath
			// "smscenter". The result of mkdirs is not checked, so the returned File may not exist
			// on disk.
			String appLibraryDir = String.format("%s/%s", packagename, subPath);
			
			// 获取应用程序在SD卡的根目录
			baseDir = new File(Environment.getExternalStorageDirectory(), appLibraryDir);
			if (baseDir == null) {
				return baseDir;
			}
			
			// 创建文件夹
			baseDir.mkdirs();
		} catch (Exception e) {
			CommonUtil.printLogInfo(TAG, "createDirectory", e.getMessage());
		}

		return baseDir;
	}
	
	/**
	 * 获取SQLiteDatabase实例
	 * @param context 上下文环境
	 * @param databasename 数据库文件名称
	 * @return SQLiteDatabase实例
	 */
	public static SQLiteDatabase openOrCreateDatabase(Context context, String databasename) {
		// Opens the database in the app's private database directory, not on external storage.
		// Returns null on failure, which every caller checks before use.
		SQLiteDatabase database = null;
		
		try {
			// 获取应用程序私有目录下的SQLiteDatabase实例
			database = context.openOrCreateDatabase(databasename, Context.MODE_PRIVATE, null);
		} catch (Exception e) {
			CommonUtil.printLogInfo(TAG, "openOrCreateDatabase", e.getMessage());
		}
		
		return database;
	}
	
	/**
	 * 创建数据库和表
	 * @param database SQLiteDatabase
	 * @return 操作成功返回true，否则返回false
	 */
	private static boolean createTable(SQLiteDatabase database) {
		boolean isFinish = true;
		
		// Both tables are created in one transaction: if either statement throws,
		// setTransactionSuccessful is skipped and endTransaction rolls back, leaving isFinish
		// false.
		database.beginTransaction();
		try {
			// 创建收件箱表
			database.execSQL(SQL_CREATE_INBOX);
			
			// 创建发件箱表
			database.execSQL(SQL_CREATE_OUTBOX);
			
			database.setTransactionSuccessful();
		} catch (Exception e) {
			CommonUtil.printLogInfo(TAG, "createTable", e.getMessage());
			isFinish = false;
		} finally {
			database.endTransaction();
		}
		
		return isFinish;
	}
	
	/**
	 * 初始化短信中心数据库
	 * @param context 上下文环境
	 * @return 初始化成功，返回true；否则返回false
	 */
	public static boolean initDatabase(Context context) {
		boolean isFinish = false;
		SQLiteDatabase database = null;
		
		try {
			// 获取SQLiteDatabase实例
			database = openOrCreateDatabase(context, DB_NAME);
			// A database that could not be opened leaves isFinish false, so
			// AsyncOpenLongActingConnection skips login.
			if (database != null && database.isOpen()) {
				// 创建数据库和表
				isFinish = createTable(database);
			}
		} catch (Exception e) {
			CommonUtil.printLogInfo(TAG, "initDatabase", e.getMessage());
			isFinish = false;
		} finally {
			if (database != null && database.isOpen()) {
				database.close();
			}
		}
		
		return isFinish;
	}

	/**
	 * 将新收到的信息插入到数据库的收件箱
	 * @param context 上下文环境
	 * @param values 数据值
	 */
	public static void insertInbox(Context context, String ...values) {
		// values must be username, content, fromUser, updatetime in that order. status is always
		// stored as "0" (unread), which the unread count looks for and setReadedStatus changes to
		// 1. Fewer than four values throw, are logged, and no row is written.
		SQLiteDatabase database = null;
		
		try {
			// 获取SQLiteDatabase实例
			database = openOrCreateDatabase(context, DB_NAME);
			// 如果数据库打开
			if (database != null && database.isOpen()) {
				// 插入收件箱记录
				database.execSQL(SQL_INSERT_INBOX, new Object[] {values[0], values[1], "0", values[2], values[3]});
			}
		} catch (Exception e) {
			CommonUtil.printLogInfo(TAG, "insertInbox", e.getMessage());
		} finally {
			if (database != null && database.isOpen()) {
				// 关闭数据库连接
				database.close();
			}
		}
	}
	
	/**
	 * 将客户端发送的消息插入到数据库的发件箱
	 * @param context 上下文环境
	 * @param values 数据值
	 */
	public static void insertOutbox(Context context, String ...values) {
		// values must be username, content, updatetime; fewer than three are logged and store
		// nothing.
		SQLiteDatabase database = null;
		
		try {
			// 获取SQLiteDatabase实例
			database = openOrCreateDatabase(context, DB_NAME);
			// 如果数据库打开
			if (database != null && database.isOpen()) {
				// 插入发件箱记录
				database.execSQL(SQL_INSERT_OUTBOX, new Object[] {values[0], values[1], values[2]});
			}
		} catch (Exception e) {
			CommonUtil.printLogInfo(TAG, "insertOutbox", e.getMessage());
		} finally {
			if (database != null && database.isOpen()) {
				// 关闭数据库连接
				database.close();
			}
		}
	}
	
	/**
	 * 获取系统当前时间
	 * @param date 当前日期
	 * @param format 日期格式
	 * @return 日期字符串，转换失败，返回null
	 */
	public static String getCurrentDate(Date date, String format){
	    // With LONG_DATE_FORMAT this gives a 19-character zero-padded string. Such strings sort as
	    // text in time order, which lets ORDER BY updatetime DESC return the newest rows first. An
	    // invalid pattern makes the constructor throw, and null is returned.
	    String currentDate = null;
	    
	    try {
	        SimpleDateFormat simpledateformat = new SimpleDateFormat(format);
	        currentDate = simpledateformat.format(date);
	    } catch (Exception e) {
	        // 转换失败时返回null
	    }
	    
	    return currentDate;
	}
	
	/**
	 * <p>Description:获取收件箱中指定短信内容 </p>
	 * @param context 上下文环境
	 * @param inboxid 收件箱序号
	 * @return 短信内容，不存在时返回空字符串
	 */
	public static String getInboxContent(Context context, String inboxid) {
		// Stays "" when the id has no row or on any error, so callers cannot tell an empty message
		// from a missing one.
		String result = "";
		SQLiteDatabase database = null;
		Cursor cursor = null;
		
		try {	
			// 获取SQLiteDatabase实例
			database = openOrCreateDatabase(context, DB_NAME);
			if (database != null && database.isOpen()) {
				// 执行查询语句，获取游标
				cursor = database.rawQuery(SQL_SEL_INBOX_CONTENT, new String[] {inboxid});
				// inboxid is the primary key, so at most one row matches and only the first is
				// read.
				if (cursor.moveToFirst()) {
					result = cursor.getString(0);
				}
			}
		} catch (Exception e) {
			CommonUtil.printLogInfo(TAG, "getInboxContent", e.getMessage());
		} finally {
			if (database != null && database.isOpen()) {
				// 关闭数据库连接
				database.close();
			}
			
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		
		return result;
	}
	
	/**
	 * After a successful query exactly one of these is called, synchronously on the caller's
	 * thread while the database is still open. Neither is called when the database cannot be
	 * opened or an exception occurs.
	 */
	public interface DataHandleCallback {
		public abstract void handleData(List<HashMap<String, String>> data);
		public abstract void handleEmpty();
	}
	
	/**
	 * <p>
	 * Description:获取收件箱列表数据
	 * </p>
	 */
	public static void getInboxData(Context context, String username, DataHandleCallback callback, int pageindex, int pagesize) {
		// The offset is pageindex * pagesize: page 2 of size 10 skips 20 rows and returns rows
		// 21–30, newest first. All columns are read as strings, so status arrives as "0" or "1".
		SQLiteDatabase database = null;
		Cursor cursor = null;
		List<HashMap<String, String>> data = null;
		HashMap<String, String> inboxItem = null;
		
		try {	
			// 获取SQLiteDatabase实例
			database = openOrCreateDatabase(context, DB_NAME);
			if (database != null && database.isOpen()) {
				// 创建保存查询结果的列表实例
				data = new ArrayList<HashMap<String, String>>();
				
				// 执行查询语句，获取游标
				cursor = database.rawQuery(SQL_SEL_INBOX, new String[] {username, 
						String.valueOf(pageindex * pagesize), String.valueOf(pagesize)});
				
				// Each row becomes a map keyed by the column names, one new map per row.
				while (cursor.moveToNext()) {
					// 创建保存单条记录的Map实例
					inboxItem = new HashMap<String, String>();
					
					inboxItem.put("inboxid", cursor.getString(cursor.getColumnIndex("inboxid")));
					inboxItem.put("content", cursor.getString(cursor.getColumnIndex("content")));
					inboxItem.put("status", cursor.getString(cursor.getColumnIndex("status")));
					inboxItem.put("fromUser", cursor.getString(cursor.getColumnIndex("fromUser")));
					inboxItem.put("updatetime", cursor.getString(cursor.getColumnIndex("updatetime")));
					
					// 向列表添加单条收件箱记录
					data.add(inboxItem);
				}
				
				// 如果存在数据记录
				if (data != null && !data.isEmpty()) {
					// 调用数据处理回调函数
					callback.handleData(data);
				}
				else {
					// 调用无数据记录回调函数
					callback.handleEmpty();
				}
			}
		} catch (Exception e) {
			// The callback runs inside this try, so an exception it throws is also caught and
			// logged here.
			CommonUtil.printLogInfo(TAG, "getInboxData", e.getMessage());
		} finally {
			if (database != null && database.isOpen()) {
				// 关闭数据库连接
				database.close();
			}
			
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}
	
	/**
	 * 置短信状态为已读
	 */
	public static void setReadedStatus(Context context, String inboxid) {
		// Marks the row as read by setting status to 1. An unknown id updates nothing, and no
		// error is reported.
		SQLiteDatabase database = null;
		
		try {
			// 获取SQLiteDatabase实例
			database = openOrCreateDatabase(context, DB_NAME);
			// 如果数据库打开
			if (database != null && database.isOpen()) {
				// 更新短信状态
				database.execSQL(SQL_SET_READED_STATUS, new Object[] {inboxid});
			}
		} catch (Exception e) {
			CommonUtil.printLogInfo(TAG, "setReadedStatus", e.getMessage());
		} finally {
			if (database != null && database.isOpen()) {
				// 关闭数据库连接
				database.close();
			}
		}
	}
	
	/**
	 * <p>
	 * Description:获取发件箱列表数据
	 * </p>
	 */
	public static void getOutboxData(Context context, String username, DataHandleCallback callback, int pageindex, int pagesize) {
		// Pages exactly like getInboxData, but maps hold only outboxid, content and updatetime.
		SQLiteDatabase database = null;
		Cursor cursor = null;
		List<HashMap<String, String>> data = null;
		HashMap<String, String> outboxItem = null;
		
		try {	
			// 获取SQLiteDatabase实例
			database = openOrCreateDatabase(context, DB_NAME);
			if (database != null && database.isOpen()) {
				// 创建保存查询结果的列表实例
				data = new ArrayList<HashMap<String, String>>();
				
				// 执行查询语句，获取游标
				cursor = database.rawQuery(SQL_SEL_OUTBOX, new String[] {username, 
						String.valueOf(pageindex * pagesize), String.valueOf(pagesize)});
				
				while (cursor.moveToNext()) {
					// 创建保存单条记录的Map实例
					outboxItem = new HashMap<String, String>();
					
					outboxItem.put("outboxid", cursor.getString(cursor.getColumnIndex("outboxid")));
					outboxItem.put("content", cursor.getString(cursor.getColumnIndex("content")));
					outboxItem.put("updatetime", cursor.getString(cursor.getColumnIndex("updatetime")));
					
					// 向列表添加单条发件箱记录
					data.add(outboxItem);
				}
				
				// 如果存在数据记录
				if (data != null && !data.isEmpty()) {
					// 调用数据处理回调函数
					callback.handleData(data);
				}
				else {
					// 调用无数据记录回调函数
					callback.handleEmpty();
				}
			}
		} catch (Exception e) {
			CommonUtil.printLogInfo(TAG, "getOutboxData", e.getMessage());
		} finally {
			if (database != null && database.isOpen()) {
				// 关闭数据库连接
				database.close();
			}
			
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}
	
	/**
	 * <p>
	 * Description:获取未读短信的数目
	 * </p>
	 * @param context 上下文环境
	 * @return 返回未读短信的数目
	 */
	public static int getUnreadSmsNumber(Context context, String username) {
		// Counts the user's rows with status 0 by selecting their ids and taking the cursor's row
		// count. Returns 0 when nothing matches or on any error.
		SQLiteDatabase database = null;
		Cursor cursor = null;
		int number = 0;
		
		try {	
			// 获取SQLiteDatabase实例
			database = openOrCreateDatabase(context, DB_NAME);
			if (database != null && database.isOpen()) {				
				// 执行查询语句，获取游标
				cursor = database.rawQuery(SQL_SEL_UNREAD_SMSCOUNT, new String[] {username});
				
				if (cursor != null) {
					number = cursor.getCount();
				}
			}
		} catch (Exception e) {
			CommonUtil.printLogInfo(TAG, "getUnreadSmsNumber", e.getMessage());
		} finally {
			if (database != null && database.isOpen()) {
				// 关闭数据库连接
				database.close();
			}
			
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		
		return number;
	}
}
