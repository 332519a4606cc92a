/*
 * Shows a launch layout under a translucent status bar and, once the activity has stayed resumed
 * for 2000 ms, sets Constant.is_show_version_upd and opens AdvertisingActivity. Leaving early
 * cancels the wait, and returning restarts it from zero.
 */
package talrivik.com.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.Timer;
import java.util.TimerTask;

import talrivik.com.buscard.R;
import talrivik.com.constant.Constant;
import talrivik.com.constant.SystemStatusManager;

/**
 * 程序启动首页Activity
 */
public class HomeActivity extends BaseActivity {

    private SharedPreferences installSP;
    private boolean isFirstInst = false;
    private Timer timer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_layout);
        //状态栏透明
        SystemStatusManager mStatusMgr = new SystemStatusManager(this);
        mStatusMgr.setTranslucentStatus(R.color.white);

        allActivitys.add(this);
    }


    @Override
    protected void onResume() {

        super.onResume();
        // A new timer is made on every resume and cancelled on pause. After 2000 ms it cancels
        // itself, sets the flag and then opens AdvertisingActivity.
        timer = new Timer();

        TimerTask task = new TimerTask() {
            // run executes on the Timer's own background thread, not on the main thread.
            public void run() {
                //注销计时器
                timer.cancel();
                Constant.is_show_version_upd = true;
                Intent intent = new Intent(HomeActivity.this, AdvertisingActivity.class);
                startActivity(intent);
            }
        };
        timer.schedule(task, 2000L);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A pause within 2000 ms stops the task before it runs; cancelling a Timer that already
        // cancelled itself has no further effect.
        timer.cancel();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the add in onCreate.
        allActivitys.remove(this);
    }


}
