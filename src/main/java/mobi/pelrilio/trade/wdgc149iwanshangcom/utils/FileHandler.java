/*
 * Manages the app's data tree on external storage and routes page requests coming from a WebView.
 * Bundled packages in the assets data folder are copied to <sdcard>/<package>/datasource by
 * transDataPackage and unpacked by unCompressFile, which records the package number so that older
 * packages are skipped next time. A request string goes through buildRequestUrl, which adds a
 * schema if none is present, and then through handleInterceptRequest, which dials, texts, mails,
 * opens a native screen, loads a local page file or loads a remote page. Local loads pass through
 * recordUrl, which keeps the shared PublicFunction.list and the back button in step.
 */
package mobi.pelrilio.trade.wdgc149iwanshangcom.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import mobi.pelrilio.trade.wdgc149iwanshangcom.Error;

public class FileHandler{

    private static final String TAG = "cn.jewleo.interactive.FileHandler";
    /**
     * Root folder under the package folder on external storage; the cache and page folders are
     * resolved inside it.
     */
    public final static String DIRECTORY = "datasource";
    public final static String COMMON_DIRECTORY = "common";
    public final static String CACHE_DIRECTORY = "cache";
    public final static String PAGE_DIRECTORY = "page";
    public final static String UPLOAD_DIRECTORY = "upload";
    public final static String MODULE_DIRECTORY = "module";
    /**
     * Page loaded when buildRequestUrl fails.
     */
    public final static String DEFAULE_URL = "file:///android_asset/default.html";
    public final static String DATE_FILE = "data/date.txt";

    /**
     * Base prefix joined to the path of every remote: request.
     */
    public final static String SERVER_ADDRESS = "http://update-server.example/systemupdate/0000/api/";
    /**
     * Assets folder whose entries transDataPackage copies and unpacks.
     */
    private final static String LOCALE_DATA_DIRECTORY = "data";
    /**
     * Turns an absolute file path into the URL handed to WebView.loadUrl.
     */
    public final static String REQUEST_URL_FORMAT = "file://%s";
    /**
     * The XSLT output carries this wrapper and WANT_REPLACED_STR_END around the page body;
     * generateHtmlData strips both so only the body content is returned.
     */
    public final static String WANT_REPLACED_STR_START = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><html xmlns=\"http://www.w3.org/1999/xhtml\"><body>";
    public final static String WANT_REPLACED_STR_END = "</body></html>";

    /**
     * 创建dataDir下面的文件
     */
    public static File buildFileObject(File dataDir,String fullPath) throws Exception{
        try{
            File result = null, innerParent = null;
            // Everything before the last slash is the folder. Math.max turns the -1 of a
            // slash-less name into 0, so a root-level name yields "" and the folder is dataDir
            // itself. Example: "page/a/b.xml" gives folder "page/a" and name "b.xml".
            String innerDir = fullPath.substring(0, Math.max(fullPath.lastIndexOf("/"), 0)); //根目录下的文件为""
            if(innerDir != null){
                innerParent = new File(dataDir,innerDir);
                // The mkdirs result is ignored; the exists and isDirectory check below decides
                // whether a file is made.
                innerParent.mkdirs(); //创建文件夹
                result = innerParent;
                // If the folder could not be made, the folder itself is returned instead of a
                // file.
                if(innerParent != null && innerParent.exists() && innerParent.isDirectory()){
                    String innerName = fullPath.substring(fullPath.lastIndexOf("/") + 1);
                    if(innerName != null){
                        result = new File(innerParent,innerName);
                        // An existing file is returned untouched, and the caller's
                        // FileOutputStream then truncates and overwrites it.
                        if(result != null && !result.exists())
                            result.createNewFile(); //创建文件
                    }
                }
            }
            return result;

        }
        finally{

        }
    }

