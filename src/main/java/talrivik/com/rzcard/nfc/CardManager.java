/*
 * Builds commands for an IsoDep card, sends them and checks their status bytes. load is the read
 * path: it connects, selects two names in order, reads the balance through BaseCard, and closes
 * whether or not a step failed. selectByName, writtenRecordCmd and transceive share one
 * convention: an IOException returns null and a reply shorter than two bytes returns ERROR, and
 * isOkey rejects both. The static block sets TECHLISTS and FILTERS once for foreground dispatch,
 * and the remaining helpers build command bodies from amounts, times and terminal numbers.
 */
package talrivik.com.rzcard.nfc;

import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.NfcA;

import java.io.IOException;
import java.nio.ByteBuffer;

import talrivik.com.constant.DateUtils;
import talrivik.com.rzcard.util.BCDCodeUtils;
import talrivik.com.rzcard.util.LogUtil;

public class CardManager {

    /**
     * isOkey compares the last two reply bytes with this value after narrowing them to a short.
     */
    public static final short SW_NO_ERROR = (short) 0x9000;
    /**
     * This is returned in place of a reply shorter than two bytes, and its last two bytes fail
     * isOkey.
     */
    public static final byte[] ERROR = {0x6f, 0x00};
    public static String[][] TECHLISTS;
    public static IntentFilter[] FILTERS;
    protected static final byte[] DFN_PSE = {0x31, 0x50, 0x41, 0x59, 0x2E, 0x53, 0x59, 0x53, 0x2E, 0x44, 0x44, 0x46, 0x30, 0x31};
    private static final byte[] DFN_SRV = {(byte) 0xA0, 0x00, 0x00, 0x00, 0x03, (byte) 0x86, (byte) 0x98, 0x07, 0x01};
    public static byte[] CPUADF1 = {0x00, (byte) 0xa4, 0x04, 0x00, 0x09, (byte) 0xa0, 0x00, 0x00, 0x00, 0x03, (byte) 0x86, (byte) 0x98, 0x07, 0x01};
    public static byte[] PIN = {0x00, 0x20, 0x00, 0x00, 0x04, 0x00, 0x11, 0x22, 0x33};


