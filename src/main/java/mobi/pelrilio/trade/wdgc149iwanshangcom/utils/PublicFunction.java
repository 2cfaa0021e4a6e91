/*
 * Holds one static, mutable list of string maps shared by the whole process.
 */
package mobi.pelrilio.trade.wdgc149iwanshangcom.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PublicFunction {
	public  static List<HashMap<String, String>> list=new ArrayList<HashMap<String, String>>();
}
