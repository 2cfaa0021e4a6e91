/*
 * Drives the main frame's WebViewClient with links, as if they were tapped in a page, and checks
 * what each scheme does: load a local or server page, start an activity, or open the error screen.
 * The follow helper passes a link through and returns the next started activity's intent.
 * PublicFunction.list holds the loaded-page history. The presence of the "databuilder" interface
 * shows whether the current page runs with the bridge.
 */
package mobi.pelrilio.trade.wdgc149iwanshangcom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;

import mobi.pelrilio.trade.wdgc149iwanshangcom.utils.FileHandler;
import mobi.pelrilio.trade.wdgc149iwanshangcom.utils.PublicFunction;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PageLinksTest {

	@Rule
	public AppHost.Servers servers = new AppHost.Servers();

	private DefaultFrame frame;
	private WebView web;
	private WebViewClient client;

	@Before
	public void openDefaultFrame() throws Exception {
		frame = AppHost.openDefaultFrame();
		web = (WebView) frame.findViewById(R.id.webview);
		client = shadowOf(web).getWebViewClient();
	}

	/**
	 * Returns null when the link started no activity, so a caller that reads the intent of a link
	 * which only loads a page fails with a NullPointerException.
	 */
	private Intent follow(String link) {
		client.shouldOverrideUrlLoading(web, link);
		return shadowOf(AppHost.app()).getNextStartedActivity();
	}

	@Test
	public void fileLinksLoadLocalPagesFallingBackToCommonAndAreRecorded() {
		File page = new File(AppHost.datasource(), "page");
		client.shouldOverrideUrlLoading(web, "file:///news.html");
		assertEquals("file://" + new File(page, "news.html"), shadowOf(web).getLastLoadedUrl());
		assertEquals("file://" + new File(page, "news.html"), PublicFunction.list.get(PublicFunction.list.size() - 1).get("url"));
		// No file exists at page/shop/about.html, so the loader falls back to page/common with the
		// same file name.
		client.shouldOverrideUrlLoading(web, "file:///shop/about.html");
		assertEquals("file://" + new File(page, "common/about.html"), shadowOf(web).getLastLoadedUrl());
		// The list holds one entry from before these links plus the two entries they added.
		assertEquals(3, PublicFunction.list.size());
	}

	@Test
	public void remoteLinksLoadFromTheServerWithoutThePageBridge() {
		client.shouldOverrideUrlLoading(web, "remote://notice.html");
		assertEquals(FileHandler.SERVER_ADDRESS + "/notice.html", shadowOf(web).getLastLoadedUrl());
		assertNull(shadowOf(web).getJavascriptInterface("databuilder"));
		client.shouldOverrideUrlLoading(web, "file:///news.html");
		assertNotNull(shadowOf(web).getJavascriptInterface("databuilder"));
	}

	@Test
	public void phoneSmsMailAndScreenLinksStartTheirIntents() {
		// Each scheme starts its own intent. tel: dials the number, sms: sends to a bare smsto:,
		// and mailto: keeps the address. loc: names a screen class, and its query pairs become
		// string extras.
		Intent dial = follow("tel:4000000149");
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4000000149", dial.getDataString());
		Intent sms = follow("sms:10086");
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		Intent mail = follow("mailto:shop@example.com");
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:shop@example.com", mail.getDataString());
		Intent screen = follow("loc:Inbox.java?k=v");
		assertEquals(Inbox.class.getName(), screen.getComponent().getClassName());
		assertEquals("v", screen.getStringExtra("k"));
	}

	@Test
	public void pageThatFailsToLoadOpensTheErrorScreen() {
		// Any load error reported to the client starts the Error activity.
		client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "not found", "file:///missing.html");
		assertEquals(Error.class.getName(), shadowOf(AppHost.app()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void httpLinkLoadsWhenTheServerAnswersAndOpensErrorWhenItDoesNot() throws Exception {
		String page = "http://update-server.example/systemupdate/0000/api/notice.html";
		client.shouldOverrideUrlLoading(web, page);
		// The http link is first checked against the server in the background, so the page loads
		// only later and the test waits for it.
		AppHost.runUntil(() -> page.equals(shadowOf(web).getLastLoadedUrl()));
		assertNull(shadowOf(web).getJavascriptInterface("databuilder"));
		// The back key returns to the previous local page, which registers the bridge again.
		frame.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNotNull(shadowOf(web).getJavascriptInterface("databuilder"));

		client.shouldOverrideUrlLoading(web, "http://update-server.example/systemupdate/0000/api/missing.html");
		// When the server does not answer, Error is started and the WebView keeps the last page it
		// loaded.
		AppHost.runUntil(() -> shadowOf(AppHost.app()).peekNextStartedActivity() != null);
		Intent error = shadowOf(AppHost.app()).getNextStartedActivity();
		assertEquals(Error.class.getName(), error.getComponent().getClassName());
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
	}
}
