/*
 * Stand-in for the app's IM server (im-server.example, port 4502 in XMPPConfig), which can't be had
 * here; stubs/hosts points the name at 127.0.0.1. It speaks just what Smack 3.2.1 needs: the stream
 * header with empty features (so Smack logs in with jabber:iq:auth, any password accepted), an empty
 * roster, and delivery of each message to the connections logged in as the bare JID in its "to",
 * with "from" set to the sender's full JID.
 */
package stubserver;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;

public class StubImServer {

	public static final int PORT = 4502;

	private final ServerSocket serverSocket;
	private final ExecutorService executor = Executors.newCachedThreadPool();
	private final AtomicInteger streams = new AtomicInteger();
	// bare JID -> the connections logged in as it
	private final Map<String, Set<Session>> sessions = new ConcurrentHashMap<>();

	private StubImServer() throws IOException {
		serverSocket = new ServerSocket(PORT, 50, InetAddress.getByName("127.0.0.1"));
	}

	public static StubImServer start() throws IOException {
		StubImServer server = new StubImServer();
		server.executor.execute(() -> {
			while (!server.serverSocket.isClosed()) {
				try {
					server.executor.execute(server.new Session(server.serverSocket.accept()));
				} catch (IOException e) {
					// closed by stop()
				}
			}
		});
		return server;
	}

	public void stop() {
		try {
			serverSocket.close();
		} catch (IOException e) {
			// already closed
		}
		for (Set<Session> bare : sessions.values()) {
			for (Session session : bare) {
				session.close();
			}
		}
		executor.shutdownNow();
	}

	/** An element of a stanza, with its attributes and children (elements or text). */
	private static class Element {
		final String name;
		final Map<String, String> attributes = new LinkedHashMap<>();
		final List<Object> children = new ArrayList<>();

		Element(String name) {
			this.name = name;
		}

		Element child(String childName) {
			for (Object child : children) {
				if (child instanceof Element && ((Element) child).name.equals(childName)) {
					return (Element) child;
				}
			}
			return null;
		}

		String text() {
			StringBuilder text = new StringBuilder();
			for (Object child : children) {
				if (child instanceof String) {
					text.append(child);
				}
			}
			return text.toString();
		}

		String toXml() {
			StringBuilder xml = new StringBuilder("<").append(name);
			for (Map.Entry<String, String> attribute : attributes.entrySet()) {
				xml.append(' ').append(attribute.getKey()).append("=\"").append(escape(attribute.getValue())).append('"');
			}
			xml.append('>');
			for (Object child : children) {
				xml.append(child instanceof Element ? ((Element) child).toXml() : escape((String) child));
			}
			return xml.append("</").append(name).append('>').toString();
		}

		static Element read(XmlPullParser parser) throws Exception {
			Element element = new Element(parser.getName());
			for (int i = 0; i < parser.getAttributeCount(); i++) {
				element.attributes.put(parser.getAttributeName(i), parser.getAttributeValue(i));
			}
			for (int event = parser.next(); event != XmlPullParser.END_TAG; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					element.children.add(read(parser));
				} else if (event == XmlPullParser.TEXT) {
					element.children.add(parser.getText());
				}
			}
			return element;
		}
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private class Session implements Runnable {
		private final Socket socket;
		private Writer out;
		private String domain;
		private String bareJid;
		private String fullJid;

		Session(Socket socket) {
			this.socket = socket;
		}

		public void run() {
			try {
				out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
				XmlPullParser parser = new MXParser();
				parser.setInput(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
				for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
					if (event == XmlPullParser.START_TAG && parser.getDepth() == 1) {
						domain = parser.getAttributeValue(null, "to");
						send(String.format("<?xml version='1.0' encoding='UTF-8'?><stream:stream xmlns='jabber:client'"
								+ " xmlns:stream='http://etherx.jabber.org/streams' id='stub%d' from='%s' version='1.0'>"
								+ "<stream:features/>", streams.incrementAndGet(), domain));
					} else if (event == XmlPullParser.START_TAG) {
						handle(Element.read(parser));
					} else if (event == XmlPullParser.END_TAG) {
						// Here a closed client stream ends the socket without sending a closing
						// </stream:stream>, whereas an XMPP server answers with its own closing
						// tag first.
						break;
					}
				}
			} catch (Exception e) {
				// the connection ended
			} finally {
				close();
			}
		}

		private void handle(Element stanza) throws IOException {
			String id = stanza.attributes.getOrDefault("id", "");
			if (stanza.name.equals("iq") && ("get".equals(stanza.attributes.get("type")) || "set".equals(stanza.attributes.get("type")))) {
				Element query = stanza.child("query");
				String namespace = query == null ? "" : query.attributes.getOrDefault("xmlns", "");
				if (namespace.equals("jabber:iq:auth") && "get".equals(stanza.attributes.get("type"))) {
					send(String.format("<iq type='result' id='%s'><query xmlns='jabber:iq:auth'><username/><password/><resource/></query></iq>", escape(id)));
				} else if (namespace.equals("jabber:iq:auth") && query.child("username") != null) {
					// Here two logins with the same username and resource both stay in the set and
					// both get messages, whereas an XMPP server ends the older session or refuses
					// the new one.
					bareJid = query.child("username").text() + "@" + domain;
					fullJid = bareJid + "/" + (query.child("resource") == null ? "" : query.child("resource").text());
					sessions.computeIfAbsent(bareJid, jid -> ConcurrentHashMap.newKeySet()).add(this);
					send(String.format("<iq type='result' id='%s'/>", escape(id)));
				} else if (namespace.equals("jabber:iq:roster") && fullJid != null) {
					send(String.format("<iq type='result' id='%s'><query xmlns='jabber:iq:roster'/></iq>", escape(id)));
				} else {
					send(String.format("<iq type='error' id='%s'><error type='cancel'><service-unavailable"
							+ " xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>", escape(id)));
				}
			} else if (stanza.name.equals("message") && fullJid != null && stanza.attributes.get("to") != null) {
				stanza.attributes.put("from", fullJid);
				String xml = stanza.toXml();
				// Here every session of the bare JID gets the message, even when "to" names one
				// resource. A message to a JID with no session is dropped with no error. An XMPP
				// server delivers to the named resource when it is connected, and for an
				// unavailable recipient usually stores the message or returns an error.
				for (Session target : sessions.getOrDefault(stanza.attributes.get("to").split("/")[0], Set.of())) {
					if (target != this) {
						target.send(xml);
					}
				}
			}
		}

		private synchronized void send(String xml) throws IOException {
			out.write(xml);
			out.flush();
		}

		void close() {
			if (bareJid != null && sessions.containsKey(bareJid)) {
				sessions.get(bareJid).remove(this);
			}
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}
}
