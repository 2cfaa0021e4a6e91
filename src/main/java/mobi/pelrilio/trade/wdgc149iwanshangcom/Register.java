/*
 * Collects registration fields for a person or company account, checks them in a fixed order and
 * posts them to the member registration API on a background task. onCreate loads the layout and
 * registers the activity with ScreenManager, then init binds the views and listeners. The radio
 * group listener switches between the person and company panels, and the submit listener runs
 * checkInput, which calls requestData once every required field is filled. requestData shows the
 * progress bar and starts AsyncRquestData. Its doInBackground builds the POST map from the same
 * fields, and its onPostExecute hides the bar and passes the response to CommonUtil.getRegister
 * for parsing. A "success" flag closes the activity; any other outcome leaves the form open.
 */
package mobi.pelrilio.trade.wdgc149iwanshangcom;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.List;

import mobi.pelrilio.trade.wdgc149iwanshangcom.model.RequestNetWork;
import mobi.pelrilio.trade.wdgc149iwanshangcom.model.XmlParserCallBack;
import mobi.pelrilio.trade.wdgc149iwanshangcom.utils.CommonUtil;
import mobi.pelrilio.trade.wdgc149iwanshangcom.utils.ScreenManager;

public class Register extends Activity {

	private LinearLayout linear_progressbar = null;
	private TextView tv_title = null;
	private EditText etusername = null;
	private EditText etuserpass = null;
	private Button btn_submit = null;
	private String url = "";
	private EditText et_email = null;   //email
	private RadioButton rb_person = null;
	private EditText  et_qqnum = null;
	private RadioButton rb_man= null;
	private EditText et_company_name = null;
	private EditText et_address = null;
	private EditText et_legal_person = null;
	private EditText et_phone = null;
	private LinearLayout ll_person = null;
	private LinearLayout ll_company = null;
	private RadioGroup radiogroup  = null;
	private RadioButton rb_company = null;
	private RadioButton rb_wemen = null;
	
