/*
 * Runs one NFC top-up of a transit card whose face number, amount and payment references were
 * stashed in static fields by actionStart before launch. Foreground dispatch routes each tap to
 * onNewIntent, which checks the card's face number and then nfcLoad selects the directory,
 * verifies the PIN and runs the load-initialise exchange. Its output goes to the server as request
 * 1009, and the returned MAC2 drives the load command in requestSuccess. The resulting TAC is
 * reported as request 1011 and written to the card's record. The flags rechargeSuccess and
 * inRecharging, shared by the callbacks and the back key, decide whether leaving is allowed.
 */
package talrivik.com.rzcard.nfc.recharge;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.kobjects.base64.Base64;

import talrivik.com.buscard.R;
import talrivik.com.constant.Constant;
import talrivik.com.constant.DateUtils;
import talrivik.com.rzcard.base.CardBaseActivity;
import talrivik.com.rzcard.bean.MAC2Bean;
import talrivik.com.rzcard.bean.RequestBean;
import talrivik.com.rzcard.nfc.BaseCard;
import talrivik.com.rzcard.nfc.CardManager;
import talrivik.com.rzcard.util.AlertUtils;
import talrivik.com.rzcard.util.BCDCodeUtils;
import talrivik.com.rzcard.util.LogUtil;
import talrivik.com.rzcard.util.NumberUtils;
import talrivik.com.rzcard.util.ToastUtil;
import talrivik.com.rzcard.wsdl.Config;
import talrivik.com.rzcard.wsdl.RequestParams;

public class NfcRechargeFinishActivity extends CardBaseActivity {

    private NfcAdapter mNfcAdapter;
    private PendingIntent mPendingIntent;
    private String mTel;

    private String mCardReadNum;

    private Tag mTag;
    private IsoDep mIsodep;
    private byte[] mTACByte;
    private byte[] mOverdraft;
    private byte[] mCounter;
    private byte[] mTerminalByte;
    private byte[] mTransTimeByte;
    private String mTransTime;
    private long mRemainPreLong;
    private String mRemainPre;//卡余额
    private String mCardNo;//卡号
    private String mCardNoLong;//卡号
    private int mCardType;
    private String mTACbase;
    private String mTransCounter;
    private String mInitLoadInStr;
    private String mInitLoadOutStr;
    private long mCounterInt;

    private byte[] mMoneyByte;

    private String mIdNum;

    private String mUserName;
    private boolean rechargeSuccess = false;
    private boolean inRecharging = false;

    /**
     * These four statics are written only by actionStart, so actionStart must run before the
     * activity starts; every instance reads the values of the last call.
     */
    private static int sLoadBalance;
    private static String sPayRequestId;
    private static String sPayResponse;
    private static String sCardFaceNum;


    public static void actionStart(Activity activity, int loadBlc, String cardFaceNum, String payRequestId, String payResponse) {
        Intent intent = new Intent(activity, NfcRechargeFinishActivity.class);
        sLoadBalance = loadBlc;
        sCardFaceNum = cardFaceNum;
        sPayRequestId = payRequestId;
        sPayResponse = payResponse;

        activity.startActivity(intent);
    }

    @Override
    protected void initVariables() {
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_nfc_load);
        initHeadLay("NFC完成充值");
        mTel = Constant.getLoginName();

