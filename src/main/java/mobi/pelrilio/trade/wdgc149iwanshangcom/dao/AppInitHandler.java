/*
 * Runs the app's startup sequence as a chain of AsyncTasks, each starting the next from its
 * onPostExecute on the UI thread. initData first registers the device with the server when no
 * serial number is stored. It then asks for data packages newer than the date kept on disk, and
 * downloads and unzips each listed package in order. Progress and tips go through InitCallBack,
 * and the sequence is meant to end in initFinished with the module flag. The fields mList,
 * mCurrentIndex and mContainsModule carry the package list and results between the tasks, so one
 * instance should run one sequence at a time.
 */
package mobi.pelrilio.trade.wdgc149iwanshangcom.dao;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.Display;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mobi.pelrilio.trade.wdgc149iwanshangcom.utils.AppCheckUpdate;
import mobi.pelrilio.trade.wdgc149iwanshangcom.utils.CommonUtil;
import mobi.pelrilio.trade.wdgc149iwanshangcom.utils.FileHandler;
import mobi.pelrilio.trade.wdgc149iwanshangcom.utils.FileUtils;
import mobi.pelrilio.trade.wdgc149iwanshangcom.utils.XmlParse;
import mobi.pelrilio.trade.wdgc149iwanshangcom.utils.ZipUtil;
import mobi.pelrilio.trade.wdgc149iwanshangcom.xmpp.XMPPUtility;

/**
 * 应用程序检测更新处理<br>
 * 获取设备号处理<br>
 * 应用程序运行初始化处理
 * 
 */
public class AppInitHandler {

	private static final String TAG = "cn.jewleo.interactive.AppInitHandler";
	
	//设备经度键
	public static final String LONGITUDE_KEY = "longitude";
	
	//设备纬度键
	public static final String LATITUDE_KEY = "latitude";
	
	//客户端序列号
	public static final String CLIENT_SERIAL_NUMBER = "sn";
	
	//是否包含模块信息
	public static final String CONTAINS_MODULE = "contains_module";
	
	//初始化日期时间
	private static final String INIT_UPDATE_TIME = "20000101121112";
	
	//SharedPreferences文件名
	public static final String PREFERENCES_NAME = "async_post_request";
	
	//上下文
	private Activity mContext = null;
	
	//应用程序主题名
	private String mTheme = null;
	
	//初始化回调接口
	private InitCallBack mInitCallBack = null;

	//解析集合
	private List<HashMap<String, String>> mList = null;	

	//当前索引
	private int mCurrentIndex;
	
	//是否包含模块
	private boolean mContainsModule = false;
	
	//构造函数
	public AppInitHandler(Activity context, String theme,
			InitCallBack initCallBack) {
		// The activity is also the Context for preferences, files and network helpers in every
		// inner task, and the theme is handed to each InteractiveHandler.
		this.mContext = context;
		this.mTheme = theme;
		this.mInitCallBack = initCallBack;
	}
	
	/**
	 * 异步检测数据包
	 */
	private void checkUpdatePackage(final Context context) {
		//解析后时间
		String datagramUpdateTime = null;
		// Declared outside the try so the finally block can close it on every path.
		FileReader reader = null;
		try {
			// The date of the last installed package is read from the date file in the data
			// directory and sent to the server as the baseline of the update check.
			File dir = FileUtils.createDirectory(context, FileHandler.DIRECTORY);
			if (dir != null && dir.exists()) {						
				File txtFile = new File(dir, FileHandler.DATE_FILE);
				if (txtFile != null && txtFile.exists()) {
					//获取缓冲读取流
					reader = new FileReader(txtFile);
					//转换字符
					char[] buffer = new char[14];
					//读取文本
					reader.read(buffer, 0, 14);
					//字符转换成字符串
					datagramUpdateTime = new String(buffer);
				}
			}
			// Without a date file the request still runs, using the fixed 14-character default,
			// which is the same length read from the file.
			if (datagramUpdateTime == null) { datagramUpdateTime = INIT_UPDATE_TIME; }
			if (datagramUpdateTime != null) {
				new AsyncGetAvailableDatagram().execute(datagramUpdateTime); 
			}									
		} catch (Exception e) {
			CommonUtil.printLogInfo(TAG, "checkUpdatePackage", e.getMessage());
		} finally {
			if (reader != null) {
				try { reader.close(); }
				catch (IOException e) { 
					CommonUtil.printLogInfo(TAG, "checkUpdatePackage:reader",
							e.getMessage());
				}
			}
		}
	}
	
