/*
 * Lets a user move the account to a new phone number in two rounds. Asking for a code checks that
 * the name, ID number and new number are filled in, then sends request tag 1021. When that
 * succeeds, a 60-second countdown locks the code button. Submitting checks all fields and the
 * code, stamps a transaction time and order number, and then checks the name, ID number and new
 * number against an external identity service on a worker thread. Only a verification result of
 * "1" leads, through oneCardHandler, to request tag 1013. Its success clears the stored card info
 * and phone number and closes the screen.
 */
package talrivik.com.rzcard.account;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import talrivik.com.buscard.R;
import talrivik.com.constant.Constant;
import talrivik.com.constant.DateUtils;
import talrivik.com.constant.HttpUtil;
import talrivik.com.constant.StringUtils;
import talrivik.com.rzcard.base.CardBaseActivity;
import talrivik.com.rzcard.bean.IdentityResultBean;
import talrivik.com.rzcard.bean.PhoneVerificationBean;
import talrivik.com.rzcard.bean.RequestBean;
import talrivik.com.rzcard.util.LogUtil;
import talrivik.com.rzcard.util.SPUtil;
import talrivik.com.rzcard.util.ToastUtil;
import talrivik.com.rzcard.wsdl.Config;
import talrivik.com.rzcard.wsdl.RequestParams;

public class VrPhoneChangeActivity extends CardBaseActivity {
    private Button mGet_vef_btn;
    private TextView old_phone_num_et;
    private EditText new_phone_num_et;
    private TextView id_change_num_et;
    private EditText name_chang_num_et;
    private TextView vrf_code_et;

    @Override
    protected void initVariables() {
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_vr_phone_change);
        initHeadLay("修改手机号");
        old_phone_num_et = (TextView) findViewById(R.id.old_phone_num_et);
        new_phone_num_et = (EditText) findViewById(R.id.new_phone_num_et);
        name_chang_num_et = (EditText) findViewById(R.id.name_chang_num_et);
        id_change_num_et = (TextView) findViewById(R.id.id_change_num_et);
        vrf_code_et = (TextView) findViewById(R.id.vrf_code_et);
        mGet_vef_btn = (Button) findViewById(R.id.get_vef_btn);
        mGet_vef_btn.setOnClickListener(this);
        findViewById(R.id.change_num_btn).setOnClickListener(this);

