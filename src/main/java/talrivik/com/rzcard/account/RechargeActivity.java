/*
 * Lets the user pick a fixed amount and a payment channel, then pays and reports the result to the
 * server. The server is first asked for a payment order, as request 9006 for a VR account or 9007
 * for a physical card. The order payload goes to the Alipay SDK on a worker thread or to the
 * WeChat SDK. The payment result is then posted back as request 1002 or 1005, and requestSuccess
 * shows the returned balance. The static sRcgType selects which request pair is used, mPayReqId
 * ties the order to its result report, and canPayClick blocks a second payment while one is in
 * progress.
 */
package talrivik.com.rzcard.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.nfc.NfcAdapter;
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

import java.util.HashMap;
import java.util.Map;

import talrivik.com.bean.PayResult;
import talrivik.com.buscard.R;
import talrivik.com.constant.Constant;
import talrivik.com.constant.DateUtils;
import talrivik.com.rzcard.base.CardBaseActivity;
import talrivik.com.rzcard.bean.RechargeFinishBean;
import talrivik.com.rzcard.bean.RechargeReqBean;
import talrivik.com.rzcard.bean.RequestBean;
import talrivik.com.rzcard.nfc.entitycard.NfcTransferActivity;
import talrivik.com.rzcard.record.TransPostionActivity;
import talrivik.com.rzcard.ui.ViewControl;
import talrivik.com.rzcard.util.AlertUtils;
import talrivik.com.rzcard.util.LogUtil;
import talrivik.com.rzcard.util.NumberUtils;
import talrivik.com.rzcard.util.ToastUtil;
import talrivik.com.rzcard.wsdl.Config;
import talrivik.com.rzcard.wsdl.RequestParams;

public class RechargeActivity extends CardBaseActivity {

	/**
	 * Values a caller passes as rechargeTag. They decide both the order request (9006 or 9007) and
	 * the result report (1002 or 1005).
	 */
	public static final String ENTITY_RECHARGE = "entity_card_recharge";
	public static final String VR_RECHARGE = "vr_card_recharge";

	public static final String ALI_TAG = "ali_pay_tag";
	public static final String WX_TAG = "wx_pay_tag";

	public static final String CARD_BALANCE = "card_balance";
	public static final String CARD_NUM = "card_num";
	
	/**
	 * Boolean extra set by actionSingleTop and read in onNewIntent; it defaults to false when
	 * absent.
	 */
	private static final String PAY_SUC_KEY = "isPaySuccessKey";
	
	/** 充值类型 **/
	private static String sRcgType = "";

	/**
	 * Payment-mode codes sent to the server as payment_mode. They are also stored as the Config
	 * tag so requestSuccess can tell which SDK should handle the returned order.
	 */
	private static int ALIPAY = 1;
	private static int WEIXIN = 2;

	/**
	 * Stays -1 only until initViews selects Alipay; after that only changeCheckedState changes it.
	 */
	private int mPayType = -1;
	private final static int SDK_PAY_FLAG = 1;
	/**
	 * Cleared when the pay button starts an order and set back on order failure, SDK errors, an
	 * Alipay result or onNewIntent. While it is false, the pay button is ignored and amount clicks
	 * are reverted.
	 */
	private boolean canPayClick = true;
	private NfcAdapter mNfcAdapter;
	
	// 显示充值金额
	private double rechargeMn = 10.0d;
	/**
	 * Amount buttons, each carrying its amount in yuan as a string tag; setCheckRbt unchecks
	 * lastRb itself and then records the new choice there.
	 */
	private RadioButton mMoney_10_rb, mMoney_30_rb, mMoney_50_rb,
			mMoney_100_rb;
	private RadioButton mMoney_150_rb, mMoney_200_rb, lastRb;

