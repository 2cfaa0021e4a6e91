/*
 * Receives a loaded item list, or notice that no list was produced.
 */
package mobi.pelrilio.trade.wdgc149iwanshangcom.dataaccess;

import java.util.HashMap;
import java.util.List;

// 数据处理调用接口
public interface DataHandleCallBack {
	void handleData(List<HashMap<String, Object>> result);
	void handleEmptyData();
}
