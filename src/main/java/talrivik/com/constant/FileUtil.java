/*
 * Prepares a photo file for upload in two steps. compressImage2 decodes it shrunk by a power of
 * two until both sides fit MAX_SIDE. Bitmap2Base64 re-encodes it as JPEG at falling quality until
 * it fits MAX_BYTES or quality reaches 10, then returns one-line Base64.
 */
package talrivik.com.constant;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * 上传照片用的图片压缩与编码
 */
public class FileUtil {
    //长边不超过的像素
    private static final int MAX_SIDE = 800;
    //JPEG 不超过的字节数
    private static final int MAX_BYTES = 100 * 1024;

    /**
     * 按 2 的倍数缩小解码，长边不超过 MAX_SIDE；不是图片时为 null
     */
    public static Bitmap compressImage2(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass reads only the size, filling outWidth and outHeight without allocating
        // pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Example: 3000 x 2000 gives 1500 x 1000 at 2, still too wide, then 750 x 500 at 4, so
        // sampleSize ends at 4.
        while (options.outWidth / sampleSize > MAX_SIDE || options.outHeight / sampleSize > MAX_SIDE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * JPEG 逐步降低质量直到不超过 MAX_BYTES，再 Base64（不换行）；bitmap 为 null 时为 null
     */
    public static String Bitmap2Base64(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 90;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > MAX_BYTES && quality > 10) {
            out.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
