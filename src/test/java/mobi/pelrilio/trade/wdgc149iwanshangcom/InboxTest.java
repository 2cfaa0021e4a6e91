/*
 * Tests the Inbox screen over messages written straight to the app's database through DbOperator.
 * It covers paging ten at a time newest first, read and unread row backgrounds, the empty state,
 * and opening a message's details. storeUser puts the current user in the userinfo preferences
 * before the database is set up. receive, background and content let the tests fill and read the
 * list.
 */
package mobi.pelrilio.trade.wdgc149iwanshangcom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.HashMap;

import mobi.pelrilio.trade.wdgc149iwanshangcom.xmpp.DbOperator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class InboxTest {

	private Context context;

	@Before
	public void storeUser() {
		context = AppHost.app();
		// commit writes synchronously, before the database and the screens are touched.
		context.getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit().putString("username", "alice").commit();
		DbOperator.initDatabase(context);
	}

	private static void receive(Context context, int count) {
		for (int i = 1; i <= count; i++) {
			// Message i is timed i minutes past the hour, so a higher number means a newer
			// message.
			DbOperator.insertInbox(context, "alice", "消息" + i, "bob", String.format("2026-12-01 10:%02d:00", i));
		}
	}

	private static int background(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		// Inflates a fresh row and reports which drawable resource its item_layout background came
		// from; that resource tells read rows from unread ones.
		return shadowOf(row.findViewById(R.id.item_layout).getBackground()).getCreatedFromResId();
	}

	@SuppressWarnings("unchecked")
	private static String content(ListView list, int position) {
		return ((HashMap<String, String>) list.getAdapter().getItem(position)).get("content");
	}

	@Test
	public void listsNewestFirstAPageAtATimeAndCancelsTheNotification() {
		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notifications.notify(R.string.app_id, new Notification());
		receive(context, 12);
		// The test relies on ids following insertion order, so id 12 is 消息12, the newest.
		DbOperator.setReadedStatus(context, "12");

		Inbox inbox = Robolectric.buildActivity(Inbox.class).setup().get();
		// Opening the inbox cancels the notification posted under R.string.app_id.
		assertNull(shadowOf(notifications).getNotification(R.string.app_id));
		ListView list = (ListView) inbox.findViewById(R.id.lv_inbox);
		// Only the first page is loaded, ten of the twelve messages: 消息12 down to 消息3.
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("消息12", content(list, 0));
		assertEquals("消息3", content(list, 9));
		assertEquals(R.drawable.inbox_item_bg_read, background(list, 0));
		assertEquals(R.drawable.inbox_item_bg_unread, background(list, 1));

		AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
		// First visible 0, ten visible and ten total means the last row is on screen. The
		// touch-scroll state that follows loads the next page, bringing the count to twelve.
		scroll.onScroll(list, 0, 10, 10);
		scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
		assertEquals(12, list.getAdapter().getCount());
		assertEquals("消息1", content(list, 11));
	}

	@Test
	public void showsTheNoDataTextWithoutMessages() {
		Inbox inbox = Robolectric.buildActivity(Inbox.class).setup().get();
		assertEquals(View.VISIBLE, inbox.findViewById(R.id.nodata).getVisibility());
		assertEquals(View.GONE, inbox.findViewById(R.id.lv_inbox).getVisibility());
	}

	@Test
	public void tappingARowMarksItReadAndOpensItsDetails() {
		receive(context, 1);
		ActivityController<Inbox> controller = Robolectric.buildActivity(Inbox.class).setup();
		ListView list = (ListView) controller.get().findViewById(R.id.lv_inbox);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

		// Clicking a row marks it read in the database.
		assertEquals(0, DbOperator.getUnreadSmsNumber(context, "alice"));
		Intent details = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(SmsDetails.class.getName(), details.getComponent().getClassName());
		assertEquals("1", details.getStringExtra("inboxid"));
		assertEquals("bob", details.getStringExtra("fromUser"));
		// The time is passed through the inbox_date_format string rather than sent raw.
		assertEquals(String.format(context.getString(R.string.inbox_date_format), "2026-12-01 10:01:00"), details.getStringExtra("updatetime"));

		// Pausing and resuming reloads the list, so the row now shows the read background.
		controller.pause().resume();
		assertEquals(R.drawable.inbox_item_bg_read, background(list, 0));
		controller.get().findViewById(R.id.btn_title_left).performClick();
		assertTrue(controller.get().isFinishing());
	}
}
