/*
 * Tops up a contactless CPU card from the user's online account by chaining server requests and
 * ISO-DEP card commands through callbacks. A tag tap in onNewIntent sends request 9011 for the
 * account balance, and its reply triggers 9015 for holder details, then readCardInfo and nfcLoad.
 * nfcLoad selects the card directory, verifies the PIN, initialises the load and asks 1009 for a
 * MAC2. The 1009 reply drives load(), whose TAC goes into the 1008 record upload and into a record
 * written to the card. The IsoDep connection and the values parsed from the card stay in fields
 * between these asynchronous steps.
 */
package talrivik.com.rzcard.nfc.entitycard;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.IOException;
import java.nio.ByteBuffer;

import org.kobjects.base64.Base64;

import talrivik.com.bean.CardAccountBean;
import talrivik.com.bean.CardAccountData;
import talrivik.com.buscard.R;
import talrivik.com.constant.Constant;
import talrivik.com.constant.DateUtils;
import talrivik.com.rzcard.base.CardBaseActivity;
import talrivik.com.rzcard.bean.EntityCards;
import talrivik.com.rzcard.bean.MAC2Bean;
import talrivik.com.rzcard.bean.RequestBean;
import talrivik.com.rzcard.nfc.BaseCard;
import talrivik.com.rzcard.nfc.CardManager;
import talrivik.com.rzcard.record.LoadBean;
import talrivik.com.rzcard.util.AlertUtils;
import talrivik.com.rzcard.util.BCDCodeUtils;
import talrivik.com.rzcard.util.JsonUtil;
import talrivik.com.rzcard.util.LogUtil;
import talrivik.com.rzcard.util.NumberUtils;
import talrivik.com.rzcard.util.ToastUtil;
import talrivik.com.rzcard.wsdl.Config;
import talrivik.com.rzcard.wsdl.RequestParams;

public class NfcTransferActivity extends CardBaseActivity {

    public static final String CARD_BALANCE = "card_balance";
    private NfcAdapter mNfcAdapter;
    /**
     * Amount to load, in the same units as the card balance; it is static, set by actionStart
     * before the activity starts, and reset to 0 once the card accepts the load.
     */
    private static int sLoadBalance;
    /**
     * Card face number the user chose; readCardInfo refuses any tapped card whose face number
     * differs.
     */
    private static String sCardFaceNum;
    private PendingIntent mPendingIntent;

    //当前系统登录用户的手机号
    private String mTel;
    //身份证号
    private String mIdNum;
    private String mUserName;
    /**
     * Tag from the latest tap, kept because the card is only read after the 9011 and 9015 replies
     * arrive.
     */
    private Tag mTag;
    //卡片读取的卡面号
    private String mCardReadNum;
    /**
     * Base64 of the init-load response without its two trailing status bytes, sent to 1009 as
     * s8050out.
     */
    private String mInitLoadOutStr;
    /**
     * Base64 of the whole init-load command, sent to 1009 as s8050In.
     */
    private String mInitLoadInStr;
    /**
     * Set in getMAC and reused in the 1009 reply, so the timestamp sent as trans_time is the one
     * packed into the 8052 command and the card record.
     */
    private String mTransTime;
    private byte[] mTACByte;
    /**
     * Counter bytes from init-load as an unsigned number; mTransCounter holds the same two bytes
     * in Base64.
     */
    private long mCounterInt;
    private String mRemainPre;
    /**
     * Pre-load card balance as an unsigned number; mRemainPre holds the same four bytes in Base64.
     */
    private long mRemainPreLong;
    private String mTACbase;
    private int mCardType;
    private byte[] mCounter;
    private byte[] mOverdraft;
    private byte[] mMoneyByte;
    private byte[] mTerminalByte;
    private byte[] mTransTimeByte;
    private IsoDep mIsodep;
    private String mTransCounter;
    /**
     * Base64 of the 8-byte card serial; mCardNoLong holds the same bytes as lowercase hex.
     */
    private String mCardNo;
    private String mCardNoLong;