        // The old number comes from the login name and the ID number from stored preferences.
        // Without a stored ID number the screen shows a toast and finishes at once.
        old_phone_num_et.setText(Constant.getLoginName());
        String idNum = SPUtil.getInstance().getIdNum();
        if (TextUtils.isEmpty(idNum)) {
            ToastUtil.getInstance().toast("获取身份信息失败");
            finish();
        } else {
            id_change_num_et.setText(idNum);
        }
        new_phone_num_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() != 11) {
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Both buttons share this listener. Each branch reads the field values at click time, so
        // edits made after asking for a code are what gets submitted.
        switch (v.getId()) {
            case R.id.get_vef_btn:
                mNewNum = new_phone_num_et.getText().toString();
                String name = name_chang_num_et.getText().toString();
                String id = id_change_num_et.getText().toString();
                // The checks run in the order name, ID number, new number and stop at the first
                // empty one with a toast. None of them checks the number's length or format.
                if (TextUtils.isEmpty(name)) {
                    ToastUtil.getInstance().toast("请输入真实姓名");
                } else if (TextUtils.isEmpty(id)) {
                    ToastUtil.getInstance().toast("请输入身份证号");
                } else if (TextUtils.isEmpty(mNewNum)) {
                    ToastUtil.getInstance().toast("请输入新手机号");
                } else {
                    sendVerified(mNewNum);
                }

                break;
            case R.id.change_num_btn:
                mOldNum = old_phone_num_et.getText().toString();
                mNewNum = new_phone_num_et.getText().toString();
                mName = name_chang_num_et.getText().toString();
                mId = id_change_num_et.getText().toString();
                if (TextUtils.isEmpty(mOldNum)) {
                    ToastUtil.getInstance().toast("请输入原手机号");
                } else if (TextUtils.isEmpty(mName)) {
                    ToastUtil.getInstance().toast("请输入真实姓名");
                } else if (TextUtils.isEmpty(mId)) {
                    ToastUtil.getInstance().toast("请输入身份证号");
                } else if (TextUtils.isEmpty(mNewNum)) {
                    ToastUtil.getInstance().toast("请输入新手机号");
                } else {
                    // The code is checked last, so a missing code is reported only once every
                    // identity field is filled.
                    verificationCode = vrf_code_et.getText().toString();
                    if (TextUtils.isEmpty(verificationCode)) {
                        ToastUtil.getInstance().toast("请输入验证码");
                    } else {
                        // The transaction time is a 14-digit yyyyMMddHHmmss string from the
                        // current clock. It and the order number built from it are kept in fields
                        // because changePhoneNum sends them later, after the identity check
                        // returns.
                        mTransTime = DateUtils.formatData(System.currentTimeMillis(), "yyyyMMddHHmmss");
                        mOrderNum = Config.generateOrderNum(mTransTime);
                        onLineApprove();
                    }
                }
                break;
        }
    }

    private String mName;
    private String mTransTime;
    private String mId;
    private String mOldNum;
    private String mNewNum;
    private String verificationCode;

    /**
     * Sends every value gathered at submit time under request tag 1013, and requestSuccess matches
     * that tag to finish the change. It is reached only from case 2 of oneCardHandler, after the
     * identity check has passed.
     */
    private void changePhoneNum() {
        RequestParams params = new RequestParams.Builder().putParam("order_no", mOrderNum)
                .putParam("user_name", mName)
                .putParam("tel_number", mNewNum)
                .putParam("ID_number", mId)
                .putParam("tel_number_old", mOldNum)
                .putParam("trans_time", mTransTime)
                .putParam("VerificationCode", verificationCode)
                .build();
        requestDataWithoutLoading(1013, params, RequestBean.class);
    }

    @Override
    public void requestSuccess(RequestBean baseBean, Config config) {
        super.requestSuccess(baseBean, config);
        if (1021 == baseBean.getRequestTag()) {
            ToastUtil.getInstance().toast("验证码发送成功");
            PhoneVerificationBean bean = (PhoneVerificationBean) baseBean;
            // A cancelled java.util.Timer cannot schedule again, so the old one is cancelled and
            // replaced. This also stops a countdown still running from an earlier code request.
            smsSendReloadTimer.cancel();
            smsSendReloadTimer = new Timer();
            reSendTime = 60;
            // With delay 0 and a 1000 ms period, the first tick runs at once and takes reSendTime
            // from 60 to 59, so the button shows 59 right away. It is re-enabled on the sixtieth
            // tick, when the count reaches 0.
            smsSendReloadTimer.schedule(new smsSendReloadTask(), 0, 1000);
        } else if (baseBean.getRequestTag() == 1013) {
            // The stored card info and phone number are reset as on logout, so the user must sign
            // in again with the new number.
            SPUtil.getInstance().clearCardInfo();
            SPUtil.getInstance().setPhoneNum("");
            ToastUtil.getInstance().toast("手机号修改成功,请用新号进行登录");
            finish();
        }
    }

    /**
     * The worker thread in onLineApprove writes this before sending its message, and
     * oneCardHandler reads it on the UI thread when handling case 1.
     */
    private String errMsg = "";
    @SuppressLint("HandlerLeak")
    private Handler oneCardHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    loadingState(false);
                    ToastUtil.getInstance().toast(errMsg);
                    break;
                case 2:
                    changePhoneNum();
                    break;
            }
        }
    };

    public void onLineApprove() {
        // Loading is shown here and hidden only in the failure case of oneCardHandler. errMsg is
        // cleared so an earlier failure text is not reused.
        loadingState(true);
        errMsg = "";
        Runnable oneCardRegInfoRun = new Runnable() {
            @Override
            public void run() {
                Map<String, Object> params = new HashMap<String, Object>();
                // The ID number, new number and real name go out as GET query parameters, with the
                // service key as the fourth.
                params.put("idCard", mId);
                params.put("mobile", mNewNum);
                params.put("realName", mName);
                params.put("key", "YOUR_HAOSERVICE_KEY");
                String dsResult = HttpUtil.httpGetUrl("http://apis.haoservice.com/efficient/cellphone", params);
                LogUtil.d("--上传身份信息--：" +
                        "   number:" + mId + "   name:" + mName + "\n" + "请求结果：" + dsResult);
                Message message = oneCardHandler.obtainMessage();
                // An empty reply or HttpUtil's HTTP_ERROR_MSG marker counts as a network failure,
                // and that marker becomes the toast text.
                if (HttpUtil.HTTP_ERROR_MSG.equals(dsResult) || StringUtils.isEmpty(dsResult)) {
                    errMsg = HttpUtil.HTTP_ERROR_MSG;
                    message.what = 1;
                } else {
                    IdentityResultBean identityResultBean;
                    // A reply that is not valid JSON throws here and is then handled like a null
                    // result.
                    try {
                        identityResultBean = JSON.parseObject(dsResult, IdentityResultBean.class);
                    } catch (Exception e) {// 非 JSON 应答，如错误页
                        identityResultBean = null;
                    }
                    if (null == identityResultBean) {
                        errMsg = "无法获取请求结果";
                        message.what = 1;
                    } else if (identityResultBean.getError_code() == 0) {
                        IdentityResultBean.IdentityData identityData = identityResultBean.getResult();
                        if (identityData == null) {
                            errMsg = "无法获取请求结果";
                            message.what = 1;
                        } else if ("-1".equals(identityData.getVerificationResult())) {
                            errMsg = "信息不匹配,提交失败";
                            message.what = 1;
                        } else if ("0".equals(identityData.getVerificationResult())) {
                            errMsg = "系统无记录,提交失败";
                            message.what = 1;
                        } else if ("1".equals(identityData.getVerificationResult())) {
                            message.what = 2;
                        } else {
                            errMsg = "提交失败,Validate_Result:" + identityData.getVerificationResult();
                            message.what = 1;
                        }
                    } else {
                        errMsg = "error_code:" + identityResultBean.getError_code() + ",身份验证失败";
                        message.what = 1;
                    }
                }
                // Every branch above sets what, so each run sends exactly one message and the
                // handler always gets an outcome.
                oneCardHandler.sendMessage(message);
            }
        };
        Thread oneCardRegInfoThread = new Thread(oneCardRegInfoRun);
        oneCardRegInfoThread.start();
    }

    /**
     * The timer thread decrements reSendTime in smsSendReloadTask, while smsSendReloadHandler
     * reads it on the UI thread.
     */
    Timer smsSendReloadTimer = new Timer();
    int reSendTime = 60;
    private String mOrderNum;

    @SuppressLint("HandlerLeak")
    private Handler smsSendReloadHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // At 0 or below, the countdown stops and the button is re-enabled with its first
            // label. Otherwise it stays disabled and shows the seconds left, for example 42 gives
            // "42秒后重新获取".
            if (reSendTime <= 0) {
                smsSendReloadTimer.cancel();
                mGet_vef_btn.setEnabled(true);
                mGet_vef_btn.setText("获取验证码");
                smsSendReloadTimer.cancel();
            } else {
                mGet_vef_btn.setEnabled(false);
                mGet_vef_btn.setText(reSendTime + "秒后重新获取");
            }
        }
    };

    /*
     * 发送上传手机号获取验证码请求
     */
    public void sendVerified(String telNum) {
        // Drops any code read earlier; the submit branch reads the code field again before using
        // it.
        verificationCode = "";
        String transTime = DateUtils.formatData(System.currentTimeMillis(), "yyyyMMddHHmmss");
        // Unlike the submit path, this order number is built from both the number and the time.
        // The number also fills DeviceNid and TelNumber.
        String orderNum = Config.generateOrderNum(telNum, transTime);
        RequestParams params = new RequestParams.Builder()
                .putParam("TransTime", transTime)
                .putParam("DeviceNid", telNum)
                .putParam("DeviceTraceNbr", orderNum)
                .putParam("TelNumber", telNum).build();
        requestDataWithoutLoading(1021, params, PhoneVerificationBean.class);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the countdown here means the timer thread posts no more ticks to the handler
        // once the screen is gone.
        smsSendReloadTimer.cancel();
    }

    private void startTime() {
        smsSendReloadTimer = new Timer();
        reSendTime = 60;
        smsSendReloadTimer.schedule(new smsSendReloadTask(), 0, 1000);
    }

    private class smsSendReloadTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer's own thread, so it only changes the counter and hands the button
            // update to smsSendReloadHandler, which ignores the message's what value.
            reSendTime--;
            smsSendReloadHandler.obtainMessage(1).sendToTarget();
        }
    }
}
