/*
 * Keeps a SQLite table, temp, of names with time stamps in temp.db, inside the datasource/cache
 * directory made by FileUtils.createDirectory. Each public method opens its own connection through
 * openOrCreateDatabase and closes it in finally, so no connection is shared between calls. Only
 * initDatabase creates the table, so it has to have run once on the file before the other methods
 * can succeed. Failures are logged through CommonUtil.printLogInfo and reported as false, an empty
 * string or nothing.
 */
package mobi.pelrilio.trade.wdgc149iwanshangcom.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

public class SQLite
{

    /**
     * Tag passed to every log call from this class.
     */
    private static final String TAG = "DbOperator";

    // 缓存数据库所在的目录
    public static final String CACHE_DIRECTORY = "cache";

    /**
     * Joined with CACHE_DIRECTORY as datasource/cache to form the folder that holds DB_NAME.
     */
    public static final String DIRECTORY = "datasource";

    // 数据库名
    public static final String DB_NAME = "temp.db";

    /**
     * 创建表
     * 
     * @param db
     * @return
     */
    private static boolean createTable(SQLiteDatabase db)
    {
        boolean executeOK = true;
        // The transaction commits only if setTransactionSuccessful is reached; on an exception
        // endTransaction rolls it back.
        db.beginTransaction();
        try
        {

            StringBuffer unReadTableSql = new StringBuffer();
            // The "if not exists" clause makes repeated initialisation harmless; an existing table
            // keeps its rows.
            unReadTableSql.append("create table if not exists temp(");
            // name is the primary key, so there is at most one row per name; time holds
            // System.currentTimeMillis stored as text.
            unReadTableSql.append("name varchar(100) primary key,");
            unReadTableSql.append("time varchar");
            unReadTableSql.append(")");

            db.execSQL(unReadTableSql.toString());
            db.setTransactionSuccessful();
        }
        catch (Exception e)
        {
            executeOK = false;
            CommonUtil.printLogInfo(TAG, "createTable", e.getMessage());
        }
        finally
        {
            db.endTransaction();
        }
        return executeOK;
    }

    /**
     * 初始化,打开或创建temp.db并创建temp表
     * 
     * @return
     */
    public static boolean initDatabase(Context context){
        boolean executeOK = false;
        SQLiteDatabase db = null;
        try
        {
            db = openOrCreateDatabase(context, DB_NAME);
            // A null or closed handle, such as when the directory could not be made, leaves the
            // result false.
            if (db != null && db.isOpen())
            {
                executeOK = createTable(db);
            }
        }
        catch (Exception e)
        {
            CommonUtil.printLogInfo(TAG, "initDatabase", e.getMessage());
        }
        finally
        {
            // The handle is closed whatever the outcome; the next call opens a fresh one.
            if (db != null && db.isOpen())
            {
                db.close();
            }
        }

        return executeOK;
    }

    /**
     * 插入一条记录，时间为当前时间
     * 
     * @param name
     */
    public static void insert(Context context, String name)
    {
        SQLiteDatabase db = null;
        try
        {
            db = openOrCreateDatabase(context, DB_NAME);
            if (db != null && db.isOpen())
            {
                StringBuffer sql = new StringBuffer();
                sql.append("INSERT INTO temp(name,time) VALUES(?,?)");
                // String.valueOf turns a null name into the text "null" rather than SQL NULL.
                // Inserting an existing name violates the primary key; the exception is logged and
                // the old row is kept.
                db.execSQL(sql.toString(), new Object[] { String.valueOf(name),
                        String.valueOf(System.currentTimeMillis()) });
            }

        }
        catch (Exception e)
        {
            CommonUtil.printLogInfo(TAG, "insertInbox", e.getMessage());
        }
        finally
        {
            if (db != null && db.isOpen())
            {
                db.close();
            }
        }
    }

