/*
 * Splash screen that shows one image and then opens FunctionHomeActivity and finishes. This
 * happens when the skip view is tapped or when the runnable posted in onCreate fires SHOW_TIME ms
 * later. Both paths go through jumpHome.
 */
package talrivik.com.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import talrivik.com.buscard.R;

/**
 * 广告页: 约 3 秒后或点击"跳过"进入功能首页
 */
public class AdvertisingActivity extends BaseActivity {

    private static final long SHOW_TIME = 3000L;//广告显示时间(ms)
    private Handler mHandler = new Handler();
    private boolean mJumped = false;//只跳转一次

    private Runnable mJumpRunnable = new Runnable() {
        @Override
        public void run() {
            jumpHome();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advertising);
        allActivitys.add(this);

        ImageView advertisingImg = (ImageView) findViewById(R.id.advertising_img);
        advertisingImg.setImageResource(R.drawable.advertising_bg);
        findViewById(R.id.advertising_skip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                jumpHome();
            }
        });
        mHandler.postDelayed(mJumpRunnable, SHOW_TIME);
    }

    /**
     * 进入功能首页并关闭广告页
     */
    private void jumpHome() {
        // A tap and the timer can both reach here, and this flag keeps the home screen from being
        // started twice.
        if (mJumped) {
            return;
        }
        mJumped = true;
        mHandler.removeCallbacks(mJumpRunnable);
        startActivity(new Intent(this, FunctionHomeActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the posted runnable from calling jumpHome after this screen is gone, for example
        // when back is pressed within the first 3 s.
        mHandler.removeCallbacks(mJumpRunnable);
        allActivitys.remove(this);
    }
}
