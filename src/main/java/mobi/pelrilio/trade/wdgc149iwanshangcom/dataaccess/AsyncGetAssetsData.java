/*
 * Reads an XML data file from external storage on a background thread and parses it through
 * XmlParser. It then hands the parsed item list to a DataHandleCallBack on the UI thread, or calls
 * handleEmptyData when no list was produced.
 */
package mobi.pelrilio.trade.wdgc149iwanshangcom.dataaccess;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

import mobi.pelrilio.trade.wdgc149iwanshangcom.utils.CommonUtil;

// 读取外部存储中datasource目录下的数据源
public class AsyncGetAssetsData extends AsyncTask<String, Integer, List<HashMap<String, Object>>> {
	private static final String TAG = "AsyncGetAssetsData";
	
	private Context mContext = null;
	private DataHandleCallBack mCallBack = null;
	/**
	 * Set by the parser callback, which runs synchronously inside XmlParser.getData; stays null if
	 * the file is missing or parsing throws.
	 */
	private List<HashMap<String, Object>> mResult = null;
	
	public AsyncGetAssetsData(Context context, DataHandleCallBack callBack) {
		mContext = context;
		mCallBack = callBack;
	}
	
	@Override
	protected List<HashMap<String, Object>> doInBackground(String... args) {
		InputStream stream = null;
		try {
			// A leading slash is added when absent, so "a.xml" and "/a.xml" both resolve to the
			// package-name folder, then datasource/a.xml, under the external storage root.
			File file = new File(Environment.getExternalStorageDirectory(), String.format("%s/datasource%s", CommonUtil.getPackageName(mContext), (args[0].startsWith("/") ? args[0] : String.format("/%s", args[0]))));
			if (file.exists()) {
				stream = new FileInputStream(file);
				if (stream != null) {
					XmlParser.getData(mContext, stream, new XmlParser.XmlParserCallBack() {
						@Override
						public void parserHandler(List<HashMap<String, Object>> result) {
							mResult = result;
						}
					});
				}
			}
		} catch (Exception e) {
			CommonUtil.printLogInfo(TAG, "doInBackground", e.getMessage());
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (Exception e) {
					CommonUtil.printLogInfo(TAG, "doInBackground:stream", e.getMessage());
				}
			}
		}
		
		return mResult;
	}
	
	@Override
	protected void onPostExecute(List<HashMap<String, Object>> result) {
		// An empty list still goes to handleData; only null takes the empty path.
		if (result != null) {
			mCallBack.handleData(result);
		} else {
			mCallBack.handleEmptyData();
		}
	}
}
