/*
 * Stand-in for the DianJin ad banner's listener interface (see AdBanner).
 */
package com.nd.dianjin;

public interface AdBannerListener {
	void onReceiveSucceed();

	void onReceiveFailed();
}
