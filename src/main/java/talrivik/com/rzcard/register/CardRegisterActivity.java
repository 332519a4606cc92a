/*
 * Drives one screen in three modes chosen by a type string: virtual-card registration, a real-card
 * identity check with two photos, and card loss reporting. actionStart stores the mode in the
 * static sType, initViews re-reads it from the intent, and showAsSource shows or hides fields to
 * match. On submit, onClick checks the input for that mode and stamps a transaction time and order
 * number. onLineApprove then verifies name, ID number and phone on a background thread and posts
 * the outcome to oneCardHandler, which calls submitApprove on a match. A submission that fails
 * with a network error makes requestFail query the result by the same order number.
 */
package talrivik.com.rzcard.register;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import talrivik.com.buscard.R;
import talrivik.com.constant.Constant;
import talrivik.com.constant.DateUtils;
import talrivik.com.constant.FileUtil;
import talrivik.com.constant.HttpUtil;
import talrivik.com.constant.StringUtils;
import talrivik.com.rzcard.base.CardBaseActivity;
import talrivik.com.rzcard.bean.IdentityResultBean;
import talrivik.com.rzcard.bean.RequestBean;
import talrivik.com.rzcard.bean.ResetPswCodeBean;
import talrivik.com.rzcard.ui.SelectImageUtils;
import talrivik.com.rzcard.util.LogUtil;
import talrivik.com.rzcard.util.ToastUtil;
import talrivik.com.rzcard.wsdl.Config;
import talrivik.com.rzcard.wsdl.RequestParams;

/**
 * 虚拟卡注册、实体卡实名认证（拍照上传）、实体卡挂失
 */

public class CardRegisterActivity extends CardBaseActivity {
    /**
     * Mode values given to actionStart and compared against sType throughout; with any other
     * value, showAsSource sets no mode-specific layout and submitApprove sends nothing.
     */
    public static final String REGISTER_CARD = "cardRegister";
    public static final String ADD_REAL_CARD = "addRealCard";
    public static final String REPORT_LOSS = "reportLoss";

    private EditText nameEt;
    private EditText idCardEt;
    private EditText cardNumEt;
    private ImageView uploadPhotoImv;
    private ImageView uploadPhotoImv2;
    private LinearLayout vef_ipt_con;
    private LinearLayout upload_buscard_ll;
    private LinearLayout upload_idcard_ll;
    private LinearLayout cardNumCon;
    private TextView accountNumTv;
    private String telNum;
    private Button mGet_vef_btn;

    private TextView vrf_code_et;
    private Button mSubmitBtn;// 提交注册或认证
    private TextView introTv;

    /**
     * Static, so all instances share it; both actionStart overloads set it and initViews
     * overwrites it from the intent extra, which is null when the extra is absent.
     */
    private static String sType = "";
    private String mUserName;
    private String mIdNum;
    private static String sCardFaceNum = "";
    private String mCardNum;
    /**
     * Base64 of the first compressed photo; every mode except registration requires it, and it is
     * sent as IDcard_imgbuf.
     */
    private String mImgBase64Str;
    /**
     * Base64 of the second photo; only ADD_REAL_CARD requires it, and it is sent as
     * IDcard_imgbuf0.
     */
    private String mImgBase64Str2;
    /**
     * Both values are set together on each submit and reused by submitApprove and by the follow-up
     * query in requestFail, so the query asks about the same order that was sent.
     */
    private String mTransTime;
    private String mOrderNum;

    /**
     * Countdown state for the resend button. The task is scheduled with zero delay, so the first
     * tick drops 60 to 59 at once, and 59 ticks later the value reaches 0 and the button is
     * released.
     */
    Timer smsSendReloadTimer = new Timer();
    int reSendTime = 60;
    /**
     * Code returned by the SMS request; in registration mode, submit requires the typed code to
     * equal it exactly.
     */
    private String mPwdDefault;
    private String mTelNumber;

    @SuppressLint("HandlerLeak")
    private Handler smsSendReloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread for each timer tick. At 0 or below it stops the timer and
            // makes the button usable again; otherwise it shows the seconds left, e.g. 59 right
            // after a send.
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

