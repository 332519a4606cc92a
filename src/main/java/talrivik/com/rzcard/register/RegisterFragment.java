/*
 * Runs a registration screen that reads phone, password, name and ID card fields, checks them
 * locally, and then drives two request chains. The code button sends request 4013, and its success
 * sends request 1021 to text a verification code, after which a one-second timer counts the button
 * down before re-enabling it. The submit button runs an online identity check on a worker thread
 * and posts the verdict to a main-thread handler. Only a match leads on to request 1014, whose
 * success stores the phone number and closes the activity. Values captured at submit time are
 * shared by the worker thread, the handler and submitApprove.
 */
package talrivik.com.rzcard.register;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import talrivik.com.buscard.R;
import talrivik.com.constant.DateUtils;
import talrivik.com.constant.HttpUtil;
import talrivik.com.constant.IdentifyCardValidateUtil;
import talrivik.com.constant.StringUtils;
import talrivik.com.rzcard.base.CardBaseFragment;
import talrivik.com.rzcard.bean.IdentityResultBean;
import talrivik.com.rzcard.bean.PhoneVerificationBean;
import talrivik.com.rzcard.bean.RequestBean;
import talrivik.com.rzcard.util.LogUtil;
import talrivik.com.rzcard.util.SPUtil;
import talrivik.com.rzcard.util.ToastUtil;
import talrivik.com.rzcard.wsdl.Config;
import talrivik.com.rzcard.wsdl.RequestParams;

public class RegisterFragment extends CardBaseFragment implements View.OnClickListener{

    private EditText phoneEt;   //手机号
    private EditText pswEt ;    //登陆密码
    /**
     * Read from the code field on submit and sent with request 1014; sendVerified resets it to
     * empty.
     */
    private String verificationCode;
    private EditText nameEt ;   //用户姓名
    private EditText idCardEt;  //身份证号码
    private TextView vrf_code_et;
    /**
     * Written by the identity-check thread just before it sends message 1, then shown by
     * oneCardHandler; onLineApprove clears it at the start of each run.
     */
    private String errMsg = "";
    private Button mGet_vef_btn;
    /**
     * Set together with mOrderNum on each submit that passes the field checks; both are later sent
     * in request 1014.
     */
    private String mTransTime;
    private String mOrderNum;
    /**
     * Phone, password, name and ID are copied here on submit, so the worker thread and
     * submitApprove send those values even if the fields are edited afterwards.
     */
    private String mPhoneNum;
    private String mPsw;
    private String mUserName;
    private String mIdNum;
    /**
     * Kept apart from mPhoneNum because the 4013 success callback hands this number to
     * sendVerified, possibly long after the click.
     */
    private String mVefPhoneNum;    //实时更新的验证码的手机号

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView=inflater.inflate(R.layout.register_layout, container, false);
        initHeadLay("注      册");

        phoneEt=(EditText)mView.findViewById(R.id.phone_reg_et);
        pswEt=(EditText)mView.findViewById(R.id.psw_reg_et);
        idCardEt=(EditText)mView.findViewById(R.id.id_card_reg_et);
        nameEt = (EditText)mView.findViewById(R.id.name_reg_et);
        vrf_code_et = (TextView) mView.findViewById(R.id.vrf_code_et);

        mGet_vef_btn = (Button) mView.findViewById(R.id.get_vef_btn);
        // Both buttons are routed to this fragment's onClick.
        mGet_vef_btn.setOnClickListener(this);
        mView.findViewById(R.id.submit_audit_btn).setOnClickListener(this);

