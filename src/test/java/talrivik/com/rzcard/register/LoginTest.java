/*
 * Tests the login page reached from the home grid while logged out. setUp clears the stored phone,
 * and loginPage and logIn are package-level helpers that ForgotPasswordTest and RegisterTest also
 * call. One test covers a successful login, and the other covers each page check and the service's
 * refusal of a wrong password.
 */
package talrivik.com.rzcard.register;

import android.app.Activity;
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
import talrivik.com.rzcard.util.SPUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J4: logging in on the login page, which a logged-out user reaches from the home grid. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() {
        StandInServer.start();
        StandInServer.reset();
        SPUtil.getInstance().setPhoneNum("");
    }

    /** Home page, logged out: 自助充值 asks for the login and opens the login page. */
    static Activity loginPage() {
        Activity home = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), FunctionHomeActivity.class));
        home.findViewById(R.id.btn_bus).performClick();
        // AppHost.follow opens the activity that the home click started, and the assertion checks
        // that it hosts LoginFragment.
        Activity login = AppHost.follow(home);
        assertTrue(login.getFragmentManager().findFragmentById(R.id.card_common_content) instanceof LoginFragment);
        return login;
    }

    /**
     * Fills phone and password, clicks the login button and returns the text of the toast the
     * click shows.
     */
    static String logIn(Activity login, String phone, String password) {
        ((TextView) login.findViewById(R.id.userNameText)).setText(phone);
        ((TextView) login.findViewById(R.id.passwdText)).setText(password);
        return AppHost.clickForToast(login.findViewById(R.id.bnLogin));
    }

    @Test
    public void rightPasswordLogsInAndClosesThePage() {
        Activity login = loginPage();

        assertEquals("登录成功", logIn(login, "13800000001", "111111"));
        assertTrue(Constant.isLoginSuccess());
        assertEquals("13800000001", Constant.getLoginName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void emptyOrBadInputStopsBeforeTheServiceAndWrongPasswordShowsItsMessage() {
        Activity login = loginPage();

        assertEquals("请输入手机号", logIn(login, "", "111111"));
        // the phone pattern: 1 and ten more digits, nothing else
        for (String bad : new String[]{"1380000000", "138000000011", "23800000001", "1380000000a"}) {
            // The bad value is passed as the assertion message, so a failure names the input.
            assertEquals(bad, "请输入正确格式的手机号", logIn(login, bad, "111111"));
        }
        assertEquals("请输入密码", logIn(login, "13800000001", ""));
        // A well-formed phone with the wrong password gets the service's refusal message.
        assertEquals("手机号或密码错误", logIn(login, "13800000001", "222222"));

        // None of the attempts logged in, closed the page or started another activity.
        assertFalse(Constant.isLoginSuccess());
        assertFalse(login.isFinishing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
