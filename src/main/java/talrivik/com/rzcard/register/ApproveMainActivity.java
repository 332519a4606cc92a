/*
 * Real-name verification hub with three entries: starting card registration, reporting a loss and
 * checking audit progress. On setup it requests parameter data under tag 9008 and keeps it in a
 * static field, so later instances skip the request. Each response is routed by its request tag:
 * 9008 stores the data, a 9011 success opens the entity list, and a 9011 failure tells the user no
 * card was found.
 */
package talrivik.com.rzcard.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import talrivik.com.buscard.R;
import talrivik.com.constant.Constant;
import talrivik.com.rzcard.account.AuditProgressActivity;
import talrivik.com.rzcard.account.EntityListActivity;
import talrivik.com.rzcard.base.CardBaseActivity;
import talrivik.com.rzcard.bean.EntityCards;
import talrivik.com.rzcard.bean.ParamsBean;
import talrivik.com.rzcard.bean.RequestBean;
import talrivik.com.rzcard.util.ToastUtil;
import talrivik.com.rzcard.wsdl.Config;
import talrivik.com.rzcard.wsdl.RequestParams;

/**
 * 实名认证
 */
public class ApproveMainActivity extends CardBaseActivity {

	/**
	 * Shared by every instance and null until a 9008 response arrives; a failed request leaves it
	 * null, so the next screen asks again.
	 */
	public static ParamsBean sParamsBean = null;
	private String mIdNum;

	public static void actionStart(Activity activity) {
		Intent intent = new Intent(activity, ApproveMainActivity.class);
		activity.startActivity(intent);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.activity_approve_main);
		initHeadLay("实名认证");
		findViewById(R.id.approve_rl).setOnClickListener(this);
		findViewById(R.id.report_loss_rl).setOnClickListener(this);
		findViewById(R.id.audit_progress_rl).setOnClickListener(this);
	}

	@Override
	protected void initVariables() {
		if (sParamsBean == null) {
			// Sent without a loading indicator, so the menu stays usable while it runs.
			requestDataWithoutLoading(9008, new RequestParams.Builder().build(), ParamsBean.class);
		}
	}

	@Override
	public void requestSuccess(RequestBean baseBean, Config config) {
		// Only tag 9011 goes through the base handler; the 9008 branch just stores the result.
		if (baseBean.getRequestTag() == 9008) {
			sParamsBean = (ParamsBean) baseBean;
		} else if (baseBean.getRequestTag() == 9011) {
			super.requestSuccess(baseBean, config);
			CardBaseActivity.actionStart(ApproveMainActivity.this, EntityListActivity.class);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.approve_rl) {
			// 开始实名认证
			CardRegisterActivity.actionStart(ApproveMainActivity.this, CardRegisterActivity.ADD_REAL_CARD);
		} else if (v.getId() == R.id.report_loss_rl) {
			// 我要挂失
			getEntityInfo();
		} else if (v.getId() == R.id.audit_progress_rl) {
			// 审核进度查询
			CardBaseActivity.actionStart(ApproveMainActivity.this, AuditProgressActivity.class);
		}
	}

	/**
	 * Loss reporting first asks for the cards bound to the login phone number; the answer comes
	 * back under tag 9011 in requestSuccess or requestFail.
	 */
	private void getEntityInfo() {
		String tel = Constant.getLoginName();
		RequestParams params = new RequestParams.Builder().putParam("tel_number", tel).build();
		requestData(9011, params, EntityCards.class);
	}

	@Override
	public void requestFail(RequestBean baseBean, Config config) {
		super.requestFail(baseBean, config);
		// Only the card lookup shows this hint; a failed 9008 request gets only the base handling.
		if (baseBean.getRequestTag() == 9011) {
			ToastUtil.getInstance().toast("未查询到卡，请先实名认证");
		}
	}

}
