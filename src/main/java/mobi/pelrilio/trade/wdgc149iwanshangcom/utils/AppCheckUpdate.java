/*
 * Checks a server for a newer build of the running app, offers it in a dialog, downloads the APK
 * to external storage and hands it to the system installer. launchUpdate starts AsyncCheckVersion,
 * whose background step fetches XML through HandlerByHttpGetRequest and retries timeouts with
 * repeatGetData. Its onPostExecute either toasts a numeric status code or parses the XML with
 * getData and compares version numbers. Confirming the dialog starts AsyncDownloadApk, which
 * streams the file through downloadApk while the shared mSwitcher flag lets the progress dialog
 * stop it, and then offers installApk using the shared mFileName. The no-update, error, cancel and
 * decline paths report back through DownloadCallBack.handleFinish.
 */
package mobi.pelrilio.trade.wdgc149iwanshangcom.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Xml;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mobi.pelrilio.trade.wdgc149iwanshangcom.R;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * 检查更新
 */
public class AppCheckUpdate {

	/**
	 * Status codes travel as decimal strings from doInBackground to onPostExecute, where matching
	 * ^-?\d+$ sends them to showToast instead of the XML parser; -8 is returned without any
	 * request when no network is active.
	 */
	private static final int UNAVAILABLE_NETWORK = -8; //没有网络

	/**
	 * Only the two timeout codes, -6 and -5, are retried by repeatGetData; setExceptionFlag picks
	 * all of these codes from the exception's exact class.
	 */
	private static final int CONNECTION_TIMEOUT_EXCEPTION = -6; //连接超时 
	private static final int SOCKET_TIMEOUT_EXCEPTION = -5; //Socket连接超时
	private static final int UNKOWN_HOST_EXCEPTION = -4; //未知的主机地址
	private static final int IO_EXCEPTION = -2; //I/O异常
	private static final int CLIENT_PROTOCOL_ERROR = -1; // ClientProtocol异常
	private static final int OTHER_EXCEPTION = -3; //其他异常

	private static final String TAG = "AppCheckUpdate";
	/**
	 * The %s receives mSoftcode from launchUpdate as the appid query value.
	 */
	private static final String URL_FORMAT = "http://www.updates.example/api/update/?apptype=0&appid=%s"; //URL
	private static final String DEFAULT_CHARSET = "UTF-8";

	/**
	 * Used for resources, dialogs, storage paths and package queries; launchUpdate passes this
	 * same context into the nested tasks.
	 */
	private Context mContext = null;
	/**
	 * Download continues only while this is true. The progress dialog's cancel button clears it on
	 * the UI thread and downloadApk reads it on the background thread between chunks, hence
	 * volatile; AsyncDownloadApk.onPreExecute sets it back to true.
	 */
	private volatile boolean mSwitcher = true;
	/**
	 * Serves both as the appid in the check URL and as the subdirectory name under the package
	 * folder on external storage.
	 */
	private String mSoftcode = null;
	/**
	 * Last path segment of the download URL; downloadApk sets it, and the install button and
	 * deleteResources rebuild the file path from it.
	 */
	private String mFileName = null;
	/**
	 * Invoked on the UI thread from onPostExecute or dialog buttons when the flow stops on a
	 * no-update, error, cancel or decline path.
	 */
	private DownloadCallBack mCallBack = null;

	public AppCheckUpdate(Context context,String softcode,DownloadCallBack callback) {
		mContext = context;
		mSoftcode = softcode;
		mCallBack = callback;
	}
	
	
	/**
	 * 接口回掉方式处理XML
	 */
	public static interface AppUpdateXmlHandlerCallBack {
		/**
		 * Receives the parsed item maps, or null when parsing threw; getData calls it
		 * synchronously on its own thread.
		 */
		public void successHandler(List<HashMap<String, String>> data);
	}
	
