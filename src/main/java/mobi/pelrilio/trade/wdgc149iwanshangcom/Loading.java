/*
 * Startup screen. It first checks for an app update, and only after that check finishes does it
 * initialise data through AppInitHandler. The initialisation callbacks rewrite the single status
 * text with download, check, loading and unzip progress, and initFinished moves on to DefaultFrame
 * and closes this screen. The chat service is started in onCreate in parallel and is not waited
 * for.
 */
package mobi.pelrilio.trade.wdgc149iwanshangcom;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.TextView;

import mobi.pelrilio.trade.wdgc149iwanshangcom.dao.AppInitHandler;
import mobi.pelrilio.trade.wdgc149iwanshangcom.utils.AppCheckUpdate;
import mobi.pelrilio.trade.wdgc149iwanshangcom.utils.CommonUtil;
import mobi.pelrilio.trade.wdgc149iwanshangcom.utils.ScreenManager;

public class Loading extends Activity {
	private TextView textView = null;

	private void initData() {
		new AppInitHandler(this, getResources().getString(R.string.theme_name), new AppInitHandler.InitCallBack() {
			@Override
			public void setDownloadProgress(int fileLength, int progress, final int percent) {
				// The format string gets progress, total length and percent, and a "%" is
				// appended. For example, a percent of 42 makes the text end in "42%".
				textView.setText(String.format(getResources().getString(R.string.download_zip), progress, fileLength, percent) + "%");
			}

			@Override
			public void showCheckDatagramTip() {
				textView.setText(getResources().getString(R.string.check_data));
			}

			@Override
			public void showDeviceSnTip() {
				textView.setText(getResources().getString(R.string.loading_app));
			}

			@Override
			public void initFinished(boolean isUpdate) {
				// Runs whether or not isUpdate is set. finish() keeps Back from returning to the
				// loading screen.
				startActivity(new Intent(Loading.this, DefaultFrame.class));
				finish();
			}

			@Override
			public void setUnZipProgress(int fileLength, int progress, int percent) {
				textView.setText(String.format(getResources().getString(R.string.unzip), progress, fileLength, percent) + "%");
			}

		}).initData();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading);
		ScreenManager.getScreenManager().pushActivity(this);
		textView = (TextView) findViewById(R.id.textview);
		textView.setText(R.string.loading);
		// 检查app的版本，完成后初始化数据
		new AppCheckUpdate(this, getString(R.string.app_id), new AppCheckUpdate.DownloadCallBack() {
			@Override
			public void handleFinish() {
				// initData runs only from this callback, so data setup always follows the update
				// check.
				Loading.this.initData();
			}
		}).launchUpdate(false);

		// 启动xmpp service
		Intent xmppcentralService = new Intent(getApplicationContext(), XmppService.class);
		startService(xmppcentralService);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back triggers the app's exit routine, and the key is still passed on to the default
			// handling afterwards.
			CommonUtil.exit(this);
		}
		return super.onKeyDown(keyCode, event);
	}

}
