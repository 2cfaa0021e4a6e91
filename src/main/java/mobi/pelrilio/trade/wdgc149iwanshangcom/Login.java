/*
 * Login screen that posts the trimmed username and password to the member login API. A button
 * click goes through checkInput, which stops with a toast on an empty field and otherwise calls
 * requestData. requestData checks the network, builds the url, shows the progress layout and
 * starts AsyncRquestData. The background step returns the raw response, and onPostExecute hands it
 * to CommonUtil.getOrder for parsing. On a "success" flag the session id and url are stored in the
 * "userinfo" preferences, the chat credentials are saved, the chat service is restarted and the
 * screen closes.
 */
package mobi.pelrilio.trade.wdgc149iwanshangcom;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;

import mobi.pelrilio.trade.wdgc149iwanshangcom.model.RequestNetWork;
import mobi.pelrilio.trade.wdgc149iwanshangcom.model.XmlParserCallBack;
import mobi.pelrilio.trade.wdgc149iwanshangcom.utils.CommonUtil;
import mobi.pelrilio.trade.wdgc149iwanshangcom.utils.ScreenManager;
import mobi.pelrilio.trade.wdgc149iwanshangcom.utils.ServiceManager;
import mobi.pelrilio.trade.wdgc149iwanshangcom.xmpp.XMPPConfig;
import mobi.pelrilio.trade.wdgc149iwanshangcom.xmpp.XMPPUtility;

//登录 界面
public class Login extends Activity {
	private LinearLayout linear_progressbar=null;
	private TextView tv_title=null;
	private EditText etusername=null;
	private EditText etuserpass=null;
	private Button btn_submit=null;
	/**
	 * Set in requestData before the task starts. The task reads it in the background and stores it
	 * on success.
	 */
	private String url="";
	private Button btn_skip_reg=null;
	
	private void checkInput(){
		// Both fields are trimmed, so input made only of spaces counts as empty.
		if(etusername.getText().toString().trim()==null || "".equals(etusername.getText().toString().trim())){
			Toast.makeText(this, getResources().getString(R.string.please_input_username), 2000).show();
		}
		else if(etuserpass.getText().toString().trim()==null || "".equals(etuserpass.getText().toString().trim())){
			Toast.makeText(this, getResources().getString(R.string.please_input_password), 2000).show();
		}
		else{
			requestData();
		}
		
	}
	
	private void init(){
		linear_progressbar=(LinearLayout) findViewById(R.id.linear_progressbar);
		tv_title=(TextView) findViewById(R.id.tv_title);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText(getResources().getString(R.string.user_login));
		
		etusername=(EditText) findViewById(R.id.etusername);
		etuserpass=(EditText) findViewById(R.id.etuserpass);
		
		btn_submit=(Button) findViewById(R.id.btn_submit);
		// Both buttons share one listener, which branches on the view id.
		btn_submit.setOnClickListener(listener);
		
		btn_skip_reg=(Button) findViewById(R.id.btn_skip_reg);
		btn_skip_reg.setOnClickListener(listener);
	}
	
	private View.OnClickListener listener=new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btn_submit:
				checkInput();
				break;
			case R.id.btn_skip_reg:
				// Opens Register without finishing, so Back returns to this login screen.
				Intent intent = new Intent(Login.this,Register.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};
	
	private void requestData(){
		if(CommonUtil.networkIsAvaiable(this)){
			// Built from the domain_api string resource on every request.
			url = "https://"+getResources().getString(R.string.domain_api)+"/api/?c=member&a=om_login";
			if(!url.equals("")){
				linear_progressbar.setVisibility(View.VISIBLE);
				new AsyncRquestData().execute();
			}
		}
		else{
			Toast.makeText(this, getResources().getString(R.string.network_error), 2000).show();
		}
	}
	
	//异步请求
	private class AsyncRquestData extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			// The request parameters are the username and password fields read at the time the
			// task runs, so edits made after tapping are still picked up.
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("username", etusername.getText().toString().trim());
			map.put("password", etuserpass.getText().toString().trim());
			String result = null;
			try {
				result = new RequestNetWork(Login.this).postNetWork(url,map);
			} catch (Exception e) {
				// On failure the progress layout is hidden on the UI thread and null is returned,
				// which onPostExecute reports as a network error.
				runOnUiThread(new Runnable() {
					public void run() {
						linear_progressbar.setVisibility(View.GONE);
					}
				});
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			linear_progressbar.setVisibility(View.GONE);
			if (result != null && !"".equals(result)) {
				CommonUtil.getOrder(Login.this, result, new XmlParserCallBack() {
					@Override
					public void handleData(List<HashMap<String, String>> list) {
						// Only the first parsed map is used. Its "flag" picks the branch and its
						// "msg" is shown as the toast.
						if(list!=null && list.size()>0 &&  list.get(0)!=null){
							if(list.get(0).get("flag").equals("success")){
								//如果成功，则把   sessionid 保存起来
								saveshare("sessionid", list.get(0).get("sessionid"));
								saveshare("url", url);
								try {
									// The role comes from the same "userinfo" preferences, with
									// "P" used when no role has been stored. A failure here is
									// only printed, and login continues.
									XMPPUtility.saveData(Login.this, etusername.getText().toString().trim(), etuserpass.getText().toString().trim(), getSharedPreferences("userinfo", MODE_PRIVATE).getString(XMPPConfig.SMS_USER_ROLE, "P"));
								} catch (Exception e) {
									e.printStackTrace();
								}
								// Running services are popped before the chat service starts
								// again, so it runs with the newly saved credentials.
								ServiceManager.getServiceManager().popAllService();
								startService(new Intent(Login.this, XmppService.class));//加载后台聊天服务
								Toast.makeText(Login.this, list.get(0).get("msg"), 2000).show();
								finish();
							}
							else if(list.get(0).get("flag").equals("faild")){
								Toast.makeText(Login.this, list.get(0).get("msg"), 2000).show();
							}
						}
						else{
							Toast.makeText(Login.this, getResources().getString(R.string.error_network), 2000).show();
						}
					}
				});
			}
			else {
				Toast.makeText(Login.this, getResources().getString(R.string.error_network), 2000).show();
			}
		}
	}
	
	private void saveshare(String key,String value){
		SharedPreferences sp=getSharedPreferences("userinfo", MODE_PRIVATE);
		SharedPreferences.Editor editor=sp.edit();
		editor.putString(key, value);
		// commit writes synchronously, so the value is in place before the following steps read
		// the preferences.
		editor.commit();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		ScreenManager.getScreenManager().pushActivity(Login.this);
		init();
	}

}
