/*
 * Runs the app's main screen: a WebView showing a locally stored default.html page, a horizontally
 * scrolling row of tab radio buttons built from asynchronously loaded module data, and title, back
 * and login buttons. onCreate optionally starts the banner ad SDK, sets the layout and registers
 * with ScreenManager, then initView wires the views, starts the tab data load and configures the
 * WebView. Link clicks and tab selections both go through FileHandler.handleInterceptRequest,
 * while DataBuilder is exposed to page JavaScript as "databuilder" and handles back navigation.
 * The quit menu wipes the stored login, WebView data and cookies, then pops every registered
 * activity and service.
 */
package mobi.pelrilio.trade.wdgc149iwanshangcom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.dianjin.AdBanner;
import com.nd.dianjin.AdBannerListener;
import com.nd.dianjin.DianJinPlatform;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mobi.pelrilio.trade.wdgc149iwanshangcom.dataaccess.AsyncGetAssetsData;
import mobi.pelrilio.trade.wdgc149iwanshangcom.dataaccess.DataHandleCallBack;
import mobi.pelrilio.trade.wdgc149iwanshangcom.model.DataBuilder;
import mobi.pelrilio.trade.wdgc149iwanshangcom.model.ScrollViewCustom;
import mobi.pelrilio.trade.wdgc149iwanshangcom.utils.CommonUtil;
import mobi.pelrilio.trade.wdgc149iwanshangcom.utils.FileHandler;
import mobi.pelrilio.trade.wdgc149iwanshangcom.utils.FileUtils;
import mobi.pelrilio.trade.wdgc149iwanshangcom.utils.PublicFunction;
import mobi.pelrilio.trade.wdgc149iwanshangcom.utils.ScreenManager;
import mobi.pelrilio.trade.wdgc149iwanshangcom.utils.ServiceManager;
import mobi.pelrilio.trade.wdgc149iwanshangcom.utils.UriSchema;

public class DefaultFrame extends Activity
{
	/*
	 * 声明wenbview
	 */
	private WebView wv_webview = null;
	/**
	 * Exposed to page JavaScript as "databuilder" and used for back navigation by both the back
	 * button and the hardware back key; created in initView.
	 */
	private DataBuilder dataBuilder = null;
	private File file = null;
	private LinearLayout linearlayout = null;
	private RadioGroup radioGroup = null;
	/**
	 * Tab entries from the assets loader; each map needs "name" and "url" keys, and entry i
	 * belongs to the radio button with id 10000 + i. It starts empty, so showButton does nothing
	 * until the data arrives.
	 */
	private List<HashMap<String, Object>> datas = new ArrayList<HashMap<String, Object>>();
	private TextView tv_title = null;
	private Button btn_back = null;
	private RadioButton radioButton = null;
	private Button btn_c_left = null;
	private Button btn_c_right = null;
	private ScrollViewCustom scrollView = null;
	private Button btn_login = null;
	private AdBanner adBanner = null;

