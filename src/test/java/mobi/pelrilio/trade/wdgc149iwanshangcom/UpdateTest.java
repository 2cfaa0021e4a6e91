/*
 * Tests the update check that Loading runs. Each test publishes a release record on the server,
 * and optionally the package file it points to. Loading offers the release in a dialog; on
 * acceptance it downloads with a progress dialog into external storage and then offers to install.
 * The tests wait on the latest alert dialog, because each step's result arrives from background
 * work.
 */
package mobi.pelrilio.trade.wdgc149iwanshangcom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Environment;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	@Rule
	public AppHost.Servers servers = new AppHost.Servers();

	@Test
	public void newerReleaseIsDownloadedButAForeignApkIsNotInstalled() throws Exception {
		// 8192 zero bytes, so the length check proves the whole file was saved.
		servers.http.publishFile("/apk/wdgc149-2.0.apk", new byte[8192]);
		servers.http.publishRelease("149", "2.0", "0", "/apk/wdgc149-2.0.apk", "修复了若干问题");
		Loading loading = Robolectric.buildActivity(Loading.class).setup().get();

		AppHost.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(loading.getString(R.string.checkupdate_build_title), shadowOf(offer).getTitle().toString());
		assertTrue(shadowOf(offer).getMessage().toString().contains("修复了若干问题"));

		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The wait skips past the progress dialog and ends on the dialog that follows it.
		AppHost.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != offer
				&& !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
		// Shown dialogs in order: index 0 is the offer and index 1 is the progress dialog.
		assertTrue(ShadowDialog.getShownDialogs().get(1) instanceof ProgressDialog);
		AlertDialog install = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(loading.getString(R.string.checkupdate_alert_builder_install_title), shadowOf(install).getTitle().toString());
		// The file is saved under the package name, then the release's id folder, keeping the file
		// name from the URL.
		File apk = new File(Environment.getExternalStorageDirectory(), loading.getPackageName() + "/149/wdgc149-2.0.apk");
		assertEquals(8192, apk.length());

		// The downloaded bytes are not this app's package, so accepting the install must start no
		// activity.
		install.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.runUntil(() -> true);
		assertNull(shadowOf(AppHost.app()).getNextStartedActivity());
	}

	@Test
	public void failedDownloadSaysSoAndCarriesOnToTheDataStep() throws Exception {
		// The release points at a path that was never published, so the download fails.
		servers.http.publishRelease("149", "2.0", "0", "/apk/unpublished.apk", "修复了若干问题");
		Loading loading = Robolectric.buildActivity(Loading.class).setup().get();
		AppHost.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After the failure Loading shows the error toast and carries on until it finishes.
		AppHost.runUntil(() -> loading.isFinishing());
		assertEquals(loading.getString(R.string.checkupdate_error_msg), ShadowToast.getTextOfLatestToast());
	}
}
