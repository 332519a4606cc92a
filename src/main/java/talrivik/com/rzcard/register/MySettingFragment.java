/*
 * Resets a forgotten password in two server steps. The code button checks the phone number and
 * sends request 1019, whose reply stores the default password the server returns and starts a
 * 60-second countdown that keeps that button disabled. The update button checks the form and sends
 * request 1020 with that default password, the code and the new password. A Timer thread drives
 * the countdown and hands each tick to a Handler that updates the button, and a second Handler
 * clears the code and password fields on creation, after success and when the view is destroyed.
 */
package talrivik.com.rzcard.register;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import talrivik.com.buscard.R;
import talrivik.com.constant.DateUtils;
import talrivik.com.constant.StringUtils;
import talrivik.com.rzcard.base.CardBaseFragment;
import talrivik.com.rzcard.bean.RequestBean;
import talrivik.com.rzcard.bean.ResetPswCodeBean;
import talrivik.com.rzcard.util.ToastUtil;
import talrivik.com.rzcard.wsdl.Config;
import talrivik.com.rzcard.wsdl.RequestParams;

/**
 * 忘记密码 / 重置密码
 * 
 */
public class MySettingFragment extends CardBaseFragment {

	EditText et_tel;
	EditText checkText;
	EditText passwdText, repasswdText;

	

	Button bn_update = null;

	Button bncheck;

	private String mTelNumber;
	private String mPwdDefault;

