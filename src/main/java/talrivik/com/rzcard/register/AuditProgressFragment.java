/*
 * Audit progress query form with the phone field prefilled from the login name. A tap on the query
 * button checks the phone, ID number and card face number in that order, stopping at the first
 * empty one with a toast, then sends request 9001. The response carries its audit record as a JSON
 * string, which is parsed again and shown as a state message.
 */
package talrivik.com.rzcard.register;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import talrivik.com.buscard.R;
import talrivik.com.constant.Constant;
import talrivik.com.rzcard.base.CardBaseFragment;
import talrivik.com.rzcard.bean.EntityResBean;
import talrivik.com.rzcard.bean.RequestBean;
import talrivik.com.rzcard.util.JsonUtil;
import talrivik.com.rzcard.util.ToastUtil;
import talrivik.com.rzcard.wsdl.Config;
import talrivik.com.rzcard.wsdl.RequestParams;

public class AuditProgressFragment extends CardBaseFragment implements View.OnClickListener {
	private EditText idCardEt;
	private EditText cardNumEt;
	private EditText telNumEt;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_audit_progress, container, false);
		initHeadLay("审核进度查询");
		idCardEt = (EditText) mView.findViewById(R.id.id_card_query_et);
		cardNumEt = (EditText) mView.findViewById(R.id.card_num_query_et);
		telNumEt = (EditText) mView.findViewById(R.id.tel_query_et);
		mView.findViewById(R.id.query_progress_btn).setOnClickListener(this);
		// Only a starting value; the user may edit it before querying.
		telNumEt.setText(Constant.getLoginName());
		return mView;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.query_progress_btn) {
			String telNum = telNumEt.getText().toString();
			// Only a truly empty field is rejected; a value of spaces passes and is sent.
			if (TextUtils.isEmpty(telNum)) {
				ToastUtil.getInstance().toast("请输入手机号");
				return;
			}
			String idNum = idCardEt.getText().toString();
			if (TextUtils.isEmpty(idNum)) {
				ToastUtil.getInstance().toast("请输入身份证号");
				return;
			}
			String cardNum = cardNumEt.getText().toString();
			if (TextUtils.isEmpty(cardNum)) {
				ToastUtil.getInstance().toast("请输入卡卡面号");
				return;
			}
			// These keys are the field names the request is sent with, so their exact spelling
			// matters.
			RequestParams params = new RequestParams.Builder()
					.putParam("tel_number", telNum)
					.putParam("id_number", idNum)
					.putParam("Card_FaceNumber", cardNum).build();
			requestData(9001, params, EntityResBean.class);
		}
	}

	@Override
	public void requestSuccess(RequestBean baseBean, Config config) {
		super.requestSuccess(baseBean, config);
		// No tag check here, as this screen only sends request 9001.
		EntityResBean entityResBean = (EntityResBean) baseBean;
		// 审核信息
		String cardAccountStr = entityResBean.getCardAccount();
		// cardAccount is a JSON string nested inside the response, so it needs a second parse;
		// when that parse gives null, the failure toast below is shown instead.
		EntityResBean.CardAccountData cardAccountData = JsonUtil.parseObj(cardAccountStr, EntityResBean.CardAccountData.class);
		if (cardAccountData != null) {
			ToastUtil.getInstance().toast(cardAccountData.parseState());
		} else {
			ToastUtil.getInstance().toast("获取审核信息失败");
		}
	}
}
