/*
 * Waits in the background until the "interactive_state" key appears in the "userinfo" shared
 * preferences, re-reading it once a second, and then reports the XMPP login result to a callback.
 * initStatus is called before the wait starts. After the wait, isConnected or isUnconnected is
 * called depending on whether the connection held by XMPPLongActingConnectionManager exists and is
 * authenticated. If the preferences are empty or reading them throws, all services are popped
 * through ServiceManager, but the callback is still told the result afterwards.
 */
package mobi.pelrilio.trade.wdgc149iwanshangcom.xmpp;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import mobi.pelrilio.trade.wdgc149iwanshangcom.utils.CommonUtil;
import mobi.pelrilio.trade.wdgc149iwanshangcom.utils.ServiceManager;

/**
 * 异步线程：判断连接状态
 * 
 */
public class AsyncJudgeConnectionState extends AsyncTask<Void, Integer, Void> {
	private static final String TAG = "AsyncJudgeConnectionState";

	private Context mContext = null;
	private XMPPConnectionCallback mCallback = null;

	/**
	 * 置连接状态回调函数调用者引用
	 * 
	 * @param callback
	 *            :连接状态回调函数调用者
	 */
	public AsyncJudgeConnectionState(Context context, XMPPConnectionCallback callback) {
		mContext = context;
		mCallback = callback;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			String loginstate = null;
			// 获取用户信息参数集合
			SharedPreferences preferences = mContext.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
			
			// 如果不存在用户信息参数集合
			if (preferences == null || preferences.getAll().isEmpty()) {
				// 停止所有Service
				ServiceManager.getServiceManager().popAllService();
				
				// onPostExecute still runs after this early return, so the caller is told
				// isUnconnected or isConnected either way.
				return null;
			}
			
			// 循环等待条件满足
			while (true) {
				// The value is re-read on every pass. The loop ends only when other code writes a
				// non-null state, so without that write this thread waits until it is interrupted.
				loginstate = preferences.getString("interactive_state", null);

				// 如果登录状态还未返回
				if (loginstate == null) {
					// 线程等待
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						return null;
					}
				}
				else {
					break;
				}
			}
		} catch (Exception e) {
			CommonUtil.printLogInfo(TAG, "doInBackground", e.getMessage());

			// 停止所有Service
			ServiceManager.getServiceManager().popAllService();
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// The outcome comes from the shared connection, not from the polled preference value; the
		// loop above only decides when this check happens.
		if (XMPPLongActingConnectionManager.getXMPPConnection() != null 
				&& XMPPLongActingConnectionManager.getXMPPConnection().isAuthenticated()) {
			// 如果登录成功，调用回调函数
			mCallback.isConnected();
		}
		else {
			// 如果登录失败，调用回调函数
			mCallback.isUnconnected();
		}
	}

	@Override
	protected void onPreExecute() {
		// Runs on the UI thread before doInBackground, so initStatus is the first callback the
		// caller sees.
		mCallback.initStatus();
	}

	/**
	 * 连接回调接口
	 * 
	 */
	public interface XMPPConnectionCallback {
		// 已经连接
		abstract public void isConnected();
		// 未连接
		abstract public void isUnconnected();
		// 连接初始状态
		abstract public void initStatus();
	}

}
