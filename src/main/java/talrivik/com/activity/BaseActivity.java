package talrivik.com.activity;

import android.app.Activity;
import android.support.v7.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页相关 Activity 的基类: 记录打开的 Activity, 以便一次全部关闭
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Each subclass adds itself in onCreate; finishAll() closes them all.
     */
    protected static List<Activity> allActivitys = new ArrayList<Activity>();

    /**
     * 关闭所有记录的 Activity
     */
    public static void finishAll() {
        for (Activity activity : new ArrayList<Activity>(allActivitys)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        allActivitys.clear();
    }
}
