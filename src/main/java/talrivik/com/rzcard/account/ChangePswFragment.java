/*
 * Lets the logged-in user change their password. onClick checks that both fields are filled, then
 * sends request 1016 with the old and new passwords, the login name and a trace number built from
 * a timestamp. A successful response shows a confirmation toast and finishes the hosting screen.
 */
package talrivik.com.rzcard.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import talrivik.com.buscard.R;
import talrivik.com.constant.Constant;
import talrivik.com.constant.DateUtils;
import talrivik.com.rzcard.base.CardBaseFragment;
import talrivik.com.rzcard.bean.RequestBean;
import talrivik.com.rzcard.util.ToastUtil;
import talrivik.com.rzcard.wsdl.Config;
import talrivik.com.rzcard.wsdl.RequestParams;

/**
 * 修改密码
 */

public class ChangePswFragment extends CardBaseFragment implements View.OnClickListener {

	private EditText old_psw_et, new_psw_et;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_change_psw, container, false);
		initHeadLay("修改密码");
		TextView login_name_tv = (TextView) mView.findViewById(R.id.login_name_tv);
		old_psw_et = (EditText) mView.findViewById(R.id.old_psw_et);
		new_psw_et = (EditText) mView.findViewById(R.id.new_psw_et);
		mView.findViewById(R.id.bn_update).setOnClickListener(this);
		login_name_tv.setText(Constant.getLoginName());
		return mView;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.bn_update:
				// The old password is checked first, so when both fields are empty only the
				// old-password prompt appears.
				String oldPsw = old_psw_et.getText().toString();
				String newPsw = new_psw_et.getText().toString();
				if (TextUtils.isEmpty(oldPsw)) {
					ToastUtil.getInstance().toast("请输入原密码");
				} else if (TextUtils.isEmpty(newPsw)) {
					ToastUtil.getInstance().toast("请输入新密码");
				} else {
					// A 14-digit string in yyyyMMddHHmmss order. The same value is sent as
					// TransTime and passed to Config.generateOrderNum, so both fields describe the
					// same moment.
					String transTime = DateUtils.formatData(System.currentTimeMillis(), "yyyyMMddHHmmss");
					String orderNum = Config.generateOrderNum(transTime);
					// The login name fills both UserNameLogin and DeviceNid.
					RequestParams params = new RequestParams.Builder().putParam("TransTime", transTime)
							.putParam("UserNameLogin", Constant.getLoginName())
							.putParam("PasswdLogin", newPsw)
							.putParam("PasswdOld", oldPsw)
							.putParam("DeviceNid", Constant.getLoginName())
							.putParam("DeviceTraceNbr", orderNum).build();
					requestData(1016, params, RequestBean.class);
				}
				break;

			default:
				break;
		}
	}

	@Override
	public void requestSuccess(RequestBean baseBean, Config config) {
		// No tag check is made because 1016 is the only request this fragment sends;
		// mContext.finish() then closes the screen.
		super.requestSuccess(baseBean, config);
		ToastUtil.getInstance().toast("密码修改成功");
		mContext.finish();
	}
}
