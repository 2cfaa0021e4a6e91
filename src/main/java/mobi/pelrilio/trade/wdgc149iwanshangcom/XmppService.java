/*
 * Background service that works out XMPP login credentials from the "userinfo" preferences when
 * created and opens the long-lived connection with AsyncOpenLongActingConnection. It registers
 * with ServiceManager and stops itself whenever credentials can't be determined or an exception
 * occurs. onDestroy releases the connection through XMPPLongActingConnectionManager. It is only
 * started, never bound, since onBind returns null.
 */
package mobi.pelrilio.trade.wdgc149iwanshangcom;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import mobi.pelrilio.trade.wdgc149iwanshangcom.utils.CommonUtil;
import mobi.pelrilio.trade.wdgc149iwanshangcom.utils.ServiceManager;
import mobi.pelrilio.trade.wdgc149iwanshangcom.xmpp.AsyncOpenLongActingConnection;
import mobi.pelrilio.trade.wdgc149iwanshangcom.xmpp.XMPPLongActingConnectionManager;

/**
 * 后台服务
 */
public class XmppService extends Service {
	private static final String TAG = "XmppService";
	private SharedPreferences mPreferences = null; // 读取个人信息
	private String mUsername = null; // 用户名
	private String mPassword = null; // 密码
	private String mSn = null; // SN号

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		try {
			ServiceManager.getServiceManager().pushService(this);
			mPreferences = getSharedPreferences("userinfo", MODE_PRIVATE);
			if (mPreferences == null) {
				// 取消服务
				stopSelf();
			} else {
				// With no SN, both username and password must be saved. Role "E" logs in as the
				// fixed "service" account, and other roles use the saved username.
				mSn = mPreferences.getString("sn", null);
				if (mSn == null) {
					if (mPreferences.getString("username", null) == null
							|| mPreferences.getString("password", null) == null) {
						// 取消服务
						stopSelf();
						return;
					} else {
						if ("E".equals(mPreferences.getString("role", null))) { // 服务人员
							mUsername = "service";
						} else {
							mUsername = mPreferences.getString("username", null);
						}
						mPassword = mPreferences.getString("password", null);
					}
				} else {
					if (mPreferences.getString("username", null) == null
							|| mPreferences.getString("password", null) == null) {
						// With an SN but no saved credentials, the username is "H" plus the SN;
						// for example SN "12345678" gives "H12345678".
						mUsername = String.format("H%s", mSn); // 用户名
						mPassword = mSn.substring(mSn.trim().length() - 6); // 密码
					} else {
						if ("E".equals(mPreferences.getString("role", null))) { // 服务人员
							mUsername = "service";
						} else {
							mUsername = mPreferences.getString("username", null);
						}
						mPassword = mPreferences.getString("password", null);
					}
				}
				if (mUsername != null && mPassword != null) {
					mPassword = "";
					// 连接IM服务器
					new AsyncOpenLongActingConnection(XmppService.this)
							.execute(mUsername, mPassword);
				} else {
					// 取消服务
					stopSelf();
				}
			}
		} catch (Exception e) {
			CommonUtil.printLogInfo(TAG, "onCreate", e.getMessage());
			// 取消服务
			stopSelf();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		initData();
	}

	@Override
	public void onDestroy() {
		// 释放资源
		XMPPLongActingConnectionManager.releaseXMPPConnection();
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		// Stopping under low memory leads to onDestroy, which releases the connection.
		stopSelf();
		super.onLowMemory();
	}
}
