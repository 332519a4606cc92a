/*
 * Reads a stored-value balance from an ISO-DEP card and turns a tag id into an 11-digit printed
 * card number. CardManager.load calls loadBalance only after its two select commands succeed.
 * loadBalance sends one fixed command through getBalance, checks the status with
 * CardManager.isOkey, and parses the reply as hundredths. getCardFaceNum needs no card session and
 * works on the id bytes alone.
 */
package talrivik.com.rzcard.nfc;

import android.nfc.tech.IsoDep;

import java.io.IOException;

public class BaseCard {

    private int mMoneyInt;
    private String mMoney;

    static final BaseCard loadBalance(IsoDep isoDep) {
        byte[] balance = getBalance(isoDep);
        if (CardManager.isOkey(balance)) {
            // Only the first four reply bytes form the amount, and the trailing status bytes are
            // ignored. For example, 00 00 04 D2 gives 1234, stored as "12.34".
            int        moneyInt  = byteToInt(balance, 4);
            float      amount    = moneyInt / 100.0f;
            String     amountStr = toAmountString(amount);
            BaseCard bean      = new BaseCard();
            bean.mMoney = amountStr;
            bean.mMoneyInt = moneyInt;
            return bean;
        }
        return null;
    }

    public static byte[] getBalance(IsoDep isoDep) {
        byte[] result = null;
        try {
            byte get_money[] = {-128, 92, 0, 2, 4};
            // An IOException leaves result null, which isOkey rejects.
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
        // Subtracting Integer.MIN_VALUE wraps around and toggles the sign bit, so 0x80000064
        // becomes 100. Values within 100000 either way are kept as read.
        if ((ret > 100000) || (ret < -100000)) {
            ret -= Integer.MIN_VALUE;
        }
        return ret;
    }

    public static String toAmountString(float amount) {
        return String.format("%.2f", amount);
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
     * @param bytes 当前数组
     * @return 数值
     */
    public static long getReversed(byte bytes[]) {
        long value = 0L;
        long multiplier = 1L;
        // The loop walks from the last byte, so bytes[0] is the most significant: {0x01, 0x02}
        // gives 258.
        for (int i = bytes.length - 1; i >= 0; i--) {
            value += multiplier * (bytes[i] & 0xff);
            multiplier *= 256L;
        }
        return value;
    }

    public static String getCardFaceNum(byte[] cardNum) {
        String result = "";
        try {
            long value = getReversed(cardNum);
            String digits = "" + value;
            StringBuffer buffer = new StringBuffer(digits);
            // The decimal digits are reversed and right-padded with zeros to ten, and only the
            // first ten characters are used. The sum below adds character codes, so each digit
            // adds 48 plus its value.
            digits = buffer.reverse().toString();
            StringBuffer padded = new StringBuffer();
            if (digits.length() < 10) {
                padded.append(digits);
                for (int i = 0; i < 10 - digits.length(); i++)
                    padded.append("0");

            } else {
                padded.append(digits);
            }
            String cardNumStr = padded.toString();
            char chars[] = new char[10];
            char faceChars[] = new char[11];
            int lrc = 0;
            for (int i = 0; i < 10; i++) {
                chars[i] = cardNumStr.charAt(i);
                lrc += chars[i];
            }

            // Worked example: id 00 00 30 39 is 12345, which pads to "5432100000". The codes sum
            // to 495, so the check digit is 5, and copying the pairs back from the end gives
            // "50000103254".
            digits = String.valueOf(lrc % 10);
            char checkChars[] = digits.toCharArray();
            faceChars[0] = checkChars[0];
            System.arraycopy(chars, 8, faceChars, 1, 2);
            System.arraycopy(chars, 6, faceChars, 3, 2);
            System.arraycopy(chars, 4, faceChars, 5, 2);
            System.arraycopy(chars, 2, faceChars, 7, 2);
            System.arraycopy(chars, 0, faceChars, 9, 2);
            result = new String(faceChars);
        } catch (Exception e) {

        }
        // Any exception, such as a null id, yields the empty string, which NfcBalanceActivity
        // treats as a failed read.
        return result;
    }


}
