/*
 * End-to-end tests of app start-up against the servers from AppHost.Servers. They cover device
 * registration, download and unzip of the theme's data packages, and a later start that fetches
 * only the package published since. One test feeds FileHandler.unCompressFile a hand-built zip
 * with an entry that escapes the folder; another serves the zip without a length.
 */
package mobi.pelrilio.trade.wdgc149iwanshangcom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import mobi.pelrilio.trade.wdgc149iwanshangcom.utils.FileHandler;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DataPackageTest {

	@Rule
	public AppHost.Servers servers = new AppHost.Servers();

	/** Launches the app and returns the texts the loading screen showed until it opened the main frame. */
	private List<String> launch() throws Exception {
		final List<String> texts = new ArrayList<String>();
		ActivityController<Loading> controller = Robolectric.buildActivity(Loading.class).create();
		((TextView) controller.get().findViewById(R.id.textview)).addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				texts.add(s.toString());
			}
		});
		final Loading loading = controller.start().resume().get();
		AppHost.runUntil(() -> loading.isFinishing());
		return texts;
	}

	@Test
	public void registersDownloadsAndUnzipsThePackagesThenOnlyNewerOnes() throws Exception {
		Context context = AppHost.app();
		List<String> texts = launch();
		// Registration stores a serial under "sn" in the userinfo preferences.
		assertNotNull(context.getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("sn", null));
		assertTrue(texts.contains(context.getString(R.string.loading_app)));
		// The download_zip format filled with package 1 of 1 at 100, plus a percent sign, is the
		// final progress line for a single package.
		assertTrue(texts.contains(String.format(context.getString(R.string.download_zip), 1, 1, 100) + "%"));
		assertTrue(texts.contains(String.format(context.getString(R.string.unzip), 1, 1, 100) + "%"));

		DefaultFrame frame = (DefaultFrame) AppHost.openStartedActivity();
		File home = new File(AppHost.datasource(), "page/default.html");
		// The main frame opens the home page from the unpacked datasource folder.
		assertEquals("file://" + home, shadowOf((WebView) frame.findViewById(R.id.webview)).getLastLoadedUrl());

		Map<String, byte[]> later = new HashMap<String, byte[]>();
		later.put("page/sale.html", "<p>sale</p>".getBytes(StandardCharsets.UTF_8));
		// A second package with a later timestamp is published, carrying one extra page.
		servers.http.publishPackage("wdgc149", "20261210090000", later);
		texts = launch();
		assertTrue(texts.contains(String.format(context.getString(R.string.download_zip), 1, 1, 100) + "%"));
		// There is no 1-of-2 line, so the second start downloads only the new package and not the
		// one already installed.
		assertFalse(texts.contains(String.format(context.getString(R.string.download_zip), 1, 2, 100) + "%"));
		assertTrue(new File(AppHost.datasource(), "page/sale.html").isFile());
		// data/date.txt holds the timestamp of the newest package installed.
		assertEquals("20261210090000", new String(Files.readAllBytes(new File(AppHost.datasource(), "data/date.txt").toPath())));
	}

	@Test
	public void unzipKeepsTopLevelFilesAndSkipsEntriesPointingOutsideTheFolder() throws Exception {
		File dir = AppHost.datasource();
		dir.mkdirs();
		// The zip sits beside datasource, in the same folder that the escaping entry would reach.
		File zip = new File(dir.getParentFile(), "evil.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("readme.txt"));
			out.write('r');
			// This entry resolves to the parent of dir, outside the target folder.
			out.putNextEntry(new ZipEntry("../outside.txt"));
			out.write('x');
			out.putNextEntry(new ZipEntry("page/inside.txt"));
			out.write('y');
		}
		// The progress callback is ignored here.
		FileHandler.unCompressFile(AppHost.app(), dir, zip, (progress, total) -> { });
		assertFalse(new File(dir.getParentFile(), "outside.txt").exists());
		assertTrue(new File(dir, "page/inside.txt").isFile());
		assertTrue(new File(dir, "readme.txt").isFile());
	}

	@Test
	public void packageSentWithNoLengthIsStillUnzipped() throws Exception {
		// The HTTP server then sends zips without a Content-Length header.
		servers.http.chunkedZips = true;
		launch();
		assertTrue(new File(AppHost.datasource(), "page/default.html").isFile());
	}
}
