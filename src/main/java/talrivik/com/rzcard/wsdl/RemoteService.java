/*
 * Runs one card-service request per invoke on a new thread and reports on the main thread through
 * RequestCallback. The params are serialised, posted, parsed into the caller's bean class, and the
 * bean is tagged with the function code. Any missing or unusable answer becomes a bean with
 * Iresult NET_ERR and a network-failure message, so the callback always receives a non-null bean.
 * Success versus failure depends only on whether Iresult equals 0.
 */
package talrivik.com.rzcard.wsdl;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;

import talrivik.com.constant.HttpUtil;
import talrivik.com.rzcard.bean.RequestBean;
import talrivik.com.rzcard.util.LogUtil;

/**
 * Calls the card service: POSTs the params as JSON to Config.SERVICE_URL + code on a background
 * thread, parses the answer into the caller's bean class and calls back on the main thread.
 */
public class RemoteService {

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
        // Without a Config, the defaults (loading and toast both on) apply; the same object goes
        // to whichever callback fires.
        final Config cfg = config == null ? new Config() : config;
        new Thread(new Runnable() {
            @Override
            public void run() {
                RequestBean bean = call(code, params, beanClass);
                if (bean == null) {
                    try {
                        // A fresh instance of the caller's class keeps the callback's casts to
                        // that class valid; the base RequestBean is used only when reflection
                        // cannot create it.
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
                        // equals on Integer.valueOf(0) avoids unboxing Iresult, so a null value
                        // counts as failure rather than throwing.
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
        // With no params, the body is an empty JSON object.
        String body = params == null ? "{}" : JSON.toJSONString(params);
        LogUtil.d("request " + url + " " + body);
        try {
            String text = HttpUtil.request(url, "application/json; charset=UTF-8", body);
            LogUtil.d("answer " + code + " " + text);
            RequestBean bean = JSON.parseObject(text, beanClass);
            // An answer without Iresult is treated like no answer, so invoke turns it into
            // NET_ERR.
            return bean == null || bean.getIresult() == null ? null : bean;
        } catch (Exception e) {
            LogUtil.e("request " + code + " failed: " + e);
            return null;
        }
    }
}
