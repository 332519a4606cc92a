/*
 * Shows the self-service recharge account for the logged-in phone number. It loads the virtual
 * card account (9000) on every resume and fetches real-card info on demand (9011). It also
 * preloads shared data into two static fields: parameters from 9008 and shed records from 9012.
 * requestSuccess dispatches on the request tag and fills mBal, mBalance, mCardNum and mStatus,
 * which onClick later reads to choose between the recharge, refund and registration screens.
 * requestFail handles the no-account result codes by switching the buttons to the registration
 * state.
 */
package talrivik.com.rzcard.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;

import talrivik.com.bean.TransPosBean;
import talrivik.com.buscard.R;
import talrivik.com.constant.Constant;
import talrivik.com.rzcard.base.CardBaseActivity;
import talrivik.com.rzcard.bean.EntityCards;
import talrivik.com.rzcard.bean.ParamsBean;
import talrivik.com.rzcard.bean.RequestBean;
import talrivik.com.rzcard.bean.TransPosData;
import talrivik.com.rzcard.bean.VCardAccountBean;
import talrivik.com.rzcard.nfc.recharge.NfcRechargeActivity;
import talrivik.com.rzcard.notice.NoticeActivity;
import talrivik.com.rzcard.register.CardRegisterActivity;
import talrivik.com.rzcard.register.LogoutActivity;
import talrivik.com.rzcard.util.JsonUtil;
import talrivik.com.rzcard.util.NumberUtils;
import talrivik.com.rzcard.util.SPUtil;
import talrivik.com.rzcard.util.ToastUtil;
import talrivik.com.rzcard.wsdl.Config;
import talrivik.com.rzcard.wsdl.RequestParams;

/**
 * 乘车账户
 */
public class BusAccountActivity extends CardBaseActivity {

	/**
	 * Public and static, so it is shared beyond this instance. initVariables requests tag 9008
	 * only while this field is null, so once filled it is reused instead of fetched again.
	 */
	public static ParamsBean sParamsBean;

	/**
	 * Static list parsed from the shed_info JSON array of the 9012 response.
	 */
	public static List<TransPosBean> sRecordList;

    private TextView mAccountNumTv;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private TextView mVirtualBalanceTv, entity_balance_tv;
    private TextView vr_card_state_tv;
    private Button logout_btn, vr_regist_btn,vr_recharge_btn;
    private Button vr_changeNum_btn;
    private TextView mVirtualCardIdTv;


