/*
 * Opens two manifest-declared activities by class name and checks that a known text from each
 * layout is shown on screen.
 */
package talrivik.com.rzcard.loss;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AppHost;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** J21: the plain pages the manifest names open with their layouts. */
@RunWith(RobolectricTestRunner.class)
public class PlainPagesTest {

    private static Activity open(String activity) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent().setClassName(app, activity);
        // Asserting that the manifest resolves the name gives a clear failure when the declaration
        // is missing, rather than an error at start.
        assertNotNull(app.getPackageManager().resolveActivity(intent, 0));
        return AppHost.start(intent);
    }

    @Test
    public void loadAndLossRecordPagesOpen() {
        Activity load = open("talrivik.com.rzcard.nfc.load.NfcAllLoadActivity");
        assertTrue(AppHost.visibleTexts(load).contains("请将卡片贴近手机NFC感应区"));
        Activity loss = open("talrivik.com.rzcard.loss.RecordLossActivity");
        assertTrue(AppHost.visibleTexts(loss).contains("挂失记录"));
    }
}
