package talrivik.com.rzcard.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks one image with Android's picker. The activity must hand its onActivityResult on to
 * {@link #onActivityResult}; the listener then gets a readable file path.
 */
public class SelectImageUtils {

    public static final int REQUEST_SELECT_IMAGE = 0x5e1;

    /** The listener of the picker that is open; one at a time. */
    private static SelectImageListener sListener;

    public interface SelectImageListener {
        void success(String path);

        void error(String msg);
    }

    public static void selectedImageByGalleryFinal(Activity activity, SelectImageListener listener) {
        sListener = listener;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        try {
            activity.startActivityForResult(intent, REQUEST_SELECT_IMAGE);
        } catch (ActivityNotFoundException e) {
            sListener = null;
            listener.error("无法打开相册");
        }
    }

    /**
     * A cancelled pick ends quietly. A content:// image is copied into the cache dir, since its
     * provider need not expose a file path.
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_SELECT_IMAGE || sListener == null) {
            return;
        }
        SelectImageListener listener = sListener;
        sListener = null;
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        Uri uri = data == null ? null : data.getData();
        if (uri == null) {
            listener.error("未获取到图片");
            return;
        }
        if ("file".equals(uri.getScheme())) {
            listener.success(uri.getPath());
            return;
        }
        File file = new File(activity.getCacheDir(), "select_" + System.currentTimeMillis() + ".img");
        try {
            InputStream in = activity.getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            out.close();
            in.close();
        } catch (Exception e) {
            listener.error("读取图片失败");
            return;
        }
        listener.success(file.getAbsolutePath());
    }
}
