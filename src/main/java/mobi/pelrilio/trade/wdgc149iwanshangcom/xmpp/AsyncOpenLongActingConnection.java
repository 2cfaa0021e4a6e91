/*
 * Logs in to the XMPP server on a background thread and, on success, listens for chat messages,
 * storing each in the local inbox and posting a status-bar notification. The constructor resets
 * the interactive-finished flag through XMPPUtility, and onPostExecute sets it again once the
 * attempt ends. doInBackground first initialises the database, then connects the shared connection
 * if needed and logs in with parameters[0] and parameters[1]. A true result means the database was
 * ready and nothing threw, even if no connection object existed, so onPostExecute checks
 * authentication again before adding the listener. A false result pops all services.
 */
package mobi.pelrilio.trade.wdgc149iwanshangcom.xmpp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.RemoteViews;

import java.util.Date;

import mobi.pelrilio.trade.wdgc149iwanshangcom.Inbox;
import mobi.pelrilio.trade.wdgc149iwanshangcom.R;
import mobi.pelrilio.trade.wdgc149iwanshangcom.utils.CommonUtil;
import mobi.pelrilio.trade.wdgc149iwanshangcom.utils.ServiceManager;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

/**
 * Socket长连接异步线程
 * 
 */
public class AsyncOpenLongActingConnection extends AsyncTask<String, Integer, Boolean> {
	private static final String TAG = "AsyncOpenLongActingConnection";
	
	// 重复连接次数
	private int mReConTimes = 2;
	
	private Context mContext = null;
	
	public AsyncOpenLongActingConnection(Context context) {
		mContext = context;
		
		try {
			// Runs on the constructing thread before execute(); a failure is only logged, so the
			// task is still built.
			XMPPUtility.initInteractiveFinished(mContext);
		} catch (Exception e) {
			CommonUtil.printLogInfo(TAG, "AsyncOpenLongActingConnection", e.getMessage());
		}
	}
	
	/**
	 * Retries login only while the connection is not authenticated, and does nothing when it
	 * already is. mReConTimes starts at 2 and is decremented on each unauthenticated pass: the
	 * first pass leaves it at 1, logs in and recurses; the second leaves it at 0, logs in and
	 * stops. Each task instance therefore gets at most two extra attempts, and the counter is
	 * never reset.
	 */
	private void reAuthenticated(String username, String password) throws Exception {
		if (!XMPPLongActingConnectionManager.getXMPPConnection().isAuthenticated()) {
			--mReConTimes;
			
			if (!XMPPLongActingConnectionManager.getXMPPConnection().isConnected()) {
				XMPPLongActingConnectionManager.getXMPPConnection().connect();
			}
			if (XMPPLongActingConnectionManager.getXMPPConnection().isConnected()) {
				XMPPLongActingConnectionManager.getXMPPConnection().login(username, password);
				
				if (mReConTimes > 0) {
					reAuthenticated(username, password);
				}
			}
		}
	}

