/*
 * Shows the balance and printed number of a tapped card next to an account balance passed in by
 * the caller, and starts a transfer of a user-entered amount onto that card. While the screen is
 * resumed, foreground dispatch sends tag intents to onNewIntent. That method runs judgeCard,
 * derives the card number from the tag id and reads the balance through CardManager.load. onClick
 * goes on only when both card fields are filled, the amount is positive and within the account
 * balance in cents, and the tapped card matches the expected number. It then hands the amount in
 * cents to NfcTransferActivity and finishes.
 */
package talrivik.com.rzcard.nfc.entitycard;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.io.IOException;

import talrivik.com.buscard.R;
import talrivik.com.rzcard.base.CardBaseActivity;
import talrivik.com.rzcard.nfc.BaseCard;
import talrivik.com.rzcard.nfc.CardManager;
import talrivik.com.rzcard.util.AlertUtils;
import talrivik.com.rzcard.util.LogUtil;
import talrivik.com.rzcard.util.NumberUtils;
import talrivik.com.rzcard.util.ToastUtil;

public class NfcBalanceActivity extends CardBaseActivity {

    public static final String CARD_BALANCE = "card_balance";
    public static final String CARD_FACE_NUM="card_face_num";

    private int entityBalance;
    private Button transferBtn;

    private EditText transferTv;
    private TextView balanceTv;
    private TextView nfc_card_num;
    private TextView entity_blc_tv;

