/*
 * Tests start-up without a network, and the map engine's key check made when the application is
 * created.
 */
package mobi.pelrilio.trade.wdgc149iwanshangcom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	@Test
	public void launchWithoutNetworkWarnsThenOpensDefaultFrame() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) AppHost.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		// Only create runs here; runUntil drives the rest of start-up.
		final Loading loading = Robolectric.buildActivity(Loading.class).create().get();
		assertEquals(loading.getString(R.string.loading), ((TextView) loading.findViewById(R.id.textview)).getText().toString());
		// XmppService is requested during create.
		assertEquals(XmppService.class.getName(), shadowOf(AppHost.app()).getNextStartedService().getComponent().getClassName());

		AppHost.runUntil(() -> loading.isFinishing());
		// Without a network, the loading screen warns by toast and still moves on to the main
		// frame.
		assertTrue(ShadowToast.showedToast(loading.getString(R.string.checkupdate_network_unavailable_msg)));
		Intent next = shadowOf(AppHost.app()).getNextStartedActivity();
		assertEquals(DefaultFrame.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void mapEngineRefusesTheKey() {
		MapApplication application = (MapApplication) AppHost.app();
		// The key check fails under test, which leaves m_bKeyRight false and a toast shown when
		// the application was created.
		assertFalse(application.m_bKeyRight);
		assertTrue(ShadowToast.showedToast("请输入正确的授权Key！"));
	}
}