	/**
	 * 异步获取可用数据包
	 */
	private class AsyncGetAvailableDatagram extends AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the request starts, so the callback can show its tip
			// directly.
			mInitCallBack.showCheckDatagramTip();
		}

		@Override
		protected String doInBackground(String... params) {			
			String result = null;
			try {
				InteractiveHandler handler = new InteractiveHandler(
						mContext, mTheme);
				// Sends the stored date as the only GET parameter; the reply text goes to
				// onPostExecute for XML parsing.
				result = handler.httpGetRequest(params[0]);
			} catch (Exception e) {
				// On failure the exception becomes an integer flag, wrapped in a one-item channel
				// XML whose systemMessage holds it, so errors are parsed like normal replies.
				// repeatGetData retries only for flags -5 and -6 and otherwise returns this
				// wrapper as is.
				int flag = CommonUtil.setExceptionFlag(e);
				//需要判断是否为异常错误，如果是则重新方式请求，否则直接返回请求码
				String message = String.format("<channel runtime=\"00.1718750\" allcount=\"1\" singlepage=\"10\" nowpage=\"1\" titlekey=\"\" limit=\"\"><item><systemMessage>%s</systemMessage></item></channel>", flag);
				result = repeatGetData(mContext, flag, 2, message, params);
			} 
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			//调用处理函数
			XmlParse.getData(mContext, result, 
				new XmlParse.XmlParserCallBack() {
					
				@Override
				public void handleData(String delete, int nowpage,
						int singlePage, int allCount,
						List<HashMap<String, String>> list) {
					int size = list.size();
					try {
						if (list != null && !list.isEmpty()) {
							// A single item carrying systemMessage matches the error wrapper and
							// becomes an empty list, ending the sequence in initFinished. A single
							// ordinary item, or several items, become the package list.
							switch (size) {
							case 1:
								HashMap<String, String> hashMap = list.get(0);
								if (hashMap != null && !hashMap.isEmpty()) {
									if (!hashMap.containsKey("systemMessage")) {
										mList = list;
									} else {
										mList = new ArrayList<HashMap<String, String>>();
									}
								}
								break;
							default:
								mList = list;
								break;
							}
						}
						if (mList != null && !mList.isEmpty()) {
							// Cached files are cleared only when at least one package is about to
							// be installed.
							FileHandler.clearCache(mContext);
							//判断是否包含模块
							mContainsModule = containsModuleData(mList);
							//下载数据包
							String path = mList.get(mCurrentIndex).get("value");
							new AsyncDownloadDatagram(mContext, mList.size(),
									mCurrentIndex + 1).execute(path);
						} else {
							mInitCallBack.initFinished(mContainsModule);
						}
					} catch (Exception e) {
						CommonUtil.saveErrorLog(mContext, TAG,
								"AsyncGetAvailableDatagram:onPostExecute:handleData", 
								e.getMessage());
					} 
				}
			});
		}
		
	}
	
	/**
	 * 异步下载数据
	 */
	private class AsyncDownloadDatagram extends AsyncTask<String, Integer, File> {
		
		//上下文
		private Context mContext = null;
		
		//总长度
		private int mTotalSize;
		
		//当前索引
		private int mIndex;
		
		/**
		 * 构造函数
		 * @param context
		 * @param totalSize
		 * @param index
		 */
		public AsyncDownloadDatagram(Context context, int totalSize, int index) {
			// mIndex is the 1-based position of the package and mTotalSize the list size; both are
			// only forwarded to progress callbacks and to the unzip task.
			this.mContext = context;
			this.mTotalSize = totalSize;
			this.mIndex = index;
		} 

		@Override
		protected File doInBackground(String... params) {
			File file = null;
			try {
				ZipUtil zipUtil = new ZipUtil(mContext);
				// The callback reports bytes so far and the total, turned into a whole percent:
				// 512 of 2048 gives 0.25 and publishes 25.
				file = zipUtil.downloadZip(params[0],
						new AppCheckUpdate.UpdateProgressCallback() {

							@Override
							public void updateProgress(int increase,
									long totalSize) {
								float percent = increase / (float) totalSize;
								int progress = (int) (percent * 100);
								publishProgress(progress);
							}

						});
			} catch (Exception e) { 
			}
			// Null when the download threw, which onPostExecute treats as the end of the sequence.
			return file;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			// Runs on the UI thread with the package count, the 1-based position and the percent.
			mInitCallBack.setDownloadProgress(mTotalSize, mIndex, values[0]);
		}
		
		@Override
		protected void onPostExecute(File result) {
			// Only an existing regular file is unzipped; otherwise initialization finishes without
			// trying the remaining packages.
			if (result != null && result.isFile()) {
				new AsyncUnZipDatagram(mContext, mTotalSize, mIndex).execute(result);
			} else {
				//完成初始化
				mInitCallBack.initFinished(mContainsModule);
			}
		}
		
	}
	
	/**
	 * 异步解压数据
	 */
	private class AsyncUnZipDatagram extends AsyncTask<File, Integer, Boolean> {
		
		//上下文
		private Context mContext = null;
		
		//总长度 
		private int mTotalSize;
		
		//当前索引
		private int mIndex;
		
		/**
		 * 构造函数
		 * @param context
		 * @param totalSize
		 * @param index
		 */
		public AsyncUnZipDatagram(Context context, int totalSize, int index) {
			this.mContext = context;
			this.mTotalSize = totalSize;
			this.mIndex = index;
		}
		
		@Override
		protected Boolean doInBackground(File... params) {
			boolean isSuccess = false;
			try {
				File dir = FileUtils.createDirectory(mContext, FileHandler.DIRECTORY);
				// Extracts the archive into the same data directory that holds the date file and
				// the database; progress is scaled to a percent as in the download.
				FileHandler.unCompressFile(mContext, dir, params[0],
						new AppCheckUpdate.UpdateProgressCallback() {

							@Override
							public void updateProgress(int increase,
									long totalSize) {
								float percent = increase / (float) totalSize;
								int progress = (int) (percent * 100);
								publishProgress(progress);
							}

						});
				// Reached only when unCompressFile returned without throwing; any exception leaves
				// the result false.
				isSuccess = true;
			} catch (Exception e) { 
			}
			return isSuccess;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			mInitCallBack.setUnZipProgress(mTotalSize, mIndex, values[0]);
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				// mIndex is 1-based, so it is also the 0-based index of the next package. With 3
				// packages: position 1 unzips, item 1 downloads as position 2, item 2 as position
				// 3, then 3 < 3 fails and initFinished runs.
				if (mIndex < mTotalSize) {
					String key = mList.get(mIndex).get("value");
					new AsyncDownloadDatagram(
							mContext, mTotalSize, mIndex + 1)
								.execute(key);
				} else {
					//完成初始化
					mInitCallBack.initFinished(mContainsModule);
				}
			} else {
				//完成初始化
				mInitCallBack.initFinished(mContainsModule);
			}
		}
		
	}
	
	/**
	 * 异步获取设备序列号
	 */
	private class AsyncGetDeviceSn extends AsyncTask<Void, Integer, String> {
		
		@Override
		protected void onPreExecute() {			
			// Shown on the UI thread before registration work starts.
			mInitCallBack.showDeviceSnTip();
		}

		@Override
		protected String doInBackground(Void... params) {
			String key;
			String os;
			String resolution = null;
			String brand;
			String cpu;
			String memory;
			String hardware;
			String result = "";			
			//初始化
			HashMap<String, String> hashMap = null;
			try {
				// The serial number is kept in the "userinfo" preferences under the "sn" key; when
				// one is stored no request is made and result stays the empty string.
				SharedPreferences sp = mContext.getSharedPreferences(
						"userinfo", Context.MODE_PRIVATE);
				String sn = null;
				if (sp != null) {
					sn = sp.getString(CLIENT_SERIAL_NUMBER, null);
				}
				if (sp != null && sn == null) {
					TelephonyManager tm = CommonUtil.getTelephonyManager(
							mContext);				
					// The TelephonyManager device ID is the registration key; if it, the OS text,
					// the resolution or the brand is null, nothing is sent.
					key = (tm != null) ? tm.getDeviceId() : null;
					os = Build.VERSION.RELEASE;
					if (os != null) {
						os = String.format("android %s", os);
					}
					Display display = CommonUtil.getDisplay(mContext);
					if (display != null) {
						//分辨率 （像素）宽X高
						resolution = String.format("%sx%s", display.getWidth(),
								display.getHeight());
					}
					brand = Build.BRAND;
					// cpu, memory and hardware are sent as the fixed value "0".
					cpu = "0";					
					memory = "0";									
					hardware = "0";									
					if (key != null && os != null && resolution != null
							&& brand != null) {
						hashMap = new HashMap<String, String>();
						hashMap.put("key", key);
						hashMap.put("os", os);
						hashMap.put("resolution", resolution);
						hashMap.put("brand", brand);
						hashMap.put("cpu", cpu);
						hashMap.put("memory", memory);
						hashMap.put("hardware", hardware);
						InteractiveHandler handler = new InteractiveHandler(
								mContext, mTheme);				
						// Registration is a POST of the map to path "/xml" and file
						// "/ClientRegister".
						result = handler.httpPostRequest(hashMap, "/xml",
								"/ClientRegister");
					}
				}
			} catch (Exception e) {
				int flag = CommonUtil.setExceptionFlag(e);
				//需要判断是否为异常错误，如果是则重新方式请求，否则直接返回请求码
				String message = String.format("<channel runtime=\"00.1718750\" allcount=\"1\" singlepage=\"10\" nowpage=\"1\" titlekey=\"\" limit=\"\"><item><systemMessage>%s</systemMessage></item></channel>", flag);
				// The retry runs inside catch, before finally clears the map, so a retried POST
				// still sends the same fields.
				result = repeatGetData(mContext, flag, 2, message, "/xml", 
						"/ClientRegister", hashMap);
			} finally {
				if (hashMap != null && !hashMap.isEmpty()) {
					hashMap.clear();
				}
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			//回调
			XmlParse.getData(mContext, result, 
					new XmlParse.XmlParserCallBack() {
						
					@Override
					public void handleData(String delete, int nowpage,
							int singlePage, int allCount,
							List<HashMap<String, String>> list) {
						try {
							if (list != null && !list.isEmpty()) {
								HashMap<String, String> hashMap = list.get(0);
								if (hashMap != null && !hashMap.isEmpty() && 
										hashMap.containsKey("return")) {
									String returnCode = hashMap.get("return");
									// Only a "success" reply stores a serial number: the trimmed
									// message up to the first '#' is saved, so "12345#extra"
									// stores "12345".
									if (returnCode.equals("success")) {
										String message = hashMap.get("message");
										message = message.trim();
										String[] serialNumber = message.split("#");
										if (serialNumber != null && serialNumber.length > 0) {
											String sn = serialNumber[0];
											if (sn != null) {
												XMPPUtility.saveSN(mContext, sn);
											}
										}
									}
								}
							}
						} catch (Exception e) {
							CommonUtil.saveErrorLog(mContext, TAG,
									"AsyncGetDeviceSn:onPostExecute:handleData", 
									e.getMessage());
						} finally {
							if (list != null && !list.isEmpty()) {
								// Empties the parsed list once its first item has been read.
								list.clear();
							}
						}
					}
			});
			//检测数据包
			checkUpdatePackage(mContext);
		}
		
	}
	
	/**
	 * 初始化数据
	 */
	public void initData() {
		//检测网络是否可用
		if (CommonUtil.networkIsAvaiable(mContext)) {
			// Without a network the sequence ends at once, with mContainsModule still false unless
			// an earlier run on this instance set it.
			new AsyncGetDeviceSn().execute();
		} else {
			//完成初始化
			mInitCallBack.initFinished(mContainsModule);
		}
	}	
	
	/**
	 * 重复获取数据
	 * @param context
	 * @param flag
	 * @param count
	 * @param result
	 * @param params
	 * @return
	 */
	private String repeatGetData(Context context, int flag, int count,
			String result, String... params) {
		// Returns the given fallback unchanged for any flag other than -5 or -6, and also once
		// count is below 0.
		String stream = result;
		switch (flag) {
		//异常标志为 -6 或 -5 时重新请求
		case -6:
		case -5:
			// Each failed retry decrements count and recurses with the new flag. Starting from 2,
			// as the callers do, a flag that stays -5 or -6 gives attempts at 2, 1 and 0; the call
			// at -1 returns the last wrapper, so at most three retries.
			if (count >= 0) {
				try {
					InteractiveHandler handler = new InteractiveHandler(
							context, mTheme);
					stream = handler.httpGetRequest(params[0]);
				} catch (Exception e) {
					count--;
					flag = CommonUtil.setExceptionFlag(e);
					//需要判断是否为异常错误，如果是则重新方式请求，否则直接返回请求码
					String message = String.format("<channel runtime=\"00.1718750\" allcount=\"1\" singlepage=\"10\" nowpage=\"1\" titlekey=\"\" limit=\"\"><item><systemMessage>%s</systemMessage></item></channel>", flag);
					stream = repeatGetData(context, flag, count, message, params);
				} 
			} 
			break;
		}
		return stream;
	}
	
	/**
	 * 重复获取数据
	 * @param context
	 * @param flag
	 * @param count
	 * @param result
	 * @param params
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private String repeatGetData(Context context, int flag, int count,
			String result, String path, String fileName, HashMap<String, String>... params) {
		// Same retry rules as the GET overload but for a POST; a null path skips retrying, and
		// params[0] is the form map.
		String stream = result;
		switch (flag) {
		//异常标志为 -6 或 -5 时重新请求
		case -6:
		case -5:
			if (count >= 0 && path != null) {
				try {
					InteractiveHandler handler = new InteractiveHandler(
							context, mTheme);
					stream = handler.httpPostRequest(params[0], path, fileName);
				} catch (Exception e) {
					count--;
					flag = CommonUtil.setExceptionFlag(e);
					//需要判断是否为异常错误，如果是则重新方式请求，否则直接返回请求码
					String message = String.format("<channel runtime=\"00.1718750\" allcount=\"1\" singlepage=\"10\" nowpage=\"1\" titlekey=\"\" limit=\"\"><item><systemMessage>%s</systemMessage></item></channel>", flag);
					stream = repeatGetData(context, flag, count, message, path, fileName, params);
				} 
			} 
			break;
		}
		return stream;
	}
	
	/**
	 * 判断是否包含模块数据
	 * @param list
	 */
	private boolean containsModuleData(List<HashMap<String, String>> list) {
		// Returns true at the first entry whose "type" equals "module" ignoring case; an exception
		// during the scan leaves false.
		boolean isModule = false;
		try {
			for (HashMap<String, String> hashMap : list) {
				if (hashMap != null && !hashMap.isEmpty() && hashMap.containsKey("type")) {
					String type = hashMap.get("type");
					if ("module".equalsIgnoreCase(type)) {
						isModule = true;
						break;
					}
				}
			}
		} catch (Exception e) {
		}
		return isModule;
	}
	
	/**
	 * 初始化回调接口
	 */
	public interface InitCallBack {
		/**
		 * Every method is called from AsyncTask UI-thread callbacks. The progress methods receive
		 * the package count, the 1-based position and a percent, and initFinished receives whether
		 * any package was a module.
		 */
		public void showDeviceSnTip();
		public void showCheckDatagramTip();
		public void setDownloadProgress(int totalSize, int currentSize, 
				int percent);
		public void setUnZipProgress(int totalSize, int currentSize, int percent);
		public void initFinished(boolean containsModule);
	}
	
}
