/*
 * Application class that keeps itself in a static field and starts the Baidu map engine when the
 * process starts. onCreate stores the instance before it calls initEngineManager, because the
 * failure toast and the listener callbacks reach the context through getInstance.
 */
package mobi.pelrilio.trade.wdgc149iwanshangcom;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;

public class MapApplication extends Application {
	private static MapApplication mInstance = null;
	/**
	 * Starts true. The permission callback sets it to false when it receives error code 300.
	 */
	public boolean m_bKeyRight = true;
	BMapManager mBMapManager = null;

	public static final String strKey = "YOUR_BAIDU_MAP_KEY";

	public static MapApplication getInstance() {
		return mInstance;
	}

	public void initEngineManager(Context context) {
		if (mBMapManager == null) {
			mBMapManager = new BMapManager(context);
		}

		// The manager is created once and reused, while init runs on every call with strKey and a
		// new listener. A false result only shows a toast.
		if (!mBMapManager.init(strKey,new MyGeneralListener())) {
			Toast.makeText(MapApplication.getInstance().getApplicationContext(),
					"BMapManager  初始化错误!", Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		initEngineManager(this);
	}

	@Override
	public void onTerminate() {
		if (mBMapManager != null) {
			mBMapManager.destroy();
			// Cleared after destroy so that a later initEngineManager call builds a fresh manager.
			mBMapManager = null;
		}
		super.onTerminate();
	}

	static class MyGeneralListener implements MKGeneralListener {

		@Override
		public void onGetNetworkState(int iError) {
			// Only codes 2 and 3 show a toast; all other codes are ignored.
			if (iError == 2) {
				Toast.makeText(MapApplication.getInstance()
						.getApplicationContext(), "您的网络出错啦！",
						Toast.LENGTH_LONG).show();
			} else if (iError == 3) {
				Toast.makeText(MapApplication.getInstance()
						.getApplicationContext(), "输入正确的检索条件！",
						Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onGetPermissionState(int iError) {
			if (iError == 300) {
				// 授权Key错误：
				Toast.makeText(MapApplication.getInstance()
						.getApplicationContext(), "请输入正确的授权Key！",
						Toast.LENGTH_LONG).show();
				MapApplication.getInstance().m_bKeyRight = false;
			}
		}
	}
}
