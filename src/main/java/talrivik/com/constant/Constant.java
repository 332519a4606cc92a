/*
 * Process-wide static state shared between screens: carousel images and links, the two news lists,
 * reload flags, the payment origin page, the payment app id and the window size. Login state is
 * not stored here. It is worked out on each call from the phone number saved through SPUtil, so it
 * changes as soon as that value is set or cleared.
 */
package talrivik.com.constant;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import talrivik.com.bean.NewBean;
import talrivik.com.rzcard.util.SPUtil;

/**
 * 全局状态：登录状态、首页新闻缓存、支付类型等
 */
public class Constant {

    //首页轮播图片及其链接
    public static ArrayList<String> imageUrlList = new ArrayList<String>();
    public static ArrayList<String> linkUrlArray = new ArrayList<String>();
    //最新活动、热点动态
    public static List<NewBean> mActivityBean = new ArrayList<NewBean>();
    public static List<NewBean> mTrendsBean = new ArrayList<NewBean>();
    //为 true 时首页重新加载对应的新闻
    public static boolean is_first_load_news_top = true;
    public static boolean is_first_load_news_trands = true;
    public static boolean is_first_load_news_activity = true;

    //微信支付发起页面：3 账户充值，4 NFC 充值
    public static int WXPAYTYPE;
    //微信支付 appid
    public static String APP_ID_ONECARD;
    public static boolean is_show_version_upd = false;

    private static int windowWidth;
    private static int windowHeight;

    public static void setWindowWidth(int width) {
        windowWidth = width;
    }

    public static void setWindowHeight(int height) {
        windowHeight = height;
    }

    /**
     * 登录名即登录时保存的手机号，退出后为空
     */
    public static String getLoginName() {
        return SPUtil.getInstance().getPhoneNum();
    }

    public static boolean isLoginSuccess() {
        // A null or empty saved phone number means logged out.
        return !TextUtils.isEmpty(getLoginName());
    }
}
