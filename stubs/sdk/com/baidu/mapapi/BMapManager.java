/*
 * Stand-in for the Baidu map SDK's engine manager: the SDK is not served by any registry and its
 * key service can't be reached here, so this stand-in starts no map engine and refuses every key,
 * reporting permission error 300 to the listener.
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {

	// the key service's answer for a key it does not accept
	private static final int PERMISSION_KEY_ERROR = 300;

	public BMapManager(Context context) {
	}

	public boolean init(String strKey, MKGeneralListener listener) {
		if (listener != null) {
			listener.onGetPermissionState(PERMISSION_KEY_ERROR);
		}
		return true;
	}

	public void destroy() {
	}
}
