/*
 * Callback that receives the result of an XML parse as a list of string-to-string maps.
 */
package mobi.pelrilio.trade.wdgc149iwanshangcom.model;

import java.util.HashMap;
import java.util.List;

/**
 * 接口返回的xml解析完毕后回调
 */
public interface XmlParserCallBack {
	public void handleData(List<HashMap<String, String>> list);
}
