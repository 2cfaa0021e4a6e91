/*
 * Shows one message's web page, using the url passed in the "url" intent extra. onCreate loads the
 * page only when the network is available; otherwise it shows the network message and hides the
 * progress views at once. During loading, the chrome client posts message 1 to the handler when
 * progress reaches 100, and the handler hides the progress bar and its container. A load error
 * shows the same network message in the text view. The activity is registered with ScreenManager.
 */
package mobi.pelrilio.trade.wdgc149iwanshangcom;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import mobi.pelrilio.trade.wdgc149iwanshangcom.utils.CommonUtil;
import mobi.pelrilio.trade.wdgc149iwanshangcom.utils.ScreenManager;

//用于显示邮件详情的 view
public class InboxWebView extends Activity {
	private WebView webView=null;
	private TextView textView=null;
	private LinearLayout linearLayout=null;
	private ProgressBar progressBar=null;
	/**
	 * Stays an empty string when the intent has no extras.
	 */
	private String url="";
	
	private void loadUrl(){
		// JavaScript is enabled before loadUrl so the page's scripts can run on this load.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);
		webView.setWebChromeClient(new WebChromeClient() {   
			public void onProgressChanged(WebView view, int progress) {   
				// Only the final progress value of 100 posts a message; intermediate values are
				// ignored.
				if (progress == 100) {   
					Message message = new Message();   
					message.what = 1;   
					handler.sendMessage(message);   
				}   
			}   
		});
		webView.setWebViewClient(new WebViewClient(){
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				textView.setVisibility(View.VISIBLE);
				textView.setText(getResources().getString(R.string.checkupdate_network_unavailable_msg));
			}
		});
	}
	
	/**
	 * Runs on the thread that created the activity, so the hiding in handleMessage touches views
	 * from the UI thread. Only what == 1 does anything.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Only progressBar is checked, but linearLayout is hidden with it, because both
				// are found together in onCreate.
				if(progressBar!=null){
					progressBar.setVisibility(View.GONE);
					linearLayout.setVisibility(View.GONE);
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inboxwebview);
		webView=(WebView) findViewById(R.id.webview);
		textView=(TextView) findViewById(R.id.textview);
		linearLayout=(LinearLayout) findViewById(R.id.linearlayout);
		progressBar=(ProgressBar) findViewById(R.id.progressbar);
		Bundle extra = getIntent().getExtras();
		if(extra!=null){
			url = extra.getString("url");
		}
		if(CommonUtil.networkIsAvaiable(this)){
			loadUrl();
		}
		else{
			textView.setVisibility(View.VISIBLE);
			textView.setText(getResources().getString(R.string.checkupdate_network_unavailable_msg));
			progressBar.setVisibility(View.GONE);
			linearLayout.setVisibility(View.GONE);
		}
		ScreenManager.getScreenManager().pushActivity(InboxWebView.this);
	}	 
}
