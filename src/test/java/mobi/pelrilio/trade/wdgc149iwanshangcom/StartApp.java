/*
 * Resolves the launcher activity, shows it, then loops: it runs pending work, reports what
 * changed, and opens any activity that was started. show records the current screen and starts the
 * services it queued. report compares a snapshot of the visible texts, the toast count, the IM
 * login and the latest dialog against the fields, printing and returning true on any difference.
 * The loop ends after 3000 ms with no change while DefaultFrame is on screen.
 */
package mobi.pelrilio.trade.wdgc149iwanshangcom;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import mobi.pelrilio.trade.wdgc149iwanshangcom.xmpp.XMPPLongActingConnectionManager;

import org.jivesoftware.smack.XMPPConnection;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the stand-in servers, then the app from its launcher the way a phone would, with the SD
 * card mounted and the network up, and prints what each screen shows until the main frame is on
 * screen; then launches it a second time, as its user would. Run by the README's start command; not
 * one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	/**
	 * These fields hold the last snapshot, so report prints only differences. They persist across
	 * both launches, so the second launch is reported against the first launch's final state.
	 */
	private Activity screen;
	private String shown = "";
	private int toasts = 0;
	private AlertDialog dialog = null;
	private String imUser = null;
	/**
	 * The last started service; while it is still running it absorbs later start requests.
	 */
	private Service service = null;

	@Rule
	public AppHost.Servers servers = new AppHost.Servers();

	@Test
	public void start() throws Exception {
		print("first launch, on a new device");
		launch();
		print("second launch");
		launch();
	}

	private void launch() throws Exception {
		Intent launcher = AppHost.app().getPackageManager().getLaunchIntentForPackage(AppHost.app().getPackageName());
		print("launcher: " + launcher.getComponent().getShortClassName());
		show(AppHost.launch(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher));
		// quiet counts milliseconds with nothing new while DefaultFrame is on screen. Any change,
		// any new activity or any other screen resets it to 0, so it takes 60 idle rounds of 50 ms
		// to reach 3000 and end the loop.
		long quiet = 0;
		while (quiet < 3000) {
			// Runs the pending work once; the condition is always true, so it does not wait for
			// anything.
			AppHost.runUntil(() -> true);
			boolean changed = report();
			Activity next = AppHost.openStartedActivity();
			if (next != null) {
				show(next);
			}
			quiet = (screen instanceof DefaultFrame && !changed && next == null) ? quiet + 50 : 0;
			Thread.sleep(50);
		}
	}

	/** Shows the screen, and starts the services it asked for, as the phone does. */
	private void show(Activity activity) throws Exception {
		screen = activity;
		shown = "";
		print("screen: " + activity.getClass().getSimpleName());
		// Each pass peeks again, so every queued start request is handled, including ones queued
		// by a service just started.
		for (Intent intent = shadowOf(AppHost.app()).peekNextStartedService(); intent != null;
				intent = shadowOf(AppHost.app()).peekNextStartedService()) {
			// The request is consumed without creating a second instance while the previous
			// service has not stopped itself.
			if (service != null && !shadowOf(service).isStoppedBySelf()) {
				shadowOf(AppHost.app()).getNextStartedService();
				print("  service already running: " + service.getClass().getSimpleName());
				continue;
			}
			service = AppHost.startRequestedService();
			print("  service started: " + service.getClass().getSimpleName());
			if (shadowOf(service).isStoppedBySelf()) {
				print("  service stopped itself");
			}
		}
		// shown was just reset to "", so this first report always counts as changed and prints the
		// new screen's texts.
		report();
	}

	/** Prints what changed on screen since the last look; returns whether anything did. */
	private boolean report() {
		boolean changed = false;
		List<String> texts = new ArrayList<String>();
		collectTexts(screen.getWindow().getDecorView(), texts);
		if (screen instanceof DefaultFrame) {
			// The page content is not held in text views, so the WebView's last loaded URL is
			// recorded as the page's entry.
			texts.add("page " + shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl());
		}
		if (!texts.toString().equals(shown)) {
			shown = texts.toString();
			print("  shows: " + shown);
			changed = true;
		}
		if (ShadowToast.shownToastCount() != toasts) {
			toasts = ShadowToast.shownToastCount();
			print("  toast: " + ShadowToast.getTextOfLatestToast());
			changed = true;
		}
		XMPPConnection connection = XMPPLongActingConnectionManager.getXMPPConnection();
		// An unauthenticated connection yields null; storing that resets imUser, so a later login
		// is printed again.
		String user = connection.isAuthenticated() ? connection.getUser() : null;
		if (user != null && !user.equals(imUser)) {
			print("  IM: logged in as " + user);
			changed = true;
		}
		imUser = user;
		// The dialogs are compared by identity, so any newly shown dialog counts even if its text
		// is the same.
		if (ShadowAlertDialog.getLatestAlertDialog() != dialog) {
			dialog = ShadowAlertDialog.getLatestAlertDialog();
			print("  dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
			changed = true;
		}
		return changed;
	}

	private static void collectTexts(View view, List<String> texts) {
		// A view that is not visible is skipped together with all of its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	private static void print(String line) {
		System.out.println("[app] " + line);
	}
}
