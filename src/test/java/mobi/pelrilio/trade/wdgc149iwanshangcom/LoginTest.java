/*
 * Tests the Login screen against the member API served by AppHost.Servers. It covers the field
 * checks, a wrong password, a successful login that stores the session and starts XmppService, a
 * network failure, and the register button. submit fills both fields, clicks through
 * AppHost.clickThenLayOut and waits for a new toast, since every outcome ends in one.
 */
package mobi.pelrilio.trade.wdgc149iwanshangcom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;

import java.util.HashMap;

import mobi.pelrilio.trade.wdgc149iwanshangcom.model.RequestNetWork;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Rule
	public AppHost.Servers servers = new AppHost.Servers();

	private Login login;

	private void submit(String username, String password) throws Exception {
		((EditText) login.findViewById(R.id.etusername)).setText(username);
		((EditText) login.findViewById(R.id.etuserpass)).setText(password);
		// Counting toasts before the click lets the wait tell a new toast from an earlier one,
		// even when the text repeats.
		int toasts = ShadowToast.shownToastCount();
		AppHost.clickThenLayOut(login.findViewById(R.id.btn_submit));
		AppHost.runUntil(() -> ShadowToast.shownToastCount() > toasts);
	}

	@Test
	public void checksTheFieldsThenLogsInWithTheServersAnswer() throws Exception {
		HashMap<String, String> member = new HashMap<String, String>();
		member.put("username", "alice");
		member.put("password", "secret");
		// Registers alice with the member API first, using the app's own POST helper.
		new RequestNetWork(AppHost.app()).postNetWork("https://member-api.example/api/?c=member&a=om_reg", member);
		login = Robolectric.buildActivity(Login.class).setup().get();

		submit("", "");
		assertEquals(login.getString(R.string.please_input_username), ShadowToast.getTextOfLatestToast());
		submit("alice", "");
		assertEquals(login.getString(R.string.please_input_password), ShadowToast.getTextOfLatestToast());
		submit("alice", "wrong");
		// The server's own message is shown for a rejected password, and the screen stays open.
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());

		submit("alice", "secret");
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		SharedPreferences userinfo = login.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		// The session id is 32 lowercase hex characters.
		assertTrue(userinfo.getString("sessionid", "").matches("[0-9a-f]{32}"));
		// The login endpoint is stored as "url"; the main frame later sets its session cookie for
		// that address.
		assertEquals("https://member-api.example/api/?c=member&a=om_login", userinfo.getString("url", null));
		assertEquals("alice", userinfo.getString("username", null));
		assertEquals("secret", userinfo.getString("password", null));
		assertEquals(XmppService.class.getName(), shadowOf(AppHost.app()).getNextStartedService().getComponent().getClassName());
		assertTrue(login.isFinishing());
	}

	@Test
	public void failedPostShowsTheNetworkError() throws Exception {
		login = Robolectric.buildActivity(Login.class).setup().get();
		// With the HTTP server stopped, the POST fails, and the screen shows error_network and
		// hides its progress bar.
		servers.http.stop();
		submit("alice", "secret");
		assertEquals(login.getString(R.string.error_network), ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, login.findViewById(R.id.linear_progressbar).getVisibility());
	}

	@Test
	public void registerButtonOpensRegister() {
		login = Robolectric.buildActivity(Login.class).setup().get();
		login.findViewById(R.id.btn_skip_reg).performClick();
		assertEquals(Register.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}
}
