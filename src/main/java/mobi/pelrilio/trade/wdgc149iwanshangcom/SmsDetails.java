/*
 * Shows one inbox message and lets the user reply to its sender over the long-lived XMPP
 * connection. onCreate loads the layout, then initComponent binds the views and a text watcher
 * that keeps the title showing the trimmed input length. initListener wires the back and send
 * buttons, and initData loads the message from the intent extras and DbOperator before starting
 * AsyncJudgeConnectionState. That task's callbacks set the title text and make the send button
 * clickable only while connected. onClick checks the reply, and sendSms sends it through the
 * connection's ChatManager and records it in the outbox.
 */
package mobi.pelrilio.trade.wdgc149iwanshangcom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Date;

import mobi.pelrilio.trade.wdgc149iwanshangcom.utils.CommonUtil;
import mobi.pelrilio.trade.wdgc149iwanshangcom.utils.ScreenManager;
import mobi.pelrilio.trade.wdgc149iwanshangcom.xmpp.AsyncJudgeConnectionState;
import mobi.pelrilio.trade.wdgc149iwanshangcom.xmpp.DbOperator;
import mobi.pelrilio.trade.wdgc149iwanshangcom.xmpp.XMPPConfig;
import mobi.pelrilio.trade.wdgc149iwanshangcom.xmpp.XMPPLongActingConnectionManager;
import mobi.pelrilio.trade.wdgc149iwanshangcom.xmpp.XMPPUtility;

import org.jivesoftware.smack.ChatManager;

public class SmsDetails extends Activity implements View.OnClickListener {
	private static final String TAG = "SmsDetails";
	private TextView tvTitle = null; // 标题控件
	private Button btnTitleLeft = null; // 返回上一层
	private TextView showtime = null; // 时间
	private TextView showcontent = null; // 短信内容
	private EditText etcontent = null; // 填写短信
	private Button btnsend = null; // 发送按钮
	private Intent intent = null; // 跳转
	private String mInboxId = null; // 短信的ID
	private String mUpdatetime = null; // 时间
	private String mFromUser = null; // 发送者
	/**
	 * Trimmed character count, read by the title format and by the 140 limit in onClick.
	 */
	private int mInputLength = 0; // 已输入字数

	/**
	 * 初始化控件
	 */
	private void initComponent() {
		ScreenManager.getScreenManager().pushActivity(this);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(String.format(
				getString(R.string.smsdetails_title), mInputLength));
		btnTitleLeft = (Button) findViewById(R.id.btn_title_left);
		btnTitleLeft.setVisibility(View.VISIBLE);
		showtime = (TextView) findViewById(R.id.showtime);
		showcontent = (TextView) findViewById(R.id.showcontent);
		etcontent = (EditText) findViewById(R.id.etcontent);
		etcontent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Recounted from the whole field on every change; for example "  hi " gives 2.
				mInputLength = etcontent.getText().toString().trim().length();
				tvTitle.setText(String.format(
						getString(R.string.smsdetails_title), mInputLength));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		btnsend = (Button) findViewById(R.id.btnsend);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		intent = this.getIntent();
		// All three extras must be present; otherwise no message is shown and the connection check
		// never starts.
		if (intent != null && intent.getStringExtra("inboxid") != null
				&& intent.getStringExtra("fromUser") != null
				&& intent.getStringExtra("updatetime") != null) {
			mInboxId = intent.getStringExtra("inboxid");
			mFromUser = intent.getStringExtra("fromUser");
			mUpdatetime = intent.getStringExtra("updatetime");
			if (mUpdatetime != null) {
				// Drops the first three characters of the timestamp; a value shorter than three
				// characters would throw.
				showtime.setText(mUpdatetime.substring(3));
			}
			if (mInboxId != null) {
				showcontent.setText(DbOperator.getInboxContent(
						getApplicationContext(), mInboxId));
			}
			// 检查IM连接状态，更新标题和发送按钮
			new AsyncJudgeConnectionState(this,
					new AsyncJudgeConnectionState.XMPPConnectionCallback() {
						// initStatus runs first and disables sending while the state is checked;
						// isConnected or isUnconnected then sets the final title and clickability.
						// The null checks guard against views not yet bound.
						@Override
						public void initStatus() {
							if (tvTitle != null && btnsend != null) {
								tvTitle.setText(getString(R.string.pushsms_connecting_msg));
								btnsend.setClickable(false);
							}
						}

						@Override
						public void isConnected() {
							if (tvTitle != null && btnsend != null) {
								tvTitle.setText(String.format(
										getString(R.string.smsdetails_title),
										mInputLength));
								btnsend.setClickable(true);
							}
						}

						@Override
						public void isUnconnected() {
							if (tvTitle != null && btnsend != null) {
								tvTitle.setText(getString(R.string.pushsms_connected_error));
								btnsend.setClickable(false);
							}
						}
					}).execute();
		}
	}

