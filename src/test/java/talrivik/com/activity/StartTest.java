/*
 * Drives app start-up under Robolectric. The first test launches the app through AppHost and
 * follows each started activity in turn: the splash HomeActivity, then AdvertisingActivity, then
 * FunctionHomeActivity holding a ChargingFragment and the title text. The second test builds the
 * splash directly and checks that its delayed start depends on the splash being resumed.
 */
package talrivik.com.activity;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.AppHost;
import standin.StandInServer;
import talrivik.com.buscard.ChargingFragment;
import talrivik.com.buscard.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J1: the launcher shows the splash, then the advertising page, then the home page. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() {
        StandInServer.start();
        StandInServer.reset();
    }

    @Test
    public void launcherLeadsThroughAdvertisingToHomePage() {
        Activity splash = AppHost.launch();
        assertTrue(splash instanceof HomeActivity);

        Activity advertising = AppHost.follow(splash);
        assertTrue(advertising instanceof AdvertisingActivity);

        Activity home = AppHost.follow(advertising);
        assertTrue(home instanceof FunctionHomeActivity);
        assertTrue(home.getFragmentManager().findFragmentById(R.id.fun_fragment_content) instanceof ChargingFragment);
        assertEquals("五 莲 公 交", ((TextView) home.findViewById(R.id.home_title)).getText().toString());
    }

    @Test
    public void theSplashOpensTheNextPageOnlyWhileItIsShown() throws Exception {
        ActivityController<HomeActivity> splash = Robolectric.buildActivity(HomeActivity.class).setup();
        // left at once, back and left again: nothing opens behind the user's back
        splash.pause().resume().pause();
        // Sleeping 2.5 s covers the two-second delay with half a second to spare. A start queued
        // by the first resume and not withdrawn by a pause would show up here.
        Thread.sleep(2500);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        // shown again: one advertising page after two seconds
        splash.resume();
        Thread.sleep(2500);
        // The first poll takes the one started intent off the shadow's queue. The second poll must
        // then be null, so a resume after two pauses leaves exactly one start, not one per resume.
        assertNotNull(shadowOf(splash.get()).getNextStartedActivity());
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }
}
