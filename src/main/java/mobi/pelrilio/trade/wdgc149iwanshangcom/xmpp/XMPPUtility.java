/*
 * Reads and writes the login details, device identifier and interaction state, all kept in one
 * private SharedPreferences store named by XMPPConfig. It also offers small helpers to cancel a
 * notification, stop a service and log out. Each writer takes its own editor and uses commit,
 * which writes synchronously, so the values are stored when the method returns. Logging out clears
 * the stored name and password and resets the role, then stops the tracked services and starts the
 * chat service again.
 */
package mobi.pelrilio.trade.wdgc149iwanshangcom.xmpp;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;

import mobi.pelrilio.trade.wdgc149iwanshangcom.XmppService;
import mobi.pelrilio.trade.wdgc149iwanshangcom.utils.CommonUtil;
import mobi.pelrilio.trade.wdgc149iwanshangcom.utils.ServiceManager;

/**
 * xmpp相关数据、服务调用工具类
 */
public class XMPPUtility {

	private static final String TAG = "XMPPUtility";

	/**
	 * 保存用户名、密码、角色
	 * 
	 * @param context
	 * @param strParams
	 *            用户名、密码、角色
	 * @throws Exception
	 */
	public static synchronized void saveData(Context context, String... strParams) throws Exception {
		// strParams must hold at least three values in the order name, password, role. With fewer,
		// the array access throws ArrayIndexOutOfBoundsException before commit, so nothing is
		// saved.
		SharedPreferences sp = context.getSharedPreferences(XMPPConfig.SMS_PREF_NAME, Context.MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(XMPPConfig.SMS_USER_NAME, strParams[0]);// 用户名
			editor.putString(XMPPConfig.SMS_USER_PASS, strParams[1]);// 用户密码
			editor.putString(XMPPConfig.SMS_USER_ROLE, strParams[2]);// 用户角色
			editor.commit();
		}
	}

	/**
	 * 保存密码
	 * 
	 * @param context
	 * @param strParams
	 * @throws Exception
	 */
	public static void savePass(Context context, String strParams) throws Exception {
		SharedPreferences sp = context.getSharedPreferences(XMPPConfig.SMS_PREF_NAME, Context.MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(XMPPConfig.SMS_USER_PASS, strParams);// 用户密码
			editor.commit();
		}
	}

	/**
	 * 初始化用户交互 状态
	 * 
	 * @param context
	 * @throws Exception
	 */
	public static void initInteractiveFinished(Context context) throws Exception {
		SharedPreferences sp = context.getSharedPreferences(XMPPConfig.SMS_PREF_NAME, Context.MODE_PRIVATE);
		// Removing the key, rather than writing a value, returns the state to not finished. When
		// the key is absent, no editor is opened and nothing is written.
		if (sp != null && sp.contains(XMPPConfig.INTERACTIVE_STATE)) {
			SharedPreferences.Editor editor = sp.edit();
			editor.remove(XMPPConfig.INTERACTIVE_STATE);
			editor.commit();
		}
	}

	/**
	 * 设置用户交互完成、缓存到手机
	 * 
	 * @param context
	 * @throws Exception
	 */
	public static void setInteractiveFinished(Context context) throws Exception {
		SharedPreferences sp = context.getSharedPreferences(XMPPConfig.SMS_PREF_NAME, Context.MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			editor.putString(XMPPConfig.INTERACTIVE_STATE, XMPPConfig.INTERACTIVE_FINISHED);
			editor.commit();
		}
	}

	/**
	 * 保存硬件唯一标识
	 * 
	 * @param context
	 * @throws Exception
	 */
	public synchronized static void saveSN(Context context, String strSN) throws Exception {
		SharedPreferences sp = context.getSharedPreferences(XMPPConfig.SMS_PREF_NAME, Context.MODE_PRIVATE);
		if (sp != null) {
			// Only the first identifier is kept: once an SN is stored, later calls change nothing,
			// including the role. On the first save the role is set to "P" in the same commit.
			if (sp.getString(XMPPConfig.SMS_HARDWARE_SN, null) == null) {
				SharedPreferences.Editor editor = sp.edit();
				editor.putString(XMPPConfig.SMS_HARDWARE_SN, strSN);// 硬件唯一标识
				editor.putString(XMPPConfig.SMS_USER_ROLE, "P");// 默认病人角色
				editor.commit();
			}
		}
	}

	/**
	 * 获取后台发起连接的用户名
	 * 
	 * @param context
	 * @return 返回用户名
	 */
	public static String getUserName(Context context) {
		// Returns null when no name was saved or when reading the preferences throws; the
		// exception is only logged.
		String strUserName = null;
		try {
			SharedPreferences sp = context.getSharedPreferences(XMPPConfig.SMS_PREF_NAME, Context.MODE_PRIVATE);
			strUserName = sp.getString(XMPPConfig.SMS_USER_NAME, null);
		} catch (Exception e) {
			CommonUtil.printLogInfo(TAG, "getUserName", e.getMessage());
		}
		return strUserName;
	}

	/**
	 * Cancels the notification with the given id on the system notification service; any failure
	 * is logged and not rethrown.
	 */
	public static void closeNotification(Context context, int iNotificationID) {
		try {
			NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			if (nm != null) {
				nm.cancel(iNotificationID);
			}
		} catch (Exception e) {
			CommonUtil.printLogInfo(TAG, "closeNotification", e.getMessage());
		}
	}

	public static void distroyService(Context context) {
		if (context != null) {
			// Only a Service can stop itself this way; a null context or any other kind of context
			// is ignored.
			if (context instanceof Service) {
				Service mService = (Service) context;
				mService.stopSelf();
			}
		}
	}

	/**
	 * 注销当前账号
	 */
	public static void logoutAccount(ContextWrapper context) throws Exception {
		SharedPreferences sp = context.getSharedPreferences(XMPPConfig.SMS_PREF_NAME, Context.MODE_PRIVATE);
		if (sp != null) {
			SharedPreferences.Editor editor = sp.edit();
			// Name and password are removed only when present, but role "P" is always written, so
			// after logout the role key exists even if it never did before.
			if (sp.contains(XMPPConfig.SMS_USER_NAME)){
				editor.remove(XMPPConfig.SMS_USER_NAME);
				}
			if (sp.contains(XMPPConfig.SMS_USER_PASS)){
				editor.remove(XMPPConfig.SMS_USER_PASS);
				}
			editor.putString(XMPPConfig.SMS_USER_ROLE, "P");// 用户角色------病人
			editor.commit();
		}
		// The cleared credentials are committed before the tracked services are popped and
		// XmppService is started anew.
		ServiceManager.getServiceManager().popAllService();
		context.startService(new Intent(context, XmppService.class));//加载后台聊天服务
	}

}
