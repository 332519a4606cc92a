/*
 * Base activity for screens that call the RemoteService singleton behind a shared loading dialog.
 * The requestData variants show the dialog through loadingState(true) before calling invoke, and
 * this activity's requestSuccess/requestFail hide it again with loadingState(false). onCreate
 * calls the subclass hooks in a fixed order, initViews then initVariables. The dialog is built
 * lazily and kept in mDialog for reuse. A subclass that overrides requestSuccess or requestFail
 * without calling super leaves the dialog on screen.
 */
package talrivik.com.rzcard.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.zyao89.view.zloading.ZLoadingDialog;
import com.zyao89.view.zloading.Z_TYPE;

import talrivik.com.buscard.R;
import talrivik.com.rzcard.bean.RequestBean;
import talrivik.com.rzcard.ui.CardHeadPanel;
import talrivik.com.rzcard.util.ToastUtil;
import talrivik.com.rzcard.wsdl.Config;
import talrivik.com.rzcard.wsdl.RemoteService;
import talrivik.com.rzcard.wsdl.RequestCallback;
import talrivik.com.rzcard.wsdl.RequestParams;

public abstract class CardBaseActivity extends AppCompatActivity implements View.OnClickListener, RequestCallback {
    
    
    /**
     * Null until initLoading runs, which loadingState(true) triggers on first use; later shows
     * reuse the same instance.
     */
    private ZLoadingDialog mDialog;
    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews runs before initVariables, so variable setup can use views found in initViews;
        // the findViewById helpers below need the subclass to have set its layout in initViews
        // first.
        initViews(savedInstanceState);
        initVariables();
    }
    
    
    /**
     * 初始加载控件
     */
    protected void initLoading(String content) {
        // Each call builds a new dialog and overwrites mDialog; a null or empty content falls back
        // to the Loading... hint text.
        mDialog = new ZLoadingDialog(CardBaseActivity.this);
        mDialog.setLoadingBuilder(Z_TYPE.ROTATE_CIRCLE)//设置类型
                .setLoadingColor(Color.BLACK)//颜色
                .setCanceledOnTouchOutside(false)
                .setHintTextSize(16) // 设置字体大小
                .setHintTextColor(Color.GRAY)  // 设置字体颜色
        ;
        if (TextUtils.isEmpty(content)) {
            mDialog.setHintText("Loading...");
        } else {
            mDialog.setHintText(content);
        }
    }
    
    /**
     * 顶部标题布局
     */
    protected CardHeadPanel initHeadLay(String title) {
        // Returns null when the layout has no card_head_panel; the title is set only when it is
        // non-empty.
        CardHeadPanel headLay = (CardHeadPanel) findViewById(R.id.card_head_panel);
        if (!TextUtils.isEmpty(title) && headLay != null) {
            // Only this exact title string hides go_back_card, using INVISIBLE so the header keeps
            // its space; that view must exist in the panel or setVisibility is called on null.
            if ("NFC完成充值".equals(title)) {
                LinearLayout goBackCard = (LinearLayout) headLay.findViewById(R.id.go_back_card);
                goBackCard.setVisibility(View.INVISIBLE);
            }
            headLay.setMiddleTitle(title);
        }
        return headLay;
    }
    
    
    /**
     * recycler view
     */
    protected RecyclerView initRecyclerLayout() {
        // Returns null when the layout has no recyclerView id; LinearLayoutManager built from a
        // context alone lays items out vertically.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        if (recyclerView != null) {
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
        }
        return recyclerView;
    }
    
    protected abstract void initVariables();
    
    protected abstract void initViews(Bundle savedInstanceState);
    
    /**
     * Starts toAct from fromAct with a plain explicit intent that carries no extras.
     */
    public static void actionStart(Activity fromAct, Class<?> toAct) {
        Intent intent = new Intent(fromAct, toAct);
        fromAct.startActivity(intent);
    }
    
    /**
     * Empty by default, so a subclass overrides it only when it registers itself as a click
     * listener.
     */
    @Override
    public void onClick(View view) {
    }
    
    // region 接口数据请求 有默认的加载框

    /**
     * @param transType   请求功能码
     * @param params      参数
     * @param beanClazz   接收的实体类
     */
    public void requestData(Integer transType, RequestParams params, Class<? extends RequestBean> beanClazz) {
        // The result comes back to this activity's requestSuccess/requestFail, which hide the
        // dialog shown here.
        loadingState(true);
        RemoteService.getInstance().invoke(transType, params, beanClazz, this);
    }
    
    
    /**
     * 直接指定callBack的请求，有默认加载框
     *
     * @param transType      请求功能码
     * @param params         参数
     * @param beanClazz      接收的实体类
     * @param requestCallback -
     */
    public void requestData(Integer transType, RequestParams params, Class<? extends RequestBean> beanClazz, RequestCallback requestCallback) {
        // The dialog is shown here but only the supplied callback is notified, so that callback
        // has to hide it, as CardBaseFragment does by forwarding to this activity's callbacks.
        loadingState(true);
        RemoteService.getInstance().invoke(transType, params, beanClazz, requestCallback);
    }
    
    /**
     * @param transType      请求功能码
     * @param params         参数
     * @param beanClazz      接收的实体类
     */
    public void requestDataWithoutLoading(Integer transType, RequestParams params, Class<? extends RequestBean> beanClazz) {
        // No dialog is shown, but the callbacks on this activity still call loadingState(false),
        // which only cancels a dialog that already exists.
        RemoteService.getInstance().invoke(transType, params, beanClazz, this);
    }
    
    /**
     * 直接指定callBack的请求，无默认加载框
     *
     * @param transType      请求功能码
     * @param params         参数
     * @param beanClazz      接收的实体类
     * @param callBack -
     */
    public void requestDataWithoutLoading(Integer transType, RequestParams params, Class<? extends RequestBean> beanClazz, RequestCallback callBack) {
        RemoteService.getInstance().invoke(transType, params, beanClazz, callBack);
    }
    
    /***
     * 数据请求，包含控制加载框的信息
     *
     * @param transType      请求功能码
     * @param params         参数
     * @param beanClazz      接收的实体类
     * @param config         配置类
     */
    public void requestData(Integer transType, RequestParams params, Class<? extends RequestBean> beanClazz, Config config) {
        // config must not be null; when isShowLoading is false no dialog appears, and config is
        // passed on to invoke together with this activity as the callback.
        if (config.isShowLoading()) {
            loadingState(true);
        }
        RemoteService.getInstance().invoke(transType, params, beanClazz, this, config);
    }
    
    /**
     * 请求成功，关闭加载框
     *
     * @param baseBean -
     * @param config   -
     */
    @Override
    public void requestSuccess(RequestBean baseBean, Config config) {
        // Only hides the dialog; an override has to call super, or the dialog stays up.
        loadingState(false);
    }
    
    @Override
    public void requestFail(RequestBean baseBean, Config config) {
        // Hides the dialog first, then hands off to dealWithFailResult and ignores its boolean
        // result.
        loadingState(false);
        dealWithFailResult(baseBean, config);
    }
    
    
    /**
     * 处理返回值错误的结果, 子类可以选择是否重写此方法
     *
     * @param baseBean :
     * @param config   :
     * @return : baseBean 为空时返回 true, 否则返回 false
     */
    protected boolean dealWithFailResult(RequestBean baseBean, Config config) {
        // A null bean returns true with no toast; otherwise config must be non-null, and an empty
        // message falls back to the 解析失败 text.
        if (baseBean == null) return true;
        if (config.isShowToast()) {
            String msg = baseBean.getMsg();
            if (TextUtils.isEmpty(msg)) {
                msg = "解析失败";
            }
            ToastUtil.getInstance().toast(msg);
        }
        return false;
    }
    
    // endregion
    // region 子类通用操作

    
    public void loadingState(boolean isShow){
        // Showing reuses mDialog or builds it with the default hint first; hiding cancels it only
        // if it exists, so hiding before any show does nothing.
        if (isShow){
            if (mDialog != null){
                mDialog.show();
            }else {
                initLoading(null);
                mDialog.show();
            }
        }else {
            if (mDialog != null){
                mDialog.cancel();
            }
        }
    }
    
    
   
    // endregion
    
}