	private ImageView mCheck_ali_img, mCheck_wx_img;
	private Button mPayBtn;
	private TextView mBalance_tv;
	private String mCardNum = "";
	/**
	 * Id of the server-side payment request, taken from the order response and echoed back by
	 * payFinishReq. It is saved across recreation because the app may be killed while the payment
	 * app is in front.
	 */
	private String mPayReqId = "";

	/**
	 * Created while the activity is constructed on the main thread, so the result posted from the
	 * pay thread is handled on the UI thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler alipayHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// The button is re-enabled whatever the outcome, success or failure.
				canPayClick = true;
				PayResult payResult = new PayResult((String) msg.obj);
				/**
				 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
				 */
				final String result = payResult.getResult();
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				String resultStatus = payResult.getResultStatus();
				final String memo = payResult.getMemo();
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				final RequestParams res = new RequestParams.Builder()
						.putParam("memo", memo)
						.putParam("result", result)
						.putParam("resultStatus", resultStatus)
						.build();
				// The memo, result and status are serialised with fastjson and sent to the server
				// as TradeAppPayResponse.
				final String resultInfo = JSONObject.toJSONString(res);
				LogUtil.d("支付宝支付结果,resultInfo: " + resultInfo);
				if (TextUtils.equals(resultStatus, "9000")) {
					// 支付成功，商户处理后续的业务
					if (ENTITY_RECHARGE.equals(sRcgType)) {
						// 实体卡充值
						ToastUtil.getInstance().toast("充值成功！");
						payFinishReq(resultInfo);

					} else {
						AlertUtils.showConfirmDialog(RechargeActivity.this,
								"提示", "充值成功！", "确定", new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										AlertUtils.dismissDailog();

										// 支付宝充值成功
										payFinishReq(resultInfo);
									}
								});
					}

				} else {
					// 支付失败
					ToastUtil.getInstance().toast("充值失败！" + memo);
					// On failure nothing is reported to the server, so mPayReqId is left unused.
					LogUtil.d("充值金额：" + rechargeMn);
				}
				break;
			}
			default:
				break;
			}
		};
	};
	
	/**
	 * 启动计费充值界面
	 * 
	 * @param activity
	 * @param cardNum
	 * @param banlance
	 * @param rechargeTag
	 */
	public static void actionStart(Activity activity, String cardNum,
			String banlance, String rechargeTag) {
		Intent intent = new Intent(activity, RechargeActivity.class);
		intent.putExtra("card_num", cardNum);
		intent.putExtra("card_balance", banlance);
		intent.putExtra("rcg_type", rechargeTag);

		// Also stored statically; initViews reads the same value again from the intent.
		sRcgType = rechargeTag;
		activity.startActivity(intent);
	}

	/**
	 * 以SingleTop方式回到计费充值页面并传递支付结果
	 * 
	 * @param activity
	 * @param paySuc
	 */
	public static void actionSingleTop(Activity activity, boolean paySuc) {
		Intent intent = new Intent(activity, RechargeActivity.class);
		intent.putExtra(PAY_SUC_KEY, paySuc);
		// If this activity is already on top, the existing instance receives onNewIntent with the
		// result instead of a new screen starting without a card number.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		activity.startActivity(intent);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.activity_recharge);
		initHeadLay("充  值");
		sRcgType = getIntent().getStringExtra("rcg_type");

		// Returns null on devices without NFC, and judgeNfc relies on that.
		mNfcAdapter = NfcAdapter.getDefaultAdapter(this);
		
		mBalance_tv = (TextView) findViewById(R.id.balance_tv);

		mMoney_10_rb = (RadioButton) findViewById(R.id.money_10_rb);
		mMoney_30_rb = (RadioButton) findViewById(R.id.money_30_rb);
		mMoney_50_rb = (RadioButton) findViewById(R.id.money_50_rb);
		mMoney_100_rb = (RadioButton) findViewById(R.id.money_100_rb);
		mMoney_150_rb = (RadioButton) findViewById(R.id.money_150_rb);
		mMoney_200_rb = (RadioButton) findViewById(R.id.money_200_rb);

		ViewControl.addClick(this, mMoney_10_rb, mMoney_30_rb, mMoney_50_rb,
				mMoney_100_rb, mMoney_150_rb, mMoney_200_rb);

		mCheck_ali_img = (ImageView) findViewById(R.id.check_ali_img);
		mCheck_wx_img = (ImageView) findViewById(R.id.check_wx_img);
		findViewById(R.id.balance_alipay_ll).setOnClickListener(this);
		findViewById(R.id.balance_wxpay_ll).setOnClickListener(this);

		mPayBtn = (Button) findViewById(R.id.recharge_btn);
		mPayBtn.setOnClickListener(this);

		canPayClick = true;

		// Defaults are Alipay and 10 yuan, matching the pre-checked button.
		mPayType = ALIPAY;
		mMoney_10_rb.setChecked(true);
		lastRb = mMoney_10_rb;
		rechargeMn = 10;

		// 获取卡号
		mCardNum = getIntent().getStringExtra("card_num");
		// finish() only schedules closing, so the rest of initViews still runs with the empty
		// value.
		if (TextUtils.isEmpty(mCardNum)) {
			ToastUtil.getInstance().toast("获取卡号失败！");
			finish();
		}

		// 获取余额
		String balance = getIntent().getStringExtra("card_balance");
		if (TextUtils.isEmpty(balance)) {
			ToastUtil.getInstance().toast("获取余额失败！");
			finish();
		}

		mBalance_tv.setText(balance);

		// 支付期间进程被回收后重建：恢复待回传的订单和金额
		if (savedInstanceState != null) {
			mPayReqId = savedInstanceState.getString("pay_req_id");
			rechargeMn = savedInstanceState.getDouble("recharge_mn");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("pay_req_id", mPayReqId);
		outState.putDouble("recharge_mn", rechargeMn);
	}

	@Override
	protected void initVariables() {
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// The result is reported as {"errCode":"0"} only on success; in every case the pay button
		// is enabled again below.
		boolean paySuc = intent.getBooleanExtra(PAY_SUC_KEY, false);
		if (paySuc) {
			// 微信充值成功
			Map<String, String> resMap = new HashMap<String, String>();
			resMap.put("errCode", "0");

			final String resInfo = JSONObject.toJSONString(resMap);
			payFinishReq(resInfo);
		}

		canPayClick = true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.money_10_rb:
			setCheckRbt(mMoney_10_rb);
			break;

		case R.id.money_30_rb:
			setCheckRbt(mMoney_30_rb);
			break;

		case R.id.money_50_rb:
			setCheckRbt(mMoney_50_rb);
			break;

		case R.id.money_100_rb:
			setCheckRbt(mMoney_100_rb);
			break;
		case R.id.money_150_rb:
			setCheckRbt(mMoney_150_rb);
			break;
		case R.id.money_200_rb:
			setCheckRbt(mMoney_200_rb);
			break;
		case R.id.balance_alipay_ll:
			changeCheckedState(ALIPAY);
			break;
		case R.id.balance_wxpay_ll:
			changeCheckedState(WEIXIN);
			break;

		case R.id.recharge_btn:
			// rechargeMn is -1 when a button tag could not be parsed, so this rejects that amount.
			if (rechargeMn <= 0) {
				ToastUtil.getInstance().toast("充值金额异常，取消支付");
				break;
			}
			if (canPayClick) {
				canPayClick = false;

				if (mPayType == ALIPAY) {
					// 获取支付宝支付接口
					getPayOrder(ALIPAY, (int) (rechargeMn * 100));

				} else if (mPayType == WEIXIN) {
					// 获取微信支付接口
					getPayOrder(WEIXIN, (int) (rechargeMn * 100));
				} else {
					ToastUtil.getInstance().toast("无法获取支付类型");
				}
			}
			break;
		default:
			break;
		}
	}

	private void changeCheckedState(int payType) {
		mPayType = payType;
		if (payType == ALIPAY) {
			mCheck_ali_img.setImageResource(R.drawable.select_yes);
			mCheck_wx_img.setImageResource(R.drawable.select_no);

		} else if (payType == WEIXIN) {
			mCheck_ali_img.setImageResource(R.drawable.select_no);
			mCheck_wx_img.setImageResource(R.drawable.select_yes);
		}
	}

	/**
	 * Clicking the already checked button does nothing. During a payment the click is undone, so
	 * the old amount stays checked. Otherwise the tag is parsed: "50" gives 50.0, and a
	 * non-numeric tag gives -1, which the pay button then refuses.
	 */
	public void setCheckRbt(RadioButton checkRbt) {
		if (lastRb != checkRbt) {
			if (!canPayClick) {
				lastRb.setChecked(true);
				checkRbt.setChecked(false);
			} else {
				lastRb.setChecked(false);
				checkRbt.setChecked(true);
				lastRb = checkRbt;
				String money = (String) checkRbt.getTag();
				LogUtil.d(money);

				try {
					rechargeMn = Integer.valueOf(money);
				} catch (Exception e) {
					rechargeMn = -1;
					LogUtil.e("充值金额异常：" + money);
				}
			}
		}
	}
	
	/**
	 * 计费充值方法
	 * 
	 * @param type
	 * @param amount
	 *            充值金额，单位：分
	 */
	public void getPayOrder(int type, int amount) {
		// A timestamp such as 20240101120000 (yyyyMMddHHmmss) also seeds the order number. Only
		// VR_RECHARGE and ENTITY_RECHARGE send a request; any other type sends nothing. The Config
		// tag carries the payment mode through to requestSuccess.
		String transTime = DateUtils.formatData(System.currentTimeMillis(),
				"yyyyMMddHHmmss");
		String orderNum = Config.generateOrderNum(transTime);
		// 获取订单
		RequestParams.Builder builder = new RequestParams.Builder()
				.putParam("order_no", orderNum)
				.putParam("Trans_amount", amount)
				.putParam("payment_mode", type)
				.putParam("trans_time", transTime);

		if (VR_RECHARGE.equals(sRcgType)) {
			// VR卡虚拟余额充值
			RequestParams params = builder.putParam("id_vaccount", mCardNum)
					.build();
			
			Config config = new Config();
			config.setTag(type);
			requestData(Integer.valueOf(9006),
					params, RechargeReqBean.class, config);

		} else if (ENTITY_RECHARGE.equals(sRcgType)) {
			// 一卡通余额充值
			RequestParams params = builder.putParam("Card_FaceNumber", mCardNum)
					.build();
			
			Config config = new Config();
			config.setTag(type);
			requestData(Integer.valueOf(9007),
					params, RechargeReqBean.class, config);
		}
	}

	@Override
	public void requestSuccess(RequestBean baseBean, Config config) {
		super.requestSuccess(baseBean, config);

		// Order responses (9006/9007) are routed to an SDK by the payment mode stored in Config;
		// result reports (1002/1005) update the balance.
		final Integer tag = baseBean.getRequestTag();
		if ((9007 == tag.intValue() || // 一卡通余额充值
				9006 == tag.intValue()) // VR卡虚拟余额充值
		) {

			final RechargeReqBean reqBean = (RechargeReqBean) baseBean;
			if (config.getTag().equals(ALIPAY)) {
				// 支付宝支付处理
				callAlipay(reqBean);

			} else if (config.getTag().equals(WEIXIN)) {
				// 微信支付处理
				callWXpay(reqBean);
			}

		} else if (1005 == tag.intValue() // 一卡通余额充值结果回传
				|| 1002 == tag.intValue()) { // VR卡虚拟余额充值结果回传

			final RechargeFinishBean finishBean = (RechargeFinishBean) baseBean;
			if (finishBean != null && !TextUtils.isEmpty(finishBean.getAccbalance())) {
				// The balance comes in fen and is shown in yuan: "1250" displays 12.5, and an
				// unparseable value displays 0.0.
				final int balance = NumberUtils.parseInt(finishBean.getAccbalance(), 0);
				mBalance_tv.setText(String.valueOf(balance / 100.0f));

			} else {
				ToastUtil.getInstance().toast("获取余额失败！");
				mBalance_tv.setText("- -");
			}
			
			// Only a physical card gets the loading prompt; a VR recharge just shows the new
			// balance.
			if (ENTITY_RECHARGE.equals(sRcgType)) {
				// 实体卡充值 
				if (judgeNfc()) {
					// 支持Nfc，可选择手机圈存或查看附近圈存机
					AlertUtils.showDialog2(this, true,
							"提示",
							"充值成功，检测到您手机含有NFC功能，可通过手机NFC进行公交卡圈存，也可选择到附近圈存机进行圈存",
							"手机圈存", "查看圈存机", new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// Passes the amount in fen, for example 50 yuan as 5000, to
									// the NFC loading screen and closes this one.
									NfcTransferActivity.actionStart(RechargeActivity.this,
											(int)(rechargeMn * 100), mCardNum);
									LogUtil.d("圈存金额：" + rechargeMn * 100);
									
									AlertUtils.dismissDailog();
									finish();
								}
							}, new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {
									TransPostionActivity.callIntent(RechargeActivity.this, "2");
									AlertUtils.dismissDailog();
								}
							});	
					
				} else {
					// 不支持Nfc，提示到附近圈存机圈存
					AlertUtils.showDialog2(this,
							"提示",
							"充值成功，您可到附近的圈存机进行圈存，是否查看圈存机地点",
							"确定", "查看", new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									AlertUtils.dismissDailog();
								}
							}, new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// 附近圈存机
									TransPostionActivity.callIntent(RechargeActivity.this, "2");
									AlertUtils.dismissDailog();
								}
							});
				}
			}
		}
	}

	@Override
	public void requestFail(RequestBean baseBean, Config config) {
		super.requestFail(baseBean, config);

		// A failed result report leaves the balance unknown, while a failed order fetch only
		// re-enables the pay button.
		int requestTag = baseBean.getRequestTag();

		if ((1005 == requestTag || // 一卡通余额充值结果回传
				1002 == requestTag) // VR卡虚拟余额充值结果回传
		) {
			ToastUtil.getInstance().toast("获取余额失败！");
			mBalance_tv.setText("- -");

		} else if (9007 == requestTag || // 一卡通余额充值
				9006 == requestTag) { // VR卡虚拟余额充值
			// 获取支付订单失败
			canPayClick = true;
		}
	}

	/**
	 * 调用支付宝支付
	 * 
	 * @param reqBean
	 */
	private void callAlipay(RechargeReqBean reqBean) {
		// 调用支付宝SDK支付
		mPayReqId = reqBean.getId_TradeAppPayRequest();

		// Order string handed unchanged to the Alipay SDK.
		final String message = reqBean.getTradeAppPayRequest();
		
		if (reqBean == null || TextUtils.isEmpty(mPayReqId)
				|| TextUtils.isEmpty(message)) {
			// 支付订单获取失败
			canPayClick = true;
			ToastUtil.getInstance().toast("无法获取支付信息");

		} else {
			Runnable payRunnable = new Runnable() {

				@Override
				public void run() {
					// 构造PayTask 对象
					PayTask alipay = new PayTask(RechargeActivity.this);
					// 调用支付接口，获取支付结果
					String result = alipay.pay(message, true);

					LogUtil.d("alipayResult:" + result);
					// PayTask.pay blocks until the user leaves Alipay, so it runs here off the
					// main thread and hands its result string to alipayHandler.
					Message msg = new Message();
					msg.what = SDK_PAY_FLAG;
					msg.obj = result;
					alipayHandler.sendMessage(msg);
				}
			};

			// 必须异步调用
			Thread payThread = new Thread(payRunnable);
			payThread.start();
		}
	}

	private IWXAPI api;

	/**
	 * 调用微信支付
	 * 
	 * @param reqBean
	 */
	private void callWXpay(RechargeReqBean reqBean) {

		mPayReqId = reqBean.getId_TradeAppPayRequest();

		// For WeChat the payload is a JSON object holding the PayReq fields plus return and result
		// codes.
		final String message = reqBean.getTradeAppPayRequest();
		if (reqBean == null || TextUtils.isEmpty(mPayReqId)
				|| TextUtils.isEmpty(message)) {
			// 支付订单获取失败
			canPayClick = true;
			ToastUtil.getInstance().toast("无法获取支付信息");

		} else {
			JSONObject json;
			try {
				json = JSON.parseObject(message);
			} catch (Exception e) {
				// An unparseable payload restores the button instead of leaving the screen locked.
				canPayClick = true;
				ToastUtil.getInstance().toast("微信支付异常");
				return;
			}
			String appid = json.getString("appid");
			// The app id is stored in the shared Constant and used to create the API instance that
			// sends the request.
			Constant.APP_ID_ONECARD = appid;
			api = (IWXAPI) WXAPIFactory.createWXAPI(this, appid);
			LogUtil.d("--wxpayJson--", "appid:" + appid + "------"
					+ json.getString("return_code") + "---weixinPayJson:"
					+ json.toString());

			String returnCode = json.getString("return_code");
			// A PayReq is built only when both return_code and result_code equal "SUCCESS";
			// otherwise err_code_des is shown.
			if (null != json && "SUCCESS".equals(returnCode)) {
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

					Constant.WXPAYTYPE = 3;
					boolean isSend = api.sendReq(req);
					LogUtil.d("发送req--：" + isSend);
					// When the send succeeds the button stays disabled until onNewIntent brings
					// the user back.
					if (!isSend) {
						canPayClick = true;
					}

				} else {
					canPayClick = true;
					LogUtil.e("微信支付-----  返回错误" + json.getString("err_code_des"));
					ToastUtil.getInstance().toast(
							"返回错误：" + json.getString("err_code_des"));
				}
			} else {
				canPayClick = true;
				ToastUtil.getInstance().toast("无法获取支付信息");
			}
		}
	}

	/**
	 * 支付成功结果回传服务器
	 * 
	 * @param resultInfo
	 */
	private void payFinishReq(String resultInfo) {
		// Each report gets a fresh order number and time. Id_TradeAppPayRequest links it to the
		// paid order, and the response is handled in requestSuccess under 1002 or 1005.
		String transTime = DateUtils.formatData(System.currentTimeMillis(),
				"yyyyMMddHHmmss");
		String orderNum = Config.generateOrderNum(transTime);
		RequestParams.Builder builder = new RequestParams.Builder();
		builder.putParam("order_no", orderNum)
				.putParam("Id_TradeAppPayRequest", mPayReqId)
				.putParam("TradeAppPayResponse", resultInfo)
				.putParam("trans_time", transTime)
				.build();

		if (VR_RECHARGE.equals(sRcgType)) {
			// VR虚拟余额充值
			RequestParams params = builder.build();
			requestData(Integer.valueOf(1002),
					params, RechargeFinishBean.class);

		} else if (ENTITY_RECHARGE.equals(sRcgType)) {
			// 实体卡余额充值
			RequestParams params = builder.build();
			requestData(Integer.valueOf(1005),
					params, RechargeFinishBean.class);
		}
	}


	/**
	 * 判断是否有Nfc功能
	 * 
	 * @return
	 */
	private boolean judgeNfc() {
		// Only checks that an adapter exists, not whether NFC is switched on.
		if (mNfcAdapter != null) {
			return true;
		} else {
			return false;
		}
	}

}
