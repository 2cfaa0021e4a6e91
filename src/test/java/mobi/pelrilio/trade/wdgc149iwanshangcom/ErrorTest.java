/*
 * Checks that the Error screen shows content and that the back key finishes it.
 */
package mobi.pelrilio.trade.wdgc149iwanshangcom;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ErrorTest {

	@Test
	public void showsTheErrorPageAndBackClosesIt() {
		Error error = Robolectric.buildActivity(Error.class).setup().get();
		// A child under android.R.id.content means a layout was set.
		assertTrue(((ViewGroup) error.findViewById(android.R.id.content)).getChildCount() > 0);
		assertFalse(error.isFinishing());
		// The back key alone finishes the screen; nothing else is clicked.
		error.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(error.isFinishing());
	}
}
