package talrivik.com.rzcard.wsdl;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import talrivik.com.rzcard.bean.RequestBean;
import talrivik.com.rzcard.util.LogUtil;

/**
 * Calls the card service: POSTs the params as JSON to Config.SERVICE_URL + code on a background
 * thread, parses the answer into the caller's bean class and calls back on the main thread.
 */
public class RemoteService {

    private static final int TIMEOUT = 15000;
    private static final RemoteService INSTANCE = new RemoteService();

    private RemoteService() {
    }

    public static RemoteService getInstance() {
        return INSTANCE;
    }

    public void invoke(Integer code, RequestParams params, Class<? extends RequestBean> beanClass,
                       RequestCallback callback) {
        invoke(code, params, beanClass, callback, null);
    }

    public void invoke(final Integer code, final RequestParams params,
                       final Class<? extends RequestBean> beanClass, final RequestCallback callback,
                       Config config) {
        final Config cfg = config == null ? new Config() : config;
        new Thread(new Runnable() {
            @Override
            public void run() {
                RequestBean bean = call(code, params, beanClass);
                if (bean == null) {
                    try {
                        bean = beanClass.newInstance();
                    } catch (Exception e) {
                        bean = new RequestBean();
                    }
                    bean.setIresult(Error.NET_ERR);
                    bean.setMsg("网络连接失败");
                }
                bean.setRequestTag(code);
                final RequestBean result = bean;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (Integer.valueOf(0).equals(result.getIresult())) {
                            callback.requestSuccess(result, cfg);
                        } else {
                            callback.requestFail(result, cfg);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * @return the parsed answer, or null when there is none or it has no Iresult
     */
    private RequestBean call(Integer code, RequestParams params, Class<? extends RequestBean> beanClass) {
        String url = Config.SERVICE_URL + code;
        String body = params == null ? "{}" : JSON.toJSONString(params);
        LogUtil.d("request " + url + " " + body);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(TIMEOUT);
            conn.setReadTimeout(TIMEOUT);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                LogUtil.e("answer " + code + ": HTTP " + conn.getResponseCode());
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) != -1) {
                buf.write(b, 0, n);
            }
            in.close();
            String text = buf.toString("UTF-8");
            LogUtil.d("answer " + code + " " + text);
            RequestBean bean = JSON.parseObject(text, beanClass);
            return bean == null || bean.getIresult() == null ? null : bean;
        } catch (Exception e) {
            LogUtil.e("request " + code + " failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
