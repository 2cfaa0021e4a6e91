package mobi.pelrilio.trade.wdgc149iwanshangcom.xmpp;

/**
 * 聊天常量
 */
public class XMPPConfig {

	/**
	 * xmpp服务地址
	 */
	public static final String XMPP_SERVER_ADDRESS = "im-server.example";

	/**
	 * xmpp服务端口
	 */
	public static final int XMPP_SERVICE_PORT = 4502;

	/**
	 * SharedPreferences 名字 --- 用户登录相关信息
	 */
	public static final String SMS_PREF_NAME = "userinfo";
	/**
	 * SharedPreferences --- 用户名
	 */
	public static final String SMS_USER_NAME = "username";
	/**
	 * SharedPreferences --- 用户密码
	 */
	public static final String SMS_USER_PASS = "password";
	/**
	 * SharedPreferences --- 用户角色
	 */
	public static final String SMS_USER_ROLE = "role";
	
	/**
	 * SharedPreferences --- 设备唯一标识
	 */
	public static final String SMS_HARDWARE_SN = "sn";
	
	/**
	 * SharedPreferences --- 交互状态的键
	 */
	public static final String INTERACTIVE_STATE = "interactive_state";	
	
	/**
	 * SharedPreferences --- 交互完成时的状态值
	 */
	public static final String INTERACTIVE_FINISHED = "interactive_finished";
}