	/**
	 * 接口方式回掉方式更新下载Progress
	 */
	public static interface UpdateProgressCallback {
		/**
		 * progress is the byte count written so far and fileSize the Content-Length, both supplied
		 * by downloadApk.
		 */
		public void updateProgress(int progress, long fileSize);
	}
	
	
	
	public static interface DownloadCallBack {
		/**
		 * 回掉通知结果
		 */
		public void handleFinish();
	}

	

	/**
	 * 通过HttpGet下载数据
	 * @param url
	 */
	private String HandlerByHttpGetRequest(String url) throws Exception {
		// Stays empty when the server answers anything but 200, so the caller gets an empty,
		// non-numeric result.
		String retVal = "";
		HttpGet get = null;
		DefaultHttpClient client = null;
		
		try {
			// Without an active network no request is made and the -8 code is returned as text.
			if (networkIsAvaiable(mContext)) {
				 get = new HttpGet(String.format(URL_FORMAT,url));
				 HttpParams httptParameters = new BasicHttpParams();
				 // Connect and read timeouts are both 10 seconds; their exceptions are not caught
				 // here but propagate to the caller, which classifies them with setExceptionFlag.
				 HttpConnectionParams.setConnectionTimeout(httptParameters,10000);
				 HttpConnectionParams.setSoTimeout(httptParameters, 10000);
				 client = new DefaultHttpClient(httptParameters);
				 HttpResponse response = client.execute(get);
				 if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
					 retVal = EntityUtils.toString(response.getEntity(),DEFAULT_CHARSET);
				 }
			}else {
				retVal = String.valueOf(UNAVAILABLE_NETWORK);
			}
		} finally {
			// Runs after success and after an exception, aborting the request and shutting down
			// the client's connection manager so no connection outlives the call.
			if (get != null && !get.isAborted()) {
				get.abort();
			}
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}
		return retVal;
	}
	
	
	/**
	 * 超时时重试获取数据
	 * @param context
	 * @param flag
	 * @param count
	 * @param retMsg
	 * @param params
	 */
	private String  repeatGetData(final Context context,int flag,final int count,String retMsg,String... params){
		// Falls back to retMsg, the code of the first failure, whenever the flag is not a timeout
		// or count has dropped below zero.
		String retVal = retMsg;
		// With count 3 from AsyncCheckVersion, retries run at count 3, 2, 1 and 0 and the call
		// with -1 returns retMsg, so up to four retries follow the first attempt; a non-timeout
		// failure during a retry also ends the chain.
		if ((flag == SOCKET_TIMEOUT_EXCEPTION || flag == CONNECTION_TIMEOUT_EXCEPTION) && count >= 0) {
			int counter = count - 1;
	        System.out.println(counter);
			try {
				retVal = HandlerByHttpGetRequest(params[0]);
			} catch (Exception e) {
				// Recursion passes the new exception's flag but the original retMsg, so a retry
				// that fails differently still reports the first code.
				retVal = repeatGetData(context, setExceptionFlag(e), counter, retMsg, params);
			}
		}
		return retVal;
	}
	
	/**
	 * 处理XML
	 * @param context
	 * @param xml
	 * @param callback
	 */
	private void getData(Context context, String xml,AppUpdateXmlHandlerCallBack callback) {
		StringReader reader = null;
		try {
			// Each item element becomes one map; every other element except root is stored in the
			// current map under its tag name, with its text URL-decoded as UTF-8.
			List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
			XmlPullParser parser = Xml.newPullParser();
			reader = new StringReader(xml);
			parser.setInput(reader);
			int event = parser.getEventType();
			HashMap<String, String> map = null;
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_TAG:
					String str = parser.getName();
					if ("item".equals(str)) {
						// A fresh map begins at each item start tag.
						map = new HashMap<String, String>();
					}
					// Fields must sit inside an item; outside one, map is null, the put throws and
					// the catch reports null for the whole document.
					if (!"root".equals(str) && !"item".equals(str)) {
						// nextText leaves the parser on the field's end tag, so the next() below
						// moves past it.
						map.put(str, URLDecoder.decode(parser.nextText(),DEFAULT_CHARSET));
					}
					break;
				case XmlPullParser.END_TAG:
					String endtag = parser.getName();
					// On an item end tag the finished map is added and map reset, so the next item
					// starts fresh.
					if ("item".equals(endtag)) {
						data.add(map);
						if (map != null) {
							map = null;
						}
					}
					break;
				}
				event = parser.next();
			}
			// Called once with the full list, which is empty when the XML has no item elements.
			callback.successHandler(data);
		} catch (Exception e) {
			System.out.println(String.format("%s:%s---->%s", TAG,
					"getData", e.getMessage()));
			// Any parse or decode failure becomes a null result, which onPostExecute treats the
			// same as no update.
			callback.successHandler(null);
		} finally {
			if (reader != null) {
				reader.close();
			}
		}
	}

		
	/**
	 * 异步检查更新
	 */
	private class AsyncCheckVersion extends AsyncTask<String, Integer, String> {

		private Context mContext = null;
		private LinearLayout mInitloadding = null;
		/**
		 * Retry budget handed to repeatGetData; 3 allows up to four retries after the first
		 * attempt.
		 */
		private int counter = 3;
		/**
		 * Foreground checks toggle the loading view and toast every outcome; background checks
		 * show no toast when no update exists.
		 */
		private boolean mIsForeground;

		public AsyncCheckVersion(Context context,LinearLayout initloadding,boolean isForeground) {
			mContext = context;
			mInitloadding = initloadding;
			mIsForeground = isForeground;
		}
		
		@Override
		protected String doInBackground(String... params) {
			String retMsg = "";
			try {
				// params[0] is mSoftcode, which becomes the appid in the URL.
				retMsg = HandlerByHttpGetRequest(params[0]);
			} catch (Exception e) {
				int flag = setExceptionFlag(e);
				// The failure code is also passed as retMsg, so it is what comes back if no retry
				// succeeds.
				retMsg = repeatGetData(mContext,flag,counter,String.valueOf(flag),params);
			} finally {
				System.out.println(retMsg);
			}
			return retMsg;
		}
		
		@Override
		protected void onPostExecute(final String result) {
			// A purely numeric result such as -8 or -5 is a status code from doInBackground;
			// anything else, including the empty text of a non-200 answer, is treated as XML.
			if (!validInput(result, "^-?\\d+$")) {
				if (mIsForeground) {
					if (mInitloadding != null && mInitloadding.getVisibility() != View.GONE) {
						mInitloadding.setVisibility(View.GONE);
					}
				}
				// getData calls back synchronously, so the dialog is built on the UI thread inside
				// this method.
				getData(mContext, result, new AppUpdateXmlHandlerCallBack() {
					@Override
					public void successHandler(final List<HashMap<String, String>> data) {
						try {
							if (data == null || data.isEmpty()) {
								if (mIsForeground) {
									customToast(mContext,
											mContext.getString(R.string.checkupdate_unavaiable_update_msg),
											Toast.LENGTH_SHORT).show();
								}
								mCallBack.handleFinish();
								return;
							}
							// Only the first item is used.
							HashMap<String, String> map = data.get(0);
							if (map == null || map.isEmpty()) {
								if (mIsForeground) {
									customToast(mContext,
											mContext.getString(R.string.checkupdate_unavaiable_update_msg),
											Toast.LENGTH_SHORT).show();
								}
								mCallBack.handleFinish();
								return;
							}
							String remoteAppVer = map.get("AppVer");
							String localAppVer = getversionName(mContext);
							// A missing remote or local version, or a remote version of -1, means
							// there is nothing to offer.
							if (remoteAppVer == null || localAppVer == null || "-1".equals(remoteAppVer.trim())) {
								if (mIsForeground) {
									customToast(
											mContext,
											mContext.getString(R.string.checkupdate_unavaiable_update_msg),
											Toast.LENGTH_SHORT).show();
								}
								mCallBack.handleFinish();
								return;
							}
							// Versions are compared as decimal numbers: local 1.5 against remote
							// 1.6 gives 1.5 < 1.6, so the update is offered; text that is not a
							// plain number makes parseDouble throw into the catch below, which
							// only logs.
							double localver = Double.parseDouble(localAppVer);
							double remoteVer = Double.parseDouble(remoteAppVer);
							if (localver >= remoteVer) {
								if (mIsForeground) {
									customToast(mContext,
											mContext.getString(R.string.checkupdate_unavaiable_update_msg),
											Toast.LENGTH_SHORT).show();
								}
								mCallBack.handleFinish();
								return;
							}
							// An AppIsNeed of -1 suppresses the offer.
							if ("-1".equals(map.get("AppIsNeed"))) {
								if (mIsForeground) {
									customToast(mContext,
											mContext.getString(R.string.checkupdate_unavaiable_update_msg),
											Toast.LENGTH_SHORT).show();
								}
								mCallBack.handleFinish();
								return;
							}
							final String urlStr = map.get("AppDown");
							// AppDown must be a non-empty URL other than -1 before a download can
							// start.
							if ("-1".equals(urlStr.trim()) || "".equals(urlStr.trim())) {
								if (mIsForeground) {
									customToast(mContext,
											mContext.getString(R.string.checkupdate_unavaiable_update_msg),
											Toast.LENGTH_SHORT).show();
								}
								mCallBack.handleFinish();
								return;
							}
							// AppIsNeed 0 makes the dialog cancelable and adds a cancel button;
							// any other value leaves only the confirm button and blocks back-press
							// dismissal.
							boolean cancelable = "0".equals(map.get("AppIsNeed").trim());
							// An AppUpdateintro of -1 puts the empty-content string into the same
							// checkupdate_content format.
							String content = "-1".equals(map.get("AppUpdateintro")) ? String.format(
									mContext.getString(R.string.checkupdate_content),
									mContext.getString(R.string.checkupdate_content_empty)) : String.format(
									mContext.getString(R.string.checkupdate_content),map.get("AppUpdateintro"));
							AlertDialog.Builder builder = setAlertDialog(
									mContext,
									mContext.getString(R.string.checkupdate_build_title),
									content, cancelable);
							builder.setPositiveButton(mContext.getString(R.string.checkupdate_button_confirm),
									new OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											// Starts the download with the URL captured from this
											// item.
											new AsyncDownloadApk(mContext).execute(urlStr);
										}
									});
							if ("0".equals(map.get("AppIsNeed"))) {
								builder.setNegativeButton(
										mContext.getString(R.string.checkupdate_button_cancel),
										new OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
												// Declining an optional update ends the flow.
												mCallBack.handleFinish();
											}
										});
							}
							if (builder != null) {
								builder.show();
							}
						} catch (Exception e) {
							System.out.println(String.format("%s:%s---->%s",TAG,"AppCheckUpdate:AsyncCheckVersion:onPostExecute:getData",e.getMessage()));
						} finally {									
							if (data != null && !data.isEmpty()) {
								// The item list is cleared after use whatever the outcome.
								data.clear();
							}
						}
					}
				});
			}else {
				if (mIsForeground) {
					if (mInitloadding != null && mInitloadding.getVisibility() != View.GONE) {
						mInitloadding.setVisibility(View.GONE);
					}
				}
				// The regex check above means result is an integer string here.
				showToast(Integer.parseInt(result), mIsForeground);
				mCallBack.handleFinish();
			}

		}

		@Override
		protected void onPreExecute() {
			// The loading view appears only for foreground checks; both branches of onPostExecute
			// hide it again.
			if(mIsForeground){
				if(mInitloadding != null && mInitloadding.getVisibility() != View.VISIBLE){
					mInitloadding.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	
	/**
	 * 异步下载APK并提示安装
	 */
	private class AsyncDownloadApk extends AsyncTask<String, Integer, Boolean> {

		private Context mContext = null;
		private ProgressDialog mPdialog = null;

		public AsyncDownloadApk(Context context) {
			mContext = context;
			// The progress dialog is created here, before execute, and shown in onPreExecute.
			mPdialog = setProgressDialog(mContext);
		}
		

		@Override
		protected Boolean doInBackground(String... params) {
			return downloadApk(mContext,params[0],new UpdateProgressCallback() {
				@Override
				public void updateProgress(int progress, long fileSize) {
					// Converts bytes to a percentage: 512000 of 1024000 bytes gives 0.5 * 100 =
					// 50, which onProgressUpdate feeds to the dialog.
					publishProgress((int) (((float) progress / fileSize) * 100));
				}
			});

		}

		@Override
		protected void onPostExecute(Boolean result) {		
			if (mPdialog !=null && mPdialog.isShowing()) {
				mPdialog.dismiss();
			}
			// True only when at least one chunk was written and the loop was not cancelled.
			if (result) {
				try{
					AlertDialog.Builder builder = setAlertDialog(mContext,
						mContext.getString(R.string.checkupdate_alert_builder_install_title),
						mContext.getString(R.string.checkupdate_alert_builder_install_msg),true);
					builder.setPositiveButton(mContext.getString(R.string.checkupdate_button_confirm),
						new OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// mFileName was set by downloadApk while this task ran.
								if (mFileName != null) {
									installApk(mContext, mFileName);
								}
							}
						});
					builder.setNegativeButton(mContext.getString(R.string.checkupdate_button_cancel),
						new OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Declining the install ends the flow; the downloaded file stays
								// on storage.
								mCallBack.handleFinish();
							}
						});
					if (builder != null) {
						builder.show();
					}								
				}catch (Exception e) {
					System.out.println(String.format("%s:%s---->%s",TAG,
							"AppCheckUpdate:AsyncDownloadApk:onPostExecute",e.getMessage()));
				}
			} else {
				// After a user cancel mSwitcher is false, so no error toast appears; other
				// failures are reported.
				if (mSwitcher) {
					customToast(mContext, mContext.getString(R.string.checkupdate_error_msg), Toast.LENGTH_SHORT).show();
				}
				mCallBack.handleFinish();
			}
		}

		@Override
		protected void onPreExecute() {
			// Reset so an earlier cancellation does not stop this download.
			mSwitcher = true;
			if (mPdialog != null && !mPdialog.isShowing()) {
				mPdialog.show();
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			if (mPdialog !=null && mPdialog.isShowing()) {
				mPdialog.setProgress(values[0]);
			}
		}
	}


	/**
	 * 下载APK
	 * @param path
	 */
	private boolean downloadApk(Context context,String path,UpdateProgressCallback callback) {
		// Stays false when any precondition fails: no mounted storage, an empty path, no
		// directory, a non-200 answer or a Content-Length of zero or less.
		boolean retVal = false;
		HttpURLConnection conn = null;
		InputStream inputStream = null;
		FileOutputStream fileOutputStream = null;		
		try{
			if (sdcardIsAvailable() && path != null && !path.trim().equals("")) {
				// The name is everything after the last slash: a path ending in /dl/app-2.apk
				// gives app-2.apk.
				mFileName = path.substring(path.lastIndexOf("/")+1);
				if(mFileName != null){
					// Target directory is the package name, then mSoftcode, under external
					// storage, the same path deleteResources and installApk rebuild.
					File file = createDirectory(context,mSoftcode);
					if(file !=null && file.isDirectory()){
						File apkfile = new File(file,mFileName);
						if(apkfile != null){
							// An earlier copy with the same name is deleted first; if it still
							// exists afterwards, the download is skipped.
							if(apkfile.exists()){
								deleteResources(context,mFileName);
							}
							if(!apkfile.exists()){
								URL url = new URL(path);
								conn = (HttpURLConnection)url.openConnection();
								conn.setRequestMethod("GET");
								// Connect timeout is 30*10*1000 = 300000 ms, five minutes; no read
								// timeout is set.
								conn.setConnectTimeout(30*10*1000);
								int responseCode = conn.getResponseCode();
								if(responseCode == HttpURLConnection.HTTP_OK){
									long fileSize = conn.getContentLength();
									// Without a positive Content-Length the percentage cannot be
									// computed, so nothing is downloaded.
									if(fileSize > 0){
										int len = -1;
										byte[] buffer = new byte[1024];
										int count = 0;
										inputStream = conn.getInputStream();
										fileOutputStream = new FileOutputStream(apkfile);
										while ((len = inputStream.read(buffer))!= -1) {
											// mSwitcher is checked before each 1024-byte chunk;
											// once cleared, the partial file is deleted and false
											// returned.
											if(mSwitcher){
												fileOutputStream.write(buffer,0,len);
												count += len;
												callback.updateProgress(count, fileSize);
												// Becomes true after the first write; an exception
												// later resets it to false in the catch.
												retVal = true;
											}else {
												// 用户取消下载，删除未完成的文件
												deleteResources(context,mFileName);
												retVal = false;
												break;
											}
										}	
									}
								}		
							}
						}
					}
				}
			}
		}catch (Exception e) {
			System.out.println(String.format("%s:%s---->%s", TAG, "downloadApk", e.getMessage()));
			retVal = false;
		}finally {
			// Streams are closed and conn disconnected after success, failure or cancel alike.
			try {
				if (inputStream != null) {
					inputStream.close();
				}
				if (fileOutputStream!= null) {
					fileOutputStream.close();
				}
			} catch (Exception e) {
				System.out.println(String.format("%s:%s---->%s", TAG, "downloadApk:Stream", e.getMessage()));
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return retVal;
	}


	/**
	 * 删除已下载的apk文件
	 * @param context
	 * @param apk
	 */
	private void deleteResources(Context context,String apk){
		try{
			if(sdcardIsAvailable()){
				String packageName = getPackageName(context);
				if(packageName != null){
					// Rebuilds the external path from the package name, mSoftcode and apk; whether
					// delete succeeds is not checked.
					File file = new File(Environment.getExternalStorageDirectory(),String.format("%s/%s/%s", packageName,mSoftcode,apk));
					if(file != null){
						if(file.exists()){
							file.delete();
						}
					}
				}
			}
		}catch (Exception e) {
			System.out.println(String.format("%s:%s---->%s", TAG, "deleteResources", e.getMessage()));
		}
	}

	
	/**
	 * 判断SDCard是否可用
	 */
	private boolean sdcardIsAvailable() {
	    String state = Environment.getExternalStorageState();
	    // Only MEDIA_MOUNTED counts, so read-only mounted storage reports false.
	    if (state.equals(Environment.MEDIA_MOUNTED)) {
	      return true;
	    }
	    return false;
	  }
	

    /**
	 * 安装
	 * @param context
	 * @param fileName
	 */
	private void installApk(Context context, String fileName) {
		try{
			if(sdcardIsAvailable()){
				String packageName = getPackageName(context);
				if(packageName != null){
					File file = new File(Environment.getExternalStorageDirectory(),String.format("%s/%s/%s", packageName,mSoftcode,fileName));
					if(file != null){
						// The system installer starts only when the file exists and
						// hasMatchingSignature accepts it; otherwise nothing visible happens.
						if(file.exists() && hasMatchingSignature(context, file)){
							Intent openIntent = new Intent(Intent.ACTION_VIEW);
							openIntent.setDataAndType(Uri.parse(String.format("%s%s", "file://",file.toString())),"application/vnd.android.package-archive");
							context.startActivity(openIntent);
						}
					}
				}
			}
		}catch (Exception e) {
			System.out.println(String.format("%s:%s---->%s", TAG, "installApk", e.getMessage()));
		}
	}

	/**
	 * 判断APK是否与当前应用包名相同且签名一致
	 * @param context
	 * @param apk
	 */
	private boolean hasMatchingSignature(Context context, File apk) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			// The archive must declare this app's own package name and at least one signature, and
			// its signature array must equal the installed one element by element, in order.
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !context.getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
		} catch (Exception e) {
			System.out.println(String.format("%s:%s---->%s", TAG, "hasMatchingSignature", e.getMessage()));
			return false;
		}
	}

	/**
	 * 获取应用的version
	 * @param ctx
	 */
	private String getversionName(Context ctx) {
		// An empty string comes back when the package lookup fails.
		String ver = "";
		try {
			ver = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			System.out.println(String.format("%s:%s---->%s", TAG,"getversionName", e.getMessage()));
		}
		return ver;
	}

	/**
	 * 获取应用的packageName
	 * @param ctx
	 */
	private String getPackageName(Context ctx) {
		// Null on failure; callers skip all storage work when it is null.
		String packageName = null;
		try {
			packageName = ctx.getPackageName();
		} catch (Exception e) {
			System.out.println(String.format("%s:%s---->%s", TAG,"getPackageName", e.getMessage()));
		}
		return packageName;
	}
	

	/**
	 * 创建目录
	 * @param context
	 * @param softcode
	 */
	private File createDirectory(Context context,String softcode) {
		// Returns the directory File even if mkdirs fails, so callers check isDirectory; null when
		// storage is unmounted or an exception occurs.
		File file = null;
		try {
			if (sdcardIsAvailable()) {			
				String packageName = getPackageName(context);
				if (packageName != null) {
					file = new File(Environment.getExternalStorageDirectory(),String.format("%s/%s", packageName,softcode));
					if (file != null && (!file.exists() || !file.isDirectory())) {
						file.mkdirs();
					}
				}
			}
		} catch (Exception e) {
		}
		return file;
	}
	
	/**
	 * 设置进度条对话框
	 * @param context
	 */
	private ProgressDialog setProgressDialog(Context context) {
		ProgressDialog pd = null;
		try {
			pd = new ProgressDialog(context);
			// Horizontal style gives the 0 to 100 bar that onProgressUpdate fills.
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.setTitle(context.getString(R.string.checkupdate_progress_dialog_title));
			pd.setIcon(R.drawable.icon);
			pd.setProgress(0);
			pd.setCancelable(true);
			pd.setButton(context.getString(R.string.checkupdate_cancel_downloading),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Only clears mSwitcher; downloadApk notices it before its next chunk.
							mSwitcher = false;
						}
					});
		} catch (Exception e) {
			System.out.println(String.format("%s:%s---->%s", TAG, "setProgressDialog", e.getMessage()));
		}
		return pd;
	}


	/**
	 * 设置对话框
	 * @param context
	 * @param title
	 * @param message
	 * @param cancelable
	 */
	private AlertDialog.Builder setAlertDialog(Context context, String title, String message, boolean cancelable) {
		// cancelable controls back-press dismissal; callers add buttons before calling show.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(R.drawable.icon);
		builder.setTitle(title);
		builder.setCancelable(cancelable);
		builder.setMessage(message);
		return builder;
	}

	
	/**
	 * network是否可用
	 * @param context
	 */
	private boolean networkIsAvaiable(Context context) {
		// False when there is no active network or the lookup throws.
		boolean flag = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null) {
				flag = info.isAvailable();
			}
		} catch (Exception e) {
			System.out.println(String.format("%s:%s---->%s", TAG,"networkIsAvaiable", e.getMessage()));
		}
		return flag;
	}
	
	
	
	/**
	 * 设置异常标记
	 * @param e
	 */
	private int setExceptionFlag(Exception e){
		int retVal = OTHER_EXCEPTION;
		// Compares exact classes, not instanceof, so an unlisted IOException subclass such as a
		// file-not-found error maps to OTHER_EXCEPTION (-3), which repeatGetData does not retry.
		if(e.getClass().equals(ClientProtocolException.class)){
			retVal = CLIENT_PROTOCOL_ERROR;
		}else if(e.getClass().equals(IOException.class)){
			retVal = IO_EXCEPTION;
		}else if (e.getClass().equals(UnknownHostException.class)) {
			retVal = UNKOWN_HOST_EXCEPTION;
		}else if (e.getClass().equals(SocketTimeoutException.class)) {
			retVal = SOCKET_TIMEOUT_EXCEPTION;
		}else if (e.getClass().equals(ConnectTimeoutException.class)) {
			retVal = CONNECTION_TIMEOUT_EXCEPTION;
		}else {
			retVal = OTHER_EXCEPTION;
		}
		return retVal;
	}
	
	
	/**
	 * 底部显示的Toast
	 * @param context
	 * @param msg
	 * @param duration
	 */
	private Toast customToast(Context context,String msg,int duration){
		Toast toast = Toast.makeText(context,msg,duration);
		// Placed at the bottom with no offset; callers must still call show.
		toast.setGravity(Gravity.BOTTOM, 0, 0);
		return toast;
	}
	
	
	/**
	 * 提示信息
	 * @param flag
	 * @param foreground
	 */
	private void showToast(int flag,boolean foreground){
		// The two branches differ only in the default case: a foreground check toasts the generic
		// error while a background one just prints it; network, timeout and unknown-host messages
		// are toasted in both.
		if (foreground) {
			switch (flag) {
			case UNAVAILABLE_NETWORK:
				customToast(mContext,mContext.getString(R.string.checkupdate_network_unavailable_msg),Toast.LENGTH_SHORT).show();
				break;
			case CONNECTION_TIMEOUT_EXCEPTION:
			case SOCKET_TIMEOUT_EXCEPTION:
			case UNKOWN_HOST_EXCEPTION:
				customToast(mContext,mContext.getString(R.string.checkupdate_connection_timeout_msg),Toast.LENGTH_SHORT).show();
				break;
			default:
				customToast(mContext,mContext.getString(R.string.checkupdate_error_msg),Toast.LENGTH_SHORT).show();
				break;
			}
		}else {
			switch (flag) {
			case UNAVAILABLE_NETWORK:
				customToast(mContext,mContext.getString(R.string.checkupdate_network_unavailable_msg),Toast.LENGTH_SHORT).show();
				break;
			case CONNECTION_TIMEOUT_EXCEPTION:
			case SOCKET_TIMEOUT_EXCEPTION:
			case UNKOWN_HOST_EXCEPTION:
				customToast(mContext,mContext.getString(R.string.checkupdate_connection_timeout_msg),Toast.LENGTH_SHORT).show();
				break;
			default:
				System.out.println(mContext.getString(R.string.checkupdate_error_msg));
				break;
			}
		}
	}
	
	/**
	 * 判断value是否完全匹配正则
	 * @param value
	 * @param regx
	 */
	private boolean validInput(String value, String regx) {
		// matches() requires the whole string to fit: -8 passes, an XML body fails.
		Pattern pattern = Pattern.compile(regx);
		Matcher matcher = pattern.matcher(value);
		return matcher.matches();
	}
	
	/**
	 * 异步执行
	 * @param initloadding
	 * @param isForeground
	 */
	public void launchUpdate(LinearLayout initloadding,boolean isForeground) {
		// Shows initloadding during the check when isForeground is true; like any AsyncTask,
		// execute must be called on the UI thread.
		new AsyncCheckVersion(mContext,initloadding,isForeground).execute(mSoftcode);
	}
	
	/**
	 * 异步执行
	 * @param isForeground
	 */
	public void launchUpdate(boolean isForeground) {
		// Same check without a loading view.
		new AsyncCheckVersion(mContext,null,isForeground).execute(mSoftcode);
	}
	

}
