/*
 * Parses an XML stream into a list of maps, one per item element, each holding the text of its
 * name and url children. The result reaches the caller through XmlParserCallBack on the caller's
 * thread before getData returns. On any exception the callback is skipped and the error is only
 * logged. getData closes the stream itself.
 */
package mobi.pelrilio.trade.wdgc149iwanshangcom.dataaccess;

import android.content.Context;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import mobi.pelrilio.trade.wdgc149iwanshangcom.utils.CommonUtil;

import org.xmlpull.v1.XmlPullParser;

public class XmlParser {
	
	public static final String CHARSET = "UTF-8";
	private static final String TAG = "XmlParser";

	/*
	 * @param context 上下文对象
	 * @param stream 文件流
	 * @param callBack 回调函数
	 */
	public static synchronized void getData(Context context, InputStream stream, XmlParserCallBack callBack){
		// Static and synchronized, so concurrent calls run one at a time.
		try {   
			List<HashMap<String, Object>> result = new ArrayList<HashMap<String, Object>>();
			// Starts non-null so name or url tags met before the first item have a map to go into;
			// those values never reach the result.
			HashMap<String, Object> item = new HashMap<String, Object>(); 
     	
			XmlPullParser parser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例      
			parser.setInput(stream, CHARSET);               //设置输入流 并指明编码方式
			int eventType = parser.getEventType();    
			String name = "";
     	
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
                	case XmlPullParser.START_TAG:
                		name = parser.getName();
                		// Each item start tag opens a fresh map, so values do not carry over
                		// between items.
                		if ("item".equals(parser.getName())) {
                			item = new HashMap<String, Object>();
                		}
                		// nextText reads the text and moves onto the element's end tag, which the
                		// switch then never sees.
                		if ("name".equals(name)) {
                			item.put(name, parser.nextText());
                		} else if ("url".equals(name)) {
                			item.put(name, parser.nextText());
                		}
                		break;
                	case XmlPullParser.END_TAG:
                		if ("item".equals(parser.getName())) {
                			// For example, an item with name A and url B yields one map {name=A,
                			// url=B}.
                			result.add(item);
                			item = null;
                		}
                		break;
					default:
						break;
				}
				eventType = parser.next();
			}
			callBack.parserHandler(result);
		} catch (Exception e) {
			CommonUtil.printLogInfo(TAG, "getData", e.getMessage());
		} finally {
            try {
            	if (stream != null) stream.close();
            } catch (IOException e) {
            	CommonUtil.printLogInfo(TAG, "getData:closeStream", e.getMessage());
            }
        }
	}

	public interface XmlParserCallBack {
		public void parserHandler(List<HashMap<String, Object>> result);
	}
}
