package talrivik.com.rzcard.util;

/**
 * Packed BCD.
 */
public class BCDCodeUtils {

    /**
     * "20240131" -> {0x20, 0x24, 0x01, 0x31}; an odd length gets a leading 0 ("123" -> {0x01, 0x23}).
     */
    public static byte[] str2Bcd(String str) {
        if (str.length() % 2 != 0) {
            str = "0" + str;
        }
        byte[] bcd = new byte[str.length() / 2];
        for (int i = 0; i < bcd.length; i++) {
            int high = Character.digit(str.charAt(2 * i), 16);
            int low = Character.digit(str.charAt(2 * i + 1), 16);
            bcd[i] = (byte) ((high << 4) | low);
        }
        return bcd;
    }
}