    /**
     * 根据网页的路径获得请求的键名， 选择性的发送页面请求(控制页面跳转)
     */
    public static void buildRequestUrl(final Context context,WebView webView,String originalUrl,TextView title){
        try{
            try {
                //拼凑本地请求路径，前台路径规范： remote: http: tel: sms: file: geo: loc: 等
                if (!originalUrl.startsWith("loc:")) {
                    // Every request except loc: is trimmed and lower-cased; loc: values keep their
                    // case for CommonUtil.startActivity.
                    originalUrl = originalUrl.trim().toLowerCase(); //统一转换成小写
                }
                // Only a string containing none of the known schema values gets one added. The
                // test is contains, not startsWith, so schema text anywhere in the string counts.
                if (!originalUrl.contains(UriSchema.TEL.getmValue())
                        && !originalUrl.contains(UriSchema.SMS.getmValue())
                        && !originalUrl.contains(UriSchema.REMOTE.getmValue())
                        && !originalUrl.contains(UriSchema.LOC.getmValue())
                        && !originalUrl.contains(UriSchema.HTTP.getmValue())
                        && !originalUrl.contains(UriSchema.GEO.getmValue())
                        && !originalUrl.contains(UriSchema.FILE.getmValue())
                        && (!originalUrl.contains(UriSchema.EMAIL.getmValue()))) {
                    // A path naming an .html page becomes a local file request and anything else a
                    // remote request, each with a leading slash. For example, "about.html" becomes
                    // the FILE value plus "/about.html".
                    if (originalUrl.contains(".html")) {
                        originalUrl = String.format("%s%s",UriSchema.FILE.getmValue(), !originalUrl.startsWith("/") ? String.format("/%s",originalUrl) : originalUrl);
                    } else {
                        originalUrl = String.format("%s%s",UriSchema.REMOTE.getmValue(), !originalUrl.startsWith("/") ? String.format("/%s",originalUrl) : originalUrl);
                    }
                }
                // Passes an empty type and no back button, so a recorded local page gets an empty
                // name and the title view, if given, is set to empty text.
                handleInterceptRequest(context, webView, originalUrl,title,"",null);
            }
            catch(Exception exp){
                // Any failure falls back to the bundled default page and logs the message.
                webView.loadUrl(DEFAULE_URL);
                CommonUtil.saveErrorLog(context, TAG, "buildRequestUrl", exp.getMessage());
            }
            finally{

            }
        }
        finally{

        }
    }

