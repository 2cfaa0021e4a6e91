/*
 * Downloads a zip package over HTTP GET into the app's datasource directory and reports byte
 * progress through an AppCheckUpdate.UpdateProgressCallback. downloadZip opens the connection
 * through establishConnection, which retries failed connects recursively. Each retry decrements
 * mRepeatConnectTimes, a counter kept on the instance and never reset, so all calls on one ZipUtil
 * share that retry budget.
 */
package mobi.pelrilio.trade.wdgc149iwanshangcom.utils;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

/**
 * 本地下载数据包
 */
public class ZipUtil {

    // 服务器连接最大等待时间(ms)
    public static final int SERVER_TIMEOUT = 3000;

    private Context mContext = null;

    /**
     * Retries happen while the counter is at least 0, so from 3 a failing host is tried up to five
     * times: the first attempt plus one retry for each of the values 3, 2, 1 and 0.
     */
    private int mRepeatConnectTimes = 3;

    private final static String TAG = "com.lanhai.interactive.ZipUtil";

    /**
     * 构造函数
     * 
     * @param context
     *            上下文
     */
    public ZipUtil(Context context) {
        mContext = context;
    }

    /**
     * 创建Http Url连接
     * 
     * @param url
     *            建立连接的url
     * @return Http Url连接
     */
    private HttpURLConnection establishConnection(final String url) {
        HttpURLConnection conn = null;
        try {
            URL httpUrl = new URL(url);
            conn = (HttpURLConnection) httpUrl.openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(SERVER_TIMEOUT);
            // Asking for the response code makes the request actually connect, so connection
            // errors surface inside this try and can trigger a retry.
            conn.getResponseCode();
        } catch (Exception e) {
            // Matching is by exact class, so subclasses of these three exceptions are not retried.
            if ((e.getClass().equals(ConnectException.class)
                    || e.getClass().equals(SocketTimeoutException.class) || e
                    .getClass().equals(UnknownHostException.class))
                    && mRepeatConnectTimes >= 0) {
                if (e.getClass().equals(UnknownHostException.class)) {
                    try {
                        // Only an unknown host waits SERVER_TIMEOUT (3 s) before retrying; an
                        // interrupt is logged and the retry goes ahead.
                        Thread.sleep(SERVER_TIMEOUT);
                    } catch (InterruptedException e1) {
                        CommonUtil.printLogInfo(TAG, "establishConnection",
                                e1.getMessage());
                    }
                }
                mRepeatConnectTimes--;
                conn = establishConnection(url);
            }
        }
        return conn;
    }

    /**
     * 下载zip数据包
     * 
     * @param url
     *            http url
     * @return zip文件
     */
    public File downloadZip(final String url,
            final AppCheckUpdate.UpdateProgressCallback callback) throws Exception {
        System.out.println("数据包地址="+url);
    	HttpURLConnection conn = null;
        BufferedInputStream bufIn = null;
        BufferedOutputStream bufOut = null;
        try {
            // Without external storage, or with a null or empty URL, the method returns null.
            if (CommonUtil.sdcardIsAvailable() && (url != null)
                    && !"".equals(url)) {

                // The name is the last path segment and only needs to contain ".zip", so a URL
                // ending in /p/data.zip gives "data.zip"; a query string would stay part of the
                // name.
                String filename = url.substring(url.lastIndexOf("/") + 1);
                if (filename != null && filename.contains(".zip")) {

                    File dirSave = FileUtils.createDirectory(this.mContext,
                            XmlParse.DIRECTORY);
                    if (dirSave != null && dirSave.isDirectory()) {
                        File result = new File(dirSave, filename);
                        if (result != null) {
                            if (result.exists()) {
                                // Deleting first means that when the response is not 200 or the
                                // length is 0, the returned file does not exist, so callers can
                                // check exists() to see whether anything was downloaded.
                                result.delete();
                            }

                            conn = this.establishConnection(url);
                            if (conn != null) {
                                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                                    long totalLength = conn.getContentLength();
                                    // A missing or unknown length (-1), as with chunked encoding,
                                    // is still read; only the progress is not reported.
                                    if (totalLength != 0) {
                                    	int downloadLength = 0;
                                        byte[] buf = new byte[1024];
                                        bufIn = new BufferedInputStream(
                                                conn.getInputStream());
                                        bufOut = new BufferedOutputStream(
                                                new FileOutputStream(result));
                                        int count;
                                        while ((count = bufIn.read(buf)) != -1) {
                                            bufOut.write(buf, 0, count);
                                            downloadLength += count;
                                            // Progress is the running byte total against the
                                            // header length; for example, a 4096-byte body read in
                                            // full 1024-byte blocks reports 1024, 2048, 3072 and
                                            // 4096 of 4096.
                                            if (totalLength > 0)
                                                callback.updateProgress(downloadLength, totalLength);
                                        }
                                        bufOut.flush();
                                    }
                                }
                            }
                            return result;
                        }
                    }
                    return dirSave;
                }
            }
        } finally {
            // Closing bufOut also closes the FileOutputStream it wraps; stream close errors are
            // only printed, so the disconnect below still runs.
            try {
                if (bufIn != null) {
                    bufIn.close();
                }
                if (bufOut != null) {
                    bufOut.close();
                }
            } catch (Exception e) {
                System.out.println(String.format("%s:%s---->%s", TAG,
                        "downloadZip:Stream", e.getMessage()));
            }
            if (conn != null) { // 关闭连接
                conn.disconnect();
            }
        }
        return null;
    }

}
