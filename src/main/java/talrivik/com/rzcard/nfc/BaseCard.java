package talrivik.com.rzcard.nfc;

import android.nfc.tech.IsoDep;

import java.io.IOException;

public class BaseCard {

    private int mMoneyInt;
    private String mMoney;

    /**
     * Returns null unless the reply ends in the success status. The first four bytes, read
     * big-endian, are hundredths: 00 00 27 10 gives 10000 and "100.00".
     */
    static final BaseCard loadBalance(IsoDep isoDep) {
        byte[] balance = getBalance(isoDep);
        BaseCard str = null;
        if (CardManager.isOkey(balance)) {
            int        moneyInt  = byteToInt(balance, 4);
            float      fb        = moneyInt / 100.0f;
            String     cost      = toAmountString(fb);
            BaseCard bean      = new BaseCard();
            bean.mMoney = cost;
            bean.mMoneyInt = Integer.valueOf(moneyInt);
            return bean;
        }
        return str;
    }

    /**
     * Returns null if the exchange throws; isOkey treats null as failure.
     */
    public static byte[] getBalance(IsoDep isoDep) {
        byte[] result = null;
        try {
            byte get_money[] = {-128, 92, 0, 2, 4};
            result = isoDep.transceive(get_money);
        } catch (IOException e) {
            // nothing
        }

        return result;
    }

    public static int byteToInt(byte[] pArray, int pSize) {
        int ret = 0;
        for (int i = 0; i < pSize; i++) {
            ret <<= 8;
            ret = ret | (pArray[i] & 0xFF);
        }
        if ((ret > 100000) || (ret < -100000)) {
            ret -= Integer.MIN_VALUE;
        }
        return ret;
    }

    /**
     * Uses the default locale, so the decimal separator follows the device setting.
     */
    public static String toAmountString(float paramFloat) {
        return String.format("%.2f", new Object[] { Float.valueOf(paramFloat) });
    }

    public String getMoney() {
        return mMoney;
    }

    public int getMoneyInt(){
        return mMoneyInt;
    }


    /**
     * 将字节数组按高字节在前转为长整型
     *
     * @param abyte0 当前数组
     * @return 数值
     */
    public static long getReversed(byte abyte0[]) {
        // Big-endian: {0x01, 0x02} gives 258. Only the last eight bytes count, because the
        // multiplier wraps to zero after eight steps.
        long l = 0L;
        long l1 = 1L;
        for (int i = abyte0.length - 1; i >= 0; i--) {
            l += l1 * (long) (abyte0[i] & 0xff);
            l1 *= 256L;
        }
        return l;
    }

    /**
     * Example: id {0x01, 0x02} gives 258, reversed "852", padded "8520000000". Check digit 5, then
     * digit pairs from the end, gives "50000002085". Returns "" on any exception.
     */
    public static String getCardFaceNum(byte[] cardNum) {
        String s = "";
        try {
            long l = getReversed(cardNum);
            String s1 = "" + l;
            StringBuffer stringbuffer = new StringBuffer(s1);
            s1 = stringbuffer.reverse().toString();
            StringBuffer stringbuffer1 = new StringBuffer();
            if (s1.length() < 10) {
                stringbuffer1.append(s1);
                for (int i = 0; i < 10 - s1.length(); i++)
                    stringbuffer1.append("0");

            } else {
                stringbuffer1.append(s1);
            }
            String cardNumStr = stringbuffer1.toString();
            char chars[] = new char[10];
            char chars2[] = new char[11];
            int lrc = 0;
            for (int i = 0; i < 10; i++) {
                chars[i] = cardNumStr.charAt(i);
                // Sums character codes, not digits. Ten codes carry 48 each, and 480 ends in 0, so
                // lrc % 10 equals the digit sum mod 10.
                lrc += Integer.valueOf(chars[i]).intValue();
            }

            s1 = String.valueOf(lrc % 10);
            char chars1[] = s1.toCharArray();
            chars2[0] = chars1[0];
            System.arraycopy(chars, 8, chars2, 1, 2);
            System.arraycopy(chars, 6, chars2, 3, 2);
            System.arraycopy(chars, 4, chars2, 5, 2);
            System.arraycopy(chars, 2, chars2, 7, 2);
            System.arraycopy(chars, 0, chars2, 9, 2);
            s = new String(chars2);
        } catch (Exception e) {

        }
        return s;
    }


}
