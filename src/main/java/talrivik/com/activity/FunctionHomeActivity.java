/*
 * Runs the main function screen: it hosts a fragment area that starts with a ChargingFragment,
 * swaps fragments by tag, and sends card actions on to other activities. Before a card action
 * opens, queryOneCardRegState asks the remote service for the virtual card account of the
 * logged-in phone number, caches the ID and card number, then calls jumpOneCard; a failure ends in
 * a toast or in the registration screen. A loading dialog is driven only through a Handler, so
 * request callbacks can show and hide it. Fragment changes share one pending transaction:
 * setTabSelection opens it, the detach and attach helpers fill it, and commitTransactions commits
 * it and records the new currFragTag.
 */
package talrivik.com.activity;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import talrivik.com.buscard.BaseFragment;
import talrivik.com.buscard.ChargingFragment;
import talrivik.com.buscard.R;
import talrivik.com.constant.Constant;
import talrivik.com.constant.SystemStatusManager;
import talrivik.com.dialog.CustomProgressDialog;
import talrivik.com.rzcard.account.BusAccountActivity;
import talrivik.com.rzcard.base.CardBaseActivity;
import talrivik.com.rzcard.bean.RequestBean;
import talrivik.com.rzcard.bean.VCardAccountBean;
import talrivik.com.rzcard.record.QueryRecordActivity;
import talrivik.com.rzcard.register.ApproveMainActivity;
import talrivik.com.rzcard.register.CardRegisterActivity;
import talrivik.com.rzcard.scan.ScanBusActivity;
import talrivik.com.rzcard.util.JsonUtil;
import talrivik.com.rzcard.util.LogUtil;
import talrivik.com.rzcard.util.SPUtil;
import talrivik.com.rzcard.util.ToastUtil;
import talrivik.com.rzcard.wsdl.Config;
import talrivik.com.rzcard.wsdl.RemoteService;
import talrivik.com.rzcard.wsdl.RequestCallback;
import talrivik.com.rzcard.wsdl.RequestParams;
import talrivik.com.ui.FunhomeControl;

/**
 * 功能首页Activity
 */
public class FunctionHomeActivity extends BaseActivity {

    private static final int INTERVAL_OF_TWO_CLICK_TO_QUIT = 2000;//两次点击返回键退出的时间间隔(ms)
    CustomProgressDialog loadingDialog;//加载框
    private FragmentManager fragmentManager = null;
    /**
     * Pending transaction shared by the fragment helpers below; it is set back to null after each
     * commit.
     */
    private FragmentTransaction fragmentTransaction = null;
    private SharedPreferences sharedPreferences; //用户登陆信息
    /**
     * Static, so one value is shared by every instance and outlives an activity until onDestroy
     * resets it; empty means no fragment has been switched in yet.
     */
    public static String currFragTag = "";//当前显示的 Fragment 标志
    /**
     * Starts at 0, so the first back press is always far more than 2000 ms later and only shows
     * the hint.
     */
    private long mLastPressBackTime = 0; //上次点击返回键的时间戳

    //默认显示的 Fragment
    ChargingFragment mChargingFragment = new ChargingFragment();


    //加载框
    @SuppressLint("HandlerLeak")
    private Handler loadingDialogHandler = new Handler() {

        // The Handler is built with no explicit Looper while the activity is being created, so its
        // messages run on the main thread whatever thread sends them; what 0 dismisses and what 1
        // shows.
        @Override
        public void handleMessage(Message msg) {
            // 0-dismiss, 1-show
            switch (msg.what) {

                case 0:
                    loadingDialog.dismiss();
                    break;

                case 1:
                    // The isShowing check stops a second show message from showing the dialog
                    // twice; the transparent background is set after show so it applies to the
                    // shown window.
                    if (!loadingDialog.isShowing()) {
                        loadingDialog.show();
                        loadingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    }
                    break;
            }
        }
    };


    /**
     * Filled only by a successful query in queryOneCardRegState and cleared at the start of each
     * query.
     */
    private String mIdNum = "", vCardNum = "";
    private String oneCardTag = "";//区分跳转到哪个 Activity 执行虚拟卡相关操作


