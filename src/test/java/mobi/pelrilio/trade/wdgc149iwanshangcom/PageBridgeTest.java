package mobi.pelrilio.trade.wdgc149iwanshangcom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.webkit.WebView;

import java.io.File;
import java.nio.charset.StandardCharsets;

import mobi.pelrilio.trade.wdgc149iwanshangcom.model.DataBuilder;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PageBridgeTest {

	@Rule
	public AppHost.Servers servers = new AppHost.Servers();

	private WebView web;
	private DataBuilder bridge;

	@Before
	public void openDefaultFrame() throws Exception {
		DefaultFrame frame = AppHost.openDefaultFrame();
		web = (WebView) frame.findViewById(R.id.webview);
		bridge = (DataBuilder) shadowOf(web).getJavascriptInterface("databuilder");
	}

	@Test
	public void remoteXmlBecomesHtmlThroughTheTemplateAndIsCachedForTenMinutes() throws Exception {
		String url = "http://update-server.example/systemupdate/0000/api/xml/news.xml";
		String html = bridge.returnXMLData(url, "news.xsl");
		assertTrue(html, html.contains("<h3>新店开业</h3>"));

		servers.http.publishFile("/systemupdate/0000/api/xml/news.xml",
				"<channel><item><title>已更新</title></item></channel>".getBytes(StandardCharsets.UTF_8));
		assertEquals(html, bridge.returnXMLData(url, "news.xsl"));

		SQLiteDatabase cache = SQLiteDatabase.openOrCreateDatabase(new File(AppHost.datasource(), "cache/temp.db"), null);
		cache.execSQL("UPDATE temp SET time = ?", new Object[] { String.valueOf(System.currentTimeMillis() - 11 * 60 * 1000) });
		cache.close();
		assertTrue(bridge.returnXMLData(url, "news.xsl").contains("<h3>已更新</h3>"));
	}

	@Test
	public void imageIsDownloadedIntoUploadThenReused() throws Exception {
		servers.http.publishFile("/upload/logo.png", new byte[600]);
		String url = "http://update-server.example/upload/logo.png";
		File image = new File(AppHost.datasource(), "upload/logo.png");
		bridge.loadDataImage(url, "logo");
		String expected = "javascript:loadimage('file://" + image + "','logo','" + url + "')";
		AppHost.runUntil(() -> expected.equals(shadowOf(web).getLastLoadedUrl()));
		assertEquals(600, image.length());

		bridge.loadDataImage(url, "logo");
		assertEquals("javascript:loadimage('file://' + '" + image + "','logo','" + url + "')", shadowOf(web).getLastLoadedUrl());
	}
}
