/*
 * Sends HTTP requests and returns the response body as text. postNetWork turns a map into a UTF-8
 * form body and hands the POST to executeRequest, which every request goes through. executeRequest
 * builds a fresh client with 10-second connect and read timeouts, fails on any status other than
 * 200, and always shuts the client down afterwards. No state is kept between calls.
 */
package mobi.pelrilio.trade.wdgc149iwanshangcom.model;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * 向会员接口提交表单
 */
public class RequestNetWork {

	private static final String DEFAULT_CHARSET = "UTF-8";

	/**
	 * The context is not used.
	 */
	public RequestNetWork(Context context) {
	}

	/**
	 * 以UTF-8表单方式POST参数，返回服务器应答内容
	 * @param url
	 * @param params
	 */
	public String postNetWork(String url, HashMap<String, String> params) throws Exception {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// Form fields follow the HashMap's iteration order, not the order they were put in.
		for (Map.Entry<String, String> entry : params.entrySet()) {
			pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		HttpPost post = new HttpPost(url);
		post.setEntity(new UrlEncodedFormEntity(pairs, DEFAULT_CHARSET));
		return executeRequest(post);
	}

	/**
	 * 执行请求，返回UTF-8应答内容；应答码不是200时抛出IOException
	 * @param request
	 */
	public String executeRequest(HttpUriRequest request) throws Exception {
		DefaultHttpClient client = null;
		try {
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
			HttpConnectionParams.setSoTimeout(httpParameters, 10000);
			client = new DefaultHttpClient(httpParameters);
			// https is registered on port 443 with the library's default SSL socket factory.
			client.getConnectionManager().getSchemeRegistry().register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			HttpResponse response = client.execute(request);
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				// The exception text is the status line, e.g. "HTTP/1.1 404 Not Found".
				throw new IOException(response.getStatusLine().toString());
			}
			// The body is read in full before the finally block shuts the connection manager down.
			// UTF-8 applies only when the response names no charset.
			return EntityUtils.toString(response.getEntity(), DEFAULT_CHARSET);
		} finally {
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}
	}
}
