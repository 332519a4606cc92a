/*
 * Shows a scannable ride QR code for the stored virtual account, along with the account balance
 * and a countdown until the code expires. Each onResume, and each tap on the code or the refresh
 * button, calls requestQrInfo. Its tag-1003 reply comes back through requestSuccess or
 * requestFail. A reply with a positive balance and a non-empty code draws the image and starts or
 * restarts the one-second mRunnable countdown on timeHandler, while a zero balance raises a
 * recharge dialog instead. mBalance holds the last parsed balance, is read by the click handlers,
 * and is shown divided by 100.
 */
package talrivik.com.rzcard.scan;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import talrivik.com.buscard.R;
import talrivik.com.constant.DateUtils;
import talrivik.com.rzcard.account.RechargeActivity;
import talrivik.com.rzcard.base.CardBaseActivity;
import talrivik.com.rzcard.bean.QrCodeInfoBean;
import talrivik.com.rzcard.bean.RequestBean;
import talrivik.com.rzcard.register.LogoutActivity;
import talrivik.com.rzcard.util.AlertUtils;
import talrivik.com.rzcard.util.ImageUtils;
import talrivik.com.rzcard.util.LogUtil;
import talrivik.com.rzcard.util.NumberUtils;
import talrivik.com.rzcard.util.SPUtil;
import talrivik.com.rzcard.util.ToastUtil;
import talrivik.com.rzcard.wsdl.Config;
import talrivik.com.rzcard.wsdl.RequestParams;