    /**
     * 打开或创建数据库
     * 
     * @param context
     * @param dbName
     * @return
     */
    public static SQLiteDatabase openOrCreateDatabase(Context context, String dbName)
    {
        SQLiteDatabase db = null;
        try
        {
            // 创建存放数据库的目录
            String directory = String.format("%s/%s", DIRECTORY, CACHE_DIRECTORY);
            File dbDirectory = FileUtils.createDirectory(context, directory);
            File file = null;
            // If the directory is null, missing or not a directory, nothing is opened and null is
            // returned, which callers treat as nothing to do.
            if (dbDirectory != null && dbDirectory.exists() && dbDirectory.isDirectory())
            {
                file = new File(dbDirectory, dbName);
                if (file != null)
                {
                    // A null cursor factory selects the default cursors.
                    db = SQLiteDatabase.openOrCreateDatabase(file, null);
                }
            }
        }
        catch (Exception e)
        {
            CommonUtil.printLogInfo(TAG, "openOrCreateDatabase", e.getMessage());
        }
        return db;
    }

    /**
     * 获取指定名称的记录名称，不存在时返回空串
     * 
     * @param code
     * @return
     */
    public static String selectName(Context context, String code){
        SQLiteDatabase db = null;
        Cursor cursor = null;
        String sql = "SELECT name FROM temp WHERE name=";
        String name = "";
        try
        {
            db = openOrCreateDatabase(context, DB_NAME);
            if (db != null && db.isOpen())
            {
                StringBuffer sb = new StringBuffer(sql);
                sb.append("? ORDER BY time DESC");
                cursor = db.rawQuery(sb.toString(), new String[] { String.valueOf(code) });
                // The loop keeps the last row read. Since name is the primary key there is at most
                // one row, so the ordering does not affect the result, and no match leaves the
                // empty string.
                while (cursor.moveToNext())
                {
                    name = cursor.getString(cursor.getColumnIndex("name"));
                }
            }
        }
        catch (Exception e)
        {

            CommonUtil.printLogInfo(TAG, "getOutboxData", e.getMessage());
        }
        finally
        {
            if (db != null && db.isOpen())
            {
                db.close();
            }
            if (cursor != null && !cursor.isClosed())
            {
                cursor.close();
            }
        }

        return name;
    }

    /**
     * 获取指定名称记录的时间，不存在时返回空串
     * 
     * @param code
     * @return
     */
    public static String selectTime(Context context, String code){
        SQLiteDatabase db = null;
        Cursor cursor = null;
        String sql = "SELECT time FROM temp WHERE name=";
        String time = "";
        try
        {
            db = openOrCreateDatabase(context, DB_NAME);
            if (db != null && db.isOpen())
            {
                StringBuffer sb = new StringBuffer(sql);
                sb.append("? ORDER BY time DESC");
                cursor = db.rawQuery(sb.toString(), new String[] { String.valueOf(code) });
                while (cursor.moveToNext())
                {
                    // Same single-row logic as selectName; the value is the millisecond count as
                    // text, which the caller has to parse.
                    time = cursor.getString(cursor.getColumnIndex("time"));
                }
            }
        }
        catch (Exception e)
        {

            CommonUtil.printLogInfo(TAG, "getOutboxData", e.getMessage());
        }
        finally
        {
            if (db != null && db.isOpen())
            {
                db.close();
            }
            if (cursor != null && !cursor.isClosed())
            {
                cursor.close();
            }
        }

        return time;
    }

    /**
     * 将指定名称记录的时间更新为当前时间
     */
    public static void update(Context context, String name)
    {
        SQLiteDatabase db = null;
        try
        {
            db = openOrCreateDatabase(context, DB_NAME);
            if (db != null && db.isOpen())
            {
                StringBuffer sql = new StringBuffer();
                sql.append("UPDATE temp set time = ? where name = ?");
                // Arguments follow the placeholder order: time first, then name. A name with no
                // row updates nothing and raises no error.
                db.execSQL(sql.toString(), new Object[] { String.valueOf(System.currentTimeMillis()),
                        String.valueOf(name) });
            }
        }
        catch (Exception e)
        {
            CommonUtil.printLogInfo(TAG, "insertInbox", e.getMessage());
        }
        finally
        {
            if (db != null && db.isOpen())
            {
                db.close();
            }
        }
    }
}
