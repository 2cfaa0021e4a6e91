/*
 * Builds the requests the app sends to its package server and passes each to RequestNetWork, which
 * runs it and returns the body as text. buildUrl forms the URLs from FileHandler.SERVER_ADDRESS.
 * The package-list query also needs the theme from the two-argument constructor.
 */
package mobi.pelrilio.trade.wdgc149iwanshangcom.dao;

import android.content.Context;

import java.net.URLEncoder;
import java.util.HashMap;

import mobi.pelrilio.trade.wdgc149iwanshangcom.model.RequestNetWork;
import mobi.pelrilio.trade.wdgc149iwanshangcom.utils.FileHandler;

import org.apache.http.client.methods.HttpGet;

/**
 * 与数据包服务器交互：数据包列表、设备注册、远程xml数据
 */
public class InteractiveHandler {

	private static final String DEFAULT_CHARSET = "UTF-8";

	//上下文
	private Context mContext = null;

	//应用程序主题名
	private String mTheme = null;

	public InteractiveHandler(Context context) {
		this.mContext = context;
	}

	public InteractiveHandler(Context context, String theme) {
		this(context);
		this.mTheme = theme;
	}

	/**
	 * 获取主题在updateTime之后发布的数据包列表
	 * @param updateTime yyyyMMddHHmmss
	 */
	public String httpGetRequest(String updateTime) throws Exception {
		// Both query values are URL-encoded, and mTheme must have been set by the two-argument
		// constructor because URLEncoder.encode rejects null. A digits-only updateTime in the
		// yyyyMMddHHmmss form passes through encoding unchanged.
		return new RequestNetWork(mContext).executeRequest(new HttpGet(String.format("%s?theme=%s&updatetime=%s",
				buildUrl("/xml", "/DataPackage"), URLEncoder.encode(mTheme, DEFAULT_CHARSET),
				URLEncoder.encode(updateTime, DEFAULT_CHARSET))));
	}

	/**
	 * 以表单方式提交参数到服务器的path + fileName
	 */
	public String httpPostRequest(HashMap<String, String> params, String path, String fileName) throws Exception {
		return new RequestNetWork(mContext).postNetWork(buildUrl(path, fileName), params);
	}

	/**
	 * 获取url的xml数据，请求失败时返回null
	 */
	public String httpGetRequestXml(String url) {
		try {
			// Any failure becomes null, including a non-200 answer, because executeRequest throws
			// on that.
			return new RequestNetWork(mContext).executeRequest(new HttpGet(url));
		} catch (Exception e) {
			return null;
		}
	}

	private String buildUrl(String path, String fileName) {
		String server = FileHandler.SERVER_ADDRESS;
		// Drops the last character of the server address, then appends path and fileName exactly
		// as given. The one caller therefore passes both with a leading slash, "/xml" and then
		// "/DataPackage".
		return String.format("%s%s%s", server.substring(0, server.length() - 1), path, fileName);
	}
}
