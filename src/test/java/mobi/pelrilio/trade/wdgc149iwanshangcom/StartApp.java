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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * Starts the stand-in servers, then the app from its launcher the way a phone would, with the SD
 * card mounted and the network up, and prints what each screen shows until the main frame is on screen. Run by the README's
 * start command; not one of the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	private Activity screen;
	private String shown = "";
	private int toasts = 0;
	private AlertDialog dialog = null;

	@Test
	public void start() throws Exception {
		StubServer server = StubServer.start();
		try {
			run();
		} finally {
			server.stop();
		}
	}

	private void run() throws Exception {
		AppHost.deviceOnline();
		Intent launcher = AppHost.app().getPackageManager().getLaunchIntentForPackage(AppHost.app().getPackageName());
		print("launcher: " + launcher.getComponent().getShortClassName());
		show(AppHost.launch(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher));
		long quiet = 0;
		while (quiet < 3000) {
			AppHost.runUntil(() -> true);
			boolean changed = report();
			Service service = AppHost.startRequestedService();
			if (service != null) {
				print("service started: " + service.getClass().getSimpleName());
			}
			Activity next = AppHost.openStartedActivity();
			if (next != null) {
				show(next);
			}
			quiet = (screen instanceof DefaultFrame && !changed && next == null) ? quiet + 50 : 0;
			Thread.sleep(50);
		}
	}

	private void show(Activity activity) {
		screen = activity;
		shown = "";
		print("screen: " + activity.getClass().getSimpleName());
		report();
	}

	/** Prints what changed on screen since the last look; returns whether anything did. */
	private boolean report() {
		boolean changed = false;
		List<String> texts = new ArrayList<String>();
		collectTexts(screen.getWindow().getDecorView(), texts);
		if (screen instanceof DefaultFrame) {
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
		if (ShadowAlertDialog.getLatestAlertDialog() != dialog) {
			dialog = ShadowAlertDialog.getLatestAlertDialog();
			print("  dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
			changed = true;
		}
		return changed;
	}

	private static void collectTexts(View view, List<String> texts) {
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
