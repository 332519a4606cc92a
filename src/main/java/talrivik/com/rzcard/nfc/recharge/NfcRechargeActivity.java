/*
 * Reads a card over NFC, lets the user pick an amount and a payment channel, pays, then passes the
 * result to NfcRechargeFinishActivity. Foreground dispatch, enabled in onResume and disabled in
 * onPause, delivers tapped cards to onNewIntent, and readCard fills the card number and balance
 * views. The recharge button checks those views and the amount, then getPayOrder sends request
 * 1010. requestSuccess passes the reply to callAlipay or callWXpay according to the config tag.
 * Alipay results return through alipayHandler, and other payment returns arrive through
 * onNewIntent. canPayClick is cleared when an order is requested and set again on failure or
 * result, blocking duplicate orders and amount changes in between.
 */
package talrivik.com.rzcard.nfc.recharge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import talrivik.com.bean.PayResult;
import talrivik.com.buscard.R;
import talrivik.com.constant.Constant;
import talrivik.com.constant.DateUtils;
import talrivik.com.rzcard.base.CardBaseActivity;
import talrivik.com.rzcard.bean.RechargeReqBean;
import talrivik.com.rzcard.bean.RequestBean;
import talrivik.com.rzcard.nfc.BaseCard;
import talrivik.com.rzcard.nfc.CardManager;
import talrivik.com.rzcard.ui.ViewControl;
import talrivik.com.rzcard.util.LogUtil;
import talrivik.com.rzcard.util.NumberUtils;
import talrivik.com.rzcard.util.ToastUtil;
import talrivik.com.rzcard.wsdl.Config;
import talrivik.com.rzcard.wsdl.RequestParams;

/**
 * 非实名制nfc充值
 *
 */
public class NfcRechargeActivity extends CardBaseActivity {

    /**
     * False from the moment an order is requested until its outcome is known; while false the
     * recharge button starts nothing and amount clicks are reverted.
     */
    private boolean canPayClick = true;
    private RadioButton mMoney_30_rb;
    private RadioButton mMoney_50_rb;
    private RadioButton mMoney_100_rb;
    private ImageView mCheck_ali_img;
    private ImageView mCheck_wx_img;
    private NfcAdapter mNfcAdapter;
    private PendingIntent mPendingIntent;
    /**
     * Set by judgeCard; readCard takes the card type from the fourth byte from the end.
     */
    private byte[] mCpuAdf1;// 卡selectCPUADF1返回值
    /**
     * Payment request id from the order reply, forwarded to NfcRechargeFinishActivity with the
     * payment result.
     */
    private String mPayReqId;

    private static final int SDK_PAY_FLAG = 1;
    private static final String PAY_SUC_KEY = "isPaySuccessKey";
    /**
     * Payment type codes, sent as payment_mode and stored as the Config tag so requestSuccess can
     * pick the payment SDK.
     */
    private static int ALIPAY = 1;
    private static int WEIXIN = 2;
    private IWXAPI api;

    private int mPayType = -1;
    /**
     * Amount in yuan, multiplied by 100 to send cents; -1 when a button tag is not an integer,
     * which the recharge button rejects.
     */
    private double rechargeMn = 30;
    private TextView balanceTv;
    private TextView nfc_card_num;
    private String mCardReadNum;
    private int mCardType;//卡类型
    /**
     * After initViews this is always one of the three amount buttons; setCheckRbt uses it to
     * uncheck the previous choice.
     */
    private RadioButton lastRb;//记录上次点击的按钮
    private Button recharge_rg_btn;

    /**
     * If this activity is already on top, FLAG_ACTIVITY_SINGLE_TOP reuses it, so paySuc arrives in
     * onNewIntent with the chosen amount, card number and request id still in memory.
     */
    public static void actionSingleTop(Activity activity,boolean paySuc){
        Intent intent = new Intent(activity,NfcRechargeActivity.class);
        intent.putExtra(PAY_SUC_KEY,paySuc);
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_nfc_recharge);
        initHeadLay("非实名制卡充值");
        mMoney_30_rb = (RadioButton) findViewById(R.id.money_30_rb);
        mMoney_50_rb = (RadioButton) findViewById(R.id.money_50_rb);
        mMoney_100_rb = (RadioButton) findViewById(R.id.money_100_rb);
        ViewControl.addClick(this,mMoney_30_rb,mMoney_50_rb,mMoney_100_rb);

