/*
 * Keeps one process-wide XMPP connection. It is built lazily on the first request, using the
 * configured server address and port with reconnection enabled, and then handed to every caller.
 */
package mobi.pelrilio.trade.wdgc149iwanshangcom.xmpp;

import mobi.pelrilio.trade.wdgc149iwanshangcom.utils.CommonUtil;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;

/**
 * Managing the XMPPConnection.
 */
public class XMPPLongActingConnectionManager {

	/**
	 * 共享的长连接
	 */
	private static XMPPConnection mConnection = null;

	private XMPPLongActingConnectionManager() {

	}

	/**
	 * 返回一个 {@link XMPPConnection} 对象。
	 * 
	 * @return 返回一个 {@link XMPPConnection} 对象，如果不存在建立新的连接。 返回null表示失败。
	 */
	public synchronized static XMPPConnection getXMPPConnection() {
		try {

			// Builds the connection object only once, without connecting it. Later calls return
			// the cached object whether or not it is connected. An exception is only logged and
			// leaves the field unchanged, so the result may be null.
			if (mConnection == null) {
				ConnectionConfiguration configuration = new ConnectionConfiguration(XMPPConfig.XMPP_SERVER_ADDRESS, XMPPConfig.XMPP_SERVICE_PORT);
				configuration.setReconnectionAllowed(true);
				mConnection = new XMPPConnection(configuration);
			}

		} catch (Exception e) {
			CommonUtil.printLogInfo("XMPPLongActingConnectionManager", "getXMPPConnection", e.getMessage());
		}
		return mConnection;
	}

	/**
	 * 如果联接存在，关闭整个 {@link XMPPConnection}
	 */
	public static void releaseXMPPConnection() {
		// Disconnects only an open connection, and the field keeps its reference, so a later
		// getXMPPConnection returns this same object.
		if (mConnection != null && mConnection.isConnected()) {

			mConnection.disconnect();

		}
	}
}
