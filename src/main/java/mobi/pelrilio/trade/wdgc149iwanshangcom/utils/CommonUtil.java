/*
 * Static helpers used across the app: device services (vibration, telephony, display, network
 * state, notification sound), SharedPreferences reads and writes, dialogs and toasts, intents for
 * the browser, dialer, SMS, mail, broadcasts and in-app activities, image download and storage,
 * MD5 hex strings, and parsing of server XML into lists of string maps handed to an
 * XmlParserCallBack. The class keeps no instance state; the only shared mutable state is the
 * static isdebug switch that gates logDebug and printlnForDebug, and the constants at the bottom
 * are shared by several helpers. Most helpers catch their own exceptions and fall back to null,
 * false or the input value, sending the message to printLogInfo, logDebug or saveErrorLog, so
 * callers must check return values. Some, such as getMD5Str, saveTransLog, createDirectory,
 * sendSms and validInput, let exceptions reach the caller. getBitmapFromUrl chains into
 * storeImageToFile, and startActivity relies on getPackageName to build class names.
 */
package mobi.pelrilio.trade.wdgc149iwanshangcom.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Xml;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mobi.pelrilio.trade.wdgc149iwanshangcom.R;
import mobi.pelrilio.trade.wdgc149iwanshangcom.model.ExceptionEntity;
import mobi.pelrilio.trade.wdgc149iwanshangcom.model.XmlParserCallBack;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.xmlpull.v1.XmlPullParser;

public class CommonUtil {

	/*
	 * XML customtag 用于解析xml 的时候之用, 这个前缀是定义在xml 的关键字(根据该关键字获取对应的值)的前面,
	 * 即通过这个前缀可以获取这个xml对应的值
	 */
	public static final String XML_CUSTOMTAG_PREF = "ctr_";

	/*
	 * XML customtag 的分隔符_SEP. 例如: ctr_imgAreas#100x30:0:0:99x50:8:6
	 */
	public static final String XML_CUSTOMTAG_SEP = "#";

	/**
	 * Public and mutable: any caller can switch logDebug and printlnForDebug output on or off for
	 * the whole process, and it starts as true.
	 */
	public static boolean isdebug = true;

	/**
	 * Vibrates once for the given duration; a missing context or service failure is caught and
	 * only logged through logDebug.
	 */
	public static void Vibrate(Activity ma, long milliseconds) {
		Vibrator vibrator = null;
		try {
			vibrator = (Vibrator) ma.getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(milliseconds);
		} catch (Exception e) {
			logDebug(e.getMessage());
		} finally {
			// noop...
		}
	}

