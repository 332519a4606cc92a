/*
 * Sends a login request through RemoteService.invoke to the local test server and checks which of
 * RequestCallback's two methods runs, on which thread, and with which bean and config. The Answer
 * callback records what arrived, and login runs the main looper until it has, so a callback posted
 * to the main thread can run. The second test cuts the connection by pointing the HTTP proxy port
 * at a closed port, then checks HttpUtil.httpPost both without and with a server.
 */
package talrivik.com.rzcard.wsdl;

import android.os.Looper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.AppHost;
import standin.StandInServer;
import talrivik.com.constant.HttpUtil;
import talrivik.com.rzcard.bean.LoginBean;
import talrivik.com.rzcard.bean.RequestBean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The card service path every page rests on: answers, refusals and no answer at all. */
@RunWith(RobolectricTestRunner.class)
public class RemoteServiceTest {

    /** What one request's callback received. */
    private static class Answer implements RequestCallback {
        RequestBean bean;
        Config config;
        /**
         * Boxed so that null means no callback has arrived yet; login polls until it is set.
         */
        Boolean success;
        boolean onMainThread;

        @Override
        public void requestSuccess(RequestBean bean, Config config) {
            done(bean, config, true);
        }

        @Override
        public void requestFail(RequestBean bean, Config config) {
            done(bean, config, false);
        }

        private void done(RequestBean bean, Config config, boolean success) {
            this.bean = bean;
            this.config = config;
            this.success = success;
            // Compares the current thread's looper with the main looper, because the first test
            // requires the callback to run on the main thread.
            onMainThread = Looper.myLooper() == Looper.getMainLooper();
        }
    }

    @Before
    public void setUp() {
        StandInServer.start();
        StandInServer.reset();
    }

    @After
    public void tearDown() {
        // The second test changes http.proxyPort, and its own later call shows that
        // StandInServer.start brings the connection back, so start runs again after every test.
        StandInServer.start();
    }

    /**
     * Config may be null. Waits up to 15 seconds and returns the Answer with success set; on
     * timeout waitUntil fails the test with an AssertionError.
     */
    private static Answer login(String password, Config config) {
        final Answer answer = new Answer();
        RequestParams params = new RequestParams.Builder()
                .putParam("UserNameLogin", "13800000001")
                .putParam("PasswdLogin", password).build();
        RemoteService.getInstance().invoke(1015, params, LoginBean.class, answer, config);
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return answer.success != null;
            }
        }, 15000);
        return answer;
    }

    @Test
    public void answerGoesToSuccessOrFailByIresultOnTheMainThread() {
        Answer right = login("111111", null);
        assertTrue(right.success);
        assertTrue(right.onMainThread);
        assertTrue(right.bean instanceof LoginBean);
        assertEquals(1015, right.bean.getRequestTag());
        assertNotNull("a default config when none was passed", right.config);
        assertTrue(right.config.isShowToast());

        Config mine = new Config();
        Answer wrong = login("000000", mine);
        assertEquals(Boolean.FALSE, wrong.success);
        assertSame(mine, wrong.config);
        // A refusal must differ both from success and from a lost connection (NET_ERR), and it
        // must carry a message.
        assertNotEquals(Integer.valueOf(0), wrong.bean.getIresult());
        assertNotEquals(Error.NET_ERR, wrong.bean.getIresult());
        assertTrue(wrong.bean.getMsg().length() > 0);
    }

    @Test
    public void noAnswerFailsWithNetErrInTheCallersBeanAndHttpUtilWithItsText() throws Exception {
        // Binding port 0 picks a free port, and closing it at once leaves a known port with
        // nothing listening, so requests sent through it cannot connect.
        ServerSocket socket = new ServerSocket(0);
        int closedPort = socket.getLocalPort();
        socket.close();
        System.setProperty("http.proxyPort", String.valueOf(closedPort));

        Answer none = login("111111", null);
        assertEquals(Boolean.FALSE, none.success);
        assertTrue(none.bean instanceof LoginBean);
        assertEquals(Error.NET_ERR, none.bean.getIresult());
        assertEquals(1015, none.bean.getRequestTag());

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("newsType", "0"));
        // httpPost returns HTTP_ERROR_MSG instead of throwing, both for the lost connection here
        // and for an unknown page below.
        assertEquals(HttpUtil.HTTP_ERROR_MSG, HttpUtil.httpPost("getnewstitle", params));

        StandInServer.start();
        assertTrue(HttpUtil.httpPost("getnewstitle", params).startsWith("["));
        assertEquals("a page the server does not have", HttpUtil.HTTP_ERROR_MSG, HttpUtil.httpPost("nosuchpage", params));
    }
}
