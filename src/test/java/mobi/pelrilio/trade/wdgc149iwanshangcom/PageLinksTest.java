package mobi.pelrilio.trade.wdgc149iwanshangcom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PageLinksTest {

	@Rule
	public AppHost.Servers servers = new AppHost.Servers();

	private WebView web;
	private WebViewClient client;

	@Before
	public void openDefaultFrame() throws Exception {
		DefaultFrame frame = AppHost.openDefaultFrame();
		web = (WebView) frame.findViewById(R.id.webview);
		client = shadowOf(web).getWebViewClient();
	}

	@Test
	public void httpLinkLoadsWhenTheServerAnswersAndOpensErrorWhenItDoesNot() throws Exception {
		String page = "http://update-server.example/systemupdate/0000/api/notice.html";
		client.shouldOverrideUrlLoading(web, page);
		AppHost.runUntil(() -> page.equals(shadowOf(web).getLastLoadedUrl()));

		client.shouldOverrideUrlLoading(web, "http://update-server.example/systemupdate/0000/api/missing.html");
		AppHost.runUntil(() -> shadowOf(AppHost.app()).peekNextStartedActivity() != null);
		Intent error = shadowOf(AppHost.app()).getNextStartedActivity();
		assertEquals(Error.class.getName(), error.getComponent().getClassName());
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
	}
}