        return mView;
    }

    @Override
    public void onClick(View v) {

        // Each case checks the fields in a fixed order and breaks at the first failure, so only
        // one toast appears per tap.
        switch (v.getId()){
            case R.id.get_vef_btn:
                mVefPhoneNum = phoneEt.getText().toString();
                if(TextUtils.isEmpty(mVefPhoneNum)){
                    ToastUtil.getInstance().toast("请输入手机号");
                    break;
                }

                // Password, name and ID are checked here but only stored in locals; the code
                // request sends nothing but the phone number.
                String psw = pswEt.getText().toString();
                if(TextUtils.isEmpty(psw)){
                    ToastUtil.getInstance().toast("请设置登录密码");
                    break;
                }

                String userName = nameEt.getText().toString();
                if(TextUtils.isEmpty(userName)){
                    ToastUtil.getInstance().toast("请输入姓名");
                    break;
                }

                String idNum = idCardEt.getText().toString();
                if(TextUtils.isEmpty(idNum)){
                    ToastUtil.getInstance().toast("请输入身份证号");
                    break;
                }

                //身份证格式校验
                if(!IdentifyCardValidateUtil.validate(idNum)){
                    ToastUtil.getInstance().toast("请输入合法的身份证号");
                    break;
                }

                //身份证有效性校验，不通过时返回错误提示
                String valiatedNo = IdentifyCardValidateUtil.validateEffective(idNum, false);
                // validateEffective returns the input itself when the ID passes, and otherwise an
                // error text, which is shown as the toast.
                if(!idNum.equals(valiatedNo)){
                    ToastUtil.getInstance().toast(valiatedNo);
                    break;
                }

                // The phone number fills both DeviceNid and UserNameLogin.
                RequestParams params = new RequestParams.Builder()
                        .putParam("DeviceNid", mVefPhoneNum)
                        .putParam("UserNameLogin", mVefPhoneNum)
                        .build();
                // Tag 4013 brings the success back into requestSuccess, which then calls
                // sendVerified.
                requestData(4013, params, RequestBean.class);

                break;

            case R.id.submit_audit_btn:

                mPhoneNum = phoneEt.getText().toString();
                if(TextUtils.isEmpty(mPhoneNum)){
                    ToastUtil.getInstance().toast("请输入手机号");
                    break;
                }

                mPsw = pswEt.getText().toString();
                if(TextUtils.isEmpty(mPsw)){
                    ToastUtil.getInstance().toast("请设置登录密码");
                    break;
                }

                mUserName = nameEt.getText().toString();
                if(TextUtils.isEmpty(mUserName)){
                    ToastUtil.getInstance().toast("请输入姓名");
                    break;
                }

                mIdNum = idCardEt.getText().toString();
                if(TextUtils.isEmpty(mIdNum)){
                    ToastUtil.getInstance().toast("请输入身份证号");
                    break;
                }

                //身份证格式校验
                if(!IdentifyCardValidateUtil.validate(mIdNum)){
                    ToastUtil.getInstance().toast("请输入合法的身份证号");
                    break;
                }

                //身份证有效性校验，不通过时返回错误提示
                String valiated = IdentifyCardValidateUtil.validateEffective(mIdNum, false);
                if(!mIdNum.equals(valiated)){
                    ToastUtil.getInstance().toast(valiated);
                    break;
                }

                // A 14-digit yyyyMMddHHmmss stamp; it and the order number are recomputed on every
                // submit that reaches here, even when the code check below then stops it.
                mTransTime = DateUtils.formatData(System.currentTimeMillis(), "yyyyMMddHHmmss");
                mOrderNum = Config.generateOrderNum(mPhoneNum, mTransTime);
                verificationCode = vrf_code_et.getText().toString();
                if(TextUtils.isEmpty(verificationCode)){
                    ToastUtil.getInstance().toast("请输入验证码");
                    break;
                }

                onLineApprove();
                break;

            default:
                break;
        }
    }

    /**
     * 在线身份认证
     */
    public void onLineApprove() {
        // Message 1 turns the loading state off; on a match the flow continues with request 1014
        // instead.
        mContext.loadingState(true);
        errMsg = "";
        // The HTTP call runs on its own thread and reports back only through oneCardHandler.
        Runnable oneCardRegInfoRun = new Runnable() {
            @Override
            public void run() {
                // Sent as query parameters of a GET request: ID number, mobile, real name and key.
                Map<String,Object> params = new HashMap<String,Object>();
                params.put("idCard", mIdNum);
                params.put("mobile", mPhoneNum);
                params.put("realName", mUserName);
                params.put("key", "YOUR_API_KEY");
                String dsResult = HttpUtil.httpGetUrl("http://apis.haoservice.com/efficient/cellphone", params);
                LogUtil.d("--上传身份信息--：" + "   number:" + mIdNum + "   name:" + mUserName + "\n请求结果：" + dsResult);

                Message message = oneCardHandler.obtainMessage();
                // A result equal to HttpUtil.HTTP_ERROR_MSG, or an empty one, counts as a
                // transport failure, and that constant itself becomes the toast.
                if (!HttpUtil.HTTP_ERROR_MSG.equals(dsResult) && !StringUtils.isEmpty(dsResult)) {
                    IdentityResultBean identityResultBean;
                    try {
                        identityResultBean = JSON.parseObject(dsResult, IdentityResultBean.class);
                    } catch (Exception e) {// 非 JSON 应答，如错误页
                        identityResultBean = null;
                    }
                    // A response that is not JSON and a null parse result both end in the same
                    // message.
                    if (identityResultBean == null) {
                        errMsg = "无法获取请求结果";
                        message.what = 1;
                    } else if (identityResultBean.getError_code() == 0) {
                        IdentityResultBean.IdentityData identityData = identityResultBean.getResult();
                        if (identityData == null) {
                            errMsg = "无法获取请求结果";
                            message.what = 1;
                        } else {
                            // "-1" means a mismatch, "0" means no record and "1" means a match
                            // (what=2). Any other value is echoed back; for example, "2" gives
                            // "提交失败,Validate_Result:2".
                            if ("-1".equals(identityData.getVerificationResult())) {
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
                        }
                    } else {
                        // A nonzero code such as 10 gives "error_code:10,提交身份验证失败".
                        errMsg = "error_code:" + identityResultBean.getError_code() + ",提交身份验证失败";
                        message.what = 1;
                    }
                } else {
                    errMsg = HttpUtil.HTTP_ERROR_MSG;
                    message.what = 1;
                }
                // Every branch above sets what to 1 or 2 before this send.
                oneCardHandler.sendMessage(message);
            }
        };
        Thread oneCardRegInfoThread = new Thread(oneCardRegInfoRun);
        oneCardRegInfoThread.start();
    }

    /**
     * 提交身份认证
     */
    private void submitApprove() {
        // The phone number fills the tel, device and login fields, and the order number also
        // serves as the device trace number.
        RequestParams.Builder builder = new RequestParams.Builder()
                .putParam("order_no", mOrderNum)
                .putParam("user_name", mUserName)
                .putParam("tel_number", mPhoneNum)
                .putParam("ID_number", mIdNum)
                .putParam("trans_time", mTransTime)
                .putParam("device_nid", mPhoneNum)
                .putParam("device_trace_nbr", mOrderNum)
                .putParam("UserNameLogin", mPhoneNum)
                .putParam("LoginPwd", mPsw)
                .putParam("VerificationCode", verificationCode);
        RequestParams params = builder.build();
        // No loading overlay for this request; tag 1014 routes its success to the
        // registration-complete branch.
        requestDataWithoutLoading(1014, params, RequestBean.class);
    }

    public void sendVerified(String telNum) {
        verificationCode = "";
        // Uses its own time and order number, so requesting a code never changes mTransTime or
        // mOrderNum.
        String transTime = DateUtils.formatData(System.currentTimeMillis(), "yyyyMMddHHmmss");
        String orderNum = Config.generateOrderNum(telNum, transTime);
        RequestParams params = new RequestParams.Builder()
                .putParam("TransTime", transTime)
                .putParam("DeviceNid", telNum)
                .putParam("DeviceTraceNbr", orderNum)
                .putParam("TelNumber", telNum)
                .build();
        // The response is parsed as PhoneVerificationBean; its success arrives under tag 1021.
        requestDataWithoutLoading(1021, params, PhoneVerificationBean.class);
    }

    @SuppressLint("HandlerLeak")
    private Handler oneCardHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // A failure ends the flow: hide loading and show errMsg.
                    mContext.loadingState(false);
                    ToastUtil.getInstance().toast(errMsg);
                    break;

                case 2:
                    // A confirmed match goes on to the backend registration.
                    submitApprove();
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * Replaced each time a countdown starts, because a cancelled Timer cannot schedule again.
     */
    Timer smsSendReloadTimer = new Timer();

    /**
     * Seconds left before the code button is enabled again.
     */
    int reSendTime = 60;

    private class smsSendReloadTask extends TimerTask{

        @Override
        public void run() {
            // Runs on the timer thread, so it only decrements the count and leaves the button
            // update to the handler.
            reSendTime--;
            smsSendReloadHandler.obtainMessage(1).sendToTarget();
        }
    }
    //短信验证码重新发送的handler
    @SuppressLint("HandlerLeak")
    private Handler smsSendReloadHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            // With no delay and a one-second period, the first tick shows 59. The tick that brings
            // the count to 0 cancels the timer and restores the button.
            if(reSendTime <= 0){
                smsSendReloadTimer.cancel();
                mGet_vef_btn.setEnabled(true);
                mGet_vef_btn.setText("获取验证码");
                smsSendReloadTimer.cancel();
            }else{
                mGet_vef_btn.setEnabled(false);
                mGet_vef_btn.setText(reSendTime+"秒后重新获取");
            }
        }
    };

    private void startTime() {
        // Builds a new countdown the same way the 1021 success branch does.
        smsSendReloadTimer = new Timer();
        reSendTime = 60;
        smsSendReloadTimer.schedule(new smsSendReloadTask(), 0, 1000);
    }

    @Override
    public void requestSuccess(RequestBean baseBean, Config config){
        // The response is dispatched on the request tag given when the call was made.
        if (1021 == baseBean.getRequestTag()) {
            super.requestSuccess(baseBean, config);
            ToastUtil.getInstance().toast("验证码发送成功");
            // The old timer is cancelled first, so two countdowns never decrement reSendTime at
            // once.
            smsSendReloadTimer.cancel();
            smsSendReloadTimer = new Timer();
            reSendTime = 60;
            smsSendReloadTimer.schedule(new smsSendReloadTask(), 0, 1000);
        } else if (4013 == baseBean.getRequestTag()) {   // 验证身份证号码
            // Success here only triggers the SMS request, with no toast and no call to super.
            sendVerified(mVefPhoneNum);
        }else if(1014 == baseBean.getRequestTag()){    // 提交身份信息
            super.requestSuccess(baseBean, config);
            // The phone number is saved before finish closes the hosting activity.
            SPUtil.getInstance().setPhoneNum(mPhoneNum);
            ToastUtil.getInstance().toast("注册成功");
            mContext.finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the timer thread so that it no longer posts button updates once the fragment is
        // destroyed.
        smsSendReloadTimer.cancel();
    }
}
