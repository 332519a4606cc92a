/*
 * Tests registration from the login page. The get-code button runs the field checks in order
 * before the phone check and the SMS send. The submit button needs the code and then passes
 * through the identity check. A second test routes the submit request through a local HTTP server
 * that returns an HTML page, to show how an unreadable answer is reported. The reg field holds the
 * register activity, and type writes into its fields.
 */
package talrivik.com.rzcard.register;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import standin.AppHost;
import standin.StandInServer;
import talrivik.com.buscard.R;
import talrivik.com.constant.Constant;
import talrivik.com.rzcard.util.SPUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static standin.AppHost.clickForToast;

/** J5: register from the login page: field checks, 4013, the SMS code, the identity check, 1014. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /**
     * The register activity under test, set in each test before type is used.
     */
    private Activity reg;

    @Before
    public void setUp() {
        StandInServer.start();
        StandInServer.reset();
        SPUtil.getInstance().setPhoneNum("");
    }

    private void type(int id, String text) {
        ((TextView) reg.findViewById(id)).setText(text);
    }

    @Test
    public void newUserRegistersWithTheSmsCodeAndThenLogsIn() {
        Activity login = LoginTest.loginPage();
        login.findViewById(R.id.bn_reg).performClick();
        reg = AppHost.follow(login);
        assertTrue(reg.getFragmentManager().findFragmentById(R.id.card_common_content) instanceof RegisterFragment);
        final Button getCode = (Button) reg.findViewById(R.id.get_vef_btn);
        View submit = reg.findViewById(R.id.submit_audit_btn);

        // each field in turn, then the ID number's format and its check digit
        assertEquals("请输入手机号", clickForToast(getCode));
        type(R.id.phone_reg_et, "13800000001");
        assertEquals("请设置登录密码", clickForToast(getCode));
        type(R.id.psw_reg_et, "666666");
        assertEquals("请输入姓名", clickForToast(getCode));
        type(R.id.name_reg_et, "周八");
        assertEquals("请输入身份证号", clickForToast(getCode));
        // Seventeen characters, one short of eighteen, fails the format check.
        type(R.id.id_card_reg_et, "11010119950909007");
        assertEquals("请输入合法的身份证号", clickForToast(getCode));
        // The first 17 digits, weighted 7,9,10,5,8,4,2,1,6,3,7,9,10,5,8,4,2, sum to 245, and 245
        // mod 11 is 3, which maps to the check digit 9. So an ending of 0 fails here, and the next
        // line's ending of 9 passes.
        type(R.id.id_card_reg_et, "110101199509090070");
        assertEquals("身份证号码校验码错误", clickForToast(getCode));
        type(R.id.id_card_reg_et, "110101199509090079");

        // 4013: a registered phone is refused; a free one gets its code (1021) and the countdown
        assertEquals("该手机号已注册", clickForToast(getCode));
        type(R.id.phone_reg_et, "13900000006");
        assertEquals("验证码发送成功", clickForToast(getCode));
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The regex accepts any number of seconds, so the wait holds for whichever tick it
                // sees.
                return !getCode.isEnabled() && getCode.getText().toString().matches("\\d+秒后重新获取");
            }
        }, 5000);

        assertEquals("请输入验证码", clickForToast(submit));
        type(R.id.vrf_code_et, StandInServer.smsCode("13900000006"));

        // the carrier's identity check: another name, an unknown phone, then the right person
        type(R.id.name_reg_et, "周九");
        assertEquals("信息不匹配,提交失败", clickForToast(submit));
        type(R.id.name_reg_et, "周八");
        type(R.id.phone_reg_et, "13900000007");
        assertEquals("系统无记录,提交失败", clickForToast(submit));
        assertFalse(reg.isFinishing());
        type(R.id.phone_reg_et, "13900000006");
        assertEquals("注册成功", clickForToast(submit));
        assertTrue(reg.isFinishing());
        // A successful registration also sets the login name to the new phone.
        assertEquals("13900000006", Constant.getLoginName());

        // The stored phone is set back to empty, as in setUp, before logging in again through the
        // login page.
        SPUtil.getInstance().setPhoneNum("");
        assertEquals("登录成功", LoginTest.logIn(login, "13900000006", "666666"));
        assertEquals("13900000006", Constant.getLoginName());
        // the countdown's Timer outlives the page: stop it, so that it posts into no later test
        ((RegisterFragment) reg.getFragmentManager().findFragmentById(R.id.card_common_content)).smsSendReloadTimer.cancel();
    }

    @Test
    public void anErrorPageInsteadOfTheIdentityAnswerIsShownAsAFailure() throws Exception {
        Activity login = LoginTest.loginPage();
        login.findViewById(R.id.bn_reg).performClick();
        reg = AppHost.follow(login);
        // Every field is filled with values that pass the page checks, so the submit click sends a
        // request.
        type(R.id.phone_reg_et, "13900000006");
        type(R.id.psw_reg_et, "666666");
        type(R.id.name_reg_et, "周八");
        type(R.id.id_card_reg_et, "110101199509090079");
        type(R.id.vrf_code_et, "123456");

        // a gateway between the phone and the carrier answers with its own page
        HttpServer gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        gateway.createContext("/", exchange -> {
            byte[] page = "<html><body>502 Bad Gateway</body></html>".getBytes(StandardCharsets.UTF_8);
            // The status is 200, so the failure comes from the HTML body and not from the status
            // code.
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        gateway.start();
        // Points the http.proxyPort system property at the gateway's port.
        System.setProperty("http.proxyPort", String.valueOf(gateway.getAddress().getPort()));
        try {
            assertEquals("无法获取请求结果", clickForToast(reg.findViewById(R.id.submit_audit_btn)));
            assertFalse(reg.isFinishing());
        } finally {
            gateway.stop(0);
            StandInServer.start();
        }
    }
}
