/*
 * Exercises the news part of FunctionHomeActivity against StandInServer. setUp resets the static
 * Constant caches so the page loads its news afresh. startHome opens the page and picks out the
 * list, its first row and the ViewFlow banner inside it. Helpers read the banner, its indicator
 * dots, the row titles and the URL of the WebView page a click opens. The first test follows the
 * banner, the rows, the notice and pull-to-refresh; the second makes the news requests fail and
 * checks the single fallback banner.
 */
package talrivik.com.buscard;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.AppHost;
import standin.StandInServer;
import talrivik.com.activity.FunctionHomeActivity;
import talrivik.com.bean.NewBean;
import talrivik.com.constant.Constant;
import talrivik.com.rzcard.notice.NoticeDetailFragment;
import talrivik.com.rzcard.util.SPUtil;
import talrivik.com.ui.bannerview.CircleFlowIndicator;
import talrivik.com.ui.bannerview.ViewFlow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J2: the home page's news: banner, rows, notice, pull-to-refresh and the fallback banner. */
@RunWith(RobolectricTestRunner.class)
public class HomeNewsTest {

    /**
     * Prefix of every image and page URL the assertions expect.
     */
    private static final String SERVER = "http://bus.example:8900";

    private Activity home;
    private ListView list;
    private View header;
    private ViewFlow flow;

    @Before
    public void setUp() {
        StandInServer.start();
        StandInServer.reset();
        SPUtil.getInstance().setPhoneNum("");
        // a fresh process: no cached news
        Constant.is_first_load_news_top = true;
        Constant.is_first_load_news_trands = true;
        Constant.is_first_load_news_activity = true;
        Constant.imageUrlList = new ArrayList<String>();
        Constant.linkUrlArray = new ArrayList<String>();
        Constant.mTrendsBean = new ArrayList<NewBean>();
        Constant.mActivityBean = new ArrayList<NewBean>();
    }

    private void startHome() {
        home = AppHost.start(new Intent(RuntimeEnvironment.getApplication(), FunctionHomeActivity.class));
        list = (ListView) home.findViewById(R.id.news_lv);
        // The view at adapter position 0 holds the banner (view_flow) and its dot indicator, so
        // building it gives both.
        header = list.getAdapter().getView(0, null, list);
        flow = (ViewFlow) header.findViewById(R.id.view_flow);
    }

    private void waitUntil(Callable<Boolean> condition) {
        // Every wait in these tests passes the same 10000 ms limit to AppHost.waitUntil.
        AppHost.waitUntil(condition, 10000);
    }

