/*
 * Tests the main frame over the sample package. It covers navigation-bar links, in-page links and
 * back handling with the title and back button, and the quit dialog. It also covers the scroll
 * arrows beside the navigation bar, the login button, the session cookie set on return from login,
 * and menu quit. Each test starts from AppHost.openDefaultFrame with the servers running, and page
 * builds the file URL of a page in the datasource folder.
 */
package mobi.pelrilio.trade.wdgc149iwanshangcom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.nd.dianjin.AdBanner;

import java.io.File;
import java.time.Duration;

import mobi.pelrilio.trade.wdgc149iwanshangcom.model.ScrollViewCustom;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainFrameTest {

	@Rule
	public AppHost.Servers servers = new AppHost.Servers();

	private DefaultFrame frame;
	private WebView web;
	private TextView title;
	private Button back;
	private SharedPreferences userinfo;

	@Before
	public void openDefaultFrame() throws Exception {
		frame = AppHost.openDefaultFrame();
		web = (WebView) frame.findViewById(R.id.webview);
		title = (TextView) frame.findViewById(R.id.tv_title);
		back = (Button) frame.findViewById(R.id.btn_left);
		userinfo = frame.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
	}

	private String page(String path) {
		return "file://" + new File(AppHost.datasource(), "page/" + path);
	}

	@Test
	public void navBarLinksAndBackWalkThePagesThenAskToQuit() throws Exception {
		assertEquals(page("default.html"), shadowOf(web).getLastLoadedUrl());
		assertTrue(frame.findViewById(R.id.ad_banner) instanceof AdBanner);
		RadioGroup nav = (RadioGroup) frame.findViewById(R.id.radiogroup);
		// The navigation buttons are added after launch, so the test waits until all three are
		// there.
		AppHost.runUntil(() -> nav.getChildCount() == 3);
		assertEquals("新闻", ((RadioButton) nav.getChildAt(1)).getText().toString());

		((RadioButton) nav.getChildAt(1)).setChecked(true);
		assertEquals(page("news.html"), shadowOf(web).getLastLoadedUrl());
		assertEquals("新闻", title.getText().toString());
		assertEquals(View.VISIBLE, back.getVisibility());
		// A link whose path starts with /list/ is served from page/common/ and keeps its query.
		// Its percent escapes come back lowercase, and the title text is the decoded title
		// parameter.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "file:///list/about.html?title=%E5%85%B3%E4%BA%8E");
		assertEquals(page("common/about.html") + "?title=%e5%85%b3%e4%ba%8e", shadowOf(web).getLastLoadedUrl());
		assertEquals("关于", title.getText().toString());

		// The back button returns one page and restores the previous title.
		back.performClick();
		assertEquals(page("news.html"), shadowOf(web).getLastLoadedUrl());
		assertEquals("新闻", title.getText().toString());
		frame.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The back key walks the history the same way. At the home page the title resets to
		// R.string.index and the back button hides.
		assertEquals(page("default.html"), shadowOf(web).getLastLoadedUrl());
		assertEquals(frame.getString(R.string.index), title.getText().toString());
		assertEquals(View.GONE, back.getVisibility());

		userinfo.edit().putString("sessionid", "abc").commit();
		// At the home page with a session stored, back asks whether to quit. Confirming finishes
		// the frame and clears every userinfo entry.
		frame.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		quit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.runUntil(() -> frame.isFinishing());
		assertTrue(userinfo.getAll().isEmpty());
	}

	@Test
	public void scrollArrowsFollowTheNavBar() throws Exception {
		RadioGroup nav = (RadioGroup) frame.findViewById(R.id.radiogroup);
		AppHost.runUntil(() -> nav.getChildCount() == 3);
		assertEquals(View.VISIBLE, frame.findViewById(R.id.btn_c_right).getVisibility());
		assertEquals(View.GONE, frame.findViewById(R.id.btn_c_left).getVisibility());

		ScrollViewCustom bar = (ScrollViewCustom) frame.findViewById(R.id.h_scrollview);
		// Scrolls past the end. scrollTo clamps to the furthest offset, so the visible end meets
		// the bar's content width.
		bar.scrollTo(nav.getWidth(), 0);
		bar.startScrollerTask();
		// 200 ms of looper time covers the first 100 ms check. The offset has not moved since
		// startScrollerTask, so the check reports the right edge, which swaps the arrows.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(View.VISIBLE, frame.findViewById(R.id.btn_c_left).getVisibility());
		assertEquals(View.GONE, frame.findViewById(R.id.btn_c_right).getVisibility());
	}

	@Test
	public void loginButtonOpensLoginOrSaysLoggedIn() {
		frame.findViewById(R.id.btn_login).performClick();
		assertEquals(Login.class.getName(), shadowOf(frame).getNextStartedActivity().getComponent().getClassName());
		userinfo.edit().putString("sessionid", "abc").commit();
		// With a session id stored, the same button only shows the R.string.logined toast.
		frame.findViewById(R.id.btn_login).performClick();
		assertEquals(frame.getString(R.string.logined), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void comingBackLoggedInSetsTheSessionCookieAndCallsThePage() throws Exception {
		// A second frame is built so that its stop and restart can be driven directly.
		ActivityController<DefaultFrame> controller = Robolectric.buildActivity(DefaultFrame.class).setup();
		WebView webView = (WebView) controller.get().findViewById(R.id.webview);
		controller.pause().stop();
		userinfo.edit().putString("sessionid", "abc").putString("url", "https://member-api.example/api/").commit();
		// Returning with sessionid and url stored sets PHPSESSID for that url and calls
		// logincallback() in the page.
		controller.restart().start().resume();
		assertTrue(CookieManager.getInstance().getCookie("https://member-api.example/api/").contains("PHPSESSID=abc"));
		assertEquals("javascript:logincallback()", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void menuQuitClearsTheSessionAndClosesTheScreens() {
		userinfo.edit().putString("sessionid", "abc").commit();
		// Menu item id 0 is the quit entry.
		frame.onOptionsItemSelected(new RoboMenuItem(0));
		assertTrue(userinfo.getAll().isEmpty());
		assertTrue(frame.isFinishing());
	}
}
