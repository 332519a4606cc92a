package talrivik.com.rzcard.wsdl;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Per-request options handed back to the callback, plus the service address and order numbers.
 */
public class Config {

    /** The card service; RemoteService posts to SERVICE_URL + function code. */
    public static final String SERVICE_URL = "http://bus.example:8900/cardservice/";

    /** Counts every order number made in this process, so two calls never give the same one. */
    private static final AtomicInteger ORDER_SEQ = new AtomicInteger();

    private boolean showLoading = true;
    private boolean showToast = true;
    private Object tag;

    public boolean isShowLoading() {
        return showLoading;
    }

    public boolean isShowToast() {
        return showToast;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * 订单号：交易时间 + 6位流水号
     */
    public static String generateOrderNum(String time) {
        int seq = (ORDER_SEQ.getAndIncrement() & Integer.MAX_VALUE) % 1000000;
        return time + String.format(Locale.US, "%06d", seq);
    }

    /**
     * 订单号：手机号 + 交易时间 + 6位流水号
     */
    public static String generateOrderNum(String tel, String time) {
        return tel + generateOrderNum(time);
    }
}