    /**
     * Written by the background check thread before it posts what=1, then read on the main thread
     * by oneCardHandler to show the toast.
     */
    private String errMsg = "";
    @SuppressLint("HandlerLeak")
    private Handler oneCardHandler = new Handler() {
        public void handleMessage(Message msg) {
            // what 1 means the identity check failed and errMsg says why; what 2 means it matched,
            // so the real submission is sent.
            int what = msg.what;
            if (what == 1) {
                loadingState(false);
                ToastUtil.getInstance().toast(errMsg);
            } else if (what == 2) {
                submitApprove();
            }
        }
    };

    /**
     * Sets the static mode and also passes it as the "type" extra, which initViews reads back in
     * the new screen.
     */
    public static void actionStart(Activity activity, String type) {
        Intent intent = new Intent(activity, CardRegisterActivity.class);
        sType = type;
        intent.putExtra("type", type);
        activity.startActivity(intent);
    }

    /**
     * Also passes the card face number; initViews uses it to prefill the card field only in
     * REPORT_LOSS mode.
     */
    public static void actionStart(Activity activity, String type, String cardNum) {
        Intent intent = new Intent(activity, CardRegisterActivity.class);
        sType = type;
        sCardFaceNum = cardNum;
        intent.putExtra("type", type).putExtra("card_num", cardNum);
        activity.startActivity(intent);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_card_register);
        // Overwrites the statics with the intent extras; after the one-argument actionStart there
        // is no card_num extra, so sCardFaceNum becomes null here.
        sType = getIntent().getStringExtra("type");
        sCardFaceNum = getIntent().getStringExtra("card_num");
        accountNumTv = (TextView) findViewById(R.id.account_num_reg_tv);
        idCardEt = (EditText) findViewById(R.id.id_card_reg_et);
        cardNumEt = (EditText) findViewById(R.id.card_num_reg_et);
        nameEt = (EditText) findViewById(R.id.name_reg_et);
        introTv = (TextView) findViewById(R.id.upload_intro_tv);
        uploadPhotoImv = (ImageView) findViewById(R.id.upload_photo_imv);
        uploadPhotoImv2 = (ImageView) findViewById(R.id.upload_photo_imv2);
        cardNumCon = (LinearLayout) findViewById(R.id.card_num_con);

        // Logged-in phone number; it is shown in the account field and sent as tel_number, mobile
        // and OperatorNbr.
        telNum = Constant.getLoginName();

        mSubmitBtn = (Button) findViewById(R.id.submit_audit_btn);
        mSubmitBtn.setOnClickListener(this);

        vrf_code_et = (TextView) findViewById(R.id.vrf_code_et);
        mGet_vef_btn = (Button) findViewById(R.id.get_vef_btn);
        mGet_vef_btn.setOnClickListener(this);

        upload_buscard_ll = (LinearLayout) findViewById(R.id.upload_buscard_ll);
        upload_idcard_ll = (LinearLayout) findViewById(R.id.upload_idcard_ll);
        vef_ipt_con = (LinearLayout) findViewById(R.id.vef_ipt_con);
        // Must run after all views above are bound, since it sets text and visibility on them.
        showAsSource();

        findViewById(R.id.add_photo_btn).setOnClickListener(this);
        findViewById(R.id.add_photo_btn2).setOnClickListener(this);