    /**
     * The values go into static fields rather than Intent extras, so they reach the new instance
     * without being carried in the Intent.
     */
    public static void actionStart(Activity activity, int loadBlc, String cardFaceNum) {
        Intent intent = new Intent(activity, NfcTransferActivity.class);
        sLoadBalance = loadBlc;
        sCardFaceNum = cardFaceNum;
        activity.startActivity(intent);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_nfc_transfer);
        initHeadLay("卡 片 圈 存");
        //记得在清单将属性为singleTop
        //在NfcTransferActivity界面上靠近NFC设备,会先调用onNewIntent(),再进行onResume()
        //由于该Activity本身就在栈顶，因此不会回调onCreate（）方法
        mTel = Constant.getLoginName();
        // SINGLE_TOP makes foreground dispatch deliver later taps to this running instance through
        // onNewIntent.
        mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(this,
                getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        initLoading("充值中，请勿移动卡片...");
        //处理启动时携带的Intent
        onNewIntent(getIntent());
    }

    @Override
    protected void initVariables() {
    }

    /**
     * 请求 1008 接口  充值记录提交接口
     */
    private void sendLoadInfo() {
        // A fresh timestamp for the upload, separate from mTransTime used for MAC2 and the card
        // command.
        String transTime = DateUtils.formatData(System.currentTimeMillis(), "yyyyMMddHHmmss");
        String orderNum = Config.generateOrderNum(transTime);
        RequestParams params = new RequestParams.Builder()
                .putParam("order_no", orderNum)
                .putParam("user_name", mUserName)
                .putParam("tel_number", Constant.getLoginName())
                .putParam("ID_number", mIdNum)
                .putParam("Card_FaceNumber", sCardFaceNum)
                .putParam("trans_amount", sLoadBalance)
                .putParam("trans_counter", mCounterInt)
                .putParam("card_remain", mRemainPreLong)
                .putParam("card_no", mCardNoLong)
                .putParam("trans_time", transTime)
                .putParam("TAC", mTACbase)
                .putParam("card_type", mCardType)
                .build();
        requestDataWithoutLoading(1008, params, LoadBean.class);
    }