        // FLAG_ACTIVITY_SINGLE_TOP makes foreground-dispatched tags reach onNewIntent of this
        // instance instead of creating a new activity.
        mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        initLoading("充值中，请勿移动卡片...");
        // Handles the launching intent too, so a tag that started the activity is processed; any
        // other action is ignored by onNewIntent.
        onNewIntent(getIntent());
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled;
        // Consumes both down and up of the back key but acts only on ACTION_UP, so backDeal runs
        // once per press.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                backDeal();
            }
            handled = true;
        } else {
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }


    /**
     * Reports a completed load as request 1011, using the counter, pre-load balance, card number
     * and TAC that nfcLoad and requestSuccess stored earlier; its result ends in requestSuccess or
     * requestFail.
     */
    private void sendLoadInfo() {
        String transTime = DateUtils.formatData(System.currentTimeMillis(), "yyyyMMddHHmmss");
        String orderNum = Config.generateOrderNum(transTime);
        RequestParams params = new RequestParams.Builder()
                .putParam("order_no", orderNum)
                .putParam("Id_TradeAppPayRequest", sPayRequestId)
                .putParam("TradeAppPayResponse", sPayResponse)
                .putParam("tel_number", Constant.getLoginName())
                .putParam("Card_FaceNumber", sCardFaceNum)
                .putParam("trans_amount", sLoadBalance)
                .putParam("trans_counter", mCounterInt)
                .putParam("card_remain", mRemainPreLong)
                .putParam("card_no", mCardNoLong)
                .putParam("TAC", mTACbase)
                .putParam("card_type", mCardType)
                .putParam("trans_time", transTime)
                .build();
        requestDataWithoutLoading(1011, params, RequestBean.class);
    }

    private void getMAC() {
        // mTransTime is kept in a field because requestSuccess later converts this same string to
        // BCD for the load command, so the time the server used for MAC2 matches what the card
        // receives.
        mTransTime = DateUtils.formatData(System.currentTimeMillis(), "yyyyMMddHHmmss");
        String orderNum = Config.generateOrderNum(mTransTime);
        // Sends the Base64 forms of the load-initialise command and its response (status bytes
        // stripped) so the server can compute MAC2; the reply arrives as tag 1009.
        RequestParams params = new RequestParams.Builder()
                .putParam("order_no", orderNum)
                .putParam("Card_FaceNumber", sCardFaceNum)
                .putParam("tel_number", Constant.getLoginName())
                .putParam("trans_amount", sLoadBalance)
                .putParam("trans_counter", mTransCounter)
                .putParam("remain_pre", mRemainPre + "")
                .putParam("card_no", mCardNo)
                .putParam("trans_time", mTransTime)
                .putParam("s8050In", mInitLoadInStr)
                .putParam("s8050out", mInitLoadOutStr)
                .build();
        requestDataWithoutLoading(1009, params, MAC2Bean.class);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Each new tap starts as not yet loaded, so a 1009 reply after it goes on to the load
        // command.
        rechargeSuccess = false;
        AlertUtils.dismissDailog();
        String action = intent.getAction();
        if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)) {
            // The loading state is shown before reading; each failure branch further on clears it
            // again.
            loadingState(true);
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            String[] techList = tag.getTechList();
            for (String tech : techList) {
                LogUtil.d("tech=" + tech);
            }
            if (tag != null) {
                mTag = tag;

                readCardInfo();
            }
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The adapter is null on devices without NFC, in which case no dispatch is set up and
        // judgeNfc only shows a toast.
        if (mNfcAdapter != null) {
            mNfcAdapter.enableForegroundDispatch(this, mPendingIntent, CardManager.FILTERS, CardManager.TECHLISTS);
        }

        judgeNfc();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Foreground dispatch is only allowed while resumed, so it is turned off in every onPause
        // to pair with onResume.
        if (mNfcAdapter != null)
            mNfcAdapter.disableForegroundDispatch(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the connection left open by the last nfcLoad.
        CardManager.close(mIsodep);
    }

    /**
     * 判断是否支持Nfc以及Nfc是否打开
     */
    private void judgeNfc() {

        // 判断设备是否支持NFC功能
        if (mNfcAdapter == null) {
            // 不支持NFC则给出相应的提示
            ToastUtil.getInstance().toast(R.string.without_nfc);
            // No NFC hardware: nothing more can be checked.
            return;
        } else {
            // 支持则判断NFC功能是否打开
            if (!mNfcAdapter.isEnabled()) {
                // 没打开则给出用户提示
                ToastUtil.getInstance().toast(R.string.open_nfc);
            }
        }
    }

    @Override
    public void requestSuccess(RequestBean baseBean, Config config) {
        // Tag 1009 carries MAC2 from getMAC; tag 1011 confirms the upload made by sendLoadInfo.
        if (baseBean.getRequestTag() == 1009) {

            MAC2Bean mac2Bean = (MAC2Bean) baseBean;
            String mac2 = mac2Bean.getMAC2();
            LogUtil.d("----------------- 生成mac2 ---------------");
            byte[] mac2Byte = Base64.decode(mac2);
            for (int i = 0; i < mac2Byte.length; i++) {
                LogUtil.d("mac2Byte["+i+"] = "+ Integer.toHexString(mac2Byte[i] & 0xFF));
            }

            mTransTimeByte = BCDCodeUtils.str2Bcd(mTransTime);
            LogUtil.d("----------------交易日期--------------------");
            if (mTransTimeByte != null) {
                for (int i = 0; i < mTransTimeByte.length; i++) {
                    LogUtil.d("transTime[" + i + "] = " + Integer.toHexString(mTransTimeByte[i] & 0xFF));
                }
            }

            // When rechargeSuccess is already set for this tap, the card is not sent a second load
            // command.
            if (rechargeSuccess) {//已充值过，直接提示成功
                loadingState(false);
                ToastUtil.getInstance().toast(R.string.suc_rec);
                finish();
            } else {
                byte[] resByte = load(mIsodep, mTransTimeByte, mac2Byte);
                // The load response must pass isOkey and hold at least four bytes, the TAC copied
                // from offsets 0 to 3.
                if (CardManager.isOkey(resByte) && resByte.length >= 4) {
                    rechargeSuccess = true;
                    // New balance is pre-load balance plus amount, e.g. 1500 + 2000 = 3500,
                    // narrowed to int for intToBytesH.
                    int blc = (int) (mRemainPreLong + sLoadBalance);
                    mTACByte = subByte(resByte, 0, 4);
                    for (int i = 0; i < mTACByte.length; i++) {
                        LogUtil.d("mTACByte[" + i + "] = " + Integer.toHexString(mTACByte[i] & 0xFF));
                    }
                    mTACbase = Base64.encode(mTACByte);
                    // From here until the 1011 reply the back key is refused, since the card
                    // already holds the money.
                    inRecharging = true;

                    sendLoadInfo();

                    // Cleared after a load, so a later nfcLoad in this instance builds its
                    // initialise command with amount 0.
                    sLoadBalance = 0;

                    byte[] blcByte = CardManager.intToBytesH(blc);
                    // array() returns the whole 31-byte backing array; a put past 31 bytes would
                    // throw BufferOverflowException.
                    ByteBuffer buff = ByteBuffer.allocate(31);
                    buff.put(mCounter).put(mOverdraft).put(mMoneyByte).put((byte) 0x02).put(mTerminalByte).put(mTransTimeByte).put(blcByte).put(mTACByte);
                    byte[] recordRes = CardManager.writtenRecordCmd(mIsodep, buff.array());
                    LogUtil.d("----------交易记录结果-------------");
                    for (int i = 0; i < recordRes.length; i++) {
                        LogUtil.d("recordRes[" + i + "] = " + Integer.toHexString(recordRes[i] & 0xFF));
                    }
                } else {
                    ToastUtil.getInstance().toast("充值失败,请重试");
                    loadingState(false);
                }
            }
        } else if (baseBean.getRequestTag() == 1011) {
            // The 1011 upload finished, so leaving is allowed again and the screen closes.
            inRecharging = false;
            loadingState(false);
            ToastUtil.getInstance().toast(R.string.suc_rec);
            finish();
        }
    }

    private void readCardInfo() {

        byte[] id = mTag.getId();
        mCardReadNum = BaseCard.getCardFaceNum(id);
        // BaseCard.getCardFaceNum derives the face number from the tag id; an empty result stops
        // before any card exchange.
        if (TextUtils.isEmpty(mCardReadNum)) {
            loadingState(false);
            ToastUtil.getInstance().toast("无法识别卡片");

        } else if (!NumberUtils.equalLong(mCardReadNum, sCardFaceNum)) {  //判断所贴卡片卡面号与待充值卡面号是否一致
            ToastUtil.getInstance().toast("卡号不一致,请对您卡号为" + sCardFaceNum + "的卡片进行充值");
            loadingState(false);
        } else {
            nfcLoad(mTag);
        }
    }

    /**
     * Sends the load command built from transTime and mac2; returns null on a missing or short
     * reply or an IOException, otherwise the raw reply.
     */
    public static byte[] load(IsoDep isoDep, byte[] transTime, byte[] mac2) {
        byte[] resByte = null;
        // Sixteen bytes: five header bytes, leaving eleven (the 0x0B length byte) for the time and
        // MAC2.
        ByteBuffer buff = ByteBuffer.allocate(16);
        buff.put((byte) 0x80).put((byte) 0x52).put((byte) 0x00).put((byte) 0x00)
                .put((byte) 0x0B).put(transTime).put(mac2);
        try {
            byte[] resp = isoDep.transceive(buff.array());
            if (null == resp || resp.length < 2) {
                resByte = null;
            } else {
                resByte = resp;
            }
        } catch (IOException e) {
        }
        return resByte;
    }


    @Override
    public void requestFail(RequestBean baseBean, Config config) {
        // Any other failed tag, including 1009, goes to the base handler.
        if (baseBean.getRequestTag() == 1011) { //上传充值信息失败时，卡片已充值，仍提示成功并关闭
            inRecharging = false;
            loadingState(false);
            ToastUtil.getInstance().toast("充值成功");
            finish();
        } else {
            super.requestFail(baseBean, config);
        }
    }

    private void backDeal() {
        LogUtil.d("inRecharging:" + inRecharging + "  rechargeSuccess:" + rechargeSuccess);
        // Three cases: upload pending refuses to leave, card not loaded asks for confirmation,
        // card loaded closes at once.
        if (inRecharging) {
            ToastUtil.getInstance().toast("正在充值中，请勿返回");
        } else if (!rechargeSuccess) {
            // The first button only closes the dialog so the user can tap the card again; the
            // second closes the activity.
            AlertUtils.showDialog2(this, "提示", "卡片尚未完成充值,您可重贴卡片进行充值,退出后可到圈存机进行圈存,或者联系客服,确定退出?", "重试",
                    "退出",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            AlertUtils.dismissDailog();
                        }
                    },
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finish();
                            AlertUtils.dismissDailog();
                        }
                    });
        } else {
            finish();
        }
    }


    /**
     * Card side of the top-up: each step must succeed before the next, and every failure clears
     * the loading state and returns. On success the collected values go to getMAC.
     */
    private void nfcLoad(Tag tag) {

        // The connection of an earlier tap is closed here, the last one when the screen goes.
        CardManager.close(mIsodep);
        // IsoDep.get returns null for tags without ISO-DEP support.
        mIsodep = IsoDep.get(tag);
        if (mIsodep == null) {
            ToastUtil.getInstance().toast("无法识别卡片");
            loadingState(false);
            return;
        }
        try {
            // A failed connect is only logged; the isConnected check below decides whether to go
            // on.
            mIsodep.connect();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (!mIsodep.isConnected()) {
            ToastUtil.getInstance().toast("无法与卡片建立连接");
            loadingState(false);
            return;
        } else {
            LogUtil.d("-----------------选择CPU卡ADF1目录（CPU卡）--------------");
            byte[] cpuADF1 = CardManager.transceive(mIsodep, CardManager.CPUADF1);
            // At least 20 bytes are needed because the card number is read from length minus 20.
            if (!CardManager.isOkey(cpuADF1) || cpuADF1.length < 20) {//选取卡目录失败
                ToastUtil.getInstance().toast("无法读取卡信息");
                loadingState(false);
                return;
            }

            LogUtil.d("-----------------卡序列号--------------");
            // Offset is length - 1 - 2 - 30 + 13 = length - 20; for a 40-byte reply the 8 bytes at
            // 20..27 are taken.
            byte[] card_no = subByte(cpuADF1, cpuADF1.length - 1 - 2 - 30 + 13, 8);
            mCardNoLong = bytesToHexString(card_no);
            // Card type is the byte four from the end, sign-extended into int.
            mCardType = cpuADF1[cpuADF1.length - 1 - 3];
            LogUtil.d("---------卡类型---------" + mCardType);


            mCardNo = Base64.encode(card_no);

            LogUtil.d("-----------------卡片认证PIN--------------");
            byte[] pin = CardManager.transceive(mIsodep, CardManager.PIN);
            if (!CardManager.isOkey(pin)) { //进行卡认证
                ToastUtil.getInstance().toast("卡片无法识别");
                loadingState(false);
                return;
            } else {
                // mMoneyByte and mTerminalByte are kept because requestSuccess writes them again
                // into the card record.
                mMoneyByte = CardManager.intToBytesH(sLoadBalance);
                mTerminalByte = CardManager.getTerminal(Constant.getLoginName());

                byte[] initLoadCmd = CardManager.initLoadCmd(mMoneyByte, mTerminalByte);
                LogUtil.d("-----------------圈存初始化（CPU卡）--------------");
                byte[] initLoadRes = CardManager.transceive(mIsodep, initLoadCmd); //进行圈存初始化
                // Eleven bytes cover balance (0-3), counter (4-5) and the three-byte field at 6-8,
                // plus two trailing bytes that are later stripped.
                if (!CardManager.isOkey(initLoadRes) || initLoadRes.length < 11) {
                    ToastUtil.getInstance().toast("卡片圈存失败，请重试");
                    loadingState(false);
                    return;
                } else {

                    byte[] balByte = subByte(initLoadRes, 0, 4);
                    LogUtil.d("-----------------卡余额--------------");
                    for (int i = 0; i < balByte.length; i++) {
                        LogUtil.d("balByte[" + i + "] = " + Integer.toHexString(balByte[i] & 0xFF));
                    }
                    // Balance read big-endian and unsigned, e.g. 00 00 05 DC gives 1500.
                    mRemainPreLong = toLong(balByte);
                    LogUtil.d("-----圈存前余额----" + mRemainPreLong);
                    mRemainPre = Base64.encode(balByte);


                    LogUtil.d("-----------------卡交易序号--------------");
                    mCounter = subByte(initLoadRes, 4, 2);
                    mOverdraft = subByte(initLoadRes, 6, 3);

                    for (int i = 0; i < mCounter.length; i++) {
                        LogUtil.d("counter[" + i + "] = " + Integer.toHexString(mCounter[i] & 0xFF));
                    }
                    mCounterInt = toLong(mCounter);

                    // Drops the last two bytes of the reply before it is sent to the server.
                    byte[] initLoadResSub = subByte(initLoadRes, 0, initLoadRes.length - 2);

                    mTransCounter = Base64.encode(mCounter);
                    mInitLoadInStr = Base64.encode(initLoadCmd);//明文
                    mInitLoadOutStr = Base64.encode(initLoadResSub);
                    getMAC();
                }
            }
        }
    }


    /**
     * Copies length bytes from org starting at sta; an out-of-range window throws
     * ArrayIndexOutOfBoundsException.
     */
    public byte[] subByte(byte[] org, int sta, int length) {
        byte[] resByte = new byte[length];
        for (int i = 0; i < length; i++) {
            resByte[i] = org[i + sta];
        }
        return resByte;
    }

    /**
     * Big-endian unsigned fold, e.g. {0x01, 0x02} gives 0x0102 = 258; no bytes give 0, and more
     * than eight bytes shift the first ones out.
     */
    public static long toLong(byte... bytes) {
        long ret = 0;
        for (int i = 0, len = bytes.length; i < len; ++i) {
            ret <<= 8;
            ret |= (bytes[i] & 0xFF);
        }
        return ret;
    }

    /**
     * Lower-case hex with two digits per byte, e.g. {0x0A, 0xFF} gives "0aff"; null or empty input
     * returns null.
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");

        if (src == null || src.length <= 0) {
            return null;
        }

        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            // Pads values below 0x10 with a zero so every byte takes two characters.
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }

            stringBuilder.append(hv);
        }

        return stringBuilder.toString();
    }
}
