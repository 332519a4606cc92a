/*
 * Queries the audit status of the logged-in user's card. It sends request 9015 with the login
 * phone number. It then parses the returned card-account JSON string into CardAccountData and
 * shows the status, card face number and any refusal reason. The phone number is captured in
 * initViews and used by initVariables to build the request. The result arrives in requestSuccess,
 * where it is selected by tag 9015.
 */
package talrivik.com.rzcard.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import talrivik.com.bean.CardAccountBean;
import talrivik.com.bean.CardAccountData;
import talrivik.com.buscard.R;
import talrivik.com.constant.Constant;
import talrivik.com.constant.DateUtils;
import talrivik.com.rzcard.base.CardBaseActivity;
import talrivik.com.rzcard.bean.RequestBean;
import talrivik.com.rzcard.util.JsonUtil;
import talrivik.com.rzcard.util.LogUtil;
import talrivik.com.rzcard.util.ToastUtil;
import talrivik.com.rzcard.wsdl.Config;
import talrivik.com.rzcard.wsdl.RequestParams;

/**
 * 审核进度查询
 */
public class AuditProgressActivity extends CardBaseActivity {
	private TextView card_id_apr, card_status_apr, refuse_res_tv;
	private String mTelNum;


	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.activity_audit_progress);
		initHeadLay("审核进度查询");
		card_id_apr = (TextView) findViewById(R.id.card_id_apr);
		card_status_apr = (TextView) findViewById(R.id.card_status_apr);
		refuse_res_tv = (TextView) findViewById(R.id.refuse_res_tv);
		// Read once while the views are set up and then reused by the 9015 request.
		mTelNum = Constant.getLoginName();
	}

	@Override
	protected void initVariables() {
		RequestParams params = new RequestParams.Builder().putParam(
				"tel_number", mTelNum).build();
		requestData(9015, params, CardAccountBean.class);
	}

	@Override
	public void requestSuccess(RequestBean baseBean, Config config) {
		super.requestSuccess(baseBean, config);
		// Only tag 9015 is handled; the cast below relies on that request having been sent with
		// CardAccountBean.class.
		if (baseBean.getRequestTag() == 9015) {
			CardAccountBean cardAccountBean = (CardAccountBean) baseBean;
			String cardAccountStr = cardAccountBean.getCardAccount();
			// An empty card-account string stops here with a toast, and all labels keep their
			// layout defaults.
			if (TextUtils.isEmpty(cardAccountStr) || cardAccountBean == null) {
				ToastUtil.getInstance().toast("无法获取账号信息");
				return;
			}
			CardAccountData accountData = JsonUtil.parseObj(cardAccountStr, CardAccountData.class);
			LogUtil.d(String.valueOf(accountData));
			if (accountData == null) {
				ToastUtil.getInstance().toast("无法获取账号信息");
			} else {
				// Codes 1, 2 and 3 map to reviewing, approved and refused; any other status leaves
				// the status label unchanged.
				if ("1".equals(accountData.getStatus())) {
					card_status_apr.setText("状态:正在审核中");
				} else if ("2".equals(accountData.getStatus())) {
					card_status_apr.setText("状态:审核通过");
				} else if ("3".equals(accountData.getStatus())) {
					card_status_apr.setText("状态:卡片审核被拒");
				}
				card_id_apr.setText("卡号:" + accountData.getCard_FaceNumber());
				String mem = accountData.getMem();
				// The reason label is hidden when mem is empty, so it appears only when the server
				// sends text.
				if (TextUtils.isEmpty(mem)) {
					refuse_res_tv.setVisibility(View.GONE);
				} else {
					refuse_res_tv.setVisibility(View.VISIBLE);
					refuse_res_tv.setText("原因:" + mem);
				}
				String transTime = accountData.getTrans_time();
				transTime = DateUtils.changeFormat(transTime, "yyyyMMddHHmmss", "yyyy-MM-dd HH:mm:ss");
			}
		}
	}
}