        if(REPORT_LOSS.equals(sType)) {
            cardNumEt.setText(sCardFaceNum);
        }
    }

    @Override
    protected void initVariables() {}


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so its task no longer posts to the handler once the screen is gone.
        smsSendReloadTimer.cancel();
    }

    private void startTime() {
        // Creates a fresh Timer because a cancelled Timer cannot take new tasks; requestSuccess
        // repeats the same three steps inline.
        smsSendReloadTimer = new Timer();
        reSendTime = 60;
        smsSendReloadTimer.schedule(new smsSendReloadTask(), 0, 1000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.get_vef_btn:
                sendVerified();
                break;
            case R.id.add_photo_btn:
                // Picks an image, shrinks it with compressImage2, previews it and keeps its Base64
                // form for upload; on error it only shows a toast and keeps the previous value.
                SelectImageUtils.selectedImageByGalleryFinal(this, new SelectImageUtils.SelectImageListener() {
                    @Override
                    public void success(String path) {
                        LogUtil.d("当前图片路径：" + path);
                        Bitmap smallBitmap = FileUtil.compressImage2(path);
                        uploadPhotoImv.setImageBitmap(smallBitmap);

                        mImgBase64Str = FileUtil.Bitmap2Base64(smallBitmap);
                    }

                    @Override
                    public void error(String msg) {
                        ToastUtil.getInstance().toast(msg);
                    }
                });
                break;
            case R.id.add_photo_btn2:
                SelectImageUtils.selectedImageByGalleryFinal(this, new SelectImageUtils.SelectImageListener() {
                    @Override
                    public void success(String path) {
                        LogUtil.d("当前图片路径：" + path);
                        Bitmap smallBitmap = FileUtil.compressImage2(path);
                        uploadPhotoImv2.setImageBitmap(smallBitmap);

                        mImgBase64Str2 = FileUtil.Bitmap2Base64(smallBitmap);
                    }

                    @Override
                    public void error(String msg) {
                        ToastUtil.getInstance().toast(msg);
                    }
                });
                break;
            case R.id.submit_audit_btn:
                // Checks run in this order and stop at the first failure: first photo (all modes
                // but registration), name, ID number, card number (real card and loss), second
                // photo (real card), then the SMS code (registration).
                if (!REGISTER_CARD.equals(sType)) {
                    if (TextUtils.isEmpty(mImgBase64Str)) {
                        ToastUtil.getInstance().toast("请先添加照片");
                        return;
                    }
                }

                mUserName = nameEt.getText().toString();
                if (TextUtils.isEmpty(mUserName)) {
                    ToastUtil.getInstance().toast("请输入姓名");
                    return;
                }

                mIdNum = idCardEt.getText().toString();
                if (TextUtils.isEmpty(mIdNum)) {
                    ToastUtil.getInstance().toast("请输入身份证号");
                    return;
                }

                mCardNum = cardNumEt.getText().toString();
                if ((ADD_REAL_CARD.equals(sType) || REPORT_LOSS.equals(sType)) && TextUtils.isEmpty(mCardNum)) {
                    ToastUtil.getInstance().toast("请输入实体卡卡面号");
                    return;
                }

                if (ADD_REAL_CARD.equals(sType)) {
                    if (TextUtils.isEmpty(mImgBase64Str2)) {
                        ToastUtil.getInstance().toast("请先添加照片");
                        return;
                    }
                }

                // Formatted as yyyyMMddHHmmss, 14 digits; the order number is built from it and
                // the phone number, and both go into the submission.
                mTransTime = DateUtils.formatData(System.currentTimeMillis(), "yyyyMMddHHmmss");
                mOrderNum = Config.generateOrderNum(telNum, mTransTime);

                if (REGISTER_CARD.equals(sType)) {
                    String code = vrf_code_et.getText().toString();
                    if (TextUtils.isEmpty(code)) {
                        ToastUtil.getInstance().toast("请输入验证码");
                        return;
                    }
                    // Only a code from a completed SMS reply can match, because sendVerified
                    // clears mPwdDefault to empty and the empty check above rejects an empty typed
                    // code.
                    if (!code.equals(mPwdDefault)) {
                        ToastUtil.getInstance().toast("输入的验证码不符");
                        return;
                    }
                }

                // The identity check always runs before any submission; the request itself is sent
                // later from oneCardHandler when the check posts what=2.
                onLineApprove();

                break;
            default:
                break;
        }
    }

    private void submitApprove() {
        // Common fields are added once, then each mode adds its own and uses its own tag: 1001 for
        // registration, 1004 for a real card with both photos, 1006 for loss with one photo.
        RequestParams.Builder builder = new RequestParams.Builder()
                .putParam("order_no", mOrderNum)
                .putParam("user_name", mUserName)
                .putParam("tel_number", telNum)
                .putParam("ID_number", mIdNum)
                .putParam("trans_time", mTransTime);
        if (REGISTER_CARD.equals(sType)) {
            RequestParams params = builder.build();
            requestDataWithoutLoading(1001, params, RequestBean.class);
        } else if (ADD_REAL_CARD.equals(sType)) {
            RequestParams params = builder.putParam("Card_FaceNumber", mCardNum)
                    .putParam("IDcard_imgbuf0", mImgBase64Str2)
                    .putParam("IDcard_imgbuf", mImgBase64Str)
                    .build();
            requestDataWithoutLoading(1004, params, RequestBean.class);
        } else if (REPORT_LOSS.equals(sType)) {
            RequestParams params = builder.putParam("Card_FaceNumber", mCardNum)
                    .putParam("IDcard_imgbuf", mImgBase64Str)
                    .build();
            requestDataWithoutLoading(1006, params, RequestBean.class);
        }
    }

    /**
     * Runs on the Timer thread; it only decrements the counter and posts a message, and
     * smsSendReloadHandler makes the view changes on the main thread.
     */
    private class smsSendReloadTask extends TimerTask {

        @Override
        public void run() {
            reSendTime--;
            smsSendReloadHandler.obtainMessage(1).sendToTarget();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes every result to the image picker helper so the gallery choice can reach the
        // success or error callback.
        SelectImageUtils.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void requestSuccess(RequestBean baseBean, Config config) {
        super.requestSuccess(baseBean, config);
        // Tag 1019 is the SMS request from sendVerified; any other successful tag counts as a
        // finished submission or result query and closes the screen.
        if (1019 == baseBean.getRequestTag()) {
            ToastUtil.getInstance().toast("验证码发送成功");

            ResetPswCodeBean resetPswCodeBean = (ResetPswCodeBean) baseBean;
            mPwdDefault = resetPswCodeBean.getPwdDefault();
            mTelNumber = resetPswCodeBean.getTelNumber();

            // Cancels and replaces the timer, because a cancelled Timer cannot be rescheduled;
            // this restarts the 60-second countdown even if one was already running.
            smsSendReloadTimer.cancel();
            smsSendReloadTimer = new Timer();
            reSendTime = 60;
            smsSendReloadTimer.schedule(new smsSendReloadTask(), 0, 1000);

        } else {
            if (REGISTER_CARD.equals(sType)) {
                ToastUtil.getInstance().toast("注册成功");
            } else {
                ToastUtil.getInstance().toast("提交成功");
            }
            finish();
        }
    }

    @Override
    public void requestFail(RequestBean baseBean, Config config) {
        // Only NET_ERR on a submission tag starts a result query, whose tag is the submission tag
        // plus 1000, e.g. 1004 becomes 2004; every other failure, including a failed query, goes
        // to the base handling.
        Integer iresult = baseBean.getIresult();
        if (talrivik.com.rzcard.wsdl.Error.NET_ERR.equals(iresult)) {
            RequestParams params = new RequestParams.Builder()
                    .putParam("order_no", mOrderNum)
                    .build();
            // 网络异常时按订单号查询提交结果
            if (1001 == baseBean.getRequestTag()) {
                requestDataWithoutLoading(2001, params, RequestBean.class);
            } else if (1004 == baseBean.getRequestTag()) {
                requestDataWithoutLoading(2004, params, RequestBean.class);
            } else if (1006 == baseBean.getRequestTag()) {
                requestDataWithoutLoading(2006, params, RequestBean.class);
            } else {
                super.requestFail(baseBean, config);
            }
        } else {
            super.requestFail(baseBean, config);
        }
    }

    private void showAsSource() {
        // Registration hides the card number and ID photo sections and shows the code input; loss
        // mode hides only the code input and leaves both photo sections' visibility unchanged.
        accountNumTv.setText(telNum);
        if (REGISTER_CARD.equals(sType)) {// 虚拟卡注册
            initHeadLay("虚拟卡注册");
            cardNumCon.setVisibility(View.GONE);

            introTv.setText(R.string.card_reg_intro);
            mSubmitBtn.setText("提交注册");

            upload_idcard_ll.setVisibility(View.GONE);
            vef_ipt_con.setVisibility(View.VISIBLE);
        } else if (ADD_REAL_CARD.equals(sType)) {// 实体卡实名认证
            initHeadLay("实体卡实名认证");

            introTv.setText(R.string.card_photo_intro);
            uploadPhotoImv.setImageResource(R.drawable.upload_persion);
            mSubmitBtn.setText("提交认证");

            upload_buscard_ll.setVisibility(View.VISIBLE);
            vef_ipt_con.setVisibility(View.GONE);
        } else if (REPORT_LOSS.equals(sType)) {// 实体卡挂失
            initHeadLay("挂    失");

            introTv.setText(R.string.card_reg_intro);
            mSubmitBtn.setText("提交挂失");

            vef_ipt_con.setVisibility(View.GONE);
        }
    }

    public void onLineApprove() {
        // Clears errMsg and shows loading, then calls the remote check off the main thread; each
        // outcome becomes a message so the UI work happens in oneCardHandler.
        loadingState(true);
        errMsg = "";
        Runnable oneCardRegInfoRun = new Runnable() {
            @Override
            public void run() {
                // Query built from the entered ID number and name plus the login phone number.
                Map<String, Object> params = new HashMap<>();
                params.put("idCard", mIdNum);
                params.put("mobile", telNum);
                params.put("realName", mUserName);
                params.put("key", "YOUR_HAOSERVICE_API_KEY");

                String dsResult = HttpUtil.httpGetUrl("http://apis.haoservice.com/efficient/cellphone", params);
                LogUtil.d("--上传身份信息--：" + "   number:" + mIdNum +
                        "   name:" + mUserName + "\n请求结果：" + dsResult);

                Message message = oneCardHandler.obtainMessage();
                // The HTTP error marker or an empty reply ends the check here with what=1.
                if (HttpUtil.HTTP_ERROR_MSG.equals(dsResult) || StringUtils.isEmpty(dsResult)) {
                    errMsg = HttpUtil.HTTP_ERROR_MSG;
                    message.what = 1;
                    oneCardHandler.sendMessage(message);
                    return;
                }
                IdentityResultBean identityResultBean;
                try {
                    identityResultBean = JSON.parseObject(dsResult, IdentityResultBean.class);
                } catch (Exception e) {// 非 JSON 应答，如错误页
                    identityResultBean = null;
                }
                if (identityResultBean == null) {
                    errMsg = "无法获取请求结果";
                    message.what = 1;
                    oneCardHandler.sendMessage(message);
                    return;
                }
                // A nonzero error_code is a service-side failure and is reported with its value.
                if (identityResultBean.getError_code() != 0) {// 异常
                    errMsg = "error_code:" + identityResultBean.getError_code() + ",提交身份验证失败";
                    message.what = 1;
                    oneCardHandler.sendMessage(message);
                    return;
                }
                IdentityResultBean.IdentityData identityData = identityResultBean.getResult();
                if (identityData == null) {
                    errMsg = "无法获取请求结果";
                    message.what = 1;
                    oneCardHandler.sendMessage(message);
                    return;
                }
                // 0   运营商系统无记录；1    验证一致；-1 验证不一致
                if ("-1".equals(identityData.getVerificationResult())) {// 验证不一致
                    errMsg = "信息不匹配,提交失败";
                    message.what = 1;
                } else if ("0".equals(identityData.getVerificationResult())) {// 运营商系统无对应记录
                    errMsg = "系统无记录,提交失败";
                    message.what = 1;
                } else if ("1".equals(identityData.getVerificationResult())) {// 验证一致

                    // Only "1" goes on to submitApprove; any other value, null included, ends with
                    // what=1 and shows that value in the message.
                    message.what = 2;
                } else {
                    errMsg = "提交失败,Validate_Result:" + identityData.getVerificationResult();
                    message.what = 1;
                }
                oneCardHandler.sendMessage(message);
            }
        };
        Thread oneCardRegInfoThread = new Thread(oneCardRegInfoRun);
        oneCardRegInfoThread.start();
    }

    public void sendVerified() {
        // Clears the stored code first, so a submit made before the new reply arrives cannot match
        // an old code; the 1019 reply fills it in and starts the countdown.
        mPwdDefault = "";
        mTelNumber = "";

        String transTime = DateUtils.formatData(System.currentTimeMillis(), "yyyyMMddHHmmss");
        // An order number built from the phone number and time is sent as DeviceTraceNbr, and the
        // phone number is also used as DeviceNid.
        String orderNum = Config.generateOrderNum(telNum, transTime);
        RequestParams params = new RequestParams.Builder()
                .putParam("OperatorNbr", telNum)
                .putParam("TransTime", transTime)
                .putParam("DeviceNid", telNum)
                .putParam("DeviceTraceNbr", orderNum)
                .build();
        requestDataWithoutLoading(1019, params, ResetPswCodeBean.class);
    }
}
