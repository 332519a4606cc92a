package talrivik.com.rzcard.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.nio.charset.Charset;
import java.util.EnumMap;
import java.util.Map;

/**
 * The ride QR code.
 */
public class ImageUtils {

    private static final String BYTE_CHARSET = "ISO-8859-1";

    /**
     * QR code, about 240dp wide, whose payload is exactly these bytes (ISO-8859-1 maps each byte to
     * one character; the charset hint writes an ECI header so readers decode the same characters),
     * with the logo drawn small (a fifth of the width) in the middle.
     *
     * @return the code, or null when the bytes do not fit into a QR code
     */
    public static Bitmap encodeImg(byte[] bytes, Context context, Bitmap logo) {
        int size = (int) (240 * context.getResources().getDisplayMetrics().density);
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, BYTE_CHARSET);
        // H survives the logo covering the middle.
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(new String(bytes, Charset.forName(BYTE_CHARSET)),
                    BarcodeFormat.QR_CODE, size, size, hints);
        } catch (Exception e) {
            LogUtil.e("encodeImg: " + e);
            return null;
        }
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        if (logo != null) {
            // The longer side of the logo becomes a fifth of the code, keeping its proportions.
            float scale = (w / 5f) / Math.max(logo.getWidth(), logo.getHeight());
            int lw = Math.max(1, Math.round(logo.getWidth() * scale));
            int lh = Math.max(1, Math.round(logo.getHeight() * scale));
            Bitmap small = Bitmap.createScaledBitmap(logo, lw, lh, true);
            new Canvas(bitmap).drawBitmap(small, (w - lw) / 2f, (h - lh) / 2f, null);
        }
        return bitmap;
    }
}