    private Callable<Boolean> bannerShows(final String firstImage) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // getItem(0) is the first image URL. The null and count checks keep the poll from
                // throwing before the adapter has been set.
                return flow.getAdapter() != null && flow.getAdapter().getCount() > 0
                        && firstImage.equals(flow.getAdapter().getItem(0));
            }
        };
    }

    /** The dots the indicator draws: one ring per real image plus the filled current one. */
    private int circlesDrawn() {
        CircleFlowIndicator dots = (CircleFlowIndicator) header.findViewById(R.id.view_flow_in_dic);
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 20, Bitmap.Config.ARGB_8888));
        dots.draw(canvas);
        // The shadow canvas records each circle painted, so the count equals the dots drawn: two
        // images give 2 + 1 = 3, and one image gives 1 + 1 = 2.
        return ((ShadowCanvas) Shadow.extract(canvas)).getCirclePaintHistoryCount();
    }

    /** The banner page shown after the main looper has run for five seconds. */
    private View pageAfter5s() {
        // idleFor advances the main looper's clock by 5 s and runs whatever was posted in that
        // time, so a 4.5 s flip timer fires once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        return flow.getSelectedView();
    }

    private List<String> rowTitles() {
        List<String> titles = new ArrayList<String>();
        // The loop skips header and footer positions, so only the rows between them are read as
        // news titles.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.news_title)).getText().toString());
        }
        return titles;
    }

    private String pageOpened() {
        // AppHost.follow(home) gives the activity that home last started. The last URL its WebView
        // loaded is the page the click asked for.
        Activity web = AppHost.follow(home);
        return shadowOf((WebView) web.findViewById(R.id.base_web_view)).getLastLoadedUrl();
    }

    @Test
    public void homePageShowsBannerRowsAndNoticeOpensThemAndRefreshReloads() throws Exception {
        startHome();
        waitUntil(bannerShows(SERVER + "/resources/images/news/1.png"));
        assertEquals(View.GONE, header.findViewById(R.id.init_show_img).getVisibility());
        assertEquals(3, circlesDrawn()); // two banner images
        // Asking for position 2001 returns the second image, so the banner adapter maps positions
        // cyclically over the image list: with two images, 2001 is odd and lands on index 1,
        // 2.png.
        assertEquals(SERVER + "/resources/images/news/2.png", flow.getAdapter().getItem(2001));
        // The child after the selected one is the page the banner should show next.
        View next = flow.getChildAt(flow.indexOfChild(flow.getSelectedView()) + 1);
        assertSame(next, pageAfter5s()); // one flip every 4.5 s
        // The page shown after the flip is the second banner, so its click opens shownews/2.
        flow.getSelectedView().performClick();
        assertEquals(SERVER + "/android/shownews/2", pageOpened());

        // trends (newsType 2) first, then activities (1); a row opens its page
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rowTitles().size() == 4;
            }
        });
        assertEquals("[国庆期间线路调整, 新能源公交投入运营, 充值满50送5元, 学生卡办理季]", rowTitles().toString());
        View row = list.getAdapter().getView(2, null, list);
        // performItemClick, given that row's view, position 2 and id, runs the list's item
        // listener as a tap would. This row opens shownews/5.
        list.performItemClick(row, 2, list.getAdapter().getItemId(2));
        assertEquals(SERVER + "/android/shownews/5", pageOpened());

        // the notice row (9002) opens NoticeDetailFragment
        final View notice = list.getAdapter().getView(1, null, list).findViewById(R.id.notice_main_item);
        // The click below must wait until this same view becomes VISIBLE, so the notice row is
        // showing before it is tapped.
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return notice.getVisibility() == View.VISIBLE;
            }
        });
        notice.performClick();
        Activity detail = AppHost.follow(home);
        assertTrue(detail.getFragmentManager().findFragmentById(R.id.card_common_content) instanceof NoticeDetailFragment);
        assertEquals("即日起扫码乘车每次2元，实名卡可在圈存机或手机NFC圈存。",
                ((TextView) detail.findViewById(R.id.notice_con_detail_tv)).getText().toString());

        // pull-to-refresh: the widget calls its listener; banner and rows load again, the spinner stops
        final SwipeRefreshLayout refresh = (SwipeRefreshLayout) home.findViewById(R.id.refresh_lay);
        // The adapters from before the refresh are kept so the wait can tell that both the rows
        // and the banner received new adapter objects, not only that the spinner stopped.
        final Adapter rowsBefore = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        final Adapter bannerBefore = flow.getAdapter();
        // The listener is read from SwipeRefreshLayout's private mListener field by reflection and
        // called directly, in place of a drag gesture.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        // isRefreshing is already true right after onRefresh returns, so the listener turns the
        // spinner on before the loads finish.
        assertTrue(refresh.isRefreshing());
        waitUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !refresh.isRefreshing() && flow.getAdapter() != bannerBefore
                        && ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() != rowsBefore;
            }
        });
        assertEquals(4, rowTitles().size());
    }

    @Test
    public void fallbackBannerWhenTheNewsServerGivesNothing() throws Exception {
        // Port 0 makes the system pick a free port, which is closed at once, so nothing listens on
        // it. Requests sent through a proxy on that port therefore fail. The finally block calls
        // StandInServer.start() even when the wait fails.
        ServerSocket closed = new ServerSocket(0);
        String port = String.valueOf(closed.getLocalPort());
        closed.close();
        System.setProperty("http.proxyPort", port);
        try {
            startHome();
            waitUntil(bannerShows("drawable://2130837572"));
        } finally {
            StandInServer.start();
        }
        assertEquals("drawable", home.getResources().getResourceTypeName(2130837572));
        assertEquals(View.VISIBLE, flow.getVisibility());
        assertEquals(2, circlesDrawn()); // one image
        // With one image, the page after 5 s is still the same page, so the banner does not flip.
        assertSame(flow.getSelectedView(), pageAfter5s()); // no auto-flow
        flow.getSelectedView().performClick(); // its link is empty
        // The click starts no activity.
        assertNull(shadowOf(home).getNextStartedActivity());
        // The spinner is off after the failed load.
        assertFalse(((SwipeRefreshLayout) home.findViewById(R.id.refresh_lay)).isRefreshing());
    }
}
