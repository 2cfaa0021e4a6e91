/*
 * Builds and removes folders on external storage, mostly under <sdcard>/<package name>. The path
 * helpers return null when no card is mounted or an exception occurs, logging through CommonUtil.
 * delAllFile and delFolder call each other to empty and remove a whole tree.
 */
package mobi.pelrilio.trade.wdgc149iwanshangcom.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileUtils {
    private static final String TAG = FileUtils.class.getSimpleName();

	public static String getSdcardPath(){
		try{
			String path = null;
			try{
				// Returns null unless the external storage state is mounted.
				if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
					path = Environment.getExternalStorageDirectory().getAbsolutePath();
				}
			}
			catch(Exception exp){
				CommonUtil.printLogInfo(TAG, "getSdcardPath", exp.getMessage());
			}
			return path;
		}
		finally{
			
		}
	}
	
	public static void createFolderInSDCard(Context context,String folderPath) {
		try{
			String sdcardPath = null;
			try{
				// Nothing is created when no card is mounted.
				if((sdcardPath = getSdcardPath()) != null){
					File folderObject = new File(sdcardPath,folderPath);
					if(folderObject != null && !folderObject.exists()){
						folderObject.mkdirs();
					}
				}
			}
			catch(Exception exp){
				CommonUtil.printLogInfo(TAG, "createFolderInSDCard", exp.getMessage());
			}
		}
		finally{
			
		}

	}
	
	public static File createDirectory(Context context,String sdRelativePath) {
		try{
			File result = null;
			try{
				String sdCardPath = getSdcardPath();
				if(sdCardPath != null){
					String packageName = CommonUtil.getPackageName(context);
					if(packageName != null){
						// For example, the relative path "datasource" gives
						// <sdcard>/<package>/datasource. mkdirs does nothing when the folder
						// already exists, and its result is not checked before returning.
						result = new File(sdCardPath,String.format("%s/%s",packageName,sdRelativePath));
						if(result != null)
							result.mkdirs();
					}
				}
			}
			catch(Exception exp){
				CommonUtil.saveErrorLog(context, TAG, "createDirectory", exp.getMessage());
			}
			finally{
				
			}
			return result;
		}
		finally{
			
		}
	}
	
	public static File createDir(Context context,String pathname)
	{
		String path = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+CommonUtil.getPackageName(context);
		String newpath = pathname.substring(7);
		String mNewPath=newpath.substring(newpath.indexOf("/")+1, Math.max(newpath.indexOf("/")+1, newpath.lastIndexOf("/")));
		File file =null;
		try{
			 file = new File(path,mNewPath);
			if(!file.exists())
			 file.mkdirs();
		}
		catch(Exception e){
			e.printStackTrace();
			file = null;
		}
		finally{
			
		}
		return file;
	}

    /**
	 * 删除文件夹中的所有文件包括文件夹path:路径
	 */
    public static void delAllFile(String path) {
        File file = new File(path);
        if (!file.exists() || !file.isDirectory())
            return;

        String[] tempList = file.list();
        File temp = null;
        for (int i = 0; i < tempList.length; i++) {
            if (path.endsWith(File.separator)) {
                temp = new File(path + tempList[i]);
            } else {
                temp = new File(path + File.separator + tempList[i]);
            }
            // Files are deleted, while subfolders are emptied by recursion and then removed
            // through delFolder, which empties them again before deleting.
            if (temp.isFile()) {
                temp.delete();
            }
            if (temp.isDirectory()) {
                delAllFile(path + "/" + tempList[i]);
                delFolder(path + "/" + tempList[i]);
            }
        }
    }

    /**
     * 删除文件夹path:路径
     */
    public static void delFolder(String path) {
        try {
            delAllFile(path);
            // Deletes the folder itself after its contents; File.delete returns false without
            // throwing if the folder is still not empty.
            new File(path).delete();
        } catch (Exception e) {
            System.out.println("删除文件夹操作出错");
            e.printStackTrace();

        }

    }
}