	// pattern为等待与震动毫秒数交替,isRepeat决定是否重复震动
	public static void Vibrate(final Context context, long[] pattern,
			boolean isRepeat) {
		// Unlike the single-shot overload this has no try block, so a failing service lookup or
		// bad pattern reaches the caller.
		Vibrator vibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);
		// Repeat index 1 makes the vibrator loop from pattern[1] after the first pass, so the
		// leading wait is used only once; -1 plays the pattern a single time.
		vibrator.vibrate(pattern, isRepeat ? 1 : -1);
	}

	public static void addViewToAdd(Context context,
			LinearLayout linearLayout, int drawableId) {
		try {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);// 定义一个LayoutParams
			// Weight 1 lets the LinearLayout share its space among images added through this
			// overload.
			params.weight = 1;
			ImageView iv = new ImageView(context);
			// The drawable is set as the background rather than the image source, so it stretches
			// to the view's bounds.
			iv.setBackgroundResource(drawableId);
			linearLayout.addView(iv, params);
		} catch (Exception e) {
			System.out.println("addViewToAdd---->" + e.getMessage());
		} finally {
			// noop...
		}
	}

	public static void addViewToAdd(Context context,
			LinearLayout linearLayout, View view,
			LinearLayout.LayoutParams params) {
		try {
			// Thin wrapper that only adds the caller's view with the caller's params and swallows
			// any exception, such as adding a view that already has a parent.
			linearLayout.addView(view, params);
		} catch (Exception e) {
			System.out.println("addViewToAdd---->" + e.getMessage());
		} finally {
			// noop...
		}
	}

	// alert message.
	public static void alert(Context context, String msg) {
		// Shown immediately with the long duration, unlike customToast, which returns an unshown
		// toast.
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	public static File createDirectory(File parentDirectory, String path) {
		try {
			// create target directory...
			File target = new File(parentDirectory, String.format("/%s", path));
			if (!target.exists()) {
				// mkdir creates one level only, and its result is not checked, so the returned
				// File may not exist if the parent is missing.
				target.mkdir();
			} else {
				if (!target.isDirectory()) {
					// Reached when the path exists as a plain file; mkdir is attempted anyway and
					// the same File is returned whatever it reports.
					target.mkdir();
				}
			}

			return target;
		} finally {
			// noop...
		}
	}

	// 自定义toast 尽量不遮挡主button
	public static Toast customToast(Context context, String msg, int duration) {
		Toast toast = Toast.makeText(context, msg, duration);
		// Bottom gravity with zero offsets keeps the toast at the screen's bottom edge; the caller
		// must call show().
		toast.setGravity(Gravity.BOTTOM, 0, 0);
		return toast;
	}

	// Edit preferences.
	public static void editPre(Context context, String name, String key,
			String value) {
		try {
			SharedPreferences sp = context.getSharedPreferences(name,
					Context.MODE_PRIVATE);
			if (sp != null) {
				SharedPreferences.Editor editor = sp.edit();
				if (editor != null) {
					editor.putString(key, value);
					// commit writes synchronously and returns only when the value is stored, so a
					// following getStringFromPre sees it.
					editor.commit();
				}
			}
		} catch (Exception e) {
			printLogInfo("CommonUtil", "editPre", e.getMessage());
		} finally {
			// noop...
		}
	}

	// Application exit impact.
	public static void exit(final Context context) {
		// The dialog cannot be dismissed by back or outside taps, so the user must pick confirm or
		// cancel.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("确定退出吗?")
				.setCancelable(false)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// 退出调用：
								ScreenManager sm = ScreenManager
										.getScreenManager();
								// Activities and services tracked by ScreenManager and
								// ServiceManager are closed before System.exit ends the process.
								sm.popAllActivity();

								// service manager...
								ServiceManager serviceManager = ServiceManager
										.getServiceManager();
								serviceManager.popAllService();

								// 退出应用程序调用：
								System.exit(0);
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	public static void exit(final Context context, final WebView webView) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage("确定退出吗?")
				.setCancelable(false)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// 清空登陆用户信息...
								SharedPreferences preferences = context
										.getSharedPreferences(
												"userinfo",
												Context.MODE_PRIVATE);
								// Wipes every key in the "userinfo" preferences file, not only
								// selected fields.
								SharedPreferences.Editor editor = preferences.edit();
								editor.clear();
								editor.commit();

								/*
								 * 清除网页访问留下的缓存 由于内核缓存是全局的因此这个方法不仅仅针对webview而是针对整个应用程序.
								 */
								webView.clearView();
								// Passing true also deletes cached files on disk, not only the
								// in-memory cache.
								webView.clearCache(true);
								webView.clearFormData();
								webView.clearHistory();
								/* 清除数据库缓存 清除当前webview访问的历史记录 */
								context.deleteDatabase("webview.db");
								context.deleteDatabase("webviewCache.db");

								// CookieSyncManager.createInstance must run before getInstance,
								// otherwise getInstance throws.
								CookieSyncManager.createInstance(context);
								CookieSyncManager.getInstance().startSync();
								// Only session cookies are removed; persistent cookies stay.
								CookieManager.getInstance().removeSessionCookie();

								// 退出调用：
								ScreenManager sm = ScreenManager
										.getScreenManager();
								// This overload closes activities and services but, unlike
								// exit(Context), never calls System.exit, so the process may
								// remain alive.
								sm.popAllActivity();

								// service manager...
								ServiceManager serviceManager = ServiceManager
										.getServiceManager();
								serviceManager.popAllService();
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	// 从网络下载图片并保存到本地...
	public static Bitmap getBitmapFromUrl(Context context, String imageUrl,
			String imgName, String path) {
		Bitmap bitmap = null;
		try {
			// A malformed URL or failed connection is caught below, bitmap stays null, and that
			// null is still passed to storeImageToFile, which returns false for it.
			URL myFileUrl = new URL(imageUrl);
			InputStream is = myFileUrl.openConnection().getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			// decodeStream returns null when the bytes are not an image, which again leaves the
			// returned bitmap null.
			bitmap = BitmapFactory.decodeStream(bis);
			bis.close();

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// 保存文件
		storeImageToFile(context, bitmap, imgName, path);

		return bitmap;
	}

	/**
	 * 计算与分辨率适应后的尺寸...
	 * 
	 * 
	 * @param size
	 *            尺寸
	 * @return 实际尺寸大小
	 */
	public static int getCalculateSize(Context context, int size) {
		// Falls back to the input size if the context is not an Activity (ClassCastException) or
		// the metrics lookup fails.
		int actual = size;
		try {
			DisplayMetrics metrics = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay()
					.getMetrics(metrics);
			// Scales density-independent units to pixels with 160 dpi as the baseline, for example
			// 100 at 240 dpi gives 24000 / 160 = 150; integer division truncates.
			actual = (size * metrics.densityDpi) / 160;
		} catch (Exception e) {
		} finally {
			// noop...
		}
		return actual;
	}

	// 根据接口获取的xml文档解析字符串...
	public static void getData(Context context, String xml,
			XmlParserCallBack callBack) {
		StringReader in = null;
		try {
			List<HashMap<String, String>> goodsList = new ArrayList<HashMap<String, String>>();
			HashMap<String, String> item = null;
			// Every element with text becomes one map entry keyed by tag name, and each item
			// element delimits one map in the list passed to the callback.
			XmlPullParser pullPaser = Xml.newPullParser();
			in = new StringReader(xml);
			pullPaser.setInput(in);
			int event = pullPaser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:// 尚未解析到内容.
					String tag = pullPaser.getName();
					// Each item start tag begins a fresh map; fields outside any item have no map
					// to go into.
					if ("item".equals(tag)) {// item是一条记录的開始
						item = new HashMap<String, String>();
					}
					if (!"root".equals(tag) && !"item".equals(tag)) {
						// nextText leaves the parser on this element's END_TAG, so the following
						// next() moves past it without treating it as an item end.
						item.put(tag,
								URLDecoder.decode(pullPaser.nextText(),
										DEFAULT_CHARSET));
					}
					break;
				case XmlPullParser.TEXT:
					break;
				case XmlPullParser.END_TAG:
					if ("item".equals(pullPaser.getName())) {// item是一条记录的结束
						// The finished map is added before the reference is cleared, so the list
						// keeps it; the null check that follows is redundant since item was just
						// added.
						goodsList.add(item);
						if (item != null) {
							item = null;
						}
					}
					break;
				}// switch...
				event = pullPaser.next();
			}
			// The callback runs only after the whole document parses; any exception skips it and
			// just prints the message, so the callback may never be called.
			callBack.handleData(goodsList);
		} catch (Exception e) {
			System.out.println(String.format("%s:%s---->%s",
					"CommonUtil", "getData", e.getMessage()));
		} finally {
			if (in != null) {
				// StringReader.close throws no checked exception, which lets it sit in finally
				// without its own try.
				in.close();
				in = null;
			}
		}
	}

	public static Display getDisplay(Activity activity) {
		Display display = null;
		try {
			// Returns null when the window manager lookup fails, after passing the message to
			// saveErrorLog.
			display = activity.getWindowManager().getDefaultDisplay();
		} catch (Exception exp) {
			CommonUtil.saveErrorLog(activity, "CommonUtil", "getDisplay",
					exp.getMessage());
		} finally {
			// noop...
		}
		return display;
	}

	public static Bitmap getImg(Context context, String fileName,
			String pathFormat) {
		Bitmap bitmap = null;
		try {
			// A blank name or unmounted external storage returns null without touching the disk; a
			// null fileName throws and is caught, also returning null.
			if (!fileName.trim().equals("")) {
				if (sdcardIsAvailable()) {
					// pathFormat must contain one %s for the file name, for example
					// "/sdcard/app/%s.jpg" with "logo" gives "/sdcard/app/logo.jpg".
					bitmap = BitmapFactory.decodeFile(String.format(
							pathFormat, fileName));
				}
			}
		} catch (Exception e) {
			System.out.println("OperateSdcardData:getImg---->"
					+ e.getMessage());
		} finally {
			// noop...
		}
		return bitmap;
	}

	/**
	 * 把字符串转换成MD5
	 */
	public static String getMD5Str(String input) throws Exception {
		try {
			char[] HEX = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
					'a', 'b', 'c', 'd', 'e', 'f' };
			// 获得MD5摘要算法的 MessageDigest 对象
			MessageDigest digest = MessageDigest
					.getInstance("MD5");
			// 使用指定的字节更新摘要
			digest.update(input.getBytes());
			// 获得密文
			byte[] digestBytes = digest.digest();
			// 把密文转换成十六进制的字符串形式
			char[] hexChars = new char[32];
			int pos = 0;
			// Each of the 16 digest bytes becomes two hex characters, filling all 32 slots.
			for (int i = 0; i < 16; i++) {
				int b = digestBytes[i];
				// Shift binds tighter than the mask, so this is (b >>> 4) & 0xF; masking removes
				// the sign extension, for example byte 0xA5 (int -91) gives high nibble 10, so
				// 'a', then 'a5' with the low nibble.
				hexChars[pos++] = HEX[(0xF & b >>> 4)];
				hexChars[pos++] = HEX[(b & 0xF)];
			}
			return new String(hexChars);
		} finally {

		}
	}

	public static int getMaxValue(int data[]) {
		// Starting at 0 means the result is never negative: an empty array or {-3, -1} returns 0,
		// while {2, 7, 5} returns 7.
		int max = 0;
		for (int i = 0; i < data.length; i++) {
			// Every element and the final maximum are printed to standard output whatever isdebug
			// is set to.
			System.out.println("getMaxValue:" + data[i]);
			max = max > data[i] ? max : data[i];
		}
		System.out.println("max:" + max);
		return max;
	}

	public static void getOrder(Context context, String xml,
			XmlParserCallBack callBack) {
		// Parses a login-style response: each channel element delimits one record, and only
		// whitelisted child tags are stored, as raw text without URL decoding.
		List<HashMap<String, String>> loginStaffInfoList = null;
		StringReader in = null;
		try {
			loginStaffInfoList = new ArrayList<HashMap<String, String>>();
			HashMap<String, String> item = null;
			XmlPullParser pullPaser = Xml.newPullParser();
			in = new StringReader(xml);
			pullPaser.setInput(in);
			int event = pullPaser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:// 尚未解析到内容.
					String tag = pullPaser.getName();
					// A channel start tag replaces the current map, so fields seen before it are
					// dropped.
					if ("channel".equals(tag)) {// channel是登录信息的開始
						item = new HashMap<String, String>();
					}

					// Only sessionid, uid, username, password, truename, flag and msg are kept;
					// any other tag inside channel is skipped.
					if ("sessionid".equals(tag)) {
						item.put(tag, pullPaser.nextText());
					} else if ("uid".equals(tag)) {
						item.put(tag, pullPaser.nextText());
					} else if ("username".equals(tag)) {
						item.put(tag, pullPaser.nextText());
					} else if ("password".equals(tag)) {
						item.put(tag, pullPaser.nextText());
					} else if ("truename".equals(tag)) {
						item.put(tag, pullPaser.nextText());
					} else if ("flag".equals(tag)) {
						item.put(tag, pullPaser.nextText());
					} else if ("msg".equals(tag)) {
						item.put(tag, pullPaser.nextText());
					}
					break;
				case XmlPullParser.TEXT:
					break;
				case XmlPullParser.END_TAG:
					if ("channel".equals(pullPaser.getName())) {// channel是登录信息的结束
						loginStaffInfoList.add(item);
						// A new empty map is ready right after each channel ends, so the list
						// holds a distinct map per channel.
						item = new HashMap<String, String>();
					}
					break;
				}// switch...
				event = pullPaser.next();
			}
			// On an exception the stack trace is printed and the callback is not invoked.
			callBack.handleData(loginStaffInfoList);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				in.close();
				in = null;
			}
		}
	}

	public static String getPackageName(final Context context) {
		String pkgName = null;
		try {
			// Returns the context's own package name, or null after logging through saveErrorLog
			// if the call throws.
			pkgName = context.getPackageName();
		} catch (Exception exp) {
			saveErrorLog(context, "CommonUtil", "getPackageName",
					exp.getMessage());
		} finally {
			// noop...
		}
		return pkgName;
	}

	public static String getPackpageName(Context context) {
		String pkgName = null;
		try {
			PackageManager packageManager = context.getPackageManager();
			if (packageManager != null) {
				// Reads the package name via PackageManager with no flags; any failure, including
				// NameNotFoundException, leaves the result null.
				PackageInfo packageInfo = packageManager
						.getPackageInfo(context.getPackageName(), 0);
				if (packageInfo != null) {
					pkgName = packageInfo.packageName;
				}
			}
		} catch (Exception e) {
			printLogInfo("CommonUtil", "getPackpage",
					e.getMessage());
		} finally {
			// noop...
		}
		return pkgName;
	}

	/**
	 * 随机产生一个int类型最小到最大的值
	 */
	public static int getRandomInt(int min, int max) {
		// Both bounds are inclusive: min 3 and max 5 give Math.random() * 3 + 3, a value in [3,
		// 6), and the cast truncates to 3, 4 or 5.
		return (int) (Math.random() * (max - min + 1) + min);
	}

	public static void getRegister(Context context, String xml,
			XmlParserCallBack callBack) {
		// Same channel-based parsing as getOrder, but sessionid is not among the stored tags.
		List<HashMap<String, String>> registerInfoList = null;
		StringReader in = null;
		try {
			registerInfoList = new ArrayList<HashMap<String, String>>();
			HashMap<String, String> item = null;
			XmlPullParser pullPaser = Xml.newPullParser();
			in = new StringReader(xml);
			pullPaser.setInput(in);
			int event = pullPaser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:// 尚未解析到内容.
					String tag = pullPaser.getName();
					if ("channel".equals(tag)) {// channel是登录信息的開始
						item = new HashMap<String, String>();
					}

					// Values are stored as raw text without URL decoding, unlike getData.
					if ("uid".equals(tag)) {
						item.put(tag, pullPaser.nextText());
					} else if ("username".equals(tag)) {
						item.put(tag, pullPaser.nextText());
					} else if ("password".equals(tag)) {
						item.put(tag, pullPaser.nextText());
					} else if ("truename".equals(tag)) {
						item.put(tag, pullPaser.nextText());
					} else if ("flag".equals(tag)) {
						item.put(tag, pullPaser.nextText());
					} else if ("msg".equals(tag)) {
						item.put(tag, pullPaser.nextText());
					}
					break;
				case XmlPullParser.TEXT:
					break;
				case XmlPullParser.END_TAG:
					if ("channel".equals(pullPaser.getName())) {// channel是登录信息的结束
						registerInfoList.add(item);
						item = new HashMap<String, String>();
					}
					break;
				}// switch...
				event = pullPaser.next();
			}
			// Called only when the whole document parses; otherwise the stack trace is printed and
			// the callback is skipped.
			callBack.handleData(registerInfoList);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				in.close();
				in = null;
			}
		}
	}

	// get string from pre
	public static String getStringFromPre(Context context, String name,
			String key) {
		String value = null;
		try {
			SharedPreferences sp = context.getSharedPreferences(name,
					Context.MODE_PRIVATE);
			// A missing key yields an empty string, while an exception (for example a null
			// context) yields null, so callers may see either.
			value = sp.getString(key, "");
		} catch (Exception e) {
			System.out.println(e.getMessage());
		} finally {
			// noop...
		}
		return value;
	}

	public static TelephonyManager getTelephonyManager(
			final Activity activity) {
		TelephonyManager telMgr = null;
		try {
			// Returns null if the service lookup throws, after reporting through saveErrorLog.
			telMgr = (TelephonyManager) activity.getSystemService(
					Context.TELEPHONY_SERVICE);
		} catch (Exception exp) {
			saveErrorLog(activity, "CommonUtil", "getTelephonyManager",
					exp.getMessage());
		} finally {
			// noop...
		}
		return telMgr;
	}

	public static String getVersionName(Context context) {
		String versionName = null;
		try {
			PackageManager packageManager = context
					.getPackageManager();
			if (packageManager != null) {
				PackageInfo packageInfo = packageManager
						.getPackageInfo(context.getPackageName(), 0);
				if (packageInfo != null) {
					// versionName is the manifest's display version and may itself be null when
					// the manifest does not set it.
					versionName = packageInfo.versionName;
				}
			}
		} catch (Exception e) {
			printLogInfo("CommonUtil", "getVersionName",
					e.getMessage());
		} finally {
			// noop...
		}
		return versionName;
	}

	public static void logDebug(String msg) {
		if (isdebug) {
			// Written under the fixed tag "Eric" at debug level, and only while isdebug is true.
			Log.d("Eric", msg);
		}
	}

	/*
	 * 判斷当前网络是否可用.
	 */
	public static boolean networkIsAvaiable(Context context) {
		boolean isAvailable = false;
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = null;
			if (connectivityManager != null) {
				// With no active network getActiveNetworkInfo returns null and the result stays
				// false.
				info = connectivityManager.getActiveNetworkInfo();
				if (info != null) {
					// isAvailable reports whether a connection is possible, which is not the same
					// as being connected right now.
					isAvailable = info.isAvailable();
				}
			}
		} catch (Exception e) {
			System.out.println("Common:networkIsAvaiable---->"
					+ e.getMessage());
		} finally {
			// noop...
		}
		return isAvailable;
	}

	// 用系统应用打开链接...
	public static void openUrl(Context context, String url) {
		try {
			// Any scheme the system can resolve works; with no matching app startActivity throws
			// and the message is only printed.
			Uri theUri = Uri.parse(url);
			context.startActivity(new Intent(Intent.ACTION_VIEW,
					theUri));
		} catch (Exception e) {
			System.out.println(e.getMessage());
		} finally {
			// noop...
		}
	}

	// 语音提示...
	public static void playNotificationVoice(Context context, int resid) {
		try {
			AudioManager audiomanage = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			// Nothing plays when the notification stream is muted, so the user's silent setting is
			// respected.
			int volume = audiomanage.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
			if (volume != 0) {
				// MediaPlayer.create returns null when the resource cannot be loaded; the calls
				// below then throw and land in the catch.
				MediaPlayer mMediaPlayer = MediaPlayer.create(context, resid);
				if (mMediaPlayer != null) {
					mMediaPlayer.stop();
				}
				mMediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
				mMediaPlayer.setLooping(false);
				mMediaPlayer
						.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer mp) {
								// The completion listener stops and releases the player so each
								// notification sound frees its native resources once done.
								if (mp != null) {
									if (mp.isPlaying()) {
										mp.stop();
									}
								}
								mp.release();
							}

						});
				// prepare throws IllegalStateException on a player that create already prepared
				// and then stopped; the catch below only logs it.
				mMediaPlayer.prepare();
				mMediaPlayer.start();
			}
		} catch (Exception exp) {
			printLogInfo("CommonUtil", "playNotificationVoice", exp.getMessage());
		} finally {
			// noop...
		}
	}

	// 输出程序日习...
	public static void printLogInfo(String clazzName, String methodName,
			String msg) {
		// Any null argument suppresses output entirely, which also hides exceptions whose
		// getMessage() returned null.
		if (clazzName != null && methodName != null && msg != null) {
			try {
				System.out.println(String.format("%s:%s---->%s",
						clazzName, methodName, msg));
			} finally {
				// noop...
			}
		}
	}

	// 打印信息
	public static void printlnForDebug(String paramStr) {
		// Prints only while isdebug is true.
		if (isdebug)
			System.out.println(paramStr);
	}

	// 组装程序异常信息...
	public static void saveErrorLog(final Context context,
			final String clazzName, final String methodName,
			final String msg) {
		try {
			// Fills an ExceptionEntity with app name, device type, message, method name, class
			// name (stored in the packageName field) and a locale-formatted timestamp.
			ExceptionEntity exceptionEntity = new ExceptionEntity();
			exceptionEntity
					.setAppName(context
							.getString(R.string.app_name));
			exceptionEntity.setDeviceType(DEVICE_TYPE);
			exceptionEntity.setMessage(msg);
			exceptionEntity.setMethodName(methodName);
			exceptionEntity.setPackageName(clazzName);
			exceptionEntity.setPubdate(new Date().toLocaleString());
		} catch (Exception e) {
			System.out.println(String.format("%s:%s---->%s", "CommonUtil",
					"saveErrorLog", e.getMessage()));
		} finally {
			// noop...
		}
	}

	// 保存transaction log...
	public static void saveTransLog(final Context context,
			final String transLog) throws Exception {
		try {
			// Writes to the fixed PREFERENCES_NAME file under TRANS_LOG, overwriting any earlier
			// log; exceptions reach the caller because there is no catch.
			SharedPreferences sp = context.getSharedPreferences(PREFERENCES_NAME,
					Context.MODE_PRIVATE);
			if (sp != null) {
				SharedPreferences.Editor editor = sp.edit();
				editor.putString(TRANS_LOG, transLog);
				editor.commit();
			}
		} finally {
			// noop...
		}
	}

	public static boolean sdcardIsAvailable() {
		String state = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts, so storage mounted read-only reports false.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	public static void sendEmail(Context context, String address) {
		try {
			// Null addresses and addresses without '@' are silently ignored.
			if (address != null && address.contains("@")) {
				Uri theUri = Uri.parse(address);
				Intent mailIntent = new Intent(Intent.ACTION_SENDTO, theUri);
				// When no app handles the intent, the exception is logged and the user is told no
				// mail client is installed.
				context.startActivity(mailIntent);
			}
		} catch (Exception e) {
			printLogInfo("CommonUtil", "sendEmail", e.getMessage());
			Toast.makeText(context, "您没有安装邮件客户端", Toast.LENGTH_SHORT)
					.show();
		} finally {
			// noop...
		}
	}

	// 组装广播接收数据...
	public static void sendMessageToBroadcast(Context context,
			String BroadcastReceiverFilter, String cmd) {
		// 组装广播接收数据...
		Intent intent = new Intent();
		// Receivers must register for this exact action string and read the command from the "cmd"
		// extra.
		intent.setAction(BroadcastReceiverFilter);
		intent.putExtra("cmd", cmd);
		context.sendBroadcast(intent);
		CommonUtil.logDebug("sendMessageToBroadcast: | flites:"
				+ BroadcastReceiverFilter + " | cmd:" + cmd);
	}

	public static void sendSms(Context context, String content) {
		// "smsto:" with no recipient opens the composer with only the body filled in, so the user
		// chooses the recipient.
		Uri smsToUri = Uri.parse("smsto:");
		Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsToUri);
		sendIntent.putExtra("sms_body", content);
		context.startActivity(sendIntent);
	}

	public static String setAsterisk(String phone) {
		String realAddress;
		try {
			// Only 11-character strings are masked, for example "12345678901" becomes
			// "123****8901"; other lengths return "0" and a null input returns null.
			if (phone.length() == 11) {
				realAddress = "";
				String prefix = phone.substring(0, 3);
				String suffix = phone.substring(phone.length()-4, phone.length());
				realAddress = prefix + "****" + suffix;
			} else {
				realAddress = "0";
			}
		} catch (Exception e) {
			realAddress = null;
		}
		return realAddress;
	}

	// 根据服务提供的异常标识显示异常的含义...
	public static int setExceptionFlag(Exception e) {
		// -3 is the fallback for any exception not matched below.
		int flag = -3;
		try {
			// Comparison uses the exact class, so subclasses do not match: FileNotFoundException,
			// a subclass of IOException, maps to -3, not -2.
			if (e.getClass().equals(ClientProtocolException.class)) {
				flag = -1;
			} else if (e.getClass().equals(IOException.class)) {
				flag = -2;
			} else if (e.getClass().equals(UnknownHostException.class)) {
				flag = -4;
			} else if (e.getClass().equals(SocketTimeoutException.class)) {
				flag = -5;
			} else if (e.getClass().equals(ConnectTimeoutException.class)) {
				flag = -6;
			}
		} finally {
			// noop...
		}
		return flag;
	}

	public static ProgressDialog showLoadingDialog(final Context context) {
		ProgressDialog progressDlg = null;
		try {
			// Returns a configured but unshown spinner; the caller must call show() and later
			// dismiss it.
			progressDlg = new ProgressDialog(context);
			progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDlg.setMessage("Loading...");
			// Cancelable, so back can dismiss it, unlike showProgressDialog.
			progressDlg.setCancelable(true);
		} finally {
			// noop...
		}
		return progressDlg;
	}

	// 进度提示框(进度条)
	public static ProgressDialog showProgressDialog(Context context) {
		ProgressDialog progressDialog = null;
		try {
			progressDialog = new ProgressDialog(context);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// Not cancelable and no message is set, so the caller must dismiss it and may set
			// text.
			progressDialog.setCancelable(false);
		} catch (Exception e) {
			printLogInfo("CommonUtil", "showProgressDialog",
					e.getMessage());
		} finally {
			// noop...
		}
		return progressDialog;
	}

	static public void skipToCall(final Context context, String phoneNum) {
		try {
			// A null number or the bare "tel:" prefix is ignored, so no empty dial screen opens.
			if (null != phoneNum && !URI_TEL.equals(phoneNum)) {
				// Any "tel:" already in the input is removed before one prefix is added, so
				// "10086" and "tel:10086" both give "tel:10086".
				Uri phoneUri = Uri.parse(String.format("%s%s", URI_TEL,
						phoneNum.replace(URI_TEL, "")));
				// ACTION_DIAL only opens the dialer with the number filled in; the user still
				// places the call.
				Intent toDial = new Intent(Intent.ACTION_DIAL, phoneUri);
				// NEW_TASK allows starting the dialer from a non-Activity context such as a
				// service.
				toDial.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(toDial);
			}
		} catch (Exception exp) {
			CommonUtil.printLogInfo("CommonUtil", "skipToCall",
					exp.getMessage());
		} finally {
			// noop...
		}
	}

	// 打开指定Activity...
	public static void startActivity(Context context, String alt) {
		try {
			final String packageName = CommonUtil.getPackageName(context);
			if (packageName != null) {
				// Expects alt like "loc:OrderList.java?id=5&type=a", naming a class relative to
				// the app package plus optional query-style extras.
				String clazzName = alt.replace("loc:", "");
				if (!"".equals(clazzName)) {
					String clazzPath = "";
					final String[] tmpArr = clazzName.split("\\?");
					if (tmpArr != null && tmpArr.length > 0) {
						// For that example the path becomes "OrderList" and then
						// "<package>.OrderList"; Class.forName throws if no such class exists, and
						// the catch only logs it.
						clazzPath = tmpArr[0].replace(".java", "");
						clazzPath = String.format("%s.%s", packageName,
								clazzPath);

						Intent intent = new Intent(context,
								Class.forName(clazzPath));
						if (tmpArr.length > 1) {
							String[] paramArr = tmpArr[1].split("&");
							if (paramArr != null) {
								String[] mapArr = null;
								for (int c = 0; c < paramArr.length; c++) {
									// Each pair is split on '=' and stored as a String extra, so
									// id=5 gives extra "id" with value "5".
									mapArr = paramArr[c].split("=");
									if (mapArr != null) {
										// A pair without '=' makes mapArr[1] throw; the exception
										// jumps to the catch, so the activity is never started.
										intent.putExtra(mapArr[0], mapArr[1]);
									}
								}
							}
						}
						context.startActivity(intent);
					}
				}
			}
		} catch (Exception exp) {
			CommonUtil.printLogInfo("CommonUtil", "startActivity",
					exp.getMessage());
		} finally {
			// noop...
		}
	}

	public static boolean storeImageToFile(Context context, Bitmap bitmap,
			String imgName, String path) {
		boolean result = false;
		if (bitmap == null)
			return result;

		File file;

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Always re-encodes as JPEG at quality 100, whatever the source format, so transparency is
		// lost.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] datas = baos.toByteArray();
		RandomAccessFile fos1 = null;

		try {

			// Writes to path/imgName.mc, for example "/sdcard/img" and "a" give
			// "/sdcard/img/a.mc"; the directory must already exist.
			String name = path + "/" + imgName + ".mc";
			file = new File(name);

			fos1 = new RandomAccessFile(file, "rw");

			fos1.write(datas);
			// setLength trims any leftover bytes when an older, longer file existed at the same
			// name.
			fos1.setLength(datas.length);

			baos.close();
			fos1.close();
			// True only when the write and both closes succeed; any exception returns false and is
			// not logged.
			result = true;
		} catch (Exception e) {
		}

		return result;
	}

	public static boolean validInput(String input, String regex) {
		boolean isValid = false;
		try {
			// A bad regex throws PatternSyntaxException to the caller, since there is no catch.
			Pattern pattern = Pattern.compile(regex);
			Matcher isNum = pattern.matcher(input);
			// matches() requires the whole input to match, so "12a" against "\\d+" is false while
			// "123" is true.
			if (isNum.matches()) {
				isValid = true;
			}
		} finally {
		}
		return isValid;
	}

	/**
	 * Preferences file used by saveTransLog, with TRANS_LOG as its key.
	 */
	public static final String PREFERENCES_NAME = "cn_jewleo_interactive";
	public static final String TRANS_LOG = "trans_log";
	/**
	 * Charset for URL-decoding element text in getData.
	 */
	private static final String DEFAULT_CHARSET = "UTF-8";
	/**
	 * Dial URI scheme that skipToCall adds to numbers and strips from them.
	 */
	public static final String URI_TEL = "tel:";
	private static final String TAG = "CommonUtil";
	/**
	 * Device type recorded by saveErrorLog.
	 */
	private static final String DEVICE_TYPE = "android";
}
