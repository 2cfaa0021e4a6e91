/*
 * Tests XmppService: which account it logs in as, depending on the "userinfo" preferences; how it
 * stores and notifies incoming chat messages; and that it stops without a user. The store helper
 * writes one preference. startService creates and starts the service, waits for
 * "interactive_state", and returns the full address of the connection held by
 * XMPPLongActingConnectionManager.
 */
package mobi.pelrilio.trade.wdgc149iwanshangcom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mobi.pelrilio.trade.wdgc149iwanshangcom.xmpp.DbOperator;
import mobi.pelrilio.trade.wdgc149iwanshangcom.xmpp.XMPPLongActingConnectionManager;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class XmppServiceTest {

	@Rule
	public AppHost.Servers servers = new AppHost.Servers();

	private XmppService service;

	private void store(String key, String value) {
		// commit writes before returning, so the value is in place before the service reads it.
		AppHost.app().getSharedPreferences("userinfo", Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	/** Starts the service and returns the user it logged in as. */
	private String startService() throws Exception {
		// startCommand passes flags 0 and start id 1, as the system would on a first start.
		service = Robolectric.buildService(XmppService.class).create().startCommand(0, 1).get();
		SharedPreferences userinfo = AppHost.app().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		AppHost.runUntil(() -> userinfo.contains("interactive_state"));
		return XMPPLongActingConnectionManager.getXMPPConnection().getUser();
	}

	@Test
	public void logsInAsTheStoredUserAndStoresIncomingChatMessages() throws Exception {
		store("username", "alice");
		store("password", "secret");
		// The address has the form name@server/resource.
		assertEquals("alice@im-server.example/Smack", startService());

		XMPPConnection bob = AppHost.connectIm("bob", "Smack");
		PacketCollector bobInbox = bob.createPacketCollector(new MessageTypeFilter(Message.Type.chat));
		// A second session of the same account sends the note to itself, which also reaches the
		// app's session and must not add an inbox row.
		XMPPConnection self = AppHost.connectIm("alice", "phone");
		self.getChatManager().createChat("alice@im-server.example", null).sendMessage("note to self");
		// once bob has this, the note to self has reached the app before bob's message
		self.getChatManager().createChat("bob@im-server.example", null).sendMessage("marker");
		assertNotNull(bobInbox.nextResult(5000));
		// The one incoming chat message that should be stored, coming from the other account.
		bob.getChatManager().createChat("alice@im-server.example", null).sendMessage("你好 alice");
		NotificationManager notifications = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
		// the message is stored before it is notified
		AppHost.runUntil(() -> shadowOf(notifications).getNotification(R.string.app_id) != null);
		Notification notification = shadowOf(notifications).getNotification(R.string.app_id);
		final List<HashMap<String, String>> inbox = new ArrayList<HashMap<String, String>>();
		DbOperator.getInboxData(service, "alice", new DbOperator.DataHandleCallback() {
			public void handleData(List<HashMap<String, String>> data) {
				inbox.addAll(data);
			}

			public void handleEmpty() {
			}
		}, 0, 10);
		// Exactly one row: the self-addressed note was not stored, and the incoming message was
		// stored with its text, its sender's bare name and status "0".
		assertEquals(1, inbox.size());
		assertEquals("你好 alice", inbox.get(0).get("content"));
		assertEquals("bob", inbox.get(0).get("fromUser"));
		assertEquals("0", inbox.get(0).get("status"));
		// Tapping the notification opens the Inbox screen.
		assertEquals(Inbox.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		self.disconnect();
		bob.disconnect();
	}

	@Test
	public void logsInWithTheSnOrAsServiceForRoleE() throws Exception {
		// With only sn stored and no username, the service logs in as "h" followed by the sn.
		store("sn", "149000007");
		// Smack lowercases the username
		assertEquals("h149000007@im-server.example/Smack", startService());
		// The service is destroyed first, so the next start logs in afresh.
		service.onDestroy();

		store("username", "carol");
		store("password", "secret");
		store("role", "E");
		// sn is still stored, yet username, password and role E together make it log in as the
		// service account.
		assertEquals("service@im-server.example/Smack", startService());
	}

	@Test
	public void stopsItselfWithoutAUser() {
		// The service is created without being started and with no user stored, and it stops
		// itself already at creation.
		service = Robolectric.buildService(XmppService.class).create().get();
		assertTrue(shadowOf(service).isStoppedBySelf());
	}
}
