/*
 * Tests the InboxWebView screen, which loads the page named by its "url" extra, and its message
 * when there is no network.
 */
package mobi.pelrilio.trade.wdgc149iwanshangcom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InboxWebViewTest {

	private static final String URL = "http://update-server.example/systemupdate/0000/api/notice.html";

	private InboxWebView open() {
		return AppHost.launch(InboxWebView.class, new Intent(AppHost.app(), InboxWebView.class).putExtra("url", URL));
	}

	@Test
	public void loadsTheUrlItWasOpenedWith() {
		// This class has no Servers rule, so the device is brought online here.
		AppHost.deviceOnline();
		InboxWebView screen = open();
		assertEquals(URL, shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void saysTheNetworkIsUnavailableWithoutOne() {
		// A null active network is how a missing connection is shown to the app.
		shadowOf((ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		InboxWebView screen = open();
		TextView text = (TextView) screen.findViewById(R.id.textview);
		assertEquals(View.VISIBLE, text.getVisibility());
		assertEquals(screen.getString(R.string.checkupdate_network_unavailable_msg), text.getText().toString());
		// The text replaces the page, and the progress bar is hidden.
		assertEquals(View.GONE, screen.findViewById(R.id.progressbar).getVisibility());
	}
}
