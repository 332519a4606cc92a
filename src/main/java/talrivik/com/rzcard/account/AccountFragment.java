/*
 * Builds the personal-center screen. It shows the app version and, when the user is logged in, the
 * login name in brackets. Taps are routed to the user-info, login or agreement pages through
 * CardCommonActivity.callIntent. The login label is refreshed when the view is created and again
 * on every resume, so it reflects a login made on another page.
 */
package talrivik.com.rzcard.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import talrivik.com.buscard.R;
import talrivik.com.constant.CommonUtil;
import talrivik.com.constant.Constant;
import talrivik.com.rzcard.base.CardBaseFragment;
import talrivik.com.rzcard.base.CardCommonActivity;
import talrivik.com.rzcard.register.LoginFragment;
import talrivik.com.rzcard.util.ToastUtil;

/**
 * 账户信息
 */
public class AccountFragment extends CardBaseFragment implements View.OnClickListener {
	/**
	 * Found in onCreateView before the first setPhoneNum call, which both onCreateView and
	 * onResume depend on.
	 */
	private TextView user_login_id;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.account_layout, container, false);
		initHeadLay("个人中心");
		mView.findViewById(R.id.ac_user_info).setOnClickListener(this);
		mView.findViewById(R.id.ac_onecard_protocol).setOnClickListener(this);
		mView.findViewById(R.id.ac_sys_kf).setOnClickListener(this);
		TextView app_version = (TextView) mView.findViewById(R.id.app_version);
		app_version.setText("版本号:" + CommonUtil.getAppVersionName(mContext));
		user_login_id = (TextView) mView.findViewById(R.id.user_login_id);
		setPhoneNum();

		return mView;
	}

	private void setPhoneNum() {
		// When logged out the label is set to an empty string, so a name shown earlier does not
		// stay on screen.
		if (Constant.isLoginSuccess()) {
			user_login_id.setText("【" + Constant.getLoginName() + "】");
		} else {
			user_login_id.setText("");
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.ac_user_info:
				// Logged-out users get a toast and are sent to the login page instead.
				if (!Constant.isLoginSuccess()) {
					// 未登录时提示，并跳到登录页面
					ToastUtil.getInstance().toast("请先登录");
					CardCommonActivity.callIntent(mContext, LoginFragment.class);
				} else {
					CardCommonActivity.callIntent(mContext, UserInfoFragment.class);
				}
				break;
			// The agreement page opens whatever the login state.
			case R.id.ac_onecard_protocol:
				CardCommonActivity.callIntent(mContext, CardProctolFragment.class);
				break;
			default:
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs again on return from LoginFragment, so a fresh login shows without recreating the
		// view.
		setPhoneNum();
	}
}
