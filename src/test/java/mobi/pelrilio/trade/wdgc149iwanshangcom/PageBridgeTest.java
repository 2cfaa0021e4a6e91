/*
 * Exercises the JavaScript interface that the main frame registers on its WebView under
 * "databuilder", calling its methods directly as page script would. Before each test, the frame is
 * opened and the interface is fetched. The Servers rule runs the HTTP server that supplies remote
 * XML, videos and images, and a test can publish new files on it or stop it partway through. The
 * tests cover key-value storage and cookies, the activities started for login and video, history
 * navigation, HTML rendered through a template from the local database and from remote XML, the
 * remote XML's time-limited cache, and image download followed by reuse.
 */
package mobi.pelrilio.trade.wdgc149iwanshangcom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.webkit.CookieManager;
import android.webkit.WebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import mobi.pelrilio.trade.wdgc149iwanshangcom.model.DataBuilder;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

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
		// The cast only works while the frame registers the interface under this exact name; if it
		// stops doing so, this yields null and every test then fails with a NullPointerException.
		bridge = (DataBuilder) shadowOf(web).getJavascriptInterface("databuilder");
	}

	@Test
	public void storesItemsAndCookiesAndOpensLogin() {
		// A key that was never stored reads as "0", not null or empty. getValueByKey and saveshare
		// use the same store as setItem and getItem, so each of them reads what any other wrote.
		assertEquals("0", bridge.getItem("city"));
		bridge.setItem("city", "杭州");
		assertEquals("杭州", bridge.getValueByKey("city"));
		bridge.saveshare("area", "西湖");
		assertEquals("西湖", bridge.getItem("area"));
		// The cookie is set for the URL given as the third argument and is read back through the
		// platform CookieManager for that same URL.
		bridge.setCookie("cart", "3", "http://member-api.example/");
		assertTrue(CookieManager.getInstance().getCookie("http://member-api.example/").contains("cart=3"));

		// The "login" kind starts the Login activity and passes the third argument along as the
		// "rsgurl" extra.
		bridge.dialog("login", "http://member-api.example/", "http://member-api.example/reg");
		Intent login = shadowOf(AppHost.app()).getNextStartedActivity();
		assertEquals(Login.class.getName(), login.getComponent().getClassName());
		assertEquals("http://member-api.example/reg", login.getStringExtra("rsgurl"));
	}

	@Test
	public void startsVideosOfKnownFormatsOnly() {
		bridge.startVideo("http://update-server.example/video/shop.mp4");
		Intent video = shadowOf(AppHost.app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("video/*", video.getType());
		bridge.startVideo("http://update-server.example/video/shop.rm");
		assertEquals(AppHost.app().getString(R.string.do_check_video_format), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void goBackByUrlGoesToTheStoredHistory() {
		bridge.saveshare("histroyurl", "file:///news.html");
		bridge.goBackByUrl("0");
		assertEquals("file://" + new File(AppHost.datasource(), "page/news.html"), shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void localQueryBecomesHtmlThroughTheTemplateAndIsCached() throws Exception {
		new File(AppHost.datasource(), "data").mkdirs();
		// The database is created at the path the bridge reads from, data/webdata.db under the
		// data source; the table in it belongs to this test.
		SQLiteDatabase data = SQLiteDatabase.openOrCreateDatabase(new File(AppHost.datasource(), "data/webdata.db"), null);
		data.execSQL("CREATE TABLE goods(name TEXT, kind TEXT)");
		data.execSQL("INSERT INTO goods VALUES(?, ?)", new Object[] { "龙井", "tea" });
		// The template turns each channel/item row into an li holding its name, and the channel's
		// title attribute into a p. The third argument of returnHtmlData supplies that attribute
		// as raw XML attribute text, here title="茶".
		Files.write(new File(AppHost.datasource(), "page/goods.xsl").toPath(), ("<xsl:stylesheet version=\"1.0\""
				+ " xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\"><xsl:output method=\"html\"/><xsl:template match=\"/\">"
				+ "<ul><xsl:for-each select=\"channel/item\"><li><xsl:value-of select=\"name\"/></li></xsl:for-each></ul>"
				+ "<p><xsl:value-of select=\"channel/@title\"/></p></xsl:template></xsl:stylesheet>").getBytes(StandardCharsets.UTF_8));

		String sql = "SELECT name FROM goods WHERE kind='tea'";
		String html = bridge.returnHtmlData(sql, "goods.xsl", "title=\"茶\"");
		assertTrue(html, html.contains("<li>龙井</li>") && html.contains("<p>茶</p>"));
		// This row is added after the first call, yet the second result must equal the first: the
		// same query, template and attribute text return the cached HTML instead of querying
		// again.
		data.execSQL("INSERT INTO goods VALUES(?, ?)", new Object[] { "碧螺春", "tea" });
		data.close();
		assertEquals(html, bridge.returnHtmlData(sql, "goods.xsl", "title=\"茶\""));
	}

	@Test
	public void remoteXmlBecomesHtmlThroughTheTemplateAndIsCachedForTenMinutesThenKeptWhileTheServerIsDown() throws Exception {
		String url = "http://update-server.example/systemupdate/0000/api/xml/news.xml";
		// The XML is fetched from the HTTP server and rendered through news.xsl from the page
		// directory; each item title comes out as an h3.
		String html = bridge.returnXMLData(url, "news.xsl");
		assertTrue(html, html.contains("<h3>新店开业</h3>"));

		// Replacing the file on the server changes nothing while the cache entry is still fresh.
		servers.http.publishFile("/systemupdate/0000/api/xml/news.xml",
				"<channel><item><title>已更新</title></item></channel>".getBytes(StandardCharsets.UTF_8));
		assertEquals(html, bridge.returnXMLData(url, "news.xsl"));

		// Rolling the cache time back 11 minutes puts the entry past the ten-minute limit, so this
		// call fetches and renders the new file.
		ageCache();
		assertTrue(bridge.returnXMLData(url, "news.xsl").contains("<h3>已更新</h3>"));

		ageCache();
		// With the entry stale and the server stopped, the last fetched HTML is returned instead
		// of an error or an empty page.
		servers.http.stop();
		String kept = bridge.returnXMLData(url, "news.xsl");
		assertTrue(kept, kept.contains("<h3>已更新</h3>"));
	}

	/**
	 * Rewrites the time of every row in cache/temp.db to 11 minutes ago, 660000 ms before now,
	 * stored as millisecond text, so every cached entry counts as expired.
	 */
	private static void ageCache() {
		SQLiteDatabase cache = SQLiteDatabase.openOrCreateDatabase(new File(AppHost.datasource(), "cache/temp.db"), null);
		cache.execSQL("UPDATE temp SET time = ?", new Object[] { String.valueOf(System.currentTimeMillis() - 11 * 60 * 1000) });
		cache.close();
	}

	@Test
	public void imageIsDownloadedIntoUploadThenReused() throws Exception {
		// Six hundred zero bytes; the length check after the download proves the whole body was
		// written to disk.
		servers.http.publishFile("/upload/logo.png", new byte[600]);
		String url = "http://update-server.example/upload/logo.png";
		File image = new File(AppHost.datasource(), "upload/logo.png");
		bridge.loadDataImage(url, "logo");
		String expected = "javascript:loadimage('file://" + image + "','logo','" + url + "')";
		// The download runs in the background, so the test waits until the bridge calls the page's
		// loadimage function with the local file, the caller's id and the original URL.
		AppHost.runUntil(() -> expected.equals(shadowOf(web).getLastLoadedUrl()));
		assertEquals(600, image.length());

		// The file now already exists in upload, so the loadimage call is made at once, without
		// waiting, and its URL is quoted differently from the one made after a download.
		bridge.loadDataImage(url, "logo");
		assertEquals("javascript:loadimage('file://' + '" + image + "','logo','" + url + "')", shadowOf(web).getLastLoadedUrl());
	}
}
