/*
 * Shows the error layout after the main WebView reports a load failure; it registers with
 * ScreenManager so quitting can pop it, and the back key just finishes it to reveal the screen
 * beneath.
 */
package mobi.pelrilio.trade.wdgc149iwanshangcom;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import mobi.pelrilio.trade.wdgc149iwanshangcom.utils.ScreenManager;

public class Error extends Activity
{

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.error);
		ScreenManager.getScreenManager().pushActivity(this);
	}

	
	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}
}