    static {
        // If construction throws, TECHLISTS and FILTERS stay null.
        try {
            TECHLISTS = new String[][]{new String[]{IsoDep.class.getName()}, new String[]{NfcA.class.getName()}};
            FILTERS = new IntentFilter[]{new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED, "*/*")};
        } catch (Exception e) {
            // nothing
        }
    }

    public static BaseCard load(Tag tag) {
        BaseCard card = null;

        // IsoDep.get returns null for a tag without ISO-DEP support, and load then returns null
        // without connecting.
        IsoDep isodep = IsoDep.get(tag);
        if (isodep != null) {

            try {
                isodep.connect();
                if (isodep.isConnected()) {
                    // Each later step runs only when the previous reply ends in the success
                    // status, and any failing step leaves card null.
                    byte[] dfn_pse_data = selectByName(isodep, DFN_PSE);
                    if (isOkey(dfn_pse_data)) {
                        byte[] srv_back = selectByName(isodep, DFN_SRV);
                        if (isOkey(srv_back)) {
                            card = BaseCard.loadBalance(isodep);
                        }
                    }
                }

            } catch (IOException e) {
                LogUtil.e(e.getMessage());
            }
            // Close has its own try, so the connection is released even after a failed read.
            try {
                isodep.close();
            } catch (IOException e) {
                LogUtil.e(e.getMessage());
            }
        }

        return card;
    }

    public static boolean isOkey(byte[] pBack) {
        if ((pBack == null) || (pBack.length < 2)) {
            return false;
        } else {
            int len = pBack.length;
            // The shift sign-extends the high byte, but the cast to short keeps only the low 16
            // bits. So 90 00 gives (short)0x9000 and matches, while 6A 82 does not.
            int sw = pBack[(len - 2)] << 8 | pBack[(len - 1)] & 0xFF;
            return SW_NO_ERROR == (short) sw;
        }
    }


    public static byte[] writtenRecordCmd(IsoDep isoDep, byte... params) {
        // The whole 36-byte array is sent whatever the length of params: five header bytes, then
        // up to 31 bytes of params, zero-padded. The header's 0x1F is that same 31, and more than
        // 31 bytes of params throws BufferOverflowException.
        ByteBuffer buff = ByteBuffer.allocate(36);
        buff.put((byte) 0x00).put((byte) 0xE2).put((byte) 0x00).put((byte) 0xD0).put((byte) 0x1F).put(params);

        byte[] result = null;
        try {
            result = isoDep.transceive(buff.array());
            if (result == null || result.length < 2) {
                return ERROR;
            }
        } catch (IOException e) {}

        return result;
    }


    public static byte[] selectByName(IsoDep isoDep,
                                      byte... name) {
        // The buffer is sized exactly for five header bytes, the name and one trailing zero byte.
        // For example, the nine-byte DFN_SRV gives a 15-byte command.
        ByteBuffer buff = ByteBuffer.allocate(6 + name.length);
        buff.put((byte) 0x00).put((byte) 0xA4).put((byte) 0x04).put((byte) 0x00).put((byte) name.length).put(name).put((byte) 0x00);
        byte[] result = null;
        try {
            result = isoDep.transceive(buff.array());
            if (result == null || result.length < 2) {
                return ERROR;
            }
        } catch (IOException e) {
        }

        return result;
    }



    /**
     * Releases the card's connection, if any; a close error is only logged.
     */
    public static void close(IsoDep isoDep) {
        if (isoDep != null) {
            try {
                isoDep.close();
            } catch (IOException e) {
                LogUtil.e(e.getMessage());
            }
        }
    }

    public static byte[] transceive(IsoDep isoDep, byte[] param) {
        byte[] result = null;
        try {
            result = isoDep.transceive(param);
            if (result == null || result.length < 2) {
                return ERROR;
            }
        } catch (IOException e) {
        }
        return result;
    }


    public static byte[] getTerminal(String terminalStr) {
        // A zero is prefixed before conversion, so an 11-character terminal string becomes 12
        // characters.
        String telStr = "0" + terminalStr;
        byte[] tel = BCDCodeUtils.str2Bcd(telStr);
        return tel;
    }

    public static byte[] getTransTime() {
        // The current time becomes 14 digits, ordered from year to second, before conversion.
        String data = DateUtils.formatData(System.currentTimeMillis(), "yyyyMMddHHmmss");
        byte[] dataByte = BCDCodeUtils.str2Bcd(data);
        return dataByte;
    }

    public static byte[] initLoadCmd(byte[] moneyByte, byte[] terminalByte) {
        // 0x0B is 11, which matches the bytes after the first five: 0x01, a 4-byte amount and a
        // 6-byte terminal. Those fill all 16 bytes; shorter inputs leave trailing zeros, and
        // longer ones throw BufferOverflowException.
        byte header[] = {(byte) 0x80, 0x50, 0x00, 0x02, 0x0B, 0x01};
        ByteBuffer buff = ByteBuffer.allocate(16);
        buff.put(header).put(moneyByte).put(terminalByte);
        return buff.array();
    }


    public static byte[] intToBytes(int value) {
        byte[] byte_src = new byte[4];
        // The low byte comes first, so 0x12345678 gives {0x78, 0x56, 0x34, 0x12}. The cast to byte
        // drops the sign extension from the arithmetic shift.
        byte_src[3] = (byte) ((value & 0xFF000000) >> 24);
        byte_src[2] = (byte) ((value & 0x00FF0000) >> 16);
        byte_src[1] = (byte) ((value & 0x0000FF00) >> 8);
        byte_src[0] = (byte) ((value & 0x000000FF));
        return byte_src;
    }

    /**
     * 将int转为高字节在前，低字节在后的byte数组
     */
    public static byte[] intToBytesH(int number) {
        byte[] src = new byte[4];
        // For example, 1000 gives {0x00, 0x00, 0x03, 0xE8}.
        src[0] = (byte) ((number >> 24) & 0xFF);
        src[1] = (byte) ((number >> 16) & 0xFF);
        src[2] = (byte) ((number >> 8) & 0xFF);
        src[3] = (byte) (number & 0xFF);
        return src;
    }
}
