/*
 * Connects a WebView page to native features. It opens the Login screen, reads and writes the
 * "userinfo" preferences, sets cookies and plays videos. It also steps back through the shared
 * PublicFunction.list history and turns XML into HTML through FileHandler.generateHtmlData; that
 * XML comes from the storage cache, an HTTP fetch or a SQL query. Images are downloaded into
 * DIRECTORY/upload by an AsyncTask, and the page is then answered through its JavaScript loadimage
 * function with a local path or "no". The WebView, title and back-button fields are set only by
 * the five-argument constructor, and the tab fields only by setButton, so the methods that touch
 * them need those calls first.
 */
package mobi.pelrilio.trade.wdgc149iwanshangcom.model;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import mobi.pelrilio.trade.wdgc149iwanshangcom.Login;
import mobi.pelrilio.trade.wdgc149iwanshangcom.R;
import mobi.pelrilio.trade.wdgc149iwanshangcom.dao.DbOperator;
import mobi.pelrilio.trade.wdgc149iwanshangcom.dao.InteractiveHandler;
import mobi.pelrilio.trade.wdgc149iwanshangcom.utils.CommonUtil;
import mobi.pelrilio.trade.wdgc149iwanshangcom.utils.FileHandler;
import mobi.pelrilio.trade.wdgc149iwanshangcom.utils.FileUtils;
import mobi.pelrilio.trade.wdgc149iwanshangcom.utils.PublicFunction;
import mobi.pelrilio.trade.wdgc149iwanshangcom.utils.SQLite;
import mobi.pelrilio.trade.wdgc149iwanshangcom.utils.XmlParse;

public class DataBuilder {
	private Context mContext = null;
	private WebView mWebView = null;
	private TextView mtv = null;
	private File mfile = null;
	/**
	 * Set together with mFirstTab by setButton; showBack casts both to RadioButton.
	 */
	private View mCheckedTab = null;
	private Button mBack = null;
	private View mFirstTab = null;

	private static final String TAG = "mobi.pelrilio.trade.wdgc149iwanshangcom.interactive";
	/**
	 * Root folder name; images go under its "upload" subfolder, and the name is also part of the
	 * paths returned to the page.
	 */
	public static final String DIRECTORY = "datasource";
	public static final String CACHE_DIRECTORY = "cache";

	/**
	 * Leaves every view field null, so only the preference, cookie, video, login and data methods
	 * are usable on an object built this way.
	 */
	public DataBuilder(Context context) {
		this.mContext = context;
	}

	public DataBuilder(Context context, WebView webView, TextView textView,
			File file, Button back) {
		this(context);
		this.mContext = context;
		this.mWebView = webView;
		this.mtv = textView;
		this.mfile = file;
		this.mBack = back;
	}

	/**
	 * 通过判断用户所点击的链接判断应调用哪个登录接口或注册接口
	 */
	public void dialog(String ac, String url, String rsgUrl) {
		// Only "login" does anything: url travels as the "url" extra and rsgUrl as "rsgurl".
		// "reg", null, empty or any other value returns without effect.
		if (ac != null && !"".equals(ac) && ac.equals("login")) {
			Intent intent = new Intent(mContext, Login.class);
			Bundle bundle = new Bundle();
			bundle.putString("url", url);
			bundle.putString("rsgurl", rsgUrl); // 此处是注册链接
			intent.putExtras(bundle);
			mContext.startActivity(intent);
		} else if (ac != null && !"".equals(ac) && ac.equals("reg")) {
			/* 注册不在此处处理 */
		}
	}

	/**
	 * 取得SharedPreferences的值
	 */
	public String getItem(String Itemname) {
		// getItem and getValueByKey read the same "userinfo" file and both return "0" for a
		// missing key; callers such as goBackByUrl treat "0" as "no value".
		SharedPreferences setting = mContext.getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		return setting.getString(Itemname, "0");
	}

	public String getValueByKey(String key) {
		SharedPreferences pref = mContext.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		return pref.getString(key, "0");
	}

	/**
	 * 返回上一页
	 */

	public void goBackByUrl(String url) {

		if (url.equals("0")) {
			if (getValueByKey("histroyurl").equals("0")) {
				FileHandler.handleInterceptRequest(mContext, mWebView,
						"file:///default.html", mtv, "", mBack);
			} else {
				FileHandler.handleInterceptRequest(mContext, mWebView,
						getValueByKey("histroyurl"), mtv, "", mBack);
			}
		} else {
			FileHandler.handleInterceptRequest(mContext, mWebView, url, mtv,
					"", mBack);
		}
	}