    private ImageView advertImg;
    private String mPhoneNum;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_bus_account);
        initHeadLay("自助充值");
        mAccountNumTv = (TextView) findViewById(R.id.account_num);
        mVirtualBalanceTv = (TextView) findViewById(R.id.virtual_balance_tv);
        mVirtualCardIdTv = (TextView) findViewById(R.id.virtual_cardid_tv);
        vr_card_state_tv = (TextView) findViewById(R.id.vr_card_state_tv);
        advertImg = (ImageView) findViewById(R.id.advertising_card);
        vr_recharge_btn = (Button) findViewById(R.id.vr_recharge_btn);
        vr_recharge_btn.setOnClickListener(this);
        logout_btn = (Button) findViewById(R.id.logout_btn);
        logout_btn.setOnClickListener(this);
        vr_regist_btn = (Button) findViewById(R.id.vr_regist_btn);
        vr_regist_btn.setOnClickListener(this);
        vr_changeNum_btn = (Button) findViewById(R.id.vr_changeNum_btn);
        vr_changeNum_btn.setOnClickListener(this);
        findViewById(R.id.virtual_card_con).setOnClickListener(this);
        findViewById(R.id.real_card_rl).setOnClickListener(this);
		findViewById(R.id.nfc_real_card_rl).setOnClickListener(this);
		findViewById(R.id.notice_btn).setOnClickListener(this);

        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        // The virtual-card background is used as the loading, empty-URI and failure image, and
        // loaded images are cached in memory and on disk.
        options = new DisplayImageOptions.Builder().showStubImage(R.drawable.virtual_bg)
                .showImageForEmptyUri(R.drawable.virtual_bg).showImageOnFail(R.drawable.virtual_bg)
                .cacheInMemory(true).cacheOnDisc(true).build();

        // Record request 9012 goes out with an empty query_type through requestDataWithoutLoading,
        // and its result only fills sRecordList.
        RequestParams params = new RequestParams.Builder().putParam("query_type", "").build();
        requestDataWithoutLoading(9012, params, TransPosData.class);
    }

    @Override
    protected void initVariables() {

        // The login name serves as the phone number, both for display and for the 9000 query sent
        // in onResume.
        mPhoneNum = Constant.getLoginName();
        mAccountNumTv.setText("手机号：" + mPhoneNum);
        imageLoader.displayImage("http://203.0.113.10:8900/resources/images/card/cardadvertback.png", advertImg, options);

		if (sParamsBean == null) {
			requestDataWithoutLoading(9008, new RequestParams.Builder().build(), ParamsBean
					.class);
		}

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared before each 9000 query, so the recharge button passes empty values rather than
        // old account data until the new response arrives. mBal and mStatus are not cleared here.
        mBalance = "";
        mCardNum = "";
        RequestParams params = new RequestParams.Builder().putParam("tel_number", mPhoneNum)
                .build();
        requestData(9000, params, VCardAccountBean.class);
    }

	private void getEntityInfo() {
		String telNum = Constant.getLoginName();
		RequestParams params = new RequestParams.Builder().putParam("tel_number", telNum).build();
		requestData(9011, params, EntityCards.class);
	}

	/**
	 * Card number and balance text handed to RechargeActivity; mBalance is the text form of mBal
	 * divided by 100.
	 */
	private String mBalance = "";
	private String mCardNum = "";
	/**
	 * mStatus comes from the 9000 response and drives the refund checks in onClick. mIdNum is
	 * stored with the card number through SPUtil.
	 */
	private String mIdNum, mStatus;
	/**
	 * Raw balance parsed from accbalance, in hundredths of the shown amount; for example, 1250 is
	 * shown as 12.5.
	 */
	private int mBal;

	@Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vr_changeNum_btn:// 更换手机号
                actionStart(this, VrPhoneChangeActivity.class);
                break;
            case R.id.vr_recharge_btn:
                RechargeActivity.actionStart(this, mCardNum, mBalance, RechargeActivity.VR_RECHARGE);
                break;
            // Refund checks run in order. A balance of 0 or less blocks the request. Status 5
            // means a refund is pending and status 6 means it is done. Any other status opens
            // LogoutActivity with mBal as an int extra; for example, mBal 1250 with status 2 opens
            // it carrying 1250.
            case R.id.logout_btn:
				// 申请退款
				if (mBal <= 0) {
					ToastUtil.getInstance().toast("金额为0，无法退款");
				} else {
					if ("5".equals(mStatus)) {
						ToastUtil.getInstance().toast("已申请退款，正在审核中");
					} else if ("6".equals(mStatus)) {
						ToastUtil.getInstance().toast("已退款");
					} else {
						Bundle bundle = new Bundle();
						bundle.putInt(LogoutActivity.BALANCE_EXT, mBal);
						LogoutActivity.callIntent(this, bundle);
					}
				}

                break;
            case R.id.vr_regist_btn:// 添加虚拟卡
				CardRegisterActivity.actionStart(this, CardRegisterActivity.REGISTER_CARD);
                break;
			case R.id.real_card_rl:// 查看实体卡
				// Only sends 9011. The real-card screen opens from requestSuccess once the query
				// succeeds; on failure, requestFail shows a toast instead.
				getEntityInfo();
				break;
			case R.id.nfc_real_card_rl:
				actionStart(this, NfcRechargeActivity.class);
				break;
			case R.id.notice_btn:
				actionStart(this, NoticeActivity.class);
			default:
				break;
		}
    }

    @Override
    public void requestSuccess(RequestBean baseBean, Config config) {
        // 9008 and 9012 skip super.requestSuccess; they were sent through
        // requestDataWithoutLoading, while 9000 and 9011 used requestData.
        if (baseBean.getRequestTag() == 9008) {
            sParamsBean = (ParamsBean) baseBean;
        } else if (baseBean.getRequestTag() == 9000) {
            super.requestSuccess(baseBean, config);
            VCardAccountBean vCardAccountBean = (VCardAccountBean) baseBean;
            String vCardStr = vCardAccountBean.getVCardAccount();
            // The account details are a JSON string nested in the response. If parsing yields
            // null, the if below is skipped and the screen stays as it was.
            VCardAccountBean.VCardAccountData vCardAccountData = JsonUtil.parseObj(vCardStr,
                    VCardAccountBean.VCardAccountData.class);
            if (vCardAccountData != null) {
                vr_card_state_tv.setText("虚拟卡");
				// 已注册
				mStatus = vCardAccountData.getStatus();
                // Approved accounts and statuses 5 and 6 are treated the same way: the balance is
                // shown, the recharge and refund buttons appear and the register button is hidden.
                // Other statuses only set the state label and card number.
                if (vCardAccountData.isApprove()) {
                    mBal = NumberUtils.parseInt(vCardAccountData.getAccbalance(), 0);
                    // Dividing by 100f gives a float, so 1250 becomes "12.5" and 1200 becomes
                    // "12.0".
                    mBalance = String.valueOf(mBal / 100f);
                    mVirtualBalanceTv.setText(mBalance);
                    vr_recharge_btn.setVisibility(View.VISIBLE);
                    logout_btn.setVisibility(View.VISIBLE);
                    vr_regist_btn.setVisibility(View.GONE);
                }

				// 退款已申请，正在审核中
				if ("5".equals(mStatus)) {
					mBal = NumberUtils.parseInt(vCardAccountData.getAccbalance(), 0);
					mBalance = String.valueOf(mBal / 100f);
					mVirtualBalanceTv.setText(mBalance);
					vr_recharge_btn.setVisibility(View.VISIBLE);
					logout_btn.setVisibility(View.VISIBLE);
					vr_regist_btn.setVisibility(View.GONE);
				}

				// 退款已完成
				if ("6".equals(mStatus)) {
					mBal = NumberUtils.parseInt(vCardAccountData.getAccbalance(), 0);
					mBalance = String.valueOf(mBal / 100f);
					mVirtualBalanceTv.setText(mBalance);
					vr_recharge_btn.setVisibility(View.VISIBLE);
					logout_btn.setVisibility(View.VISIBLE);
					vr_regist_btn.setVisibility(View.GONE);
				}

                mCardNum = vCardAccountData.getId_vaccount();
                String id_number = vCardAccountData.getID_number();
                mVirtualCardIdTv.setText("卡面号：" + mCardNum);
                // The change-number button is shown and the pair saved to SPUtil only when both
                // the ID number and the card number are non-empty, so a half-filled pair is not
                // stored.
                if (!TextUtils.isEmpty(id_number) && !TextUtils.isEmpty(mCardNum)) {
                	vr_changeNum_btn.setVisibility(View.VISIBLE);
                    mIdNum = id_number;
                    SPUtil.getInstance().setCardInfo(mIdNum, mCardNum);
                }
            }
		} else if (baseBean.getRequestTag() == 9011) {
			super.requestSuccess(baseBean, config);
			// The 9011 response body is not read; success only opens EntityAccountActivity.
			CardBaseActivity.actionStart(this, EntityAccountActivity.class);
        }else if (baseBean.getRequestTag() == 9012) {
            TransPosData transPosData = (TransPosData) baseBean;
            if (baseBean.getRequestTag() == 9012) {
                String shedInfo = transPosData.getShed_info();
                // When shed_info is empty, sRecordList keeps its previous value, which may still
                // be null.
                if (transPosData == null || TextUtils.isEmpty(shedInfo)) {

                } else {
                    sRecordList = JsonUtil.parseArray(shedInfo, TransPosBean.class);
                }
            }
        }
    }

    @Override
    public void requestFail(RequestBean baseBean, Config config) {
        super.requestFail(baseBean, config);
		if (baseBean.getRequestTag() == 9011) {
			ToastUtil.getInstance().toast("未查询到实体卡，请先实名认证");
        }else if (baseBean.getRequestTag() == 9000) {
            // Any 9000 failure hides the change-number button. Because it is INVISIBLE rather than
            // GONE, its space in the layout is kept.
            vr_changeNum_btn.setVisibility(View.INVISIBLE);
            if (baseBean.getIresult() != null) {
				// Result codes 23 and 25 both switch to the unregistered state: the register
				// button is shown, recharge and refund are hidden, and dashes replace the balance
				// and card number. Other codes change nothing further.
				if (baseBean.getIresult().intValue() == 23) {
                    // 查询不到账号
                    vr_recharge_btn.setVisibility(View.GONE);
                    logout_btn.setVisibility(View.GONE);
                    vr_regist_btn.setVisibility(View.VISIBLE);
                    mVirtualBalanceTv.setText("- -");
                    mVirtualCardIdTv.setText("卡面号:- -");
				} else if (baseBean.getIresult().intValue() == 25) {
                    // 查询不到账号
                    vr_recharge_btn.setVisibility(View.GONE);
                    logout_btn.setVisibility(View.GONE);
                    vr_regist_btn.setVisibility(View.VISIBLE);
                    mVirtualBalanceTv.setText("- -");
                    mVirtualCardIdTv.setText("卡面号:- -");
				}
			}
		}
	}
}
