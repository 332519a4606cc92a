/*
 * Starts FunctionHomeActivity under Robolectric with a stored phone number, where an empty number
 * means logged out, then clicks its grid buttons and checks which activity each one starts or
 * which toast it shows. Some clicks wait on a network answer, so every check polls the main looper
 * through AppHost.waitUntil instead of looking at once. The last test times back presses by the
 * wall clock: two presses more than two seconds apart only show a hint each, and a third press
 * right after the second finishes the activity.
 */
package talrivik.com.ui;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import standin.AppHost;
import standin.StandInServer;
import talrivik.com.activity.FunctionHomeActivity;
import talrivik.com.buscard.R;
import talrivik.com.rzcard.account.BusAccountActivity;
import talrivik.com.rzcard.record.QueryRecordActivity;
import talrivik.com.rzcard.register.ApproveMainActivity;
import talrivik.com.rzcard.register.CardRegisterActivity;
import talrivik.com.rzcard.register.LoginFragment;
import talrivik.com.rzcard.scan.ScanBusActivity;
import talrivik.com.rzcard.util.SPUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.AppHost.clickForToast;

/** J3: the home page's button grid (FunhomeControl) and the double back press. */
@RunWith(RobolectricTestRunner.class)
public class HomeGridTest {

    /**
     * Set by startHome, which every test calls before it touches the page.
     */
    private Activity home;

    @Before
    public void setUp() {
        StandInServer.start();
        StandInServer.reset();
        // Each test starts logged out unless startHome stores a number.
        SPUtil.getInstance().setPhoneNum("");
    }

    private void startHome(String phone) {
        // The number is stored before the activity is created. The scan test later changes it
        // without restarting, so the button reads it at click time.
        SPUtil.getInstance().setPhoneNum(phone);
        home = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), FunctionHomeActivity.class));
    }

    /** Clicks a grid button and returns the class of the activity it starts. */
    private String opens(int buttonId) {
        home.findViewById(buttonId).performClick();
        // A one-element array lets the anonymous Callable hand the intent back out, since locals
        // captured by it must be final.
        final Intent[] next = new Intent[1];
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getNextStartedActivity removes the intent it returns, so each call to opens uses
                // up exactly one started activity, and the next button's check is not fooled by an
                // earlier one.
                next[0] = shadowOf(home).getNextStartedActivity();
                return next[0] != null;
            }
        }, 10000);
        return next[0].getComponent().getClassName();
    }

    @Test
    public void loggedInButtonsOpenTheirScreens() {
        startHome("13800000001");
        assertEquals(BusAccountActivity.class.getName(), opens(R.id.btn_bus));
        assertEquals(QueryRecordActivity.class.getName(), opens(R.id.btn_stop_car));
        assertEquals(ApproveMainActivity.class.getName(), opens(R.id.btn_rent_car));
        // 扫码乘车 asks 9000 first and keeps the virtual card it answers
        assertEquals(ScanBusActivity.class.getName(), opens(R.id.btn_news));
        assertEquals("8800000001", SPUtil.getInstance().getVAccountId());
        assertEquals("110101198503120025", SPUtil.getInstance().getIdNum());

        // These four buttons start nothing and only show the in-development toast, which the null
        // check after the loop confirms.
        for (int id : new int[]{R.id.btn_charging_car, R.id.btn_scenic, R.id.btn_bicycle, R.id.btn_hotel}) {
            assertEquals("功能正在开发中", clickForToast(home.findViewById(id)));
        }
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void loggedOutButtonsAskForTheLogin() {
        startHome("");
        for (int id : new int[]{R.id.btn_bus, R.id.btn_stop_car, R.id.btn_rent_car, R.id.btn_news}) {
            assertEquals("请先登录", clickForToast(home.findViewById(id)));
            // follow waits for the activity the button started and starts it, so its content
            // fragment can be checked for LoginFragment.
            Activity login = AppHost.follow(home);
            assertTrue(login.getFragmentManager().findFragmentById(R.id.card_common_content) instanceof LoginFragment);
        }
    }

    @Test
    public void scanCodeWithoutAnApprovedVirtualCardOpensRegistration() {
        startHome("13800000003"); // no virtual account: 23
        assertEquals("虚拟账户不存在,请进行注册", clickForToast(home.findViewById(R.id.btn_news)));
        // The intent is read right after the toast, without a second wait, because clickForToast
        // has already run the looper until the toast appeared.
        assertEquals(CardRegisterActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        SPUtil.getInstance().setPhoneNum("13800000002"); // review not passed: 25
        assertEquals("审核未通过,请重新填写信息", clickForToast(home.findViewById(R.id.btn_news)));
        assertEquals(CardRegisterActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    private String pressBack() {
        // Compares toast counts before and after the press so that a repeated, identical hint
        // still counts as new; returns null when the press shows no toast.
        final int before = org.robolectric.shadows.ShadowToast.shownToastCount();
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        return before < org.robolectric.shadows.ShadowToast.shownToastCount()
                ? org.robolectric.shadows.ShadowToast.getTextOfLatestToast() : null;
    }

    @Test
    public void twoBackPressesWithinTwoSecondsCloseAllAndFurtherApartOnlyHint() throws InterruptedException {
        startHome("");
        assertEquals("再按一次退出应用", pressBack());
        // More than two seconds between presses, so the second press is treated as a first one
        // again and only hints.
        Thread.sleep(2100); // the activity times the presses by the wall clock
        assertEquals("再按一次退出应用", pressBack());
        assertFalse(home.isFinishing());

        // The third press comes right after the second, so there is no hint and the activity
        // finishes.
        assertNull(pressBack());
        assertTrue(home.isFinishing());
    }
}