    //响应返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Example: a press at 10000 ms stores 10000; a press at 11500 gives 1500, below 2000, and
        // closes all activities; a press at 12500 instead gives 2500, shows the hint again and
        // stores 12500.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 与上次点击返回键时刻作差
            if ((System.currentTimeMillis() - mLastPressBackTime) < INTERVAL_OF_TWO_CLICK_TO_QUIT) {
                // 小于2000ms则退出应用
                finishAll();
            } else {
                // 否则提示再按一次
                Toast.makeText(FunctionHomeActivity.this, "再按一次退出应用", Toast.LENGTH_SHORT).show();
                mLastPressBackTime = System.currentTimeMillis();
            }
            // The back key is reported as handled, so the default back action never runs. Only the
            // double press above closes the app.
            return true;
        }
        // Keys other than back get the default handling.
        return super.onKeyDown(keyCode, event);
    }




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_function_home);
        allActivitys.add(this);

        sharedPreferences = getSharedPreferences("login_info", MODE_PRIVATE);
        fragmentManager = getFragmentManager();
        // initUI uses fragmentManager, so it must run after the line above.
        initUI();

        //允许在主线程执行网络等操作
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        //获取屏幕宽度和高度
        WindowManager wm = this.getWindowManager();
        // The display size in pixels is stored through Constant's static setters for use
        // elsewhere.
        Constant.setWindowWidth(wm.getDefaultDisplay().getWidth());
        Constant.setWindowHeight(wm.getDefaultDisplay().getHeight());

        SystemStatusManager mStatusMgr = new SystemStatusManager(this);
        mStatusMgr.setTranslucentStatus(R.color.colorStatuBG);

        // The Handler dereferences loadingDialog, so loadingDialogShow and loadingDialogHide must
        // not be called before this line.
        loadingDialog = new CustomProgressDialog(this, "正在加载中..", R.anim.frame);
    }


    /**
     * 初始化页面
     */
    private void initUI() {

        //默认添加 ChargingFragment
        fragmentManager.beginTransaction().add(R.id.fun_fragment_content, mChargingFragment).commit();
    }


    /**
     * 重置标题栏: 显示当前 Fragment 的标题 currFragTag
     */
    public void init() {
        // The title shows currFragTag as it is, so it is empty until a fragment has been switched
        // in.
        TextView homeTitle = (TextView) findViewById(R.id.home_title);
        homeTitle.setText(currFragTag);
    }


    /**
     * 显示加载框
     */
    public void loadingDialogShow() {
        // Posting a message rather than touching the dialog lets callers on any thread reach it on
        // the main thread.
        loadingDialogHandler.obtainMessage(1).sendToTarget();
    }


    /**
     * 隐藏加载框
     */
    public void loadingDialogHide() {
        loadingDialogHandler.obtainMessage(0).sendToTarget();
    }


    /**
     * 根据 tab TAG 标志跳转到相应 activity
     *
     * @param tag
     */
    public void jumpOneCard(String tag) {

        // The tag passed in should be one of the four FunhomeControl constants themselves; any
        // other value starts no activity.
        if (tag == FunhomeControl.card_scan) {
            //乘车码
            CardBaseActivity.actionStart(this, ScanBusActivity.class);
        } else if (tag == FunhomeControl.card_recharge) {
            //充值缴费
            CardBaseActivity.actionStart(this, BusAccountActivity.class);
        } else if (tag == FunhomeControl.card_approve) {
            //认证
            ApproveMainActivity.actionStart(this);
        } else if (tag == FunhomeControl.card_transaction) {
            //交易记录
            CardBaseActivity.actionStart(this, QueryRecordActivity.class);
        }
    }


    /**
     * 获取虚拟卡注册结果
     *
     * @param idNum
     * @param tag
     */
    public void queryOneCardRegState(String idNum, String tag) {

        // The dialog is shown first, and every branch of both callbacks below hides it again.
        loadingDialogShow(); //加载框
        // Cleared so that a failed query never leaves the values from an earlier one.
        this.mIdNum = "";
        this.vCardNum = "";

        //发送请求
        RequestParams params = new RequestParams.Builder()
                //参数
                .putParam("tel_number", Constant.getLoginName()).build();

        // Service code 9000 gets only the login phone number as tel_number, and its reply is read
        // as a VCardAccountBean.
        RemoteService.getInstance().invoke(9000, params, VCardAccountBean.class, new RequestCallback() {
            @Override
            public void requestSuccess(RequestBean bean, Config config) {

                VCardAccountBean vCardAccountBean = (VCardAccountBean) bean;
                String vCardAccountStr = vCardAccountBean.getVCardAccount();
                LogUtil.d(vCardAccountStr);
                // The account arrives as a JSON string inside the bean and is parsed here; a null
                // result is handled by the final else below.
                VCardAccountBean.VCardAccountData vCardAccountData = JsonUtil.parseObj(vCardAccountStr, VCardAccountBean.VCardAccountData.class);
                LogUtil.d(String.valueOf(vCardAccountData));

                if (vCardAccountData != null) {

                    String id_vaccount = vCardAccountData.getId_vaccount();
                    String id_number = vCardAccountData.getID_number();
                    LogUtil.d(vCardAccountData.toString());

                    // Both the ID number and the account id must be non-empty; only then are they
                    // cached and the next screen opened.
                    if (!TextUtils.isEmpty(id_number) && !TextUtils.isEmpty(id_vaccount)) {

                        mIdNum = id_number;
                        vCardNum = id_vaccount;
                        // The tag is kept only on this success path.
                        oneCardTag = tag;

                        //缓存虚拟卡信息 ID,卡号
                        SPUtil.getInstance().setCardInfo(mIdNum, vCardNum);

                        //隐藏加载框
                        loadingDialogHide();

                        // The hide message is posted before the jump, so the dialog is dismissed
                        // on a later turn of the main loop.
                        jumpOneCard(oneCardTag);//跳转下一页面

                    } else {
                        //隐藏加载框
                        loadingDialogHide();
                        ToastUtil.getInstance().toast("服务异常:无法获取ID");
                    }
                } else {
                    //隐藏加载框
                    loadingDialogHide();
                    ToastUtil.getInstance().toast("无法查询到信息");
                }
            }

            @Override
            public void requestFail(RequestBean bean, Config config) {
                //隐藏加载框
                loadingDialogHide();
                // A null iresult goes straight to the message toast. Codes 23 and 25 each show
                // their own toast, open CardRegisterActivity with "cardRegister" and return before
                // that toast; any other code shows bean.getMsg().
                if (bean.getIresult() != null) {
                    //虚拟账户不存在,请进行注册
                    if (bean.getIresult() == 23) {
                        ToastUtil.getInstance().toast("虚拟账户不存在,请进行注册");
                        CardRegisterActivity.actionStart(FunctionHomeActivity.this, "cardRegister");
                        return;
                        //审核未通过,请重新填写信息
                    } else if (bean.getIresult() == 25) {
                        ToastUtil.getInstance().toast("审核未通过,请重新填写信息");
                        CardRegisterActivity.actionStart(FunctionHomeActivity.this, "cardRegister");
                        return;
                    }
                }
                ToastUtil.getInstance().toast(bean.getMsg());
            }
        });
    }


    /**
     * 提交 transactions
     *
     * @param tag
     */
    private void commitTransactions(String tag) {
        // An empty transaction is not committed and currFragTag keeps its old value; after a
        // commit the field is cleared so the next ensureTransaction starts a fresh one.
        if (fragmentTransaction != null && !fragmentTransaction.isEmpty()) {
            fragmentTransaction.commit();
            currFragTag = tag;
            fragmentTransaction = null;
        }
    }


    /**
     * 确保　fragmentTransaction 不为空
     *
     * @return
     */
    private FragmentTransaction ensureTransaction() {

        // A pending transaction is reused so the detach and attach land in one commit; the fade
        // transition is set only on transactions created here.
        if (fragmentTransaction == null) {
            fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        }
        return fragmentTransaction;
    }


    /**
     * 添加 Fragment
     *
     * @param layout
     * @param f
     * @param tag
     */
    private void attachFragment(int layout, Fragment f, String tag) {

        // A null fragment is ignored; a detached one is re-attached; one never added is added
        // under the tag; one already attached needs nothing, and the transaction stays unchanged.
        if (f != null) {
            if (f.isDetached()) {
                ensureTransaction();
                fragmentTransaction.attach(f);
            } else if (!f.isAdded()) {
                ensureTransaction();
                fragmentTransaction.add(layout, f, tag);
            }
        }
    }


    /**
     * 获取 Fragment
     *
     * @param tag
     * @return
     */
    private Fragment getFragment(String tag) {

        // Looking up by tag first reuses the existing instance; otherwise BaseFragment.newInstance
        // builds one from the tag with the application context.
        Fragment f = fragmentManager.findFragmentByTag(tag);
        if (f == null) {
            f = BaseFragment.newInstance(this.getApplicationContext(), tag);
        }
        return f;
    }


    /**
     * 移除 Fragment
     *
     * @param f
     */
    private void detachFragment(Fragment f) {

        // A null or already detached fragment adds nothing to the transaction.
        if (f != null && !f.isDetached()) {
            ensureTransaction();
            fragmentTransaction.detach(f);
        }
    }


    /**
     * 切换 Fragment
     *
     * @param tag
     */
    private void switchFragment(String tag) {

        // Example: switching from tag A to tag B detaches A, attaches or adds B and commits; a
        // second call with B does nothing.
        if (!TextUtils.equals(tag, currFragTag)) {
            //将之前的 Fragment 移除
            if (currFragTag != null && !currFragTag.equals("")) {
                detachFragment(getFragment(currFragTag));
            }
            //添加新的 Fragment
            attachFragment(R.id.fun_fragment_content, getFragment(tag), tag);
            commitTransactions(tag);
        }
    }


    /**
     * 设置 Tab 选中状态
     *
     * @param tag
     */
    public void setTabSelection(String tag) {
        //开启一个 Fragment事务
        fragmentTransaction = fragmentManager.beginTransaction();
        // A fresh transaction replaces any uncommitted one; if the tag equals the current one, it
        // is left uncommitted in the field.
        switchFragment(tag);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        loadingDialog.cancel();
        // Resetting the static tag makes a later instance start with no current fragment, so its
        // first switch detaches nothing.
        currFragTag = "";
    }


}