    // 检查地址可访问后再加载，否则跳转到错误页面
    private static void checkWebViewUrl(final WebView webView,String url,final Context activity) {
        // A null or empty URL loads nothing.
        if (null == url || url.equals(""))
            return;
        final String urlCopy = url;
        // Probes the URL off the UI thread and loads it only if the server answers 200; the result
        // callback runs on the UI thread, where the WebView and startActivity calls are made.
        AsyncTask<String, Void, Integer> task = new AsyncTask<String, Void, Integer>() {
            @Override
            protected Integer doInBackground(String... params) {
                int code = -1;

                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(
                            params[0]).openConnection();
                    // Any exception, such as a malformed URL or no network, becomes -1, which
                    // onPostExecute treats like any non-200 status.
                    code = conn.getResponseCode();
                    conn.disconnect();
                } catch (Exception e) {
                    code = -1;
                }
                return code;
            }

            @Override
            protected void onPostExecute(Integer result) {
                if (result != HttpURLConnection.HTTP_OK){
                    // Error here is the imported activity class, started in place of the page.
                    final Intent intent = new Intent(activity, Error.class);
                    activity.startActivity(intent);
                }else{
                    webView.removeJavascriptInterface("databuilder"); //远程页面不开放本地接口
                    webView.loadUrl(urlCopy);
                }
            }
        };
        task.execute(urlCopy);
    }

    /**
     * 清空缓存
     */
    public static void clearCache(Context context) throws Exception{
        try{
            File baseDirectory = FileUtils.createDirectory(context,DIRECTORY);
            if(baseDirectory != null && baseDirectory.exists() && baseDirectory.isDirectory()){
                File cacheDirectory = new File(baseDirectory,CACHE_DIRECTORY);
                if(cacheDirectory != null && cacheDirectory.exists() && cacheDirectory.isDirectory()){
                    // Only plain files directly inside cache are deleted; subfolders and their
                    // contents stay.
                    for(File file : cacheDirectory.listFiles()){
                        if(file != null && file.exists() && file.isFile())
                            file.delete();
                    }
                }
            }
        }
        finally{

        }


    }
    /**
     * 根据数据包文件名，生成页面
     */
    public static String generateHtmlData(Context context,String result,String template) throws Exception{
        String pageData = null;
        File baseDirectory = FileUtils.createDirectory(context,DIRECTORY);
        if(baseDirectory != null && baseDirectory.exists() && baseDirectory.isDirectory()){
            // template is a path relative to datasource/page and must name an existing file;
            // otherwise the method returns null.
            File pageDirectory = new File(baseDirectory,String.format("%s/%s", PAGE_DIRECTORY,template));
            if(pageDirectory != null && pageDirectory.exists() && pageDirectory.isFile()){
                // result is the XML data document and the template file is the XSLT stylesheet;
                // the transformed output is collected in memory.
                Source xmlDataSource = new StreamSource(new StringReader(result));
                Source xmlTemplateSource = new StreamSource(pageDirectory);
                StreamResult outputData = new StreamResult(new StringWriter());
                Transformer transformer = TransformerFactory.newInstance().newTransformer(xmlTemplateSource);
                transformer.transform(xmlDataSource,outputData);
                // The wrapper strings are removed only where the serialized output matches them
                // character for character; otherwise the text comes back unchanged.
                return outputData.getWriter().toString().replace(WANT_REPLACED_STR_START,"").replace(WANT_REPLACED_STR_END,"");
            }
        }
        return pageData;
    }
    /**
     * 路由用户请求
     */
    public static void handleInterceptRequest(final Context context,final WebView webView, String originRequestUrl,TextView title,String type, Button btn_back){

        try{
            try{
                // A null or empty request does nothing.
                if(originRequestUrl != null && !"".equals(originRequestUrl)){
                    //Step1. 非法参数校验, 可以是规范为： remote: http: tel: sms: file: geo:
                    if(!originRequestUrl.startsWith("loc:")){
                        // Same normalization as in buildRequestUrl, so callers that come here
                        // directly get it too.
                        originRequestUrl = originRequestUrl.trim().toLowerCase();//除了loc:请求，统一转换成小写

                    }
                    //Step2. 路由请求到指定页面或者跳转到本地其他应用程序
                    if(originRequestUrl.startsWith(UriSchema.TEL.getmValue()))
                        CommonUtil.skipToCall(context,originRequestUrl);
                    else if(originRequestUrl.startsWith(UriSchema.SMS.getmValue()))
                        CommonUtil.sendSms(context,originRequestUrl);
                    else if(originRequestUrl.startsWith(UriSchema.EMAIL.getmValue()))
                        CommonUtil.sendEmail(context,originRequestUrl);
                    else{
                        // Schemas are tested with startsWith in a fixed order. tel, sms and email
                        // hand off to other apps and leave the WebView untouched, and geo: is
                        // matched but does nothing.
                        if(originRequestUrl.startsWith(UriSchema.FILE.getmValue())){
                            //本地页面请求
                            String packageName = CommonUtil.getPackageName(context);
                            if(packageName != null){
                                // The FILE value is removed, and any query after the first "?" is
                                // kept aside in requestSplit[1] to be reattached to the final file
                                // URL.
                                String[] requestSplit = originRequestUrl.replace(UriSchema.FILE.getmValue(), "").split("\\?");
                                if(requestSplit != null && requestSplit.length > 0){
                                    // A leading slash is added so the split below always starts
                                    // with an empty element: "/a.html" gives ["", "a.html"]
                                    // (length 2), while "/shop/a.html" gives length 3.
                                    requestSplit[0] = requestSplit[0].startsWith("/") ? requestSplit[0] : String.format("/%s",requestSplit[0]);
                                    String[] requestSplitSub = requestSplit[0].split("/");
                                    if(requestSplitSub != null){
                                        // Two parts mean a page at the top of the page folder,
                                        // looked up only on external storage. Three or more mean a
                                        // nested path, tried first as given and then under common.
                                        switch (requestSplitSub.length) {
                                            case 2:
                                                //页面在sdcard中生成
                                                File systemFile = new File(Environment.getExternalStorageDirectory(),String.format("%s/%s/%s%s", packageName,DIRECTORY,PAGE_DIRECTORY,requestSplit[0].startsWith("/") ? requestSplit[0] : String.format("/%s", requestSplit[0])));
                                                // A missing page file loads nothing and records
                                                // nothing.
                                                if(systemFile != null && systemFile.exists()){
                                                    recordUrl(
                                                            originRequestUrl,
                                                            String.format(REQUEST_URL_FORMAT,String.format("%s%s",systemFile.getAbsoluteFile(),requestSplit.length >= 2 ? String.format("?%s",requestSplit[1]) : "")),
                                                            type,title,btn_back
                                                    );
                                                    webView.loadUrl(String.format(REQUEST_URL_FORMAT,String.format("%s%s",systemFile.getAbsoluteFile(),requestSplit.length >= 2 ? String.format("?%s",requestSplit[1]) : "")));
                                                }

                                                break;
                                            default:
                                                //先查找原路径，不存在时查找common目录
                                                boolean needReturnCommon = false;
                                                // The path is first tried as an absolute file path
                                                // on the device, exactly as given.
                                                File assetsFile = new File(requestSplit[0]);
                                                if(assetsFile != null){
                                                    if(!assetsFile.exists())
                                                        needReturnCommon = true;
                                                    if(needReturnCommon){
                                                        // Replaces the first folder with common and resolves
                                                        // the result under datasource/page on external
                                                        // storage: "/shop/a.html" becomes "/common/a.html",
                                                        // and "/shop/x/a.html" becomes "/common/x/a.html".
                                                        String newUrl = String.format("/%s%s", COMMON_DIRECTORY,requestSplit[0].substring(requestSplit[0].indexOf("/",1)));
                                                        assetsFile = new File(Environment.getExternalStorageDirectory(),String.format("%s/%s/%s%s", packageName,DIRECTORY,PAGE_DIRECTORY,newUrl));
                                                    }

                                                }
                                                // If neither location exists, nothing is loaded.
                                                if(assetsFile.exists()){
                                                    String requestUrl = String.format(REQUEST_URL_FORMAT,String.format("%s%s",assetsFile.getAbsoluteFile(),requestSplit.length >= 2 ? String.format("?%s",requestSplit[1]) : ""));
                                                    // The page is recorded before it loads, so the title
                                                    // and back button change with the request.
                                                    recordUrl(originRequestUrl, requestUrl, type, title,btn_back);
                                                    webView.loadUrl(requestUrl);
                                                }
                                                break;
                                        }
                                    }
                                }
                            }
                        }
                        else if(originRequestUrl.startsWith(UriSchema.REMOTE.getmValue())){
                            //远程页面请求
                            String newUrl = originRequestUrl.replace(UriSchema.REMOTE.getmValue(),"");
                            webView.removeJavascriptInterface("databuilder"); //远程页面不开放本地接口
                            // The remote path is appended to SERVER_ADDRESS, with a slash added
                            // first when the path lacks one.
                            webView.loadUrl(String.format("%s%s",SERVER_ADDRESS,!newUrl.startsWith("/") ? String.format("/%s",newUrl) : newUrl));
                        }
                        else if(originRequestUrl.startsWith(UriSchema.GEO.getmValue())){
                            //地图应用
                        }
                        else if(originRequestUrl.startsWith(UriSchema.LOC.getmValue())){
                            //原生平台
                            CommonUtil.startActivity(context,originRequestUrl);
                        }
                        else{
                            // Any other request, including a plain http URL, is probed first and
                            // loaded only if it is reachable.
                            checkWebViewUrl(webView,originRequestUrl,context);
                        }
                    }

                }


            }
            catch(Exception exp){
                // Any failure while routing opens the Error activity and logs the message.
                Intent intent = new Intent(context, Error.class);
                context.startActivity(intent);
                CommonUtil.saveErrorLog(context, TAG, "handleInterceptRequest", exp.getMessage());
            }
            finally{

            }


        }
        finally{

        }
    }

    /**
     * Updates the shared page list and the back button for a loaded page. The title argument
     * becomes both the stored name and the title text; handleInterceptRequest passes its type
     * argument in that position.
     */
    private static void recordUrl(String originRequestUrl, String requestUrl, String title, TextView tv_title, Button btn_back) {
        // A request with "-" and no "&" starts a fresh history: the list is cleared, and the back
        // button is shown unless this is the default page. The default page on its own also clears
        // the list and hides the button. Any other request keeps the history and shows the button.
        if(originRequestUrl.contains("-") && !originRequestUrl.contains("&")){
            PublicFunction.list.clear();
            if(btn_back!=null && originRequestUrl.contains("default.html"))
                btn_back.setVisibility(View.GONE);
            else if(btn_back != null)
                btn_back.setVisibility(View.VISIBLE);
        }
        else if (originRequestUrl.contains("default.html")) {
            PublicFunction.list.clear();
            if(btn_back != null)
                btn_back.setVisibility(View.GONE);
        } else {
            if(btn_back != null)
                btn_back.setVisibility(View.VISIBLE);
        }
        // Each entry holds the final file URL under "url" and the name under "name". It is
        // appended after any clearing above, so the list is never empty after a call.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("url", requestUrl);
        map.put("name", title);
        PublicFunction.list.add(map);
        if (tv_title != null)
            tv_title.setText(title);
    }


    /**
     * 转移应用程序内部静态数据包文件到sdcard对应目录
     */
    public static void transDataPackage(Context context) throws Exception{
        try{
            //Step1. 初始化应用对应文件夹到sdcard
            File baseDirectory = FileUtils.createDirectory(context,DIRECTORY);

            //Step2. 解压数据包到指定目录(如果存在)
            AssetManager assetManager = context.getAssets();
            // Does nothing if the assets manager or the datasource folder on external storage is
            // unavailable.
            if(assetManager != null && baseDirectory != null && baseDirectory.exists() && baseDirectory.isDirectory()){
                String transLog = null;
                // TRANS_LOG holds the number of the last unpacked package, written by
                // unCompressFile; null means none has been unpacked yet.
                SharedPreferences sp = context.getSharedPreferences(CommonUtil.PREFERENCES_NAME, Context.MODE_PRIVATE);
                if(sp != null)
                    transLog = sp.getString(CommonUtil.TRANS_LOG, null);
                String[] dataPackage = assetManager.list(LOCALE_DATA_DIRECTORY);
                for(final String assetSimpleFileName : dataPackage){
                    boolean  isCopy = true ;
                    // A name with no dot yields the whole name as its extension, so it is treated
                    // like any non-zip asset and always copied.
                    String fileExtension = assetSimpleFileName.substring(assetSimpleFileName.lastIndexOf(".") + 1);
                    if("zip".equalsIgnoreCase(fileExtension)){
                        if(transLog != null){
                            // Zip names must be plain numbers. With a log of "3", "5.zip" is
                            // copied, while "3.zip" and "2.zip" are skipped. A non-numeric name
                            // makes parseLong throw out of the method.
                            long currentTrans = Long.parseLong(assetSimpleFileName.substring(assetSimpleFileName.lastIndexOf("/") + 1).replace(".zip",""));
                            long previousTrans = Long.parseLong(transLog);
                            if(previousTrans >= currentTrans)
                                isCopy = false;
                        }

                    }
                    if(isCopy){
                        File sourceFile = new File(baseDirectory,assetSimpleFileName);
                        if(sourceFile != null){
                            // An existing copy is not overwritten, but it is still unpacked again
                            // below.
                            if(!sourceFile.exists()){
                                BufferedOutputStream targetOS = null;
                                InputStream inputStream = null;
                                try{
                                    targetOS = new BufferedOutputStream(new FileOutputStream(sourceFile));
                                    inputStream = assetManager.open(String.format("%s/%s",LOCALE_DATA_DIRECTORY,assetSimpleFileName));
                                    int bt = 0;
                                    final byte[] buf = new byte[4096];
                                    while(-1 != (bt = inputStream.read(buf))){
                                        // Zero-byte reads are skipped; the loop ends only at -1.
                                        if (bt == 0){
                                            continue;
                                        }else{
                                            targetOS.write(buf, 0, bt);
                                        }
                                    }
                                    targetOS.flush();
                                }
                                finally{
                                    // Both streams are closed even when the copy fails, and the
                                    // exception still propagates.
                                    if(inputStream != null)
                                        inputStream.close();
                                    if(targetOS != null)
                                        targetOS.close();
                                }
                            }
                            // Every copied asset goes to unCompressFile, which deletes the archive
                            // afterwards. The next run therefore copies it again unless the trans
                            // log now blocks it.
                            unCompressFile(context,baseDirectory,sourceFile);
                        }
                    }
                }
            }


        }
        finally{

        }
    }

    /**
     * Compares canonical paths, so "." and ".." segments and symbolic links are resolved before
     * the test. The separator suffix stops a sibling such as "datasource2" from matching
     * "datasource".
     */
    private static boolean isInsideDirectory(File dataDir, String entryName) throws IOException {
        String basePath = dataDir.getCanonicalPath();
        String targetPath = new File(dataDir, entryName).getCanonicalPath();
        return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
    }

    /**
     * 解压压缩包到dataDir，完成后删除压缩包并记录其名称
     */
    public static void unCompressFile(Context context,File dataDir,File compressFile) throws Exception{
        ZipFile zipObject = null;
        try{
            // Entries are extracted in archive order; any entry that resolves outside dataDir is
            // skipped without notice.
            zipObject = new ZipFile(compressFile);
            ZipEntry zipEntryElement = null;
            Enumeration<? extends ZipEntry> zipEntries = zipObject.entries();
            BufferedInputStream is = null;
            BufferedOutputStream os = null;
            while(zipEntries != null && zipEntries.hasMoreElements()){
                zipEntryElement = zipEntries.nextElement();
                if(zipEntryElement != null){
                    // Backslashes become slashes, so archives built with either separator unpack
                    // into the same folders.
                    if(!isInsideDirectory(dataDir, zipEntryElement.getName().replace("\\", "/")))
                        continue;
                    if(zipEntryElement.isDirectory()) {
                        final File  baseDirectory = new File(dataDir,zipEntryElement.getName().replace("\\", "/"));
                        if(baseDirectory != null && !baseDirectory.exists())
                            baseDirectory.mkdirs();
                    }
                    else{

                        try {
                            // buildFileObject creates missing parent folders, so a file entry may
                            // come before its folder entry.
                            os = new BufferedOutputStream(new FileOutputStream(
                                    buildFileObject(dataDir,zipEntryElement.getName().replace("\\", "/"))));
                            is = new BufferedInputStream(zipObject.getInputStream(zipEntryElement));
                            int bt = 0;
                            final byte[] buf = new byte[4096];
                            while (-1 != (bt = is.read(buf))) {
                                if (bt == 0){
                                    continue;
                                }else{
                                    os.write(buf, 0, bt);
                                }
                            }
                            os.flush();
                        }
                        finally{
                            // Both streams are closed after each entry, even when that entry's
                            // copy throws.
                            if(is != null)
                                is.close();
                            if(os != null)
                                os.close();
                        }


                    }
                }
            }

            //删除文件， 记录当前的文件
            if(compressFile != null && compressFile.exists() && compressFile.isFile()){
                // The archive is deleted and its name without ".zip" is saved as the trans log:
                // ".../datasource/7.zip" stores "7", which transDataPackage compares on the next
                // run.
                compressFile.delete();
                final String compressFullPath = compressFile.getAbsolutePath();
                CommonUtil.saveTransLog(context,compressFullPath.substring(compressFullPath.lastIndexOf("/") + 1).replace(".zip",""));
            }
        }
        finally{
            // The ZipFile is closed even if extraction throws.
            if(zipObject != null)
                zipObject.close();
        }

    }
    /**
     * 解压压缩包到dataDir并回报进度，完成后删除压缩包
     */
    public static void unCompressFile(Context context,File dataDir,File compressFile,final AppCheckUpdate.UpdateProgressCallback updateProgress) throws Exception{
        // Performs the same extraction as the overload above with a progress callback added, but
        // it deletes the archive without saving a trans log.
        ZipFile zipObject = null;
        try{
            BufferedInputStream is = null;
            int currentNumber = 0;
            zipObject = new ZipFile(compressFile);
            // size() counts every entry, folders and skipped ones included, and each entry is
            // counted before the skip check. A completed run therefore ends with a callback of
            // totalNumber out of totalNumber.
            final int totalNumber = zipObject.size();
            ZipEntry zipEntryElement = null;
            Enumeration<? extends ZipEntry> zipEntries = zipObject.entries();
            BufferedOutputStream os = null;
            while(zipEntries != null && zipEntries.hasMoreElements()){
                zipEntryElement = zipEntries.nextElement();
                if(zipEntryElement != null){
                    currentNumber ++;
                    // updateProgress must be non-null; it is called on the caller's thread once
                    // per entry, before that entry is written.
                    updateProgress.updateProgress(currentNumber,totalNumber);
                    if(!isInsideDirectory(dataDir, zipEntryElement.getName().replace("\\", "/")))
                        continue;
                    if(zipEntryElement.isDirectory()) {
                        final File  baseDirectory = new File(dataDir,zipEntryElement.getName().replace("\\", "/"));
                        if(baseDirectory != null && !baseDirectory.exists())
                            baseDirectory.mkdirs();
                    }
                    else{

                        try {
                            os = new BufferedOutputStream(new FileOutputStream(
                                    buildFileObject(dataDir,zipEntryElement.getName().replace("\\", "/"))));
                            is = new BufferedInputStream(zipObject.getInputStream(zipEntryElement));
                            int bt = 0;
                            final byte[] buf = new byte[4096];
                            while (-1 != (bt = is.read(buf))) {
                                if (bt == 0){
                                    continue;
                                }else{
                                    os.write(buf, 0, bt);
                                }
                            }
                            os.flush();
                        }
                        finally{
                            if(is != null)
                                is.close();
                            if(os != null)
                                os.close();
                        }

                    }
                }
            }

            //删除文件
            if(compressFile != null && compressFile.exists() && compressFile.isFile())
                compressFile.delete();
        }
        finally{
            if(zipObject != null)
                zipObject.close();
        }

    }


}