	/**
	 * 初始化监听
	 */
	private void initListener() {
		btnTitleLeft.setOnClickListener(this);
		btnsend.setOnClickListener(this);
	}

	/**
	 * 发送短信
	 */
	private void sendSms(Context context, String userName, String content) {
		try {
			// Sending needs an authenticated connection; otherwise a pushsms_connected_error alert
			// shows.
			if (XMPPLongActingConnectionManager.getXMPPConnection() != null
					&& XMPPLongActingConnectionManager.getXMPPConnection()
							.isAuthenticated()) {
				ChatManager chatManager = XMPPLongActingConnectionManager
						.getXMPPConnection().getChatManager();
				// When chatManager or mFromUser is null, nothing is sent and no alert shows.
				if (chatManager != null && mFromUser != null) {
					// Addressed as mFromUser@XMPP_SERVER_ADDRESS, so the reply goes to the sender
					// of the shown message. The chat is created with a null listener, so no
					// incoming replies are handled here.
					chatManager.createChat(
							String.format("%s@%s", mFromUser, XMPPConfig.XMPP_SERVER_ADDRESS),
							null).sendMessage(content);
					// 发送成功后才记入发件箱
					DbOperator.insertOutbox(context, userName, content,
							DbOperator.getCurrentDate(new Date(),
									DbOperator.LONG_DATE_FORMAT));
					// Reached only when sendMessage did not throw; a throw skips the outbox insert
					// and the clearing, and shows the connection error instead.
					etcontent.setText("");
					CommonUtil.alert(context,
							context.getString(R.string.smsdetails_button_ok));
				}
			} else {
				CommonUtil.alert(context,
						context.getString(R.string.pushsms_connected_error));
			}
		} catch (Exception e) {
			CommonUtil.printLogInfo(TAG, "sendSms", e.getMessage());
			CommonUtil.alert(context,
					context.getString(R.string.pushsms_connected_error));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_title_left: // 返回
			finish();
			break;

		case R.id.btnsend: // 点击发送
			try {
				// 获取填写的内容
				String content = etcontent.getText().toString().trim();
				// 判断内容是否为空
				if ("".equals(content)) {
					CommonUtil.alert(SmsDetails.this,
							getString(R.string.pushsms_content_hint));
					return;
				}

				// 判断内容是否超出长度
				if (mInputLength > 140) {
					CommonUtil
							.alert(SmsDetails.this,
									getString(R.string.smsdetails_etcontent_over_msg));
					return;
				}

				// 判断用户名是否为空
				String userName = XMPPUtility.getUserName(SmsDetails.this);
				// With a null user name, the tap silently does nothing.
				if (userName != null) {
					// 发送内容
					sendSms(getApplicationContext(), userName, content);
				}
			} catch (Exception e) {
				CommonUtil.printLogInfo(TAG, "onClick", e.getMessage());

			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smsdetails);
		initComponent();
		initListener();
		// Runs last because its text setters and connection callbacks use views bound by
		// initComponent.
		initData();
	}
}