	/**
	 * Only changes which panel is visible; checkInput and the request read rb_person and
	 * rb_company directly, so panel visibility does not affect what is sent.
	 */
	private RadioGroup.OnCheckedChangeListener  changelistener = new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch(checkedId)
			{
			case R.id.rb_person:
				ll_company.setVisibility(View.GONE);
				ll_person.setVisibility(View.VISIBLE);
				break;
			case R.id.rb_company:
				ll_person.setVisibility(View.GONE);
				ll_company.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Only btn_submit is given this listener (in init), so the default branch never runs from the
	 * shown code.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_submit:
				checkInput();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 检查用户输入
	 */
	private void checkInput()
	{
		// Fields are checked one at a time, and the first empty one ends the chain with its own
		// toast, so each tap shows one message. For example, a blank username and a blank password
		// report only the username. Trimming means a field of spaces counts as empty.
		if(etusername.getText().toString().trim()!=null && !"".equals(etusername.getText().toString().trim()))
		{
			if(etuserpass.getText().toString().trim()!=null && !"".equals(etuserpass.getText().toString().trim()))
			{
				if(et_email.getText().toString().trim()!=null && !"".equals(et_email.getText().toString().trim()))
				{
					// If neither account type is checked, the please_choice_type toast shows and
					// no type-specific field is checked.
					if(rb_person.isChecked() || rb_company.isChecked())
					{
						if(rb_person.isChecked())
						{
							if(et_qqnum.getText().toString().trim()!=null && !"".equals(et_qqnum.getText().toString().trim()))
							{
								// Person accounts also need a sex choice; company accounts skip
								// the QQ and sex checks and need company name, address, legal
								// person and phone instead.
								if(rb_man.isChecked() || rb_wemen.isChecked())
								{
									requestData();
								}
								else
								{
									Toast.makeText(this,getResources().getString(R.string.please_choice_sex), 2000).show();
								}
							}
							else
							{
								Toast.makeText(this,getResources().getString(R.string.please_input_qqnum), 2000).show();
							}
						}
						else if(rb_company.isChecked())
						{
							if(et_company_name.getText().toString().trim()!=null && !"".equals(et_company_name.getText().toString().trim()))
							{
								if(et_address.getText().toString().trim()!=null && !"".equals(et_address.getText().toString().trim()))
								{
									if(et_legal_person.getText().toString().trim()!=null && !"".equals(et_legal_person.getText().toString().trim()))
									{
										if(et_phone.getText().toString().trim()!=null && !"".equals(et_phone.getText().toString().trim()))
										{
											requestData();
										}
										else
										{
											Toast.makeText(this,getResources().getString(R.string.please_input_phone), 2000).show();
										}
									}
									else
									{
										Toast.makeText(this,getResources().getString(R.string.please_input_company_person), 2000).show();
									}
								}
								else
								{
									Toast.makeText(this,getResources().getString(R.string.please_input_address), 2000).show();
								}
							}
							else
							{
								Toast.makeText(this,getResources().getString(R.string.please_input_company_name), 2000).show();
							}
						}
					}
					else
					{
						Toast.makeText(this,getResources().getString(R.string.please_choice_type), 2000).show();
					}
				}
				else
				{
					Toast.makeText(this,getResources().getString(R.string.please_input_email), 2000).show();
				}
			}
			else
			{
				Toast.makeText(this,getResources().getString(R.string.please_input_password), 2000).show();
			}
		}
		else
		{
			Toast.makeText(this, getResources().getString(R.string.please_input_username), 2000).show();
		}
	}
	/**
	 * 初始化相关控件
	 */
	private void init()
	{
		radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
		// The listener uses ll_person and ll_company, which are assigned just below; this works
		// because the callback runs only on later check changes.
		radiogroup.setOnCheckedChangeListener(changelistener);
		
		ll_person = (LinearLayout) findViewById(R.id.ll_person);
		ll_company = (LinearLayout) findViewById(R.id.ll_company);
		
		
		et_email = (EditText) findViewById(R.id.email);
		et_qqnum = (EditText) findViewById(R.id.qq_num);
		et_company_name = (EditText) findViewById(R.id.et_company_name);
		et_address = (EditText) findViewById(R.id.et_address);
		et_legal_person = (EditText) findViewById(R.id.et_legal_person);
		et_phone = (EditText) findViewById(R.id.et_legal_phone);
		rb_person = (RadioButton)findViewById(R.id.rb_person);
		rb_man = (RadioButton)findViewById(R.id.rb_sex_man);
		rb_company = (RadioButton)findViewById(R.id.rb_company);
		rb_wemen = (RadioButton) findViewById(R.id.rb_sex_weman);
		
		linear_progressbar = (LinearLayout) findViewById(R.id.linear_progressbar);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText(getResources().getString(R.string.user_register));
		etusername = (EditText) findViewById(R.id.etusername);
		etuserpass = (EditText) findViewById(R.id.etuserpass);
		btn_submit = (Button)findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(listener);
		
		// A url passed in the extras is replaced by requestData before any request uses it.
		Bundle extra = getIntent().getExtras();
		if(extra!=null)
		{
			url = extra.getString("url");
		}
	}
	
	private void requestData()
	{
		// When the network check fails, a network_error toast shows and no request starts.
		if(CommonUtil.networkIsAvaiable(this))
		{
			// Rebuilt from the domain_api string resource on every submit.
			url = "https://"+getResources().getString(R.string.domain_api)+"/api/?c=member&a=om_reg";
			if(!url.equals(""))
			{
				// The bar stays visible until onPostExecute or the exception path in
				// doInBackground hides it.
				linear_progressbar.setVisibility(View.VISIBLE);
				AsyncRquestData asyncRquestData = new AsyncRquestData();
				asyncRquestData.execute();
			}
			else
			{
				Toast.makeText(this, getResources().getString(R.string.network_error),2000).show();
			}
		}
		else
		{
			Toast.makeText(this, getResources().getString(R.string.network_error),2000).show();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		ScreenManager.getScreenManager().pushActivity(this);
		init();
	}

	 /**
	  * The inner class reads the activity's views and url directly; execute() passes no
	  * parameters, so params is empty.
	  */
	 private class AsyncRquestData  extends AsyncTask<String, Integer, String>
	 {
		@Override
		protected String doInBackground(String... params) 
		{
			String str = null;
			// Keys are the server's field names. Username, password and email are always sent; the
			// other keys depend on the account type.
			HashMap<String, String> mapparams = new HashMap<String, String>();
			mapparams.put("username", etusername.getText().toString().trim());
			mapparams.put("password", etuserpass.getText().toString().trim());
			
			mapparams.put("email", et_email.getText().toString().trim());
			// 如果是个人   传递   type 参数   和个人的  qq号和性别
			if(rb_person.isChecked())
			{
				// rb_person alone picks the branch; the else branch sends company fields, which
				// checkInput allows only when rb_company is checked.
				mapparams.put("type", "person");
				mapparams.put("oicq", et_qqnum.getText().toString().trim());
				// Sends the text of the man or weman string resource, chosen by rb_man; checkInput
				// ensures one of the two is checked.
				String sex = rb_man.isChecked() ? getResources().getString(R.string.man) : getResources().getString(R.string.weman);
				mapparams.put("sex", sex);
			}
			else  // 如果是公司    传递类型    以及   公司名字   公司地址   负责人  电话
			{
				mapparams.put("type", "company");
				mapparams.put("company", et_company_name.getText().toString().trim());
				mapparams.put("address", et_address.getText().toString().trim());
				mapparams.put("charge", et_legal_person.getText().toString().trim());
				mapparams.put("telephone", et_phone.getText().toString().trim());
			}
			try
			{
				// If the post throws, the progress bar is hidden on the UI thread and null is
				// returned, which onPostExecute reports as error_network.
				str = new RequestNetWork(Register.this).postNetWork(url, mapparams);
			}catch(Exception e)
			{
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						linear_progressbar.setVisibility(View.GONE);
					}
				});
				str = null;
			}
			return str;
		}

		@Override
		protected void onPostExecute(String result) 
		{
			linear_progressbar.setVisibility(View.GONE);
			// A null or empty body skips parsing and shows error_network.
			if(result!=null && !"".equals(result))
			{
				CommonUtil.getRegister(Register.this ,result, new XmlParserCallBack()
				{

					@Override
					public void handleData(List<HashMap<String, String>> listdata) 
					{
						// Only the first parsed record is used: its "flag" picks the outcome and
						// its "msg" is shown as the server sent it.
						if(listdata!=null && listdata.size()>0 && listdata.get(0)!=null)
						{
							if(listdata.get(0).get("flag").equals("success"))  
							{
								Toast.makeText(Register.this, listdata.get(0).get("msg"), 2000).show();
								// The activity closes only on success, so on failure the entered
								// fields stay for correction.
								finish();
							}
							//注册失败
							else if(listdata.get(0).get("flag").equals("faild"))
							{
								Toast.makeText(Register.this, listdata.get(0).get("msg"), 2000).show();
							}
						}
						else
						{
							Toast.makeText(Register.this, getResources().getString(R.string.error_network), 2000).show();
					
						}
					}
				});
			}
			else
			{
				Toast.makeText(Register.this, getResources().getString(R.string.error_network), 2000).show();
			}
		}
	}
}