	@Override
	protected Boolean doInBackground(String... parameters) {
		boolean isFinish = false;
		String username = null;
		String password = null;
		
		try {
			// 判断数据库初始化是否成功
			isFinish = DbOperator.initDatabase(mContext);
			// If the tables could not be created, login is skipped and false makes onPostExecute
			// stop all services. Fewer than two parameters throw here, which the catch turns into
			// false.
			if (isFinish) {
				// 获取用户帐号
				username = parameters[0];
				// 获取用户密码
				password = parameters[1];
				
				// 如果连接对象存在
				if (XMPPLongActingConnectionManager.getXMPPConnection() != null) {
					if (!XMPPLongActingConnectionManager.getXMPPConnection().isConnected()) {
						XMPPLongActingConnectionManager.getXMPPConnection().connect();
					}
					
					if (XMPPLongActingConnectionManager.getXMPPConnection().isConnected()) {
						// 登录
						XMPPLongActingConnectionManager.getXMPPConnection().login(username, password);
						
						// 重复登录
						reAuthenticated(username, password);
					}
				}
			}
		} catch (Exception e) {
			CommonUtil.printLogInfo(TAG, "doInBackground", e.getMessage());
			// A connect or login failure throws and lands here, so result false covers both a
			// database failure and a login failure.
			isFinish = false;
		}

		return isFinish;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		// The finished flag is set before result is examined, so it is set whether login worked or
		// not.
		try {
			// 设置连接已完成
			XMPPUtility.setInteractiveFinished(mContext);
			
			// 如果已连接
			if (result) {
				if (XMPPLongActingConnectionManager.getXMPPConnection() != null 
						&& XMPPLongActingConnectionManager.getXMPPConnection().isAuthenticated()) {
					// 设置消息监听
					PacketListener pl = new PacketListener() {
						@Override
						public void processPacket(Packet packet) {
							String username = null;
							Message message = null;
							String fromUserName = null;
							Notification notification = null;
							
							try {
								// 获取用户帐号
								username = XMPPUtility.getUserName(mContext);
								// With no stored user name the message is dropped; message stays
								// null, so nothing is printed in finally either.
								if (username == null) {
									return;
								}

								// 获取消息
								message = (Message) packet;
								// 获取消息来源用户帐号
								fromUserName = message.getFrom();
								if (fromUserName != null) {
									// The sender's JID is cut at the first "@", e.g.
									// "bob@host/phone" becomes "bob", to compare it with the bare
									// account name.
									fromUserName = fromUserName.split("@")[0];
									// Messages from the logged-in account itself are skipped.
									// Others are stored with the local time formatted by
									// LONG_DATE_FORMAT.
									if (username.equals(fromUserName)) {
										return;
									}
									
									// 将收到的消息插入到数据库
									DbOperator.insertInbox(mContext, username, message.getBody(), fromUserName, 
											DbOperator.getCurrentDate(new Date(), DbOperator.LONG_DATE_FORMAT));
									
									// 获取NotificationManager实例
									NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);		     
									
									final String NOTIFICATION_TITLE = mContext.getString(R.string.inbox_newsms_tip);
									// 实例化Notification，它的第一个参数是图标，第二个参数是状态文件内容，第三个参数是时间
									notification = new Notification(R.drawable.icon, NOTIFICATION_TITLE,
											System.currentTimeMillis());
									// 在状态栏声音提示
									notification.defaults = Notification.DEFAULT_SOUND;
									
									// 声明一个RemoteViews
									RemoteViews remoteview = new RemoteViews(mContext.getPackageName(), R.layout.view);
									
									// 设定通知每个参数的显示值
									Intent intent = new Intent(mContext, Inbox.class);
									// notify uses the fixed id R.string.app_id, so each new
									// message replaces the previous notification instead of adding
									// another.
									if (notificationManager != null && notification != null && remoteview != null) {
										// 设置图片
										remoteview.setImageViewResource(R.id.image, R.drawable.icon);
										// 设置短信标题
										remoteview.setTextViewText(R.id.title, message.getBody());
										// 设置短信内容
										remoteview.setTextViewText(R.id.description, message.getBody());
										// 把RemoteViews传递给Notification
										notification.contentView = remoteview;
										// 设置通知一条的Intent
										notification.contentIntent = PendingIntent.getActivity(mContext, 0, intent, 0);
										// 用NotificationManager的notify方法通知用户生成标题栏消息通知
										notificationManager.notify(R.string.app_id, notification);
									}
								}
							} catch (Exception e) {
								CommonUtil.printLogInfo(TAG, "onPostExecute:PacketListener:processPacket", e.getMessage());
							} finally {
								// 打印消息基本内容
								if (message != null) {
									// Prints every message that got past the user-name check,
									// including the account's own echoes and ones that failed to
									// store.
									System.out.println(message.toXML());
								}
							}
						}
					};
					
					// 设置消息类型过滤器
					// Only packets of type chat reach the listener.
					MessageTypeFilter mtf = new MessageTypeFilter(Message.Type.chat);
					// 添加消息监听
					XMPPLongActingConnectionManager.getXMPPConnection().addPacketListener(pl, mtf);
				}
			}
			else {
				// 如果连接失败
				ServiceManager.getServiceManager().popAllService();
			}
		} catch (Exception e) {
			CommonUtil.printLogInfo(TAG, "onPostExecute", e.getMessage());
		}
	}
}
