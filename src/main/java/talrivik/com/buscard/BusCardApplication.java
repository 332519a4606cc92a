/*
 * Application subclass that keeps the application context in a static field for code that has no
 * Context at hand. It also sets up the shared ImageLoader once, with memory and disk caching as
 * the default display options.
 */
package talrivik.com.buscard;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 应用入口: 提供全局 Context, 初始化图片加载
 */
public class BusCardApplication extends Application {

    private static Context sContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first thing here, so getContext returns null until this onCreate has run.
        sContext = getApplicationContext();
        // 图片缓存到内存和磁盘, 轮播图翻页时不必重新下载
        if (!ImageLoader.getInstance().isInited()) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true).cacheOnDisk(true).build();
            ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                    .defaultDisplayImageOptions(options).build());
        }
    }

    public static Context getContext() {
        return sContext;
    }
}
