/*
 * Stand-in for the DianJin ad banner view: no ad service can be reached here, so it serves no ads
 * and tells its listener so.
 */
package com.nd.dianjin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdBanner extends View {

	public AdBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdBannerListener listener) {
		if (listener != null) {
			listener.onReceiveFailed();
		}
	}
}