public class ScanBusActivity extends CardBaseActivity {
	private ImageView qrcode_imv;
	private TextView mBalanceTv;
	private TextView invalid_time_tv;
	private String mVAccount;
	/**
	 * Lifetime in seconds of the last code received; it falls back to 120 when the reply's
	 * expire_time does not parse.
	 */
	private int  expireTime = 120;
	/**
	 * Seconds left on the current code; mRunnable counts it down and sets it back to 120 on
	 * expiry.
	 */
	private int  invalidTime = 120;
	/**
	 * True while mRunnable is rescheduling itself, so a new code only resets invalidTime instead
	 * of posting a second runnable that would tick twice per second.
	 */
	private boolean inCountDown = false;
	@Override
	protected void initVariables() {
		// Read once at creation; every request and every recharge launch uses this account id.
		mVAccount = SPUtil.getInstance().getVAccountId();
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.activity_scan_bus);
		initHeadLay("扫码乘车");
		qrcode_imv = (ImageView) findViewById(R.id.qrcode_imv);
		mBalanceTv = (TextView) findViewById(R.id.card_balance_tv);
		invalid_time_tv = (TextView) findViewById(R.id.invalid_time_tv);
		findViewById(R.id.qrcode_refresh_btn).setOnClickListener(this);
		findViewById(R.id.qrcode_imv).setOnClickListener(this);
		findViewById(R.id.reimburse_tv).setOnClickListener(this);
		findViewById(R.id.to_recharge).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetching here gives a fresh code and balance each time the screen comes back to the
		// foreground, for example after the recharge screen closes.
		requestQrInfo();
	}

	private void requestQrInfo() {
		// One timestamp is passed both to generateOrderNum and as trans_time, so the order number
		// and the request time agree.
		String transTime = DateUtils.formatData(System.currentTimeMillis(), "yyyyMMddHHmmss");
		String orderNum = Config.generateOrderNum(transTime);
		RequestParams params = new RequestParams.Builder()
				.putParam("order_no", orderNum)
				.putParam("id_vaccount", mVAccount)
				.putParam("trans_time", transTime).build();
		// Tag 1003 is the tag requestFail checks for; the reply is parsed as a QrCodeInfoBean.
		requestData(1003, params, QrCodeInfoBean.class);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.qrcode_refresh_btn || v.getId() == R.id.qrcode_imv) {
			requestQrInfo();
		} else if (v.getId() == R.id.to_recharge) {
			// The balance is passed as a decimal string divided by 100; for example, mBalance 1550
			// gives "15.5".
			RechargeActivity.actionStart(this, mVAccount, String.valueOf(mBalance/100F), "vr_card_recharge");
		} else if (v.getId() == R.id.reimburse_tv) {
			Bundle bundle = new Bundle();
			// LogoutActivity receives the raw integer balance, not the divided value.
			bundle.putInt(LogoutActivity.BALANCE_EXT, mBalance);
			LogoutActivity.callIntent(this, bundle);
		}
	}

	private int mBalance;
	@Override
	public void requestSuccess(RequestBean baseBean, Config config) {
		super.requestSuccess(baseBean, config);
		QrCodeInfoBean qrCodeInfoBean = (QrCodeInfoBean) baseBean;
		if (qrCodeInfoBean != null) {
			// A missing or unparseable balance falls back to -10, which the negative branch below
			// handles as a failed read.
			mBalance = NumberUtils.parseInt(qrCodeInfoBean.getAccbalance(), -10);
			if (mBalance<0) {
				ToastUtil.getInstance().toast("获取余额失败");
				mBalanceTv.setText("余额：- -元");
				return;
			} else if (mBalance<=0) {
				AlertUtils.showDialog2(this, "提示", "虚拟卡余额不足，当前余额" + (mBalance/100F)+ "元,请先充值", "取消", "充值",
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								AlertUtils.dismissDailog();
								finish();
							}
						},
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								String blcStr = String.valueOf(mBalance/100F);
								RechargeActivity.actionStart(ScanBusActivity.this, mVAccount, blcStr, "vr_card_recharge");
								AlertUtils.dismissDailog();
							}
						});
				mBalanceTv.setText("余额:" + (mBalance/100F) + "元");
				return;
			}
			// From here the balance is positive. The code is drawn only if the reply carries one;
			// otherwise the failure toast at the end runs.
			mBalanceTv.setText("余额:" + (mBalance/100F) + "元");
			if (!TextUtils.isEmpty(qrCodeInfoBean.getQRCode())) {
				// The Base64 payload is decoded to raw bytes and passed with the logo bitmap to
				// ImageUtils.encodeImg, whose result becomes the displayed image.
				byte[] decode = Base64.decode(qrCodeInfoBean.getQRCode(), Base64.DEFAULT);
				Bitmap logoBm = BitmapFactory.decodeResource(getResources(), R.drawable.wlt_logo);
				qrcode_imv.setImageBitmap(ImageUtils.encodeImg(decode, this, logoBm));
				expireTime = NumberUtils.parseInt(qrCodeInfoBean.getExpire_time(), 120);
				// Both branches restart the count from expireTime. mRunnable is posted only when
				// no countdown is running, because a running one keeps rescheduling itself.
				if (inCountDown) {
					invalidTime = expireTime;
				} else {
					invalidTime = expireTime;
					timeHandler.post(mRunnable);
				}
				ToastUtil.getInstance().toast("获取二维码成功");
				return;
			}
		}
		// Reached for a null bean, or for a positive balance whose reply has an empty code.
		ToastUtil.getInstance().toast("获取二维码失败！");
	}

	@Override
	public void requestFail(RequestBean baseBean, Config config) {
		super.requestFail(baseBean, config);
		// Only the QR request with result code 27 is handled. The balance from that reply is shown
		// together with the same recharge dialog, and a negative (unparsed) balance shows nothing.
		if (baseBean.getRequestTag() == 1003) {
			if (baseBean.getIresult() == 27) {
				QrCodeInfoBean qrCodeInfoBean = (QrCodeInfoBean) baseBean;
				if (qrCodeInfoBean != null) {
					// Declared final so the recharge click handler can capture it; mBalance is not
					// updated on this path.
					final int balance = NumberUtils.parseInt(qrCodeInfoBean.getAccbalance(), -10);
					if (balance >= 0) {
						mBalanceTv.setText("余额:" + (balance/100F) + "元");
						AlertUtils.showDialog2(this, "提示", "虚拟卡余额不足，当前余额" + (balance/100F)+ "元,请先充值", "取消", "充值",
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										AlertUtils.dismissDailog();
										finish();
									}
								},
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										String blcStr = String.valueOf(balance/100F);
										LogUtil.d("---blc----"+blcStr);
										RechargeActivity.actionStart(ScanBusActivity.this, mVAccount, blcStr, "vr_card_recharge");
										AlertUtils.dismissDailog();
									}
								});
					}
				}
			}
		}
	}

	Handler timeHandler = new Handler();

	/**
	 * The first run comes immediately on post, so a 120-second code shows 119 at once and expires
	 * after 119 more one-second ticks. At 0 it clears the image and stops rescheduling.
	 */
	Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			invalidTime--;
			if (invalidTime > 0) {
				inCountDown = true;
				invalid_time_tv.setText(invalidTime + "秒后失效");
				timeHandler.postDelayed(this, 1000);
			} else {
				invalid_time_tv.setText("二维码已失效,请刷新");
				qrcode_imv.setImageBitmap(null);
				invalidTime = 120;
				inCountDown = false;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending ticks so the runnable does not update views after the activity is
		// destroyed.
		timeHandler.removeCallbacks(mRunnable);
	}
}
