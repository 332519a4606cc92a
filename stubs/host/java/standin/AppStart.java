/*
 * The start of the app on this machine: Robolectric stands in for the device. It starts the
 * stand-in servers, launches the manifest's launcher activity, lets its timer pass, follows the
 * activities the app starts, prints each screen's visible texts and saves a PNG of the home page
 * under target/. Run it with the README's start command (mvn test -Dtest=AppStart).
 */
package standin;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.concurrent.Callable;

import talrivik.com.buscard.R;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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
        // The home page is ready when its news rows have come from the news server.
        AppHost.waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                android.widget.ListView news = (android.widget.ListView) home.findViewById(R.id.news_lv);
                return news != null && news.getAdapter() != null
                        && news.getAdapter().getCount() > news.getHeaderViewsCount() + news.getFooterViewsCount();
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