	/**
	 * 验证码监听
	 */
	private TextWatcher checkTextChangeWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String check = checkText.getText().toString();
			if (StringUtils.isEmpty(check)) {
				bn_update.setBackgroundResource(R.drawable.r_btn_next_bg_1);
				bn_update.setTextColor(Color.GRAY);
			} else {
				bn_update.setBackgroundResource(R.color.qianblue);
				bn_update.setTextColor(Color.WHITE);
			}
		}
	};

	/**
	 * 手机号码监听
	 */
	private TextWatcher phoneTextChangeWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String phoneCheck = et_tel.getText().toString();
			if (StringUtils.isEmpty(phoneCheck)) {
				bncheck.setBackgroundResource(R.drawable.r_btn_identify_num_bg_1);
				bncheck.setTextColor(Color.GRAY);
			} else {
				bncheck.setBackgroundResource(R.color.qianblue);
				bncheck.setTextColor(Color.WHITE);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.mysetting_layout, container, false);
		initHeadLay("忘记密码");
		et_tel = (EditText) mView.findViewById(R.id.et_tel);
		checkText = (EditText) mView.findViewById(R.id.checkText);
		passwdText = (EditText) mView.findViewById(R.id.passwdText);
		repasswdText = (EditText) mView.findViewById(R.id.repasswdText);
		bn_update = (Button) mView.findViewById(R.id.bn_update);
		bncheck = (Button) mView.findViewById(R.id.bncheck);

		bn_update.setOnClickListener(iblistener);
		bncheck.setOnClickListener(iblistener);
		et_tel.addTextChangedListener(phoneTextChangeWatcher);
		checkText.addTextChangedListener(checkTextChangeWatcher);
		// Clearing is posted through clearmHandler, so the fields are emptied on a later pass of
		// the handler's message loop rather than inside this method.
		Message msg = new Message();
		clearmHandler.sendMessage(msg);
		return mView;
	}

	//点击间的变量
	String phone = "";
	String password = "";
	/**
	 * Each branch validates in order and breaks out of the switch at the first failure, so at most
	 * one toast shows per click.
	 */
	private View.OnClickListener iblistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			case R.id.bn_update:
				password = passwdText.getText().toString();
				String repassword = repasswdText.getText().toString();
				phone = et_tel.getText().toString();
				String check = checkText.getText().toString();

				//密码为空
				if (StringUtils.isEmpty(password)) {
					ToastUtil.getInstance().toast("请输入密码");
					break;
				}
				//密码少于6位
				if (password.length() < 6) {
					ToastUtil.getInstance().toast("密码长度至少为六位");
					break;
				}
				//两次密码不一致
				if (StringUtils.isEmpty(repassword) || !password.equals(repassword)) {
					ToastUtil.getInstance().toast("两次输入的密码不一致");
					break;
				}
				//手机号为空
				if (StringUtils.isEmpty(phone)) {
					ToastUtil.getInstance().toast("请输入手机号");
					break;
				}
				//手机号正则表达式
				if (!Pattern.matches("^((1)\\d{10})$", phone)) {
					ToastUtil.getInstance().toast("手机号格式错误");
					break;
				}
				//验证码为空
				if (StringUtils.isEmpty(check)) {
					ToastUtil.getInstance().toast("请输入验证码");
					break;
				}
				String transTime = DateUtils.formatData(System.currentTimeMillis(),
						"yyyyMMddHHmmss");
				String orderNum = Config.generateOrderNum(phone, transTime);

				// The phone number fills OperatorNbr, DeviceNid and TelNumber alike, and
				// mPwdDefault is the value saved from the latest 1019 reply, still unset if no
				// code request has been answered since the last one was sent.
				RequestParams params = new RequestParams.Builder().putParam("OperatorNbr", phone)//操作员编号
						.putParam("TransTime", transTime)//日期时间
						.putParam("DeviceNid", phone)//客户端唯一标识
						.putParam("DeviceTraceNbr", orderNum)//终端默认序列号
						.putParam("TelNumber", phone)//手机号
						.putParam("VerificationCode", check)//验证码
						.putParam("PwdDefault", mPwdDefault)//验证码生成的初始密码
						.putParam("newPwd", password)//新密码
						.build();
				requestData(1020, params, RequestBean.class);
				break;

			case R.id.bncheck:
				// 手机号码
				String mobile = et_tel.getText().toString();
				if (StringUtils.isEmpty(mobile)) {
					ToastUtil.getInstance().toast("请输入手机号");
					break;
				}
				if (!Pattern.matches("^((1)\\d{10})$", mobile)) {
					ToastUtil.getInstance().toast("手机号格式错误");
					break;
				}
				sendVerified(mobile);
				break;
			}
		}
	};
	
	/**
	 * Clears the saved default password and phone first so a reply to an earlier code request is
	 * not reused; the request skips the loading indicator and its reply is handled under tag 1019.
	 */
	public void sendVerified(String telNum) {
		mPwdDefault = "";
		mTelNumber = "";
		String transTime = DateUtils.formatData(System.currentTimeMillis(),
				"yyyyMMddHHmmss");
		// 生成订单号
		String orderNum = Config.generateOrderNum(telNum, transTime);

		RequestParams params = new RequestParams.Builder()
				.putParam("OperatorNbr", telNum)// 操作员编号
				.putParam("TransTime", transTime)// 日期时间
				.putParam("DeviceNid", telNum)// 客户端唯一标识
				.putParam("DeviceTraceNbr", orderNum)// 终端默认序列号
				.build();
		requestDataWithoutLoading(1019, params, ResetPswCodeBean.class);

	}

	
	@Override
	public void requestSuccess(RequestBean baseBean, Config config) {
		super.requestSuccess(baseBean, config);

		if (1019 == baseBean.getRequestTag()) {//生成验证码成功
			ToastUtil.getInstance().toast("验证码发送成功");
			ResetPswCodeBean resetPswCodeBean = (ResetPswCodeBean) baseBean;
			mPwdDefault = resetPswCodeBean.getPwdDefault();
			mTelNumber = resetPswCodeBean.getTelNumber();
			// A cancelled java.util.Timer cannot be scheduled again, so the old one is cancelled
			// and replaced; this also stops a countdown left from an earlier code.
			smsSendReloadTimer.cancel();
			smsSendReloadTimer = new Timer();
			reSendTime = 60;
			// The first tick runs at once, then one per second: the first tick drops 60 to 59, and
			// the tick about 59 seconds later reaches 0 and re-enables the button.
			smsSendReloadTimer.schedule(new smsSendReloadTask(), 0, 1000);
		}else if(1020 == baseBean.getRequestTag()){//修改密码成功 关闭页面
			ToastUtil.getInstance().toast("密码修改成功");
			Message msg = new Message();
			clearmHandler.sendMessage(msg);
			// Closes the whole host activity, not just this fragment.
			mContext.finish();
		}
	}

	/**
	 * Replaced in requestSuccess and cancelled by the handler and onDestroyView; reSendTime is the
	 * seconds left, decremented on the timer thread and read by the handler.
	 */
	Timer smsSendReloadTimer = new Timer();
	int reSendTime = 60;

	@SuppressLint("HandlerLeak")
	private Handler smsSendReloadHandler = new Handler() {

		public void handleMessage(Message msg) {
			// At zero or below the button is restored and the timer stopped, so no further ticks
			// are scheduled; otherwise it stays disabled and shows the seconds left.
			if (reSendTime <= 0) {
				bncheck.setEnabled(true);
				bncheck.setText("获取验证码");
				bncheck.setBackgroundResource(R.color.qianblue);
				bncheck.setTextColor(Color.WHITE);
				

				smsSendReloadTimer.cancel();
				return;
			} else {
				bncheck.setEnabled(false);
				bncheck.setText(reSendTime + "秒后获取");
				bncheck.setTextColor(Color.GRAY);
				bncheck.setBackgroundResource(R.drawable.r_btn_identify_num_bg_1);

			}

		}
	};

	private class smsSendReloadTask extends TimerTask {
		public void run() {
			// Runs on the Timer's own thread, so it only decrements the counter and posts a
			// message; all view changes happen in smsSendReloadHandler.
			reSendTime--;
			smsSendReloadHandler.obtainMessage(1).sendToTarget();
		}
	}


	@SuppressLint("HandlerLeak")
	private Handler clearmHandler = new Handler() {

		// The phone field is left alone here; only onDestroyView clears it, separately.
		public void handleMessage(Message msg) {
			// 界面数据初始化
			checkText.setText("");
			passwdText.setText("");
			repasswdText.setText("");
		}
	};

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops the countdown so no further ticks are scheduled once the view is gone.
		smsSendReloadTimer.cancel();
		Message msg = new Message();
		clearmHandler.sendMessage(msg);
		et_tel.setText("");

	}

}
