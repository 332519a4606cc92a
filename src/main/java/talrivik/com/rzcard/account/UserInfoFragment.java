/*
 * Shows the stored phone number in the profile layout and offers two actions. Logging out resets
 * the stored card info and phone number, then closes the host activity. The password button opens
 * ChangePswFragment through CardCommonActivity.
 */
package talrivik.com.rzcard.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import talrivik.com.buscard.R;
import talrivik.com.rzcard.base.CardBaseFragment;
import talrivik.com.rzcard.base.CardCommonActivity;
import talrivik.com.rzcard.util.SPUtil;

public class UserInfoFragment extends CardBaseFragment implements View.OnClickListener {
    private TextView user_info_phone;
    private TextView user_info_name;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.profile_layout, container, false);
        initHeadLay("个人信息");
        user_info_name = (TextView) mView.findViewById(R.id.user_info_name);
        user_info_phone = (TextView) mView.findViewById(R.id.user_info_phone);
        user_info_phone.setText(SPUtil.getInstance().getPhoneNum());
        user_info_name.setText(SPUtil.getInstance().getPhoneNum());
        // This fragment listens to both buttons itself, and onClick tells them apart by view id.
        mView.findViewById(R.id.logout_btn).setOnClickListener(this);
        mView.findViewById(R.id.bn_change_psw).setOnClickListener(this);
        return mView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.logout_btn:
                // Both stored values are reset before the host activity mContext is finished. A
                // successful phone change in VrPhoneChangeActivity ends with the same two calls.
                SPUtil.getInstance().clearCardInfo();
                SPUtil.getInstance().setPhoneNum("");
                mContext.finish();
                break;
            case R.id.bn_change_psw:
                CardCommonActivity.callIntent(mContext, ChangePswFragment.class);
                break;
        }
    }
}