	/**
	 * 处理消息
	 */
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// What 1 is sent by onProgressChanged when a page reaches 100 percent, and it hides
			// the loading layout.
			switch (msg.what)
			{
			case 1:
				linearlayout.setVisibility(View.GONE);
				break;

			default:
				break;
			}
		}
	};

	private View.OnClickListener listener = new View.OnClickListener()
	{

		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.btn_login:
				// A sessionid of "0", which is also the default when the key is absent, means
				// nobody is logged in; the quit menu clears these preferences back to that state.
				SharedPreferences preferences = DefaultFrame.this.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
				String sessionid = preferences.getString("sessionid", "0");
				if ("0".equals(sessionid))
				{
					Intent intent = new Intent(DefaultFrame.this, Login.class);
					startActivity(intent);
				}
				else
				{
					Toast.makeText(DefaultFrame.this, getResources().getString(R.string.logined), 2000).show();
				}
				break;
			case R.id.btn_left:
				dataBuilder.showBack();
				break;
			}
		}
	};

	/**
	 * 初始化View
	 */
	private void initView()
	{
		// The banner is wired only if all three jifen strings are non-empty and contain no "--",
		// and the cpc flag is exactly "true". This is the same test onCreate uses before
		// initializing the SDK, so adBanner is non-null only when the SDK was initialized, which
		// onDestroy relies on.
		if (getResources().getString(R.string.jifen_app_cpc) != null && getResources().getString(R.string.jifen_app_id) != null && getResources().getString(R.string.jifen_app_key) != null && !getResources().getString(R.string.jifen_app_id).contains("--") && !getResources().getString(R.string.jifen_app_key).contains("--")
				&& !getResources().getString(R.string.jifen_app_cpc).contains("--") && !"".equals(getResources().getString(R.string.jifen_app_id)) && !"".equals(getResources().getString(R.string.jifen_app_key))
				&& !"".equals(getResources().getString(R.string.jifen_app_cpc)) && "true".equals(getResources().getString(R.string.jifen_app_cpc)))
		{
			// 静态注册Banner广告
			adBanner = (AdBanner) findViewById(R.id.ad_banner);

			// 监听Banner广告请求
			adBanner.setAdListener(new AdBannerListener()
			{

				public void onReceiveSucceed()
				{
				}

				public void onReceiveFailed()
				{
				}
			});

			DianJinPlatform.hideDianJinFloatView(this);
		}
		// The page path resolves to default.html inside the datasource/page directory created by
		// FileUtils.
		File fileName = FileUtils.createDirectory(this, String.format("%s/%s", "datasource", "page"));
		file = new File(String.format("%s", fileName));
		file = new File(file, "default.html");
		scrollView = (ScrollViewCustom) findViewById(R.id.h_scrollview);
		// Returning false leaves the touch to the scroll view itself; each move only starts the
		// scroller task that later reports which edge the row stopped at.
		scrollView.setOnTouchListener(new View.OnTouchListener()
		{

			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_MOVE)
				{
					scrollView.startScrollerTask();
				}
				return false;
			}
		});
		// The edges map the other way round: stopping at the right edge shows the left arrow,
		// stopping at the left edge shows the right arrow, and the middle shows both.
		scrollView.setOnScrollStopListner(new ScrollViewCustom.OnScrollStopListner()
		{

			public void onScrollToRightEdge()
			{
				showButton("left");
			}

			public void onScrollToMiddle()
			{
				showButton("center");
			}

			public void onScrollToLeftEdge()
			{
				showButton("right");
			}

			public void onScrollStoped()
			{

			}
		});
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_login.setOnClickListener(listener);
		btn_c_left = (Button) findViewById(R.id.btn_c_left);
		btn_c_right = (Button) findViewById(R.id.btn_c_right);
		btn_back = (Button) findViewById(R.id.btn_left);
		btn_back.setOnClickListener(listener);
		tv_title = (TextView) findViewById(R.id.tv_title);
		radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		linearlayout = (LinearLayout) findViewById(R.id.linearlayout);
		wv_webview = (WebView) findViewById(R.id.webview);
		// DataBuilder receives the title, page file and back button so it can update them while
		// navigating; it must exist before getData's callback or the listeners can use it.
		dataBuilder = new DataBuilder(this, wv_webview, tv_title, file, btn_back);
		// The load is asynchronous; addRadioButton runs later from the callback.
		getData(this);
		WebSettings settings = wv_webview.getSettings();
		settings.setJavaScriptEnabled(true);
		wv_webview.addJavascriptInterface(dataBuilder, "databuilder");
		// Caching is disabled and the existing cache, form data and history are cleared, so each
		// start loads the local page fresh.
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		wv_webview.clearFormData();
		wv_webview.clearHistory();
		wv_webview.clearCache(true);
		// If the page file has not been produced, the WebView stays blank, but the index entry
		// below is still recorded.
		if (file != null && file.exists())
		{
		    wv_webview.loadUrl("file://" + file);
		}
		// Records the index page in the shared PublicFunction.list, under "url" and "name" keys.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("url", "file://" + file);
		map.put("name", getResources().getString(R.string.index));
		PublicFunction.list.add(map);
		wv_webview.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				String name = "";
				if (url != null)
				{
					// The title is everything after the first "title=", URL-decoded as UTF-8; for
					// example "page.html?title=News%20List" sets the title to "News List".
					if (url.contains("title="))
					{
						try
						{
							name = URLDecoder.decode(url.substring(url.indexOf("title=") + 6), "utf-8");
							tv_title.setText(name);
						}
						catch (UnsupportedEncodingException e)
						{
							e.printStackTrace();
						}
					}
					else
					{
						tv_title.setText("");
					}
					System.out.println("url : -->" + url);
					// Every intercepted URL is stored under the key "histroyurl" through
					// dataBuilder.saveshare.
					dataBuilder.saveshare("histroyurl", url);
					if (url.startsWith(UriSchema.FILE.getmValue()))
						view.addJavascriptInterface(dataBuilder, "databuilder");
					// FileHandler decides how to show the URL; because the method returns true,
					// the WebView never loads it by itself.
					FileHandler.handleInterceptRequest(DefaultFrame.this, view, url, tv_title, name, btn_back);
					
				}
				else
				{
					wv_webview.setVisibility(View.GONE);
				}
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				// Any load error opens the Error activity on top of this screen.
				Intent intent = new Intent(DefaultFrame.this, Error.class);
				startActivity(intent);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
			{
				// The request is cancelled instead of proceeding past the certificate error.
				handler.cancel();
			}
		});
		wv_webview.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onProgressChanged(WebView view, int newProgress)
			{
				// The loading layout is made visible on every progress update and hidden through
				// the handler at 100.
				linearlayout.setVisibility(View.VISIBLE);
				if (newProgress == 100)
				{
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
	}

	/**
	 * view的监听事件
	 */
	private void setListensers()
	{
	}

	/**
	 * @param name 在控件左右滑动的时候 设置两边按钮的显示与隐藏
	 */
	private void showButton(String name)
	{
		// Arrows are managed only when the tabs overflow the window. The row width is
		// CommonUtil.getCalculateSize(this, 128) times the tab count; if that size came to 128 px
		// on a 720 px screen, 5 tabs (640) fit and the method returns, while 6 tabs (768) make the
		// arrows switch.
		if (datas != null && datas.size() != 0)
		{
			@SuppressWarnings("deprecation")
			int windowwidth = getWindowManager().getDefaultDisplay().getWidth();// 获取当前窗口的宽度
			if (CommonUtil.getCalculateSize(this, 32 * 4) * datas.size() <= windowwidth)
			{
				return;
			}
			if (name.equals("right"))
			{
				btn_c_right.setVisibility(View.VISIBLE);
				btn_c_left.setVisibility(View.GONE);
			}
			else if (name.equals("left"))
			{
				btn_c_left.setVisibility(View.VISIBLE);
				btn_c_right.setVisibility(View.GONE);
			}
			else if (name.equals("center"))
			{
				btn_c_left.setVisibility(View.VISIBLE);
				btn_c_right.setVisibility(View.VISIBLE);
			}
		}

	}

	/**
	 * 初始化方法
	 */
	private void initData()
	{
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The SDK is initialized only when the jifen resources hold real values; jifen_app_id must
		// then parse as an integer, or Integer.valueOf throws NumberFormatException.
		if (getResources().getString(R.string.jifen_app_id) != null && getResources().getString(R.string.jifen_app_key) != null && getResources().getString(R.string.jifen_app_cpc) != null
				&& !getResources().getString(R.string.jifen_app_id).contains("--") && !getResources().getString(R.string.jifen_app_key).contains("--") && !getResources().getString(R.string.jifen_app_cpc).contains("--") && !"".equals(getResources().getString(R.string.jifen_app_id))
				&& !"".equals(getResources().getString(R.string.jifen_app_key)) && !"".equals(getResources().getString(R.string.jifen_app_cpc))
				&& "true".equals(getResources().getString(R.string.jifen_app_cpc)))
		{
			// 点金平台的初始化方式
			DianJinPlatform.initialize(this, Integer.valueOf(getResources().getString(R.string.jifen_app_id)), getResources().getString(R.string.jifen_app_key));
		}
		setContentView(R.layout.default_frame);
		// Registration lets the quit menu's popAllActivity finish this screen.
		ScreenManager.getScreenManager().pushActivity(this);

		// initView must follow setContentView, because it looks up views from the default_frame
		// layout.
		initView();
		initData();
		setListensers();
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Only one item, with id 0, is added; onOptionsItemSelected ignores the item, so any
		// selection quits.
		menu.add(0, 0, 1, getResources().getString(R.string.quit)).setIcon(android.R.drawable.ic_menu_close_clear_cancel);
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	@Override
	protected void onDestroy()
	{
		// adBanner is set only when the SDK was initialized, so destroy is called only in that
		// case.
		if (null != adBanner)
		{
			DianJinPlatform.destroy();
		}
		super.onDestroy();
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key is always consumed here; whether to go back a page or leave is up to
		// DataBuilder.showBack.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			dataBuilder.showBack();
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Clearing "userinfo" removes the sessionid along with everything else, so the next login
		// check sees "0".
		SharedPreferences preferences = DefaultFrame.this.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.clear();
		editor.commit();
		wv_webview.clearView();
		wv_webview.clearCache(true);
		wv_webview.clearFormData();
		wv_webview.clearHistory();
		deleteDatabase("webview.db");
		deleteDatabase("webviewCache.db");
		// The sync manager instance must be created before getInstance can be called on it.
		CookieSyncManager.createInstance(DefaultFrame.this);
		CookieSyncManager.getInstance().startSync();
		CookieManager.getInstance().removeSessionCookie();
		ScreenManager.getScreenManager().popAllActivity();
		ServiceManager.getServiceManager().popAllService();
		return false;
	}

	/**
	 * 获取需要加载的数据
	 */
	private void getData(Context context)
	{
		AsyncGetAssetsData asyncGetAssetsData = new AsyncGetAssetsData(context, new DataHandleCallBack()
		{
			public void handleData(List<HashMap<String, Object>> data)
			{
				if (data != null && data.size() != 0)
				{
					DefaultFrame.this.datas = data;
					addRadioButton();
				}
			}

			public void handleEmptyData()
			{
			}
		});
		// Requests "/module/<file_module>"; when the result is empty, handleEmptyData does nothing
		// and the tab row stays empty.
		asyncGetAssetsData.execute(String.format("/module/%s", context.getString(R.string.file_module)));
	}

	/**
	 * 动态创建radiobutton
	 */
	private void addRadioButton()
	{
		// The id 10000 + i lets the listener recover the datas index, and tag i lets
		// findViewWithTag find the button; the third entry gets id 10002 and tag 2.
		for (int i = 0; i < datas.size(); i++)
		{
			radioButton = new RadioButton(this);
			radioButton.setBackgroundResource(R.drawable.bottom_button);
			radioButton.setText(datas.get(i).get("name").toString());
			radioButton.setTextSize(14.0f);

			radioButton.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			radioButton.setPadding(0, 0, 0, 0);

			radioButton.setTextColor(getResources().getColor(R.color.white));
			radioButton.setId(10000 + i);
			radioButton.setTag(i);

			// Each tab is as wide as its text and as tall as the group.
			RadioGroup.LayoutParams layoutParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.FILL_PARENT);
			radioButton.setLayoutParams(layoutParams);

			// A transparent button drawable hides the radio circle, so only the bottom_button
			// background shows.
			radioButton.setButtonDrawable(android.R.color.transparent);

			radioGroup.addView(radioButton);

			radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
			{
				public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
				{
					if (isChecked)
					{
						int id = compoundButton.getId();
						// An id of 10002 maps back to datas index 2, which supplies both the URL
						// and the title.
						int identify = id - 10000;
						if (datas.get(identify).get("url").toString().startsWith(UriSchema.FILE.getmValue()))
							wv_webview.addJavascriptInterface(dataBuilder, "databuilder");
						FileHandler.handleInterceptRequest(DefaultFrame.this, wv_webview, datas.get(identify).get("url").toString(), tv_title, datas.get(identify).get("name").toString(), btn_back);
						// DataBuilder receives the selected tab and the first tab (tag 0).
						dataBuilder.setButton(radioGroup.findViewWithTag(identify), radioGroup.findViewWithTag(0));
					}
				}
			});
			// The row starts at its left edge, so only the right arrow is shown, and only once the
			// tabs overflow.
			showButton("right");
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onRestart()
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Coming back, for example after Login, with a stored session sets PHPSESSID for the
		// stored "url" and calls the page's logincallback() so it can react.
		SharedPreferences preferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		String sessionid = preferences.getString("sessionid", "0");
		if (!sessionid.equals("0"))
		{
			CookieSyncManager.createInstance(DefaultFrame.this);
			CookieSyncManager.getInstance().startSync();
			CookieManager.getInstance().removeSessionCookie();
			// A sessionid of "abc123" produces the cookie "PHPSESSID=abc123;".
			CookieManager.getInstance().setCookie(preferences.getString("url", "0"), "PHPSESSID=" + preferences.getString("sessionid", "0") + ";");
			CookieSyncManager.getInstance().sync();
			wv_webview.loadUrl("javascript:logincallback()");
		}
	}

}
