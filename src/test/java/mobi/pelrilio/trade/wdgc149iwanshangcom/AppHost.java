/*
 * Test helpers that run under Robolectric. They set device state (mounted storage, a connected
 * Wi-Fi network, a device id) and drive the main looper and the app's serial AsyncTask queue. They
 * also open the activities and services the app asked to start, and lay out the sample data
 * package on external storage. Servers is a JUnit rule that starts the HTTP and IM servers around
 * each test and stops them afterwards.
 */
package mobi.pelrilio.trade.wdgc149iwanshangcom;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import mobi.pelrilio.trade.wdgc149iwanshangcom.utils.PublicFunction;
import mobi.pelrilio.trade.wdgc149iwanshangcom.xmpp.XMPPLongActingConnectionManager;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import stubserver.StubImServer;
import stubserver.StubServer;

/**
 * Plays the host's part for the tests and the start runner: the device state the app reads, and
 * the screens and services the app asks for.
 */
public class AppHost {

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Mounts the SD card, connects the network and gives the phone a device id. */
	public static void deviceOnline() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// A fixed device id keeps every run alike.
		shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000149");
	}

	/** Runs the main looper, and lets the app's background tasks run, until the condition holds. */
	public static void runUntil(Callable<Boolean> condition) throws Exception {
		// The deadline is 20 seconds of wall-clock time. The 20 ms sleep between checks gives real
		// background threads time to run, and the looper is idled again on each pass.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			Thread.sleep(20);
		}
	}

	/** Keeps the app's serial background busy, so that the screen settles first, until the latch is counted down. */
	public static CountDownLatch holdBackground() {
		final CountDownLatch busy = new CountDownLatch(1);
		// AsyncTask.execute queues this on the serial executor, so tasks the app starts afterwards
		// wait until the latch is counted down. An interrupt ends the wait early.
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... params) {
				try {
					busy.await();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
				return null;
			}
		}.execute();
		return busy;
	}

	/** Clicks, and lets the screen lay out before the background work that the click starts runs. */
	public static void clickThenLayOut(View view) {
		CountDownLatch background = holdBackground();
		view.performClick();
		// Advances the main looper by one second of looper time, so layout and posted work finish
		// while the background is still held.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		background.countDown();
	}

	public static <T extends Activity> T launch(Class<T> clazz, Intent intent) {
		// setup() runs create, start, postCreate and resume, then makes the activity visible.
		return Robolectric.buildActivity(clazz, intent).setup().get();
	}

	/** Opens the screen the app asked for last, or returns null when it asked for none. */
	@SuppressWarnings("unchecked")
	public static Activity openStartedActivity() throws Exception {
		Intent intent = shadowOf(app()).getNextStartedActivity();
		// An implicit intent, one with no component, counts as no request.
		if (intent == null || intent.getComponent() == null) {
			return null;
		}
		return launch((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
	}

	/** Starts the service the app asked for, or returns null when it asked for none. */
	@SuppressWarnings("unchecked")
	public static Service startRequestedService() throws Exception {
		Intent intent = shadowOf(app()).getNextStartedService();
		if (intent == null) {
			return null;
		}
		// Creates the service and delivers one start command with flags 0 and start id 1 before
		// returning it.
		return Robolectric.buildService((Class<Service>) Class.forName(intent.getComponent().getClassName()), intent)
				.create().startCommand(0, 1).get();
	}

	/** The app's datasource folder on the SD card. */
	public static File datasource() {
		return new File(Environment.getExternalStorageDirectory(), app().getPackageName() + "/datasource");
	}

	/** Puts the sample package's files on the SD card, as AppInitHandler leaves them. */
	public static void installSamplePackage() throws Exception {
		// Each entry maps a relative path to its bytes, and missing parent folders are created
		// before writing.
		for (Map.Entry<String, byte[]> file : StubServer.read(new File(StubServer.WWW, "packages/wdgc149/20261201090000")).entrySet()) {
			Path target = datasource().toPath().resolve(file.getKey());
			Files.createDirectories(target.getParent());
			Files.write(target, file.getValue());
		}
	}

	/** Logs in to the IM stand-in as another party would. */
	public static XMPPConnection connectIm(String username, String resource) throws Exception {
		XMPPConnection connection = new XMPPConnection(new ConnectionConfiguration("im-server.example", StubImServer.PORT));
		connection.connect();
		// Logs in with an empty password; the resource names this connection for that user.
		connection.login(username, "", resource);
		return connection;
	}

	/** Opens the main frame on the sample package, with the page history the app starts with. */
	public static DefaultFrame openDefaultFrame() throws Exception {
		installSamplePackage();
		// PublicFunction.list is static, so it is emptied before the launch.
		PublicFunction.list.clear();
		return launch(DefaultFrame.class, null);
	}

	/** Starts the stand-in servers and brings the device online for a test; stops them after it. */
	public static class Servers extends ExternalResource {
		public StubServer http;
		public StubImServer im;

		@Override
		protected void before() throws Throwable {
			http = StubServer.start();
			im = StubImServer.start();
			deviceOnline();
		}

		@Override
		protected void after() {
			// Drops the app's long-lived XMPP connection before the IM server goes, then stops the
			// servers in reverse start order.
			XMPPLongActingConnectionManager.releaseXMPPConnection();
			im.stop();
			http.stop();
		}
	}
}
