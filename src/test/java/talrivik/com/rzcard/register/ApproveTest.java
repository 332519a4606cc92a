/*
 * Walks the card approval screens from ApproveMainActivity against StandInServer. It adds a card
 * with two picked photos, then checks that the card appears in the audit screen as under review.
 * It then reports another card lost while a local proxy drops the server's answer to code 1006 and
 * counts the request. The card list afterwards must show that card as pending. Last, the stored
 * phone number is switched to an account whose audit was refused. The proxy is set as the JVM's
 * default ProxySelector and put back in a finally block, so later requests go direct again.
 */
package talrivik.com.rzcard.register;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import standin.AppHost;
import standin.StandInServer;
import talrivik.com.buscard.R;
import talrivik.com.rzcard.account.AuditProgressActivity;
import talrivik.com.rzcard.account.BusAccountActivity;
import talrivik.com.rzcard.account.EntityListActivity;
import talrivik.com.rzcard.util.SPUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J15: add a card with two photos, report a card lost (its answer lost on the way), audit state. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ApproveTest {

    @Before
    public void setUp() {
        StandInServer.start();
        StandInServer.reset();
        SPUtil.getInstance().setPhoneNum("13800000001");
        // Both screens keep a static sParamsBean, so both are cleared before each case.
        ApproveMainActivity.sParamsBean = null;
        BusAccountActivity.sParamsBean = null;
    }

    @Test
    public void addCardReportLossWithLostAnswerAndAuditState() throws Exception {
        Activity approve = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), ApproveMainActivity.class));

        Activity add = open(approve, R.id.approve_rl);
        fill(add, "94093401170");
        photo(add, R.id.add_photo_btn);
        photo(add, R.id.add_photo_btn2);
        submit(add);

        // The new card must show as under review, with the refusal reason line hidden.
        Activity audit = open(approve, R.id.audit_progress_rl);
        assertTrue(audit instanceof AuditProgressActivity);
        AppHost.waitForText(audit, "卡号:94093401170");
        assertEquals("状态:正在审核中", text(audit, R.id.card_status_apr));
        assertEquals(View.GONE, audit.findViewById(R.id.refuse_res_tv).getVisibility());

        Activity list = open(approve, R.id.report_loss_rl);
        assertTrue(list instanceof EntityListActivity);
        AppHost.waitForText(list, "卡号:54093401130");
        assertEquals("02, 07 and 09 only", 3, ((RecyclerView) list.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        // The row for 44093401120 has no report button, while the row for 34093401110 does; its
        // button opens the loss form with the card number filled in.
        assertEquals(View.GONE, row(list, "卡号:44093401120").findViewById(R.id.report_loss_btn).getVisibility());
        row(list, "卡号:34093401110").findViewById(R.id.report_loss_btn).performClick();
        Activity loss = AppHost.follow(list);
        assertEquals("34093401110", ((EditText) loss.findViewById(R.id.card_num_reg_et)).getText().toString());
        fill(loss, "34093401110");
        photo(loss, R.id.add_photo_btn);
        // The current selector is kept so the finally block can restore it even if submit fails.
        ProxySelector system = ProxySelector.getDefault();
        AtomicInteger lost = loseAnswersOf("1006");
        try {
            submit(loss);
        } finally {
            ProxySelector.setDefault(system);
        }
        // A count above zero proves the server received 1006 even though no answer came back.
        assertTrue("1006 reached the service unanswered", lost.get() > 0);

        // After reopening the list, the card is pending and its button is hidden, so the server
        // recorded the loss the app never heard back about.
        Activity after = open(approve, R.id.report_loss_rl);
        AppHost.waitForText(after, "卡号:34093401110");
        View card = row(after, "卡号:34093401110");
        assertEquals("线上挂失待审核", ((TextView) card.findViewById(R.id.card_status_tv)).getText().toString());
        assertEquals(View.GONE, card.findViewById(R.id.report_loss_btn).getVisibility());

        // Switching the phone number changes the account the screens ask about; this one has a
        // refused audit with a reason.
        SPUtil.getInstance().setPhoneNum("13800000004");
        Activity refused = open(approve, R.id.audit_progress_rl);
        AppHost.waitForText(refused, "原因:身份证照片不清晰");
        assertEquals("状态:卡片审核被拒", text(refused, R.id.card_status_apr));
        assertEquals("卡号:74093401150", text(refused, R.id.card_id_apr));
    }

    private static Activity open(Activity from, int id) {
        from.findViewById(id).performClick();
        return AppHost.follow(from);
    }

    /**
     * Fills the three fields both forms share: name, ID number and card number.
     */
    private static void fill(Activity form, String card) {
        ((EditText) form.findViewById(R.id.name_reg_et)).setText("张三");
        ((EditText) form.findViewById(R.id.id_card_reg_et)).setText("110101198503120025");
        ((EditText) form.findViewById(R.id.card_num_reg_et)).setText(card);
    }

    /** Taps a photo button and answers Android's picker with an image file. */
    private static void photo(Activity form, int button) throws IOException {
        // The click must start an ACTION_GET_CONTENT picker. A 64x48 PNG is written to the cache,
        // with the button id in its name so the two photos don't overwrite each other, and handed
        // back as a RESULT_OK result carrying its file Uri.
        form.findViewById(button).performClick();
        Intent picker = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        File image = new File(form.getCacheDir(), "photo" + button + ".png");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "png", image);
        shadowOf(form).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
    }

    /** Submits the form: identity check, then the request; done when the form closes. */
    private static void submit(final Activity form) {
        // The form closes only after the whole submit chain ends, so the wait is longer here than
        // elsewhere (15000).
        form.findViewById(R.id.submit_audit_btn).performClick();
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return form.isFinishing();
            }
        }, 15000);
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Sends the requests of one function code through a proxy that hands them to the stand-in
     * but drops its answers; counts them.
     */
    private static AtomicInteger loseAnswersOf(final String code) throws IOException {
        final ProxySelector system = ProxySelector.getDefault();
        // Port 0 takes any free port, and the socket is bound to loopback only.
        final ServerSocket proxy = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        final AtomicInteger lost = new AtomicInteger();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        Socket client = proxy.accept();
                        // Each request goes on to the port in the http.proxyPort system property.
                        // Reading one byte shows the server has answered; the client socket is
                        // then closed without writing anything back, which drops the answer.
                        Socket service = new Socket("127.0.0.1", Integer.parseInt(System.getProperty("http.proxyPort")));
                        service.getOutputStream().write(request(client.getInputStream()));
                        service.getInputStream().read(); // answered, so done
                        lost.incrementAndGet();
                        service.close();
                        client.close();
                    }
                } catch (IOException e) {
                    // proxy closed
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Only paths ending in /cardservice/ plus the code go through the proxy; every
                // other URI is routed by the previous selector.
                if (uri.getPath().endsWith("/cardservice/" + code)) {
                    return Collections.singletonList(new Proxy(Proxy.Type.HTTP, proxy.getLocalSocketAddress()));
                }
                return system.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        return lost;
    }

    /** One HTTP request with its body, as the bytes that came in. */
    private static byte[] request(InputStream in) throws IOException {
        String head = "";
        // Reads the head one byte at a time until the blank line or the end of the stream; casting
        // each byte to char keeps the values 0 to 255.
        for (int b; !head.endsWith("\r\n\r\n") && (b = in.read()) >= 0; ) {
            head += (char) b;
        }
        // The header name is matched case-insensitively. Without Content-Length the body is taken
        // as empty, and readFully blocks until exactly that many bytes have come in.
        Matcher length = Pattern.compile("(?i)content-length: *(\\d+)").matcher(head);
        byte[] body = new byte[length.find() ? Integer.parseInt(length.group(1)) : 0];
        new DataInputStream(in).readFully(body);
        // ISO-8859-1 maps each byte to one char and back, so the bytes forwarded are exactly the
        // bytes read.
        return (head + new String(body, "ISO-8859-1")).getBytes("ISO-8859-1");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static View row(Activity activity, String card) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // Only laid-out children are searched. A missing row fails with an AssertionError that
        // names the card.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (card.contentEquals(((TextView) list.getChildAt(i).findViewById(R.id.real_card_id)).getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + card);
    }
}
