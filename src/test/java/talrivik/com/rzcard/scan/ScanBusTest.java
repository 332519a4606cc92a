/*
 * Tests the ride-code page opened from the home grid. rideCode stores a phone, opens the home page
 * and follows the button click. The first test decodes the QR bitmap with ZXing, checks the logo
 * in its centre, the balance, the countdown and the refund link. The second test uses a
 * low-balance phone and checks the top-up dialog and the Intent it starts. setUp starts and resets
 * StandInServer before each test.
 */
package talrivik.com.rzcard.scan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import standin.AppHost;
import standin.StandInServer;
import talrivik.com.activity.FunctionHomeActivity;
import talrivik.com.buscard.R;
import talrivik.com.rzcard.account.RechargeActivity;
import talrivik.com.rzcard.register.LogoutActivity;
import talrivik.com.rzcard.util.SPUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static talrivik.com.rzcard.account.BusAccountTest.text;
import static talrivik.com.rzcard.account.RechargeTest.next;

/** J13: the ride code, opened from the home grid's 扫码乘车 button. */
@RunWith(RobolectricTestRunner.class)
public class ScanBusTest {

    @Before
    public void setUp() {
        StandInServer.start();
        StandInServer.reset();
    }

    /**
     * Stores the phone so that the pages load that user's account, then waits for the home page's
     * button before clicking it.
     */
    private static Activity rideCode(String phone) {
        SPUtil.getInstance().setPhoneNum(phone);
        final Activity home = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), FunctionHomeActivity.class));
        AppHost.waitUntil(() -> home.findViewById(R.id.btn_news) != null, 10000);
        home.findViewById(R.id.btn_news).performClick();
        Activity scan = AppHost.follow(home);
        assertTrue(scan instanceof ScanBusActivity);
        return scan;
    }

    @Test
    public void rideCodeShowsQrBalanceCountdownAndRefundLink() throws Exception {
        final Activity scan = rideCode("13800000001");
        final ImageView qr = (ImageView) scan.findViewById(R.id.qrcode_imv);
        // The QR image is set after the page opens, so the test waits until the ImageView holds a
        // BitmapDrawable.
        AppHost.waitUntil(() -> qr.getDrawable() instanceof BitmapDrawable, 10000);
        assertEquals("余额:50.0元", text(scan, R.id.card_balance_tv));

        // the code holds the service's payload for account 8800000001, the logo sits in its middle
        Bitmap code = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int w = code.getWidth(), h = code.getHeight();
        // getPixels fills one int per pixel in ARGB, row by row, which is the layout
        // RGBLuminanceSource takes.
        int[] pixels = new int[w * h];
        code.getPixels(pixels, 0, w, 0, 0, w, h);
        // read as the pure, upright code it is (the finder search can mistake the logo for a finder)
        String payload = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        // The payload is passed as the assertion message, so a failure shows what was decoded.
        assertTrue(payload, payload.startsWith("8800000001|"));
        Bitmap logo = BitmapFactory.decodeResource(scan.getResources(), R.drawable.wlt_logo);
        // The centre pixel of the code must equal the centre pixel of the logo resource, which
        // shows the logo sits at the code's centre.
        assertEquals(logo.getPixel(logo.getWidth() / 2, logo.getHeight() / 2), code.getPixel(w / 2, h / 2));

        // the countdown runs
        AppHost.waitUntil(() -> "118秒后失效".equals(text(scan, R.id.invalid_time_tv)), 10000);

        // the refund link opens the refund page with the balance
        scan.findViewById(R.id.reimburse_tv).performClick();
        // The refund link's Intent is read with next and opened, and the assertions check that the
        // refund page stays open showing this account.
        Activity refund = AppHost.start(next(scan));
        assertTrue(refund instanceof LogoutActivity);
        assertFalse(refund.isFinishing());
        assertEquals("8800000001", text(refund, R.id.vr_account_tv));
    }

    @Test
    public void balanceTooLowOffersTopUp() {
        Activity scan = rideCode("13800000005"); // 1.00 yuan, 27
        AppHost.waitUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.alert_content) != null, 10000);
        Dialog low = ShadowDialog.getLatestDialog();
        assertEquals("虚拟卡余额不足，当前余额1.0元,请先充值",
                ((TextView) low.findViewById(R.id.alert_content)).getText().toString());
        assertEquals("余额:1.0元", text(scan, R.id.card_balance_tv));
        // Confirming the dialog starts RechargeActivity with the low-balance account's card
        // number.
        low.findViewById(R.id.comfirm_btn).performClick();
        Intent topUp = next(scan);
        assertEquals(RechargeActivity.class.getName(), topUp.getComponent().getClassName());
        assertEquals("8800000005", topUp.getStringExtra(RechargeActivity.CARD_NUM));
    }
}
