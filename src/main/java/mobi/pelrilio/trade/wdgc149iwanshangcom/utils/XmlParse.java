/*
 * Caches downloaded XML on external storage and turns XML into lists of string maps for display.
 * cacheXmlDataToSdcard and readXmlDataFromSdcard share one naming rule: the MD5 of the lowercased
 * URL plus ".xml", inside datasource/cache. The writer also records that filename in SQLite. The
 * overload without a callback collects the fields of each channel element and returns the list.
 * The callback overload reads a paged list of item elements, paging attributes and delete keys,
 * and hands them to an XmlParserCallBack once the whole document has been read.
 */
package mobi.pelrilio.trade.wdgc149iwanshangcom.utils;

import android.content.Context;
import android.util.Xml;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.StringReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 用于解析下载的数据文件,将xml转换成list<HashMap<String,String>>便于UI层控件显示
 * 
 */
public class XmlParse {

    public final static String CACHE_DIRECTORY = "cache";

    /**
     * Together these form the cache path datasource/cache; ZipUtil also saves its downloads under
     * datasource.
     */
    public final static String DIRECTORY = "datasource";

    /**
     * 防止字段名称相同
     */
    public final static String XML_CUSTOMTAG_PREF = "ctr_";

    /**
     * 自定义字段标题与值之间的分隔符
     */
    public final static String XML_CUSTOMTAG_SEP = "#";

    private final static String TAG = "mobi.pelrilio.trade.wdgc149iwanshangcom.utils";

    /**
     * 保存最新数据到缓存目录
     * 
     * @param context
     *            Context
     * @param url
     *            Url
     * @param xmlData
     *            xml格式的数据
     * @throws Exception
     */
    public static void cacheXmlDataToSdcard(Context context, String url,
            String xmlData) throws Exception {
        FileWriter fw = null;
        try {
            File dirCache = FileUtils.createDirectory(context,
                    String.format("%s/%s", DIRECTORY, CACHE_DIRECTORY));
            if (dirCache != null && dirCache.exists() && dirCache.isDirectory()) {
                // Lowercasing before hashing makes URLs that differ only in case share one cache
                // file; readXmlDataFromSdcard derives the name the same way, so the two must
                // change together.
                String filename = CommonUtil
                        .getMD5Str(url.toLowerCase());
                filename = String.format("%s.xml", filename);
                File cfile = new File(dirCache, filename);
                if (cfile != null) {
                    // FileWriter replaces any earlier cache for this URL; the text is flushed to
                    // the file when the writer is closed in the finally block.
                    fw = new FileWriter(cfile);
                    fw.write(xmlData);
                    if (SQLite.initDatabase(context)) {
                        // Looking the name up first keeps one database row per cache file: an
                        // existing row is updated, and a new file gets an insert.
                        if (filename.equals(SQLite
                                .selectName(context, filename))) {
                            SQLite.update(context, filename);
                        } else {
                            SQLite.insert(context, filename);
                        }
                    }
                }

            }
        } finally {
            if (fw != null) {
                fw.close();
            }
        }
    }

