/*
 * The start of the app on this machine: Robolectric stands in for the device. It starts the
 * stand-in servers, launches the manifest's launcher activity, lets its timer pass, follows the
 * activities the app starts, prints each screen's visible texts and saves a PNG of the home page
 * under target/. Run it with the README's start command (mvn test -Dtest=AppStart); the picture
 * needs -Drobolectric.graphicsMode=NATIVE, which Robolectric offers on x86 Linux only.
 */
package standin;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.concurrent.Callable;

import talrivik.com.buscard.R;

@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        StandInServer.start();
        Activity screen = AppHost.launch();
        print(screen);
        screen = AppHost.follow(screen);
        print(screen);
        screen = AppHost.follow(screen);
        final Activity home = screen;
        // The home page is ready when its news rows and the banner's image have come from the
        // news server.
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                android.widget.ListView news = (android.widget.ListView) home.findViewById(R.id.news_lv);
                android.view.View banner = ((android.widget.AdapterView<?>) home.findViewById(R.id.view_flow)).getSelectedView();
                return news != null && news.getAdapter() != null
                        && news.getAdapter().getCount() > news.getHeaderViewsCount() + news.getFooterViewsCount()
                        && banner instanceof android.widget.ImageView
                        && ((android.widget.ImageView) banner).getDrawable() != null;
            }
        }, 15000);
        print(home);
        File png = AppHost.screenshot(home, new File("target/home.png"));
        System.out.println("home page picture: " + png.getAbsolutePath());
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getSimpleName());
        for (String text : AppHost.visibleTexts(screen)) {
            System.out.println("  " + text);
        }
    }
}
