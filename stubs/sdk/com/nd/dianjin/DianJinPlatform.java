/*
 * Stand-in for the DianJin ad platform SDK, which no registry serves: it keeps no session and
 * shows no float view.
 */
package com.nd.dianjin;

import android.content.Context;

public class DianJinPlatform {

	public static void initialize(Context context, int appId, String appKey) {
	}

	public static void hideDianJinFloatView(Context context) {
	}

	public static void destroy() {
	}
}