    /**
     * 请求1009 获取MAC2
     */
    private void getMAC() {
        // Stored in a field because the 1009 reply converts this same string to BCD for load().
        mTransTime = DateUtils.formatData(System.currentTimeMillis(), "yyyyMMddHHmmss");
        String orderNum = Config.generateOrderNum(mTransTime);
        RequestParams params = new RequestParams.Builder()
                .putParam("order_no", orderNum)
                .putParam("Card_FaceNumber", sCardFaceNum)
                .putParam("tel_number", Constant.getLoginName())
                .putParam("trans_amount", sLoadBalance)
                .putParam("trans_counter", mTransCounter)
                .putParam("remain_pre", "" + mRemainPre)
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
        AlertUtils.dismissDailog();
        String nfcAction = intent.getAction();
        // Only tech-discovered intents start a load; the starting Intent and other actions do
        // nothing here.
        if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(nfcAction)) {
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            for (String tech : tag.getTechList()) {
                LogUtil.d("tech=" + tech);
            }
            if (tag != null) {
                // Stored so readCardInfo can reach the card after the server replies to 9011 and
                // 9015.
                mTag = tag;
                loadingState(true);
                //请求实体卡数据--获取当前用户的电话号码，用来获取账户信息
                RequestParams params = new RequestParams.Builder()
                        .putParam("tel_number", mTel)
                        .build();
                requestDataWithoutLoading(9011, params, EntityCards.class);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mNfcAdapter != null) {
            // Foreground dispatch must only be on while the activity is resumed, so it is enabled
            // here and disabled in onPause.
            mNfcAdapter.enableForegroundDispatch(this, mPendingIntent, CardManager.FILTERS, CardManager.TECHLISTS);
        }
        judgeNfc();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mNfcAdapter != null) {
            mNfcAdapter.disableForegroundDispatch(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the connection nfcLoad left open for the 1009 round trip.
        CardManager.close(mIsodep);
    }

    private void judgeNfc() {
        if (mNfcAdapter == null) {
            ToastUtil.getInstance().toast(R.string.without_nfc);
        } else if (!mNfcAdapter.isEnabled()) {
            ToastUtil.getInstance().toast(R.string.open_nfc);
        }
    }

    @Override
    public void requestSuccess(RequestBean baseBean, Config config) {
        /**
         * 获取登录用户账户信息
         */
        if (baseBean.getRequestTag() == 9011) {
            EntityCards entityCards = (EntityCards) baseBean;
            // The account balance falls back to 0 if it does not parse. For example, a load of
            // 5000 against an account of 3000 stops here.
            int entityBalance = NumberUtils.parseInt(entityCards.getAccbalance(), 0);
            if (sLoadBalance > entityBalance) {
                loadingState(false);
                ToastUtil.getInstance().toast("账户余额不足，无法圈存");
                return;
            }
            //请求用户信息 获取ID_number 和 user_name
            RequestParams params = new RequestParams.Builder()
                    .putParam("tel_number", mTel)
                    .build();
            requestDataWithoutLoading(9015, params, CardAccountBean.class);
        } else if (baseBean.getRequestTag() == 9015) {
            CardAccountBean cardAccountBean = (CardAccountBean) baseBean;
            String cardAccountStr = cardAccountBean.getCardAccount();
            // An empty account string stops the flow before any JSON parsing.
            if (TextUtils.isEmpty(cardAccountStr) || cardAccountBean == null) {
                loadingState(false);
                ToastUtil.getInstance().toast("无法获取账号信息");
                return;
            } else {
                CardAccountData accountData = JsonUtil.parseObj(cardAccountStr, CardAccountData.class);
                if (accountData == null) {
                    loadingState(false);
                    ToastUtil.getInstance().toast("无法获取账号信息");
                    return;
                } else {
                    // Status "1" and "3" block the load; any other status value goes on to the
                    // identity check.
                    if ("1".equals(accountData.getStatus())) {
                        loadingState(false);
                        ToastUtil.getInstance().toast("卡片正在审核，无法圈存");
                        return;
                    } else if ("3".equals(accountData.getStatus())) {
                        loadingState(false);
                        ToastUtil.getInstance().toast("卡片审核被拒，无法圈存");
                        return;
                    } else {
                        mIdNum = accountData.getID_number();
                        mUserName = accountData.getUser_name();
                        if (TextUtils.isEmpty(mIdNum) || TextUtils.isEmpty(mUserName)) {
                            loadingState(false);
                            ToastUtil.getInstance().toast("无法获取账号信息");
                            return;
                        } else {
                            LogUtil.d("----成功获取用户信息----   "
                                    + "身份证:" + mIdNum
                                    + "  用户名：" + mUserName);
                        }

                    }
                }
            }
            //读取卡片数据
            readCardInfo();
        } else if (baseBean.getRequestTag() == 1009) {
            MAC2Bean mac2Bean = (MAC2Bean) baseBean;
            String mac2 = mac2Bean.getMAC2();
            LogUtil.d("----------------- 生成mac2 ---------------");
            // The server sends MAC2 as Base64; the decoded bytes go straight into the 8052
            // command.
            byte[] mac2Byte = Base64.decode(mac2);
            for (int i = 0; i < mac2Byte.length; i++) {
                LogUtil.d("mac2Byte[" + i + "] = " + Integer.toHexString(mac2Byte[i] & 0xFF));
            }
            // 14 digits of yyyyMMddHHmmss pack into 7 BCD bytes, which with a 4-byte MAC2 fills
            // the 11 data bytes that load() declares.
            mTransTimeByte = BCDCodeUtils.str2Bcd(mTransTime); //交易时间转BCD
            LogUtil.d("----------------交易日期--------------------");
            if (mTransTimeByte != null) {
                for (int i = 0; i < mTransTimeByte.length; i++) {
                    LogUtil.d("transTime[" + i + "] = " + Integer.toHexString(mTransTimeByte[i] & 0xFF));
                }
            }
            byte[] res = load(mIsodep, mTransTimeByte, mac2Byte);
            LogUtil.d("----------------- 圈存响应（CPU卡）--------------");
            if (res != null) {
                for (int i = 0; i < res.length; i++) {
                    LogUtil.d("loadRes[" + i + "] = " + Integer.toHexString(res[i] & 0xFF));
                }
            } else LogUtil.d("响应报文结果为空");

            // At least 6 bytes are needed: a 4-byte TAC followed by the 2-byte status.
            if (!CardManager.isOkey(res) || res.length < 4 + 2) {
                ToastUtil.getInstance().toast("充值失败,请重试");
                loadingState(false);
            } else {
                //余额
                int blc = (int) (mRemainPreLong + sLoadBalance);
                mTACByte = subByte(res, 0, 4);
                for (int i = 0; i < mTACByte.length; i++) {
                    LogUtil.d("mTACByte[" + i + "] = " + Integer.toHexString(mTACByte[i] & 0xFF));
                }
                // The TAC is sent Base64-encoded in the 1008 upload.
                mTACbase = Base64.encode(mTACByte);
                //上传充值记录
                sendLoadInfo();
                sLoadBalance = 0;
                byte[] blcByte = CardManager.intToBytesH(blc);
                // 31 bytes hold the fields in this order, and ByteBuffer.put throws
                // BufferOverflowException if their total exceeds 31.
                ByteBuffer buff = ByteBuffer.allocate(31);
                //交易序号、透支额、金额、交易类型、终端号、交易时间、余额、TAC写入交易记录
                buff.put(mCounter).put(mOverdraft).put(mMoneyByte).put((byte) 2)
                        .put(mTerminalByte).put(mTransTimeByte).put(blcByte).put(mTACByte);
                CardManager.writtenRecordCmd(mIsodep, buff.array());
            }
        } else if (baseBean.getRequestTag() == 1008) {
            // Only the upload reply ends the flow, after the card has already been loaded and the
            // record written.
            loadingState(false);
            ToastUtil.getInstance().toast(R.string.suc_rec);
            finish();
        }
    }

    private void readCardInfo() {
        // Face number comes from the tag UID, not from a card command, so this check happens
        // before any connection.
        mCardReadNum = BaseCard.getCardFaceNum(mTag.getId());
        if (TextUtils.isEmpty(mCardReadNum)) {
            loadingState(false);
            ToastUtil.getInstance().toast("无法识别卡片");
            return;
        }
        // Compared as long values, so leading zeros in either string do not cause a mismatch.
        if (!NumberUtils.equalLong(mCardReadNum, sCardFaceNum)) {
            ToastUtil.getInstance().toast("卡号不一致,请对您卡号为" + sCardFaceNum + "的卡片进行圈存");
            loadingState(false);
            return;
        }
        nfcLoad(mTag);
    }

    /**
     * 第二步圈存
     * data: 8052 0000 0B + 交易日期时间 + MAC2
     *
     * @param isoDep
     * @param transTime 交易日期时间（BCD）
     * @param mac2      MAC2
     */
    public static byte[] load(IsoDep isoDep, byte[] transTime, byte[] mac2) {
        ByteBuffer buff = ByteBuffer.allocate(16);
        buff.put((byte) 0x80).put((byte) 0x52).put((byte) 0x00).put((byte) 0x00)
                .put((byte) 0x0B).put(transTime).put(mac2);
        byte[] res = null;
        try {
            res = isoDep.transceive(buff.array());
            if (res != null && res.length >= 2) {
                return res;
            } else {
                res = null;
            }
        } catch (IOException e) {
        }
        return res;
    }

    @Override
    public void requestFail(RequestBean baseBean, Config config) {
        super.requestFail(baseBean, config);
        if (baseBean.getRequestTag() == 1008) {
            finish();
        }
    }

    /**
     * 第一步圈存
     * 选择CPU卡ADF1目录、认证PIN、初始化圈存，然后请求MAC2
     *
     * @param tag
     */
    private void nfcLoad(Tag tag) {

        // The connection stays open across the 1009 round trip because load() and the record write
        // reuse mIsodep. It is closed at the next tap or when the screen goes.
        CardManager.close(mIsodep);
        mIsodep = IsoDep.get(tag);
        if (mIsodep == null) {
            ToastUtil.getInstance().toast("无法识别卡片");
            loadingState(false);
            return;
        }
        try {
            // A failed connect is only logged; the isConnected check below is the one that stops
            // the flow.
            mIsodep.connect();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (!mIsodep.isConnected()) {
            ToastUtil.getInstance().toast("无法与卡片建立连接");
            loadingState(false);
            return;
        }

        LogUtil.d("-----------------选择CPU卡ADF1目录（CPU卡）--------------");
        byte[] cpuAdf1 = CardManager.transceive(mIsodep, CardManager.CPUADF1);
        if (!CardManager.isOkey(cpuAdf1)) {
            ToastUtil.getInstance().toast("无法读取卡信息");
            loadingState(false);
            return;
        }
        LogUtil.d("-----------------卡序列号--------------");
        //卡序列号在返回数据中的起始位置
        int cardNoOffset = cpuAdf1.length - 1 - 2 - 30 + 13;
        if (cardNoOffset < 0) {
            ToastUtil.getInstance().toast("无法读取卡信息");
            loadingState(false);
            return;
        }
        byte[] card_no = subByte(cpuAdf1, cardNoOffset, 8);
        mCardNoLong = bytesToHexString(card_no);
        //从后向前 取第四个字节为卡类型
        mCardType = cpuAdf1[cpuAdf1.length - 1 - 3];
        LogUtil.d("---------卡类型---------" + mCardType);
        mCardNo = Base64.encode(card_no);
        LogUtil.d("-----------------卡片认证PIN--------------");
        byte[] pin = CardManager.transceive(mIsodep, CardManager.PIN);
        if (!CardManager.isOkey(pin)) {
            ToastUtil.getInstance().toast("卡片无法识别");
            loadingState(false);
            return;
        }

        // data: 初始化圈存
        mMoneyByte = CardManager.intToBytesH(sLoadBalance);
        mTerminalByte = CardManager.getTerminal(Constant.getLoginName());
        byte[] initLoad = CardManager.initLoadCmd(mMoneyByte, mTerminalByte);
        LogUtil.d("-----------------圈存初始化（CPU卡）--------------");
        byte[] initLoadRes = CardManager.transceive(mIsodep, initLoad);
        // 11 bytes is the minimum: 4 balance, 2 counter, 3 overdraft and the 2-byte status.
        if (!CardManager.isOkey(initLoadRes) || initLoadRes.length < 4 + 2 + 3 + 2) {
            ToastUtil.getInstance().toast("卡片NFC圈存失败");
            loadingState(false);
            return;
        }
        byte[] balByte = subByte(initLoadRes, 0, 4);//余额
        LogUtil.d("-----------------卡余额--------------");
        for (int i = 0; i < balByte.length; i++) {
            LogUtil.d("balByte[" + i + "] = " + Integer.toHexString(balByte[i] & 0xFF));
        }
        //记录初始化 卡余额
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

        //截取返回信息9000以前的部分 作为s8050out
        byte[] initLoadResSub = subByte(initLoadRes, 0, initLoadRes.length - 2);
        mTransCounter = Base64.encode(mCounter);
        mInitLoadInStr = Base64.encode(initLoad);
        mInitLoadOutStr = Base64.encode(initLoadResSub);
        //请求MAC2
        getMAC();
    }

    /**
     * 截取字节数组
     *
     * @param org    要截取的字节数组
     * @param sta    截取开始位置
     * @param length 要截取的长度
     * @return
     */
    public byte[] subByte(byte[] org, int sta, int length) {
        byte[] resByte = new byte[length];
        for (int i = 0; i < length; i++) {
            resByte[i] = org[i + sta];
        }
        return resByte;
    }


    /**
     * Folds bytes most significant first and masks each one so it is read as unsigned; for
     * example, 01 02 gives 258. Past eight bytes the earliest bits are shifted out.
     */
    public static long toLong(byte... bytes) {
        long ret = 0L;
        for (byte bt : bytes) {
            ret <<= 8;
            ret |= bt & 0xff;
        }
        return ret;
    }

    /**
     * Returns null for a null or empty array, otherwise two lowercase hex digits per byte,
     * zero-padded, so 0x0A becomes "0a".
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();
    }
}
