/*
 * Walks the account centre from the home page's account row with the stored phone 13800000001.
 * open() clicks a view, follows the started activity and checks which fragment fills
 * card_common_content. The test reads the login label and version, opens the agreement and user
 * info, and changes the password against StandInServer. It then logs out and checks that the
 * account page shows no login and that user info leads to LoginFragment.
 */
package talrivik.com.rzcard.account;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AppHost;
import standin.StandInServer;
import talrivik.com.activity.FunctionHomeActivity;
import talrivik.com.buscard.R;
import talrivik.com.constant.Constant;
import talrivik.com.rzcard.register.LoginFragment;
import talrivik.com.rzcard.util.SPUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static standin.AppHost.clickForToast;

/** J7: the account centre from the home page's account row. */
@RunWith(RobolectricTestRunner.class)
public class AccountCentreTest {

    @Before
    public void setUp() {
        StandInServer.start();
        StandInServer.reset();
        // This stored number is what the account page and user info are expected to show.
        SPUtil.getInstance().setPhoneNum("13800000001");
    }

    private static Activity open(Activity from, int viewId, Class<? extends Fragment> expected) {
        from.findViewById(viewId).performClick();
        Activity next = AppHost.follow(from);
        // Checking the fragment class here makes a wrong screen fail at once, rather than at a
        // later findViewById.
        assertTrue(expected.isInstance(next.getFragmentManager().findFragmentById(R.id.card_common_content)));
        return next;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void accountCentreShowsLoginAndVersionAndChangesPasswordAndLogsOut() {
        Activity home = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), FunctionHomeActivity.class));
        Activity account = open(home, R.id.account_info_rl, AccountFragment.class);
        assertEquals("【13800000001】", text(account, R.id.user_login_id));
        assertEquals("版本号:1.0", text(account, R.id.app_version));

        Activity agreement = open(account, R.id.ac_onecard_protocol, CardProctolFragment.class);
        assertEquals("用户协议", text(agreement, R.id.middle_title_card));

        Activity info = open(account, R.id.ac_user_info, UserInfoFragment.class);
        assertEquals("13800000001", text(info, R.id.user_info_phone));

        // 1016: the service checks the old password
        Activity change = open(info, R.id.bn_change_psw, ChangePswFragment.class);
        assertEquals("13800000001", text(change, R.id.login_name_tv));
        ((TextView) change.findViewById(R.id.old_psw_et)).setText("000000");
        ((TextView) change.findViewById(R.id.new_psw_et)).setText("654321");
        // The old password 000000 is refused with a toast and the screen stays open. With 111111
        // and the same new password, the change succeeds and the screen finishes.
        assertEquals("原密码错误", clickForToast(change.findViewById(R.id.bn_update)));
        assertFalse(change.isFinishing());
        ((TextView) change.findViewById(R.id.old_psw_et)).setText("111111");
        assertEquals("密码修改成功", clickForToast(change.findViewById(R.id.bn_update)));
        assertTrue(change.isFinishing());

        info.findViewById(R.id.logout_btn).performClick();
        assertTrue(info.isFinishing());
        // Logout finishes the user info screen and clears the state that Constant.isLoginSuccess
        // reports.
        assertFalse(Constant.isLoginSuccess());

        // logged out: no name on the account page, and user info asks for the login
        account = open(home, R.id.account_info_rl, AccountFragment.class);
        // After logout, the login label is the empty string, not the bracketed number.
        assertEquals("", text(account, R.id.user_login_id));
        assertEquals("请先登录", clickForToast(account.findViewById(R.id.ac_user_info)));
        // Besides the toast, the click starts the login screen, which follow picks up.
        assertTrue(AppHost.follow(account).getFragmentManager().findFragmentById(R.id.card_common_content) instanceof LoginFragment);
    }
}
