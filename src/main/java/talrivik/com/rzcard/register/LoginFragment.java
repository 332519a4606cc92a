/*
 * Shows a phone-and-password login form whose button turns blue once a password is typed, and
 * opens the registration or settings screens from the other two buttons. doLogin checks the input
 * and sends request 1015 with a time-based trace number. On success, requestSuccess saves the
 * submitted phone number and closes the host activity.
 */
package talrivik.com.rzcard.register;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.regex.Pattern;

import talrivik.com.buscard.R;
import talrivik.com.constant.DateUtils;
import talrivik.com.constant.StringUtils;
import talrivik.com.rzcard.base.CardBaseFragment;
import talrivik.com.rzcard.base.CardCommonActivity;
import talrivik.com.rzcard.bean.LoginBean;
import talrivik.com.rzcard.bean.RequestBean;
import talrivik.com.rzcard.util.SPUtil;
import talrivik.com.rzcard.util.ToastUtil;
import talrivik.com.rzcard.wsdl.Config;
import talrivik.com.rzcard.wsdl.RequestParams;

/**
 * 登录界面
 */
public class LoginFragment extends CardBaseFragment {
    Button bnLogin = null;
    TextView userNameText = null;
    TextView passwdText = null;
    Button bnReg = null;
    Button updPassword = null;

    /**
     * Only the password field is watched; the button's look changes but it stays clickable, so
     * doLogin still checks for an empty password itself.
     */
    private TextWatcher textChangeWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            String password = passwdText.getText().toString();
            if (StringUtils.isEmpty(password)) {
                bnLogin.setBackgroundResource(R.drawable.shape_gray);
                bnLogin.setTextColor(Color.GRAY);
            } else {
                bnLogin.setBackgroundResource(R.drawable.blue_btn);
                bnLogin.setTextColor(Color.WHITE);
            }
        }
    };

    /**
     * One listener serves all three buttons, branching on the view id.
     */
    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.bnLogin:
                    doLogin();
                    break;
                case R.id.bn_reg:
                    CardCommonActivity.callIntent(mContext, RegisterFragment.class);
                    break;
                case R.id.bn_wjmm:
                    CardCommonActivity.callIntent(mContext, MySettingFragment.class);
                    break;
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.login_layout, container, false);
        initHeadLay("登      录");

        bnLogin = (Button) mView.findViewById(R.id.bnLogin);
        bnLogin.setOnClickListener(listener);

        userNameText = (TextView) mView.findViewById(R.id.userNameText);
        passwdText = (TextView) mView.findViewById(R.id.passwdText);
        passwdText.addTextChangedListener(textChangeWatcher);

        bnReg = (Button) mView.findViewById(R.id.bn_reg);
        bnReg.setOnClickListener(listener);

        updPassword = (Button) mView.findViewById(R.id.bn_wjmm);
        updPassword.setOnClickListener(listener);

        return mView;
    }

    /**
     * Set by doLogin and read later by requestSuccess, so the saved phone number is the one that
     * was submitted, not whatever is typed afterwards.
     */
    String userName = "";
    String password = "";

    private void doLogin() {
        userName = userNameText.getText().toString();
        password = passwdText.getText().toString();

        if (StringUtils.isEmpty(userName)) {
            ToastUtil.getInstance().toast("请输入手机号");
            return;
        }
        // Requires exactly 11 digits starting with 1, e.g. 12345678901 passes, while 22345678901
        // or a 10-digit value is rejected.
        if (!Pattern.matches("^(1)\\d{10}$", userName)) {
            ToastUtil.getInstance().toast("请输入正确格式的手机号");
            return;
        }

        if (StringUtils.isEmpty(password)) {
            ToastUtil.getInstance().toast("请输入密码");
            return;
        }

        String transTime = DateUtils.formatData(System.currentTimeMillis(), "yyyyMMddHHmmss");
        // Unlike the registration screen, the order number here is built from the time alone.
        String orderNum = Config.generateOrderNum(transTime);
        RequestParams params = new RequestParams.Builder()
                .putParam("TransTime", transTime)
                .putParam("DeviceNid", userName)
                .putParam("DeviceTraceNbr", orderNum)
                .putParam("UserNameLogin", userName)
                .putParam("PasswdLogin", password)
                .build();
        requestData(1015, params, LoginBean.class);
    }


    @Override
    public void requestSuccess(RequestBean baseBean, Config config) {
        super.requestSuccess(baseBean, config);
        // Saves the phone number from the last submit, then finish closes the activity that hosts
        // this fragment.
        SPUtil.getInstance().setPhoneNum(userName);
        ToastUtil.getInstance().toast("登录成功");
        mContext.finish();
    }
}
