package talrivik.com.rzcard.nfc;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import standin.AppHost;
import talrivik.com.rzcard.util.AlertUtils;
import talrivik.com.rzcard.wsdl.Config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** For the NFC screen tests: the phone's NFC, a card held to the phone, the screens the app starts. */
public final class NfcPhone {

    public static final byte[] TAG_REAL_NAME = {0x1A, 0x2B, 0x3C, 0x4D}; // 34093401110
    public static final byte[] TAG_PLAIN = {0x1A, 0x2B, 0x3C, 0x52};     // 84093401160

    private NfcPhone() {
    }

    /** The phone has NFC, switched on or off (call before the first screen looks it up). */
    public static void nfc(boolean enabled) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled(enabled);
    }

    /**
     * AlertUtils keeps its last dialog in a static field, which outlives a test; the NFC screens
     * cancel it on every tag, and one left open by an earlier test belongs to a torn-down window.
     */
    public static void forgetLastDialog() throws Exception {
        Field last = AlertUtils.class.getDeclaredField("al");
        last.setAccessible(true);
        last.set(null, null);
    }

    /** Holds the card with this tag id to the phone while the screen is in front. */
    public static void tap(ActivityController<?> screen, byte[] uid) {
        Tag tag = Tag.createMockTag(uid, new int[]{TagTechnology.ISO_DEP}, new Bundle[]{new Bundle()}, 0L);
        screen.newIntent(new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, tag));
    }

    /** Waits for the screen {@code from} starts, checks its class and brings it up. */
    public static <T extends Activity> ActivityController<T> follow(final Activity from, Class<T> type) {
        final Intent[] next = new Intent[1];
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                next[0] = shadowOf(from).getNextStartedActivity();
                return next[0] != null;
            }
        }, 10000);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, next[0]).setup();
    }

    /** Runs main-looper tasks one at a time and stops as soon as the condition holds. */
    public static void runUntil(Callable<Boolean> condition) throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached");
            }
            if (looper.isIdle()) {
                Thread.sleep(5);
            } else {
                looper.runOneTask();
            }
        }
    }

    public static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Asks the card service directly, as a look at its books (params: name, value, ...). */
    public static JSONObject ask(int code, Object... params) throws Exception {
        JSONObject body = new JSONObject();
        for (int i = 0; i < params.length; i += 2) {
            body.put((String) params[i], params[i + 1]);
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(Config.SERVICE_URL + code).openConnection();
        conn.setDoOutput(true);
        conn.getOutputStream().write(body.toJSONString().getBytes("UTF-8"));
        InputStream in = conn.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return JSON.parseObject(out.toString("UTF-8"));
    }
}