	/**
	 * 加载图片，判断是否已存在
	 */

	public void loadDataImage(String imgUrl, String callback) {
		// When offline, or when the URL is null or empty, nothing is loaded and the page's
		// loadimage callback is never called.
		if (CommonUtil.networkIsAvaiable(mContext)) {
			if (!"".equals(imgUrl) && imgUrl != null) {
				String filename = imgUrl
						.substring(imgUrl.lastIndexOf("/") + 1);
				File file = FileUtils.createDirectory(mContext,
						String.format("%s/%s", DIRECTORY, "upload"));
				File myfile = new File(file, filename);
				if (myfile == null || !myfile.exists()) {
					new AsyncLoadImage(imgUrl, callback).execute();
				} else {
					mWebView.loadUrl("javascript:loadimage('file://' + '"
							+ myfile + "','" + callback + "','" + imgUrl
							+ "')");
				}
			}
		}
	}

	/**
	 * Same store as setItem. commit() writes synchronously, so a following getItem already sees
	 * the value.
	 */
	public void saveshare(String key, String value) {
		SharedPreferences.Editor editor = mContext.getSharedPreferences(
				"userinfo", Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		editor.commit();
	}

	public void setButton(View checkedTab, View firstTab) {
		this.mCheckedTab = checkedTab;
		this.mFirstTab = firstTab;
	}

	/**
	 * Sets a bare "key=value" cookie with no path or expiry attributes, then creates
	 * CookieSyncManager before calling sync, since getInstance needs a prior createInstance.
	 */
	public void setCookie(String key, String value, String url) {
		/* 根据url设置cookie的值 */
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setCookie(url, key + "=" + value);
		CookieSyncManager.createInstance(mContext);
		CookieSyncManager.getInstance().sync();
	}

	public void setItem(String Itemname, String Itemvalue) {
		SharedPreferences setting = mContext.getSharedPreferences("userinfo",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor mSharedPreferences = setting.edit();
		mSharedPreferences.putString(Itemname, Itemvalue);
		mSharedPreferences.commit();
	}

	/**
	 * PublicFunction.list is a stack of maps with "url" and "name", whose last entry is the
	 * current page. Example: [index, A, B] loads A's url, titles it A and shows Back, then pops B,
	 * leaving [index, A]. An empty or null list exits the app.
	 */
	public void showBack() {
		mWebView.addJavascriptInterface(this, "databuilder");
		if (PublicFunction.list != null && PublicFunction.list.size() != 0) {
			int l = PublicFunction.list.size();
			// Two or more entries: the entry before the current one becomes the page. Back is
			// hidden again when that entry is the index page.
			if (l != 0 && l != 1) {
				mWebView.loadUrl(PublicFunction.list.get(l - 2).get("url"));
				mBack.setVisibility(View.VISIBLE);
				if (PublicFunction.list.get(l - 2).get("name")
						.equals(mContext.getString(R.string.index))) {
					mtv.setText(R.string.index);
					mBack.setVisibility(View.GONE);
				} else {
					mtv.setText(PublicFunction.list.get(l - 2).get("name"));
					mBack.setVisibility(View.VISIBLE);
				}
				PublicFunction.list.remove(l - 1);
			} else {
				// Exactly one entry: exit if it is the index page; otherwise return to the home
				// file, clear the history, title it index and reselect the first tab.
				if (PublicFunction.list.get(0).get("name")
						.equals(mContext.getString(R.string.index))) {
					CommonUtil.exit(mContext, mWebView);
				} else {
					mWebView.loadUrl("file://" + mfile);
					PublicFunction.list.clear();
					mtv.setText(mContext.getString(R.string.index));
					// The tabs are only reset when setButton supplied them; mFirstTab is expected
					// to be set whenever mCheckedTab is.
					if (mCheckedTab != null) {
						((RadioButton) mCheckedTab).setChecked(false);
						((RadioButton) mFirstTab).setChecked(true);
					}
					mBack.setVisibility(View.GONE);
				}
			}
		} else {
			CommonUtil.exit(mContext, mWebView);
		}
	}

	/**
	 * 加载图片
	 */
	private class AsyncLoadImage extends AsyncTask<Void, Integer, String> {
		private String mUrl = "";
		private String mId = "";

		public AsyncLoadImage(String url, String id) {
			this.mUrl = url;
			this.mId = id;
		}

		@Override
		protected void onPostExecute(String result) {

			// A null, empty or "no" result is all reported to the page as 'no'.
			if (!"".equals(result) && !"no".equals(result)
					&& !(result == null)) {
				mWebView.loadUrl("javascript:loadimage('" + result + "','"
						+ mId + "','" + mUrl + "')");
			} else {
				mWebView.loadUrl("javascript:loadimage('no','" + mId + "','"
						+ mUrl + "')");
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Void... params) {
			return loadImageFromUrl(mUrl);
		}

	}

	public void startVideo(String url) {
		try {
			if (url.contains(".mp4") || url.contains(".avi")
					|| url.contains(".3gp") || url.contains(".mov")) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.parse(url), "video/*");
				mContext.startActivity(intent);
			} else {
				CommonUtil.customToast(mContext, mContext
						.getString(R.string.do_check_video_format),
						Toast.LENGTH_SHORT).show();
			}
		} catch (Exception ex) {
			CommonUtil.saveErrorLog(mContext, TAG, "startVideo", ex
					.getMessage());
		}
	}

	/**
	 * Uses the cached XML if there is one, otherwise fetches, caches and transforms it. A fetch
	 * failure with no cache returns null. An exception is only logged, and the return is whatever
	 * htmlData held, which can be raw cached XML.
	 */
	public String returnXMLData(String url, String xslUrl) {
		String htmlData = "";
		try {
			htmlData = XmlParse.readXmlDataFromSdcard(mContext, url);
			boolean isInitDatabase = SQLite.initDatabase(mContext);
			if (htmlData == null) {
				InteractiveHandler interactiveHandler = new InteractiveHandler(
						mContext);
				String xmlData = interactiveHandler.httpGetRequestXml(url);
				if (null != xmlData) {
					XmlParse
							.cacheXmlDataToSdcard(mContext, url, xmlData);
					htmlData = FileHandler.generateHtmlData(mContext, xmlData,
							xslUrl);
				}
			} else {
				// The timestamp key matches the cache file name: the MD5 of the lower-cased URL
				// plus ".xml".
				String md5 = CommonUtil.getMD5Str(url.toLowerCase());
				String filename = String.format("%s.xml", md5);
				if (isInitDatabase) {
					String timer = SQLite.selectTime(mContext, filename);
					// 10 × 60 × 1000 = 600000 ms. Example: cached at 1,000,000 and now 1,700,000
					// gives 700,000 > 600,000, so the data is fetched again when online.
					float sm = 10 * 60 * 1000;// 十分钟
					if ((System.currentTimeMillis() - new Float(timer)) > sm) {
						if (CommonUtil.networkIsAvaiable(mContext)) {
							InteractiveHandler interactiveHandler = new InteractiveHandler(
									mContext);
							String xmlData = interactiveHandler
									.httpGetRequestXml(url);
							if (null != xmlData) {
								XmlParse.cacheXmlDataToSdcard(mContext, url,
										xmlData);
								htmlData = FileHandler.generateHtmlData(
										mContext, xmlData, xslUrl);
							} else {
								// A failed refresh falls back to the stale cached XML instead of
								// returning nothing.
								htmlData = FileHandler.generateHtmlData(
										mContext, htmlData, xslUrl);
							}
						} else {
							htmlData = FileHandler.generateHtmlData(mContext,
									htmlData, xslUrl);
						}
					} else {
						htmlData = FileHandler.generateHtmlData(mContext,
								htmlData, xslUrl);
					}
				} else {
					htmlData = FileHandler.generateHtmlData(mContext,
							htmlData, xslUrl);
				}
			}
		} catch (Exception ex) {
			CommonUtil.saveErrorLog(mContext, TAG, "returnHtmlDataFromUrl",
					ex.getMessage());
		}
		return htmlData;
	}

	/**
	 * 
	 * 根据本地数据库查询结果生成HTML数据
	 * 
	 */
	public String returnHtmlData(String xmlPath, String xslUrl,
			String attributeList) {
		SQLiteDatabase database = null;
		Cursor cursor = null;
		String xmlFilePath = "", xmlData = "";
		try {
			xmlFilePath = xmlPath.replace("/", "=");
			xmlData = XmlParse.readXmlDataFromSdcard(mContext,
					xmlFilePath);
			if (xmlData == null) {
				database = DbOperator.openOrCreateDatabase(mContext);
				if (database != null && database.isOpen()) {
					cursor = database.rawQuery(xmlPath, null);
					if (cursor != null) {
						int size = cursor.getColumnCount();
						if (size > 0) {
							StringBuilder xmlBuilder = new StringBuilder(
									String
											.format(
													"<?xml version=\"1.0\" encoding=\"utf-8\"?><channel%s>",
													(attributeList != null && !"".equals(attributeList)) ? String
															.format(
																	" %s",
																	attributeList
																			.trim())
															: ""));
							while (cursor.moveToNext()) {
								xmlBuilder.append("<item>");
								for (int i = 0; i < size; i++) {
									// Null and whitespace-only values are left out, so an item
									// holds only the columns that carry data. Column names become
									// element names unchanged.
									if (!cursor.isNull(i)
											&& !"".equals(cursor.getString(i)
													.trim())) {
										xmlBuilder
												.append(String
														.format(
																"<%s><![CDATA[%s]]></%s>",
																cursor
																		.getColumnName(i),
																cursor
																		.getString(i),
																cursor
																		.getColumnName(i)));
									}
								}
								xmlBuilder.append("</item>");
							}
							xmlBuilder.append("</channel>");
							// The raw XML is cached, not the HTML, so a later call still
							// transforms it with whichever xslUrl it is given.
							XmlParse.cacheXmlDataToSdcard(mContext,
									xmlFilePath, xmlBuilder
											.toString());
							xmlData = xmlBuilder.toString();
							xmlData = FileHandler.generateHtmlData(mContext,
									xmlData, xslUrl);
							xmlBuilder = null;
						}
					}
				}
			} else {
				xmlData = FileHandler.generateHtmlData(mContext,
						xmlData, xslUrl);
			}
		} catch (Exception ex) {
			CommonUtil.saveErrorLog(mContext, TAG, "returnHtmlData",
					ex.getMessage());
		} finally {
			// Runs even after an exception; the database is closed before the cursor.
			if (database != null && database.isOpen()) {
				database.close();
				database = null;
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
				cursor = null;
			}
		}
		return xmlData;
	}

	private String saveDataImage(InputStream inputStream, String packageName,
			String filename) {
		BufferedOutputStream bos = null;
		String imgPath = "no";
		try {
			File file = FileUtils.createDirectory(mContext, DIRECTORY);
			if (file != null && file.exists() && file.isDirectory()) {
				File myfile = new File(file, String.format("%s/%s", "upload",
						filename));
				if (myfile != null) {
					bos = new BufferedOutputStream(new FileOutputStream(myfile));
					byte[] buffer = new byte[1024];
					int len = -1;
					while ((len = inputStream.read(buffer)) != -1) {
						bos.write(buffer, 0, len);
					}
					bos.flush();
					if (packageName != null) {
						// The path is rebuilt from the storage root, packageName and DIRECTORY,
						// not from file. It therefore names the written file only if
						// FileUtils.createDirectory uses that same layout.
						imgPath = String.format("%s/%s/%s/%s/%s", Environment
								.getExternalStorageDirectory().toString(),
								packageName, DIRECTORY, "upload", filename);
					}
				}
			}
		} catch (Exception ex) {
			CommonUtil.saveErrorLog(mContext, TAG, "saveDataImage", ex
					.getMessage());
		} finally {
			try {
				if (inputStream != null)
					inputStream.close();
				if (bos != null)
					bos.close();
				inputStream = null;
				bos = null;
			} catch (IOException e) {
				CommonUtil.saveErrorLog(mContext, TAG, "saveDataImage:outStream",
						e.getMessage());
			}
		}
		return imgPath;
	}

	@SuppressWarnings("unused")
	private boolean imgIsExists(String imagName) {
		boolean isExists = false;
		try {
			File file = FileUtils.createDirectory(mContext, DIRECTORY);
			if (file != null && file.exists() && file.isDirectory()) {
				File myfile = new File(file, String.format("%s/%s", "upload",
						imagName));
				if (myfile != null) {
					isExists = myfile.exists();
				}
			}
		} catch (Exception ex) {
			CommonUtil.saveErrorLog(mContext, TAG, "imgIsExists", ex
					.getMessage());
		}
		return isExists;
	}

	private String loadImageFromUrl(String imgUrl) {
		String packageName = CommonUtil.getPackageName(mContext);
		HttpURLConnection urlConnection = null;
		InputStream inputStream = null;
		BufferedOutputStream outStream = null;
		File myfile = null;
		String imgPath = "no";
		try {
			URL url = new URL(imgUrl);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setConnectTimeout(5000);
			urlConnection.setReadTimeout(20000);
			urlConnection.setRequestMethod("GET");
			if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK
					&& urlConnection.getContentLength() > 500) {
				inputStream = urlConnection.getInputStream();
				if (inputStream != null) {
					File file = FileUtils.createDirectory(mContext,
							String.format("%s/%s", DIRECTORY, "upload"));
					if (file != null && file.exists() && file.isDirectory()) {
						String filename = imgUrl.substring(imgUrl
								.lastIndexOf("/") + 1);
						myfile = new File(file, filename);
						if (myfile != null) {
							if (!myfile.exists()) {
								myfile.createNewFile();
							}
							outStream = new BufferedOutputStream(
									new FileOutputStream(myfile));
							byte[] buffer = new byte[1024];
							int len = -1;
							while ((len = inputStream.read(buffer)) != -1) {
								outStream.write(buffer, 0, len);
							}
							outStream.flush();
							if (packageName != null) {
								imgPath = String
										.format("file://%s/%s/%s/%s/%s",
												Environment
														.getExternalStorageDirectory()
														.toString(),
												packageName, DIRECTORY,
												"upload", filename);
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			CommonUtil.saveErrorLog(mContext, TAG, "loadImageFromUrl", ex
					.getMessage());
			// A truncated file would pass loadDataImage's exists() check and be served as cached
			// on every later call.
			if (myfile != null) {
				myfile.delete(); //不留下未下载完的图片
			}
		} finally {
			try {
				if (inputStream != null)
					inputStream.close();
				if (outStream != null)
					outStream.close();
				inputStream = null;
				outStream = null;
			} catch (IOException e) {
				CommonUtil.saveErrorLog(mContext, TAG,
						"loadImageFromUrl:inStream_outStream", e.getMessage());
			}
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return imgPath;
	}

	/**
	 * Besides the checks of the one-argument version, this requires "lanhai" in the URL and takes
	 * its folder from FileUtils.createDir. Its filename keeps the leading "/", so ".../b.png"
	 * yields "/b.png" and a returned path ending "upload//b.png". A failed download is not
	 * deleted.
	 */
	private String loadImageFromUrl(String imgUrl, String packageName, String callback) {
		HttpURLConnection urlConnection = null;
		InputStream inputStream = null;
		BufferedOutputStream outStream = null;
		String imgPath = "no";
		try {
			URL url = new URL(imgUrl);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setConnectTimeout(5000);
			urlConnection.setReadTimeout(20000);
			urlConnection.setRequestMethod("GET");
			if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK
					&& urlConnection.getContentLength() > 500
					&& imgUrl.contains("lanhai")) {
				inputStream = urlConnection.getInputStream();
				if (inputStream != null) {
					File file = FileUtils.createDir(mContext, imgUrl);
					if (file != null && file.exists() && file.isDirectory()) {
						String filename = imgUrl
								.substring(imgUrl.lastIndexOf("/"));
						File myfile = new File(file, filename);
						if (myfile != null) {
							if (!myfile.exists()) {
								myfile.createNewFile();
							}
							outStream = new BufferedOutputStream(
									new FileOutputStream(myfile));
							byte[] buffer = new byte[1024];
							int len = -1;
							while ((len = inputStream.read(buffer)) != -1) {
								outStream.write(buffer, 0, len);
							}
							outStream.flush();
							if (packageName != null) {
								imgPath = String
										.format("file://%s/%s/%s/%s/%s",
												Environment
														.getExternalStorageDirectory()
														.toString(),
												packageName, DIRECTORY,
												"upload", filename);
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			CommonUtil.saveErrorLog(mContext, TAG, "loadImageFromUrl", ex
					.getMessage());
		} finally {
			try {
				if (inputStream != null)
					inputStream.close();
				if (outStream != null)
					outStream.close();
				inputStream = null;
				outStream = null;
			} catch (IOException e) {
				CommonUtil.saveErrorLog(mContext, TAG,
						"loadImageFromUrl:inStream_outStream", e.getMessage());
			}
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		return imgPath;
	}

}