    /**
     * 直接解析xml数据源
     * 
     * @param context
     *            Context
     * @param xmlData
     *            数据源
     * @return
     */
    public static List<HashMap<String, String>> getData(Context context,
            String xmlData) {
        StringReader sr = null;
        try {
            List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
            XmlPullParser parser = Xml.newPullParser();
            sr = new StringReader(xmlData);
            parser.setInput(sr);
            HashMap<String, String> map = null;
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_TAG: {
                    String channelName = parser.getName();

                    // A channel start tag opens a fresh map; the fields below are stored into
                    // whichever map is open, so they must appear inside a channel.
                    if ("channel".equals(channelName)) {
                        map = new HashMap<String, String>();
                    }

                    if ("uid".equals(channelName)) {
                        // nextText returns the element's text and leaves the parser on its end
                        // tag, so the following next() moves past it.
                        map.put(channelName, parser.nextText());
                    } else if ("username".equals(channelName)) {
                        map.put(channelName, parser.nextText());
                    } else if ("truename".equals(channelName)) {
                        // truename and msg arrive URL-encoded and are decoded as UTF-8, so "a%20b"
                        // or "a+b" become "a b"; the other fields are stored as sent.
                        map.put(channelName,
                                URLDecoder.decode(parser.nextText(), "utf-8"));
                    } else if ("flag".equals(channelName)) {
                        map.put(channelName, parser.nextText());
                    } else if ("msg".equals(channelName)) {
                        map.put(channelName,
                                URLDecoder.decode(parser.nextText(), "utf-8"));
                    }
                    break;
                }
                case XmlPullParser.END_TAG: {
                    String channelName = parser.getName();
                    if ("channel".equals(channelName)) {
                        // The finished map is appended when its channel closes, so a document with
                        // two channel elements yields a list of two maps.
                        data.add(map);
                        if (map != null) {
                            map = null;
                        }
                    }
                    break;
                }
                }
                eventType = parser.next();
            }
            // An empty list means the XML had no channel elements, while null (returned after a
            // logged exception) means parsing failed.
            return data;
        } catch (Exception e) {
            CommonUtil.saveErrorLog(context, TAG, "getData", e.getMessage());
        } finally {
            if (sr != null) {
                sr.close();
            }
        }
        return null;
    }

    /**
     * 直接解析xml数据源, 解析完毕后通过回调返回结果
     * 
     * @param context
     *            Context
     * @param xmlData
     *            xml格式的数据
     * @param callBack
     *            xml解析完毕调用回调
     */
    public static void getData(Context context, String xmlData,
            XmlParserCallBack callBack) {
        StringReader sr = null;
        try {
            List<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
            XmlPullParser parser = Xml.newPullParser();
            sr = new StringReader(xmlData);
            parser.setInput(sr);
            // 默认总记录数
            int allcount = 1;
            // These defaults, a total of 1, page 1 and 10 per page, reach the callback unchanged
            // when the document has no channel element.
            int nowpage = 1;
            int singlepage = 10;
            HashMap<String, String> map = null;
            int eventType = parser.getEventType();
            String deleteKeys = null;
            String customTag = "";
            String titleAttribute = null;
            String tagName;
            while (eventType != XmlPullParser.END_DOCUMENT) {

                switch (eventType) {
                case XmlPullParser.START_TAG: {
                    // The title attribute is read for every start tag and cleared at the next end
                    // tag, so it applies only to the element just opened.
                    titleAttribute = parser.getAttributeValue(null, "title");
                    tagName = parser.getName();

                    if ("channel".equals(tagName)) {
                        // All three paging attributes must be present and numeric; otherwise
                        // parseInt throws, the error is logged and the callback is never called.
                        allcount = Integer.parseInt(parser.getAttributeValue(
                                null, "allcount"));
                        singlepage = Integer.parseInt(parser.getAttributeValue(
                                null, "singlepage"));
                        nowpage = Integer.parseInt(parser.getAttributeValue(
                                null, "nowpage"));
                    }
                    if ("delete".equals(tagName)) {
                        // nextText consumes the delete element's text; if several delete elements
                        // appear, the last one is passed to the callback.
                        deleteKeys = parser.nextText();
                    }
                    if ("item".equals(tagName)) {
                        map = new HashMap<String, String>();
                    }
                    // Every element other than the four structural names is treated as a leaf
                    // field of the current item, so such elements must sit inside an item.
                    if (!"channel".equals(tagName) && !"item".equals(tagName)
                            && !"attribute".equals(tagName)
                            && !"delete".equals(tagName)) {
                        String value = parser.nextText();
                        // Inside an attribute block, a titled field stores its title and text
                        // joined by "#". For example, <color title="Colour">red</color> becomes
                        // key "ctr_color" with value "Colour#red", and the prefix keeps such keys
                        // apart from ordinary fields with the same name.
                        if (customTag.equals(XmlParse.XML_CUSTOMTAG_PREF)
                                && titleAttribute != null) {
                            value = String.format("%s%s%s", titleAttribute,
                                    XML_CUSTOMTAG_SEP, value);
                        }
                        map.put(String.format("%s%s", customTag, tagName),
                                value);

                    }
                    if ("attribute".equals(tagName)) {
                        // The prefix is set at the attribute start tag and reset at its end tag,
                        // so only its children get it; an inner attribute end tag would reset it
                        // for the outer block too.
                        customTag = XmlParse.XML_CUSTOMTAG_PREF;
                    }
                    break;
                }
                case XmlPullParser.END_TAG: {
                    tagName = parser.getName();
                    if ("item".equals(tagName)) {
                        // The item's map joins the result when the item closes, so items keep
                        // document order.
                        data.add(map);
                        if (map != null) {
                            map = null;
                        }
                    }
                    if ("attribute".equals(tagName)) {
                        customTag = "";
                    }
                    if (titleAttribute != null) {
                        titleAttribute = null;
                    }
                    break;
                }
                }
                eventType = parser.next();
            }
            // The callback runs once, on the calling thread, after END_DOCUMENT; no call is made
            // if parsing throws.
            callBack.handleData(deleteKeys, nowpage, singlepage, allcount, data);
        } catch (Exception e) {
            CommonUtil.saveErrorLog(context, TAG, "getData", e.getMessage());
        } finally {
            if (sr != null) {
                sr.close();
            }
        }
    }

    /**
     * 每次从sdcard目录读取
     * 
     * @param context
     *            Context
     * @param url
     *            从url的MD5命名的filename读取
     * @return
     * @throws Exception
     */
    public static String readXmlDataFromSdcard(Context context, String url)
            throws Exception {
        FileReader fr = null;
        BufferedReader br = null;
        try {
            StringBuilder result = new StringBuilder("");
            File dirCache = FileUtils.createDirectory(context,
                    String.format("%s/%s", DIRECTORY, CACHE_DIRECTORY));
            if (dirCache != null && dirCache.exists() && dirCache.isDirectory()) {
                String filename = CommonUtil
                        .getMD5Str(url.toLowerCase());

                filename = String.format("%s.xml", filename);
                File cfile = new File(dirCache, filename);
                // A missing directory or cache file gives null rather than an exception, which
                // lets callers tell a cache miss from a read error.
                if (cfile != null && cfile.exists() && cfile.isFile()) {
                    fr = new FileReader(cfile);
                    if (fr != null) {
                        br = new BufferedReader(fr);
                        String line;
                        while ((line = br.readLine()) != null) {
                            // readLine drops line breaks, so each is put back.
                            result.append(line).append('\n');
                        }
                        // The returned text ends with a newline for each line read, even if the
                        // file's last line had none; an empty file yields an empty string.
                        return result.toString();

                    }
                }
            }
        } finally {
            if (fr != null) {
                fr.close();
            }
            if (br != null) {
                br.close();
            }
        }
        return null;
    }

    /**
     * 处理DataService获得数据后的回调
     */
    public interface XmlParserCallBack {

        /**
         * xml解析完后回调
         * 
         * @param delete
         *            传回要删除的字段
         * @param nowpage
         *            当前页
         * @param singlepage
         *            单页页数
         * @param allcount
         *            总页数
         * @param data
         */
        void handleData(String delete, int nowpage, int singlepage,
                int allcount, List<HashMap<String, String>> data);
    }

}