    private PendingIntent mPendingIntent;
    private NfcAdapter mNfcAdapter;
    /**
     * Number derived from the last tapped tag, compared with mEntityNum before a transfer goes
     * ahead.
     */
    private String mCardReadNum;
    private String mEntityNum;
    /**
     * Account balance in cents from the launching intent, or -1 when absent, in which case onClick
     * refuses every positive amount.
     */
    private int entityBlcInt;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_nfc_balance);
        initHeadLay("圈存");
        balanceTv = (TextView) findViewById(R.id.nfc_card_balance);
        transferTv = (EditText) findViewById(R.id.transfer_amount_tv);
        transferBtn = (Button) findViewById(R.id.transfer_recharge_btn);
        entity_blc_tv= (TextView) findViewById(R.id.entity_blc_tv);
        nfc_card_num= (TextView) findViewById(R.id.nfc_card_num);

        transferBtn.setOnClickListener(this);
        // SINGLE_TOP makes a dispatched tag reuse this instance and arrive through onNewIntent.
        mPendingIntent = PendingIntent.getActivity(this, 0, new Intent(
                this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
        initLoading("读取余额中...");
        // Saved-state restore is off for this field, so a recreated screen starts with it empty.
        transferTv.setSaveEnabled(false);
        transferTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,int after) {

            }

            @Override
            public void afterTextChanged(Editable edt) {
                String temp = edt.toString();
                int posDot = temp.indexOf(".");
                // This returns when there is no dot or the dot comes first, so ".123" is not
                // trimmed.
                if (posDot <= 0) return;
                // This deletes the third digit after the dot: "12.345" has posDot 2 and three
                // decimals, so index 5 goes and "12.34" remains.
                if (temp.length() - posDot - 1 > 2) {
                    edt.delete(posDot + 3, posDot + 4);
                }
            }
        });

        // The launching intent takes the same path, so a tag that opened this screen is read at
        // once. The views must be bound before this call.
        onNewIntent(getIntent());
    }

    @Override
    protected void initVariables() {
        entityBlcInt = getIntent().getIntExtra(CARD_BALANCE, -1);
        mEntityNum=getIntent().getStringExtra(CARD_FACE_NUM);
        // The balance is in cents: 1234 is shown as 12.34.
        if (entityBlcInt<0){
            entity_blc_tv.setText("账户余额:- -元");
        }else {
            entity_blc_tv.setText("账户余额:"+entityBlcInt/100f+"元");
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId()==R.id.transfer_recharge_btn){
            // Both fields are cleared at the start of onNewIntent and filled only by a successful
            // read, so an empty one means no complete read.
            String card_blc=balanceTv.getText().toString();
            String cardNum=nfc_card_num.getText().toString();
            if (TextUtils.isEmpty(card_blc)||TextUtils.isEmpty(cardNum)){
                ToastUtil.getInstance().toast("请先读取卡内信息");
                return;
            }
            String orgNum=transferTv.getText().toString();
            if (TextUtils.isEmpty(orgNum)){
                ToastUtil.getInstance().toast("请输入圈存金额");
                return;
            }
            // Any negative result is refused, including the -1.0 passed as the default.
            double transBaldob= NumberUtils.parseDouble(orgNum,-1.0);
            if (transBaldob<0.0){
                ToastUtil.getInstance().toast("金额无法识别，请输入正确的圈存金额");
                return;
            }
            if (transBaldob==0.0){
                ToastUtil.getInstance().toast("圈存金额不能为0");
                return;
            }
            // The check is in cents: with entityBlcInt 1000, an amount of 12.5 gives 1250 and is
            // refused.
            if (transBaldob*100>entityBlcInt){
                ToastUtil.getInstance().toast("圈存金额不能超过实体卡账户余额");
                return;
            }

            // The dialog appears only for an amount that passed every earlier check.
            if(!NumberUtils.equalLong(mCardReadNum,mEntityNum)) {
                AlertUtils.showConfirmDialog(this, "提示", "卡号不一致,请对您卡号为"+mEntityNum+"的卡进行圈存", "确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AlertUtils.dismissDailog();
                    }
                });
                return;
            }
            // Rounded to cents: 19.99 * 100 is 1998.9999999999998.
            int transBalInt=(int)Math.round(transBaldob*100);
            LogUtil.d("圈存金额："+ transBalInt);
            // The next screen receives cents, and finish removes this one.
            NfcTransferActivity.actionStart(this,transBalInt,mEntityNum);
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The fields are cleared first so values from an earlier card cannot pass the checks in
        // onClick if this read fails.
        balanceTv.setText("");
        nfc_card_num.setText("");
        String nfcAction = intent.getAction();
        // Only tech-discovered intents are read, as set in CardManager.FILTERS, so a plain launch
        // leaves the fields empty.
        if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(nfcAction)) {
            Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
            String[] techList = tag.getTechList();
            for (String tech : techList) {
                LogUtil.d("tech="+tech);
            }

            loadingState(true);

            // judgeCard opens and closes its own connection, so CardManager.load connects again
            // below.
            if (!judgeCard(tag)){
                loadingState(false);
                ToastUtil.getInstance().toast("无法识别卡片");
                return;
            }

            if(tag == null){
                loadingState(false);
                ToastUtil.getInstance().toast("无法识别卡片");
                return;
            }

            byte[] id = tag.getId();
            // An empty result means getCardFaceNum hit an exception, and the balance is then not
            // read.
            mCardReadNum=BaseCard.getCardFaceNum(id);
            if (TextUtils.isEmpty(mCardReadNum)){
                loadingState(false);
                ToastUtil.getInstance().toast("读取卡号失败");
                return;
            }
            nfc_card_num.setText(mCardReadNum);

            BaseCard baseCard = CardManager.load(tag);
            // load returns null if either select or the balance read fails.
            if (baseCard == null||TextUtils.isEmpty(baseCard.getMoney())) {
                ToastUtil.getInstance().toast("读取余额失败");
            } else {
                balanceTv.setText(baseCard.getMoney());
                ToastUtil.getInstance().toast("读取信息成功");
            }
            loadingState(false);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Dispatch is enabled here and disabled in onPause so tags reach this screen only while it
        // is resumed. TECHLISTS admits tags with either IsoDep or NfcA.
        if (mNfcAdapter != null)
            mNfcAdapter.enableForegroundDispatch(this, mPendingIntent,
                    CardManager.FILTERS, CardManager.TECHLISTS);
        judgeNfc();
    }
    @Override
    protected void onPause() {
        super.onPause();
        if (mNfcAdapter != null)
            mNfcAdapter.disableForegroundDispatch(this);
    }

    /**
     * The transfer button is enabled only when an adapter exists and NFC is on. This runs on every
     * resume, so switching NFC on in settings enables the button again.
     */
    private void judgeNfc() {
        if (mNfcAdapter == null) {
            ToastUtil.getInstance().toast(R.string.without_nfc);
            transferBtn.setEnabled(false);
        } else if (!mNfcAdapter.isEnabled()) {
            ToastUtil.getInstance().toast(R.string.open_nfc);
            transferBtn.setEnabled(false);
        } else {
            transferBtn.setEnabled(true);
        }
    }


    /**
     * balance is in cents, and cardNum is the expected printed number that onClick compares with
     * the tapped card.
     */
    public static void actionStart(Activity activity, int balance,String cardNum) {
        Intent intent = new Intent(activity, NfcBalanceActivity.class);
        intent.putExtra(CARD_BALANCE, balance);
        intent.putExtra(CARD_FACE_NUM,cardNum);
        activity.startActivity(intent);
    }

    /**
     * This returns true only when the connection opens, both commands return the success status
     * and the close succeeds. Any other outcome closes the connection through CardManager.close.
     */
    private boolean judgeCard(Tag tag) {
        boolean result = false;
        IsoDep isoDep = IsoDep.get(tag);
        if (isoDep != null) {
            try {
                // A connect failure is only printed: isConnected then returns false and the result
                // stays false.
                isoDep.connect();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (isoDep.isConnected()) {
                LogUtil.d("-----------------选择CPU卡ADF1目录（CPU卡）--------------");
                byte[] cpuAdf1 = CardManager.transceive(isoDep, CardManager.CPUADF1);
                if (CardManager.isOkey(cpuAdf1)) {
                    LogUtil.d("-----------------卡片认证PIN--------------");
                    // The PIN command is sent only after the CPUADF1 reply succeeds.
                    byte[] pin = CardManager.transceive(isoDep, CardManager.PIN);
                    if (CardManager.isOkey(pin)) {
                        try {
                            isoDep.close();
                            result = true;
                        } catch (IOException e) {

                        }
                    }
                }
            }
            if (!result) {
                CardManager.close(isoDep);
            }
        }
        return result;
    }
}
