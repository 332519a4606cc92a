/*
 * Small HTTP client on HttpURLConnection. httpPost form-encodes name/value pairs into a POST body
 * for a path on the fixed news server. httpGetUrl appends encoded map entries as a query string to
 * any URL. Both build their text with appendParam and send it through request, which returns the
 * UTF-8 body only on status 200 and HTTP_ERROR_MSG on other statuses. The two callers also map
 * exceptions to that message, so callers must compare against it to tell a failure from data.
 */
package talrivik.com.constant;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import talrivik.com.rzcard.util.LogUtil;

/**
 * 新闻服务器及其它 HTTP 接口。任何失败都返回 HTTP_ERROR_MSG
 */
public class HttpUtil {
    public static final String HTTP_ERROR_MSG = "网络连接失败，请稍后重试";
    //新闻服务器
    private static final String BASE_URL = "http://bus.example:8900/";
    /**
     * Used for both connecting and reading, in milliseconds.
     */
    private static final int TIMEOUT = 15000;
    private static final String CHARSET = "UTF-8";

    /**
     * 以表单方式 POST 到新闻服务器的 method 接口，返回应答内容
     */
    public static String httpPost(String method, List<NameValuePair> params) {
        try {
            StringBuilder body = new StringBuilder();
            if (params != null) {
                for (NameValuePair pair : params) {
                    appendParam(body, pair.getName(), pair.getValue());
                }
            }
            return request(BASE_URL + method, "application/x-www-form-urlencoded; charset=UTF-8", body.toString());
        } catch (Exception e) {
            LogUtil.e("httpPost " + method + ": " + e);
            return HTTP_ERROR_MSG;
        }
    }

    /**
     * GET url?params，返回应答内容
     */
    public static String httpGetUrl(String url, Map<String, Object> params) {
        try {
            StringBuilder query = new StringBuilder();
            if (params != null) {
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    appendParam(query, entry.getKey(), entry.getValue());
                }
            }
            // With no parameters the URL is used unchanged, with no trailing question mark.
            return request(query.length() == 0 ? url : url + "?" + query, null, null);
        } catch (Exception e) {
            LogUtil.e("httpGetUrl " + url + ": " + e);
            return HTTP_ERROR_MSG;
        }
    }

    private static void appendParam(StringBuilder sb, String name, Object value) throws IOException {
        // Puts & only between pairs, so the first pair has none.
        if (sb.length() > 0) {
            sb.append('&');
        }
        // Name and value are both URL-encoded in UTF-8, so a space becomes +. A null value is sent
        // empty, as in a=&b=1.
        sb.append(URLEncoder.encode(name, CHARSET)).append('=')
                .append(URLEncoder.encode(value == null ? "" : value.toString(), CHARSET));
    }

    /**
     * body 为 null 时 GET，否则以 contentType POST body；非 200 的应答返回 HTTP_ERROR_MSG
     */
    public static String request(String url, String contentType, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            // Any non-null body, even an empty one, switches to POST. httpPost always passes a
            // string, so it always posts.
            if (body != null) {
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", contentType);
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes(CHARSET));
                out.close();
            }
            // For a GET, reading the status is what sends the request.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogUtil.e("HTTP " + conn.getResponseCode() + " " + url);
                return HTTP_ERROR_MSG;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) != -1) {
                buf.write(b, 0, n);
            }
            in.close();
            return new String(buf.toByteArray(), CHARSET);
        } finally {
            // Runs on every path, including the early error return and thrown exceptions.
            conn.disconnect();
        }
    }
}