        mCheck_ali_img = (ImageView) findViewById(R.id.check_ali_img);
        mCheck_wx_img = (ImageView) findViewById(R.id.check_wx_img);

        findViewById(R.id.balance_alipay_ll).setOnClickListener(this);
        findViewById(R.id.balance_wxpay_ll).setOnClickListener(this);
        findViewById(R.id.recharge_rg_btn).setOnClickListener(this);

        // Default choice is Alipay and 30; rechargeMn must agree with lastRb because setCheckRbt
        // only updates the amount when the selection changes.
        canPayClick = true;
        mPayType = ALIPAY;
        mMoney_30_rb.setChecked(true);
        lastRb = mMoney_30_rb;
        rechargeMn = 30;

        balanceTv = (TextView) findViewById(R.id.nfc_card_rg_balance);
        nfc_card_num = (TextView) findViewById(R.id.nfc_card_rg_num);
        recharge_rg_btn = (Button) findViewById(R.id.recharge_rg_btn);

        // Relaunches this same activity as single top, so cards tapped while it is in front reach
        // onNewIntent instead of a new instance.
        mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        initLoading("加载中...");

        // Covers a launch caused by a card tap; for any other launch intent readCard only clears
        // the two views.
        readCard(getIntent());
    }

    @Override
    protected void initVariables() {

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String action = intent.getAction();
        if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {//读卡
             readCard(intent);
        }
        else{//支付后返回
            // Any intent that is not an NFC tech intent is treated as a payment return;
            // canPayClick is reset even when paySuc is false so the user can retry.
            boolean paySuc = intent.getBooleanExtra(PAY_SUC_KEY,false);
            canPayClick = true;
            if(paySuc) {
                // The result info passed on is a fixed JSON object with errCode "0", not data
                // taken from the intent.
                Map<String, String> resMap = new HashMap<>();
                resMap.put("errCode", "0");
                String resInfo = JSONObject.toJSONString(resMap);
                LogUtil.d("微信resInfo:" + resInfo);
                ToastUtil.getInstance().toast("付款成功,请重贴卡片完成充值");
                // Amount is passed in cents, e.g. 50 yuan becomes 5000.
                NfcRechargeFinishActivity.actionStart(NfcRechargeActivity.this, (int) (rechargeMn * 100), mCardReadNum, mPayReqId, resInfo);
                finish();
            }
        }
    }

    private void readCard(Intent intent) {
        // Clearing first means a failed read leaves both views empty, which the recharge button
        // treats as an unread card.
        balanceTv.setText("");
        nfc_card_num.setText("");
        String nfcAction = intent.getAction();
        if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(nfcAction)) {
            loadingState(true);
            Tag tag = intent
                    .getParcelableExtra(NfcAdapter.EXTRA_TAG);
            if (tag != null) {
                for (String tech : tag.getTechList()) {
                    LogUtil.d("tech=" + tech);
                }
                if (judgeCard(tag)) {
                    // judgeCard has just filled mCpuAdf1 with the ADF1 select response; for a
                    // 20-byte response this is byte 16, widened with sign into the int.
                    mCardType = mCpuAdf1[mCpuAdf1.length - 1 - 3];
                    LogUtil.d("---------卡类型---------" + mCardType);
                    byte[] id = tag.getId();
                    // The card number is derived from the tag UID, not from the APDU responses.
                    mCardReadNum = BaseCard.getCardFaceNum(id);
                    if(!TextUtils.isEmpty(mCardReadNum)){
                        nfc_card_num.setText(mCardReadNum);
                        // judgeCard has already closed its IsoDep connection, so CardManager.load
                        // starts from the tag itself.
                        BaseCard baseCard = CardManager.load(tag);
                        if (baseCard != null && !TextUtils.isEmpty(baseCard.getMoney())) {
                            balanceTv.setText(baseCard.getMoney());
                            ToastUtil.getInstance().toast("读取信息成功");
                        } else {
                            ToastUtil.getInstance().toast("读取余额失败");
                        }
                        loadingState(false);
                    }
                    else{
                        loadingState(false);
                        ToastUtil.getInstance().toast("读取卡号失败");
                    }
                } else {
                    loadingState(false);
                    ToastUtil.getInstance().toast("无法识别卡片");
                }
            } else {
                loadingState(false);
                ToastUtil.getInstance().toast("无法识别卡片");
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Enabled on every resume and disabled in onPause, since foreground dispatch only applies
        // while this activity is in front.
        if (mNfcAdapter != null)
            mNfcAdapter.enableForegroundDispatch(this, mPendingIntent, CardManager.FILTERS, CardManager.TECHLISTS);
        // Rechecked on every resume so the button state follows NFC being switched on in settings.
        judgeNfc();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mNfcAdapter != null)
            mNfcAdapter.disableForegroundDispatch(this);
    }

    /**
     * The recharge button is enabled only when an NFC adapter exists and is switched on.
     */
    private void judgeNfc() {
        if (mNfcAdapter == null) {
            ToastUtil.getInstance().toast(R.string.without_nfc);
            recharge_rg_btn.setEnabled(false);
        } else if (!mNfcAdapter.isEnabled()) {
            ToastUtil.getInstance().toast(R.string.open_nfc);
            recharge_rg_btn.setEnabled(false);
        }
        else{
            recharge_rg_btn.setEnabled(true);
        }
    }

    /**
     * Returns true only when connect succeeds, both the ADF1 select and the PIN command pass
     * CardManager.isOkey, and the connection then closes cleanly. A failed connect is caught and
     * detected through isConnected. A tag without IsoDep returns false and leaves mCpuAdf1
     * unchanged.
     */
    private boolean judgeCard(Tag tag) {
        boolean canRead = false;
        IsoDep isoDep = IsoDep.get(tag);
        if (isoDep != null) {
            try {
                isoDep.connect();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (isoDep.isConnected()) {
                LogUtil.d("-----------------选择CPU卡ADF1目录（CPU卡）--------------");
                mCpuAdf1 = CardManager.transceive(isoDep, CardManager.CPUADF1);
                if (CardManager.isOkey(mCpuAdf1)) {
                    LogUtil.d("-----------------卡片认证PIN--------------");
                    byte[] pin = CardManager.transceive(isoDep, CardManager.PIN);
                    if (CardManager.isOkey(pin)) {
                        try {
                            isoDep.close();
                            // canRead is set only after close succeeds; if close throws, canRead
                            // stays false and CardManager.close runs below.
                            canRead = true;
                        } catch (IOException e) {
                        }
                    }
                }
            }
            if (!canRead) {
                CardManager.close(isoDep);
            }
        }
        return canRead;
    }

    /**
     * Any value other than ALIPAY or WEIXIN is stored in mPayType without changing the images.
     */
    private void changeCheckedState(int payType) {
        this.mPayType = payType;
        if (payType == ALIPAY) {
            mCheck_ali_img.setImageResource(R.drawable.select_yes);
            mCheck_wx_img.setImageResource(R.drawable.select_no);
        } else if (payType == WEIXIN) {
            mCheck_ali_img.setImageResource(R.drawable.select_no);
            mCheck_wx_img.setImageResource(R.drawable.select_yes);
        }
    }

    //设置选择充值金额
    public void setCheckRbt(RadioButton checkRbt){
        // Keeps one amount button checked by hand: the previous one is unchecked and lastRb moves
        // on; clicking the current one does nothing.
        if(lastRb == checkRbt){
            return;
        }
        // During a payment the click is undone so the amount cannot change under a pending order.
        if(!canPayClick){
            lastRb.setChecked(true);
            checkRbt.setChecked(false);
            return;
        }
        lastRb.setChecked(false);
        checkRbt.setChecked(true);
        lastRb = checkRbt;
        // The amount comes from the button tag, e.g. tag "50" gives 50; a tag that is not an
        // integer gives -1.
        String money = (String)checkRbt.getTag();
        LogUtil.d(money);
        try {
            rechargeMn = Integer.valueOf(money);
        }
        catch (Exception e){
            rechargeMn = -1;
            LogUtil.e("充值金额异常："+money);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.money_30_rb:
                setCheckRbt(mMoney_30_rb);
                break;
            case R.id.money_50_rb:
                setCheckRbt(mMoney_50_rb);
                break;
            case R.id.money_100_rb:
                setCheckRbt(mMoney_100_rb);
                break;
            case R.id.balance_alipay_ll://支付宝
                changeCheckedState(ALIPAY);
                break;
            case R.id.balance_wxpay_ll://微信
                changeCheckedState(WEIXIN);
                break;
            case R.id.recharge_rg_btn:
                // Checks run in order: a valid amount, a read balance, a read card number, a
                // parseable balance, then the balance limit.
                if(rechargeMn <= 0){
                    ToastUtil.getInstance().toast("充值金额异常，取消支付");
                    break;
                }
                String balance = balanceTv.getText().toString();
                if(TextUtils.isEmpty(balance)){
                    ToastUtil.getInstance().toast("请先读取卡片信息");
                    break;
                }
                String cardNum = nfc_card_num.getText().toString();
                if(TextUtils.isEmpty(cardNum)){
                    ToastUtil.getInstance().toast("请先读取卡片信息");
                    break;
                }
                double blc = NumberUtils.parseDouble(balance,-1);
                // A balance below zero, including one that cannot be parsed, is treated as
                // unreadable.
                if(blc < 0){
                    ToastUtil.getInstance().toast("获取余额错误，请重新读取卡片");
                    break;
                }
                // Balance and recharge are compared in cents: 980 + 30 gives 98000 + 3000 =
                // 101000, which is rejected; a total of exactly 100000 is also rejected.
                if(((blc * 100) + (rechargeMn * 100)) >= 100000){
                    ToastUtil.getInstance().toast("充值之后卡内金额将大于1000元，无法充值");
                    break;
                }
                LogUtil.d("充值金额(分)："+((blc * 100) + (rechargeMn * 100)));

                if (canPayClick) {
                    // Cleared before the request so repeated taps cannot place a second order.
                    canPayClick = false;
                    if (this.mPayType == ALIPAY) {// 支付宝支付
                        // Cast to int cents, e.g. 30 yuan becomes 3000.
                        this.getPayOrder(ALIPAY, (int) (rechargeMn * 100), cardNum);
                    } else if (this.mPayType == WEIXIN) {
                        this.getPayOrder(WEIXIN, (int) (rechargeMn * 100), cardNum);
                    } else {
                        ToastUtil.getInstance().toast("无法获取支付类型");
                    }
                }
                break;
        }
    }

    public void getPayOrder(int type, int amount, String cardNum) {
        // The transaction time, formatted yyyyMMddHHmmss, is sent as trans_time and also used to
        // build the order number.
        String transTime = DateUtils.formatData(System.currentTimeMillis(), "yyyyMMddHHmmss");
        String orderNum = Config.generateOrderNum(transTime);
        RequestParams params = new RequestParams.Builder()
                .putParam("order_no",orderNum)
                .putParam("card_type", mCardType)
                .putParam("Trans_amount", amount)
                .putParam("payment_mode", type)
                .putParam("trans_time", transTime)
                .putParam("tel_number", Constant.getLoginName())
                .putParam("Card_FaceNumber", cardNum)
                .build();
        Config config = new Config();
        // The payment type goes into the Config tag so requestSuccess can tell which SDK to call
        // for this reply.
        config.setTag(type);
        requestData(Integer.valueOf(1010), params, RechargeReqBean.class,config);
    }

    @SuppressLint("HandlerLeak")
    private Handler alipayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    canPayClick = true;
                    PayResult payResult = new PayResult((String) msg.obj);
                    String result = payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    String memo = payResult.getMemo();

                    RequestParams res = new RequestParams.Builder()
                            .putParam("memo",memo)
                            .putParam("result", result)
                            .putParam("resultStatus", resultStatus)
                            .build();
                    String resultInfo = JSONObject.toJSONString(res);
                    LogUtil.d("支付宝支付结果,resultInfo: " + resultInfo);
                    // Only Alipay status "9000" counts as paid; any other status shows the memo,
                    // and the screen stays open for a retry.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtil.getInstance().toast("付款成功,请重贴卡片完成充值");
                        NfcRechargeFinishActivity.actionStart(NfcRechargeActivity.this, (int) (rechargeMn * 100), mCardReadNum, mPayReqId, resultInfo);
                        finish();
                    } else {
                        ToastUtil.getInstance().toast("充值失败！"+memo);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Takes the request id and order string from the reply; PayTask.pay blocks, so it runs on a
     * new thread and the raw result goes back through alipayHandler.
     */
    private void callAlipay(RechargeReqBean reqBean) {
        mPayReqId = reqBean.getId_TradeAppPayRequest();
        final String message = reqBean.getTradeAppPayRequest();
        if (reqBean != null && !TextUtils.isEmpty(mPayReqId) && !TextUtils.isEmpty(message)) {
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    PayTask alipay = new PayTask(NfcRechargeActivity.this);
                    String result = alipay.pay(message, true);
                    LogUtil.d("alipayResult:" + result);
                    Message msg = new Message();
                    msg.what = SDK_PAY_FLAG;
                    msg.obj = result;
                    alipayHandler.sendMessage(msg);
                }
            };
            Thread payThread = new Thread(payRunnable);
            payThread.start();
        } else {
            // Without a request id or order string no payment starts, so the button is released.
            canPayClick = true;
            ToastUtil.getInstance().toast("无法获取支付信息");
        }
    }

    private void callWXpay(RechargeReqBean reqBean) {
        mPayReqId = reqBean.getId_TradeAppPayRequest();
        String message = reqBean.getTradeAppPayRequest();
        // The order string is WeChat prepay JSON; both return_code and result_code must be
        // "SUCCESS" before a PayReq is built from its fields.
        if (reqBean != null && !TextUtils.isEmpty(mPayReqId) && !TextUtils.isEmpty(message)) {
            JSONObject json;
            try {
                json = JSON.parseObject(message);
            } catch (Exception e) {
                canPayClick = true;
                ToastUtil.getInstance().toast("微信支付异常");
                return;
            }
            String appid = json.getString("appid");
            // The appid is stored in a shared Constant field and used to create the WeChat API
            // instance.
            Constant.APP_ID_ONECARD = appid;
            api = WXAPIFactory.createWXAPI(this, appid);
            LogUtil.d("--wxpayJson--", "appid:" + appid + "------" + json.getString("return_code") + "---weixinPayJson:" + json.toString());
            String returnCode = json.getString("return_code");
            if (json != null && "SUCCESS".equals(returnCode)) {
                String result = json.getString("result_code");
                if ("SUCCESS".equals(result)) {
                    PayReq req = new PayReq();
                    req.appId = json.getString("appid");
                    req.partnerId = json.getString("partnerid");
                    req.prepayId = json.getString("prepayid");
                    req.nonceStr = json.getString("noncestr");
                    req.timeStamp = json.getString("timestamp");
                    req.packageValue = json.getString("package");
                    req.sign = json.getString("sign");
                    req.extData = "app data"; // optional
                    Constant.WXPAYTYPE = 4;
                    boolean isSend = api.sendReq(req);
                    LogUtil.d("发送req--：" + isSend);
                    // If sendReq returns true, canPayClick stays false until a non-NFC intent
                    // reaches onNewIntent.
                    if (!isSend) {
                        canPayClick = true;
                    }
                } else {
                    canPayClick = true;
                    LogUtil.e("微信支付-----  返回错误" + json.getString("err_code_des"));
                    ToastUtil.getInstance().toast("返回错误：" + json.getString("err_code_des"));
                }
            } else {
                canPayClick = true;
                ToastUtil.getInstance().toast("无法获取支付信息");
            }
        } else {
            canPayClick = true;
            ToastUtil.getInstance().toast("无法获取支付信息");
        }
    }

    @Override
    public void requestSuccess(RequestBean baseBean, Config config) {
        super.requestSuccess(baseBean, config);
        // Only replies to request 1010 are handled; the Integer tag from getPayOrder is compared
        // with the boxed payment codes.
        if (1010 == Integer.valueOf(baseBean.getRequestTag())) {
            RechargeReqBean reqBean = (RechargeReqBean) baseBean;
            if (config.getTag().equals(ALIPAY)) {//支付宝
                callAlipay(reqBean);
            } else if (config.getTag().equals(WEIXIN)) {
                callWXpay(reqBean);
            }
        }
    }

    @Override
    public void requestFail(RequestBean baseBean, Config config) {
        super.requestFail(baseBean, config);
        if (1010 == Integer.valueOf(baseBean.getRequestTag())) {
            // A failed order request releases the button so the user can try again.
            canPayClick = true;
        }
    }

    /**
     * Copies length bytes starting at sta, e.g. sta 2 and length 3 give org[2], org[3] and org[4];
     * sta + length beyond org.length throws.
     */
    public byte[] subByte(byte[] org, int sta, int length) {
        byte[] resByte = new byte[length];
        for (int i = 0; i < length; i++) {
            resByte[i] = org[i + sta];
        }
        return resByte;
    }

    /**
     * Returns null for a null or empty array; otherwise two lowercase hex digits per byte, e.g.
     * {0x0A, (byte) 0xFF} gives "0aff".
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            // Masking with 0xFF keeps negative bytes in the range 0 to 255, so 0xFF gives "ff"
            // rather than "ffffffff".
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            // Values below 16 give one hex digit, so a leading 0 keeps each byte two characters
            // wide.
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }
}
