/*
 * Tests the screen that shows one received IM message and sends a reply to its sender. The setup
 * stores login credentials in the "userinfo" preferences and inserts one message into the inbox
 * database. The open helper launches the screen with the extras the inbox list would pass. The
 * title doubles as a status line: it shows the connecting message, the connection error, or the
 * count of typed characters. Replies go over the XMPP connection that XmppService opens, and each
 * sent reply is also written to the outbox.
 */
package mobi.pelrilio.trade.wdgc149iwanshangcom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import mobi.pelrilio.trade.wdgc149iwanshangcom.xmpp.DbOperator;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SmsDetailsTest {

	@Rule
	public AppHost.Servers servers = new AppHost.Servers();

	private Context context;
	private SharedPreferences userinfo;
	private SmsDetails details;
	private TextView title;

	@Before
	public void receiveAMessage() {
		context = AppHost.app();
		userinfo = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		userinfo.edit().putString("username", "alice").putString("password", "secret").commit();
		DbOperator.initDatabase(context);
		// The open helper refers to this row as inbox id "1".
		DbOperator.insertInbox(context, "alice", "明天见", "bob", "2026-12-01 10:00:00");
	}

	private void open() {
		Intent intent = new Intent(context, SmsDetails.class).putExtra("inboxid", "1").putExtra("fromUser", "bob")
				.putExtra("updatetime", String.format(context.getString(R.string.inbox_date_format), "2026-12-01 10:00:00"));
		details = AppHost.launch(SmsDetails.class, intent);
		title = (TextView) details.findViewById(R.id.tv_title);
	}

	private void send(String reply) {
		((EditText) details.findViewById(R.id.etcontent)).setText(reply);
		details.findViewById(R.id.btnsend).performClick();
	}

	@Test
	public void showsTheMessageAndSendsAReplyToTheSender() throws Exception {
		// The service logs in with the stored credentials. "interactive_state" appears in the
		// preferences once its attempt has finished, and that key is what this test waits for.
		Robolectric.buildService(XmppService.class).create();
		AppHost.runUntil(() -> userinfo.contains("interactive_state"));
		XMPPConnection bob = AppHost.connectIm("bob", "Smack");
		// The collector receives every chat message sent to the second account, so both a missing
		// message and a delivered one can be checked.
		PacketCollector bobInbox = bob.createPacketCollector(new MessageTypeFilter(Message.Type.chat));

		open();
		assertEquals("2026-12-01 10:00:00", ((TextView) details.findViewById(R.id.showtime)).getText().toString());
		assertEquals("明天见", ((TextView) details.findViewById(R.id.showcontent)).getText().toString());
		// Once connected, the title shows the character count through smsdetails_title, which is 0
		// while the box is empty.
		AppHost.runUntil(() -> title.getText().toString().equals(String.format(context.getString(R.string.smsdetails_title), 0)));

		// An empty reply is refused with the hint toast.
		send("");
		assertEquals(context.getString(R.string.pushsms_content_hint), ShadowToast.getTextOfLatestToast());
		// 141 characters is over the limit: the title shows 141, the over-limit toast appears, and
		// pollResult stays null because nothing was sent.
		send(new String(new char[141]).replace('\0', '长'));
		assertEquals(String.format(context.getString(R.string.smsdetails_title), 141), title.getText().toString());
		assertEquals(context.getString(R.string.smsdetails_etcontent_over_msg), ShadowToast.getTextOfLatestToast());
		assertNull(bobInbox.pollResult());

		// A valid reply shows the ok toast, clears the box, reaches the sender's account from the
		// stored user's address, and adds one outbox row.
		send("好的");
		assertEquals(context.getString(R.string.smsdetails_button_ok), ShadowToast.getTextOfLatestToast());
		assertEquals("", ((EditText) details.findViewById(R.id.etcontent)).getText().toString());
		Message reply = (Message) bobInbox.nextResult(5000);
		assertEquals("好的", reply.getBody());
		assertTrue(reply.getFrom().startsWith("alice@im-server.example"));
		final int[] outbox = new int[1];
		// getOutboxData reports a page of rows, starting at offset 0 with up to 10 rows, through
		// handleData, or calls handleEmpty. The count is read right after the call returns.
		DbOperator.getOutboxData(context, "alice", new DbOperator.DataHandleCallback() {
			public void handleData(List<HashMap<String, String>> data) {
				outbox[0] = data.size();
			}

			public void handleEmpty() {
			}
		}, 0, 10);
		assertEquals(1, outbox[0]);
		bob.disconnect();
	}

	@Test
	public void showsConnectingThenTheConnectionErrorWithoutALogin() throws Exception {
		// The interactive attempt is marked finished but no service is started, so no login exists
		// and the screen's check finds no connection.
		userinfo.edit().putString("interactive_state", "interactive_finished").commit();
		// the check is seen while it waits
		CountDownLatch busy = AppHost.holdBackground();
		open();
		assertEquals(context.getString(R.string.pushsms_connecting_msg), title.getText().toString());
		busy.countDown();
		// Once the background work is released, the check reports no connection; sending then
		// shows that same error as a toast instead of sending.
		AppHost.runUntil(() -> title.getText().toString().equals(context.getString(R.string.pushsms_connected_error)));

		send("在吗");
		assertEquals(context.getString(R.string.pushsms_connected_error), ShadowToast.getTextOfLatestToast());
	}
}
