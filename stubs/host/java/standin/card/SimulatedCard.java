/*
 * Stand-in for the bus company's CPU card (a device): a simulated card that answers the APDUs the
 * app sends through IsoDep (see ShadowCardIsoDep). Its balance, online counter and written
 * records live in memory and survive between taps.
 */
package standin.card;

import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import talrivik.com.rzcard.nfc.BaseCard;

public class SimulatedCard {

    private static final Map<String, SimulatedCard> CARDS = new HashMap<String, SimulatedCard>();

    private static final byte[] PSE = "1PAY.SYS.DDF01".getBytes();
    private static final byte[] ADF1 = {(byte) 0xA0, 0x00, 0x00, 0x00, 0x03, (byte) 0x86, (byte) 0x98, 0x07, 0x01};
    private static final byte[] PIN = {0x00, 0x11, 0x22, 0x33};

    private static final byte[] SW_OK = {(byte) 0x90, 0x00};
    private static final byte[] SW_NOT_FOUND = {0x6A, (byte) 0x82};
    private static final byte[] SW_SECURITY = {0x69, (byte) 0x82};
    private static final byte[] SW_CONDITIONS = {0x69, (byte) 0x85};
    private static final byte[] SW_WRONG_PIN = {0x63, (byte) 0xC2};
    private static final byte[] SW_NO_INS = {0x6D, 0x00};

    private final byte[] uid;
    private final byte[] serial;
    private final int cardType;
    private final byte[] key;
    private int balance;
    private int counter;
    private final List<byte[]> records = new ArrayList<byte[]>();

    // Session state: cleared when the card is powered up again (a new connect).
    private boolean adfSelected;
    private boolean pinVerified;
    private byte[] pendingLoad; // the 8050 data (key index, amount 4, terminal 6) until 8052

    private SimulatedCard(byte[] uid, int balanceCents, int cardType) {
        this.uid = uid.clone();
        this.balance = balanceCents;
        this.cardType = cardType;
        // The serial is the face number as BCD, left-padded to 16 digits (8 bytes).
        String digits = getFaceNumber();
        while (digits.length() < 16) {
            digits = "0" + digits;
        }
        serial = new byte[8];
        for (int i = 0; i < 8; i++) {
            serial[i] = (byte) (((digits.charAt(2 * i) - '0') << 4) | (digits.charAt(2 * i + 1) - '0'));
        }
        key = Arrays.copyOf(serial, 16);
    }

    /** Puts a card of type 1 with this tag id and balance into the field; replaces an earlier one. */
    public static SimulatedCard register(byte[] uid, int balanceCents) {
        return register(uid, balanceCents, 1);
    }

    public static synchronized SimulatedCard register(byte[] uid, int balanceCents, int cardType) {
        SimulatedCard card = new SimulatedCard(uid, balanceCents, cardType);
        CARDS.put(Arrays.toString(uid), card);
        return card;
    }

    /** The card with this tag id, or null. */
    public static synchronized SimulatedCard find(byte[] uid) {
        return uid == null ? null : CARDS.get(Arrays.toString(uid));
    }

    /** The number printed on the card: what the app makes of the tag id. */
    public String getFaceNumber() {
        return BaseCard.getCardFaceNum(uid);
    }

    public byte[] getSerial() {
        return serial.clone();
    }

    public int getCardType() {
        return cardType;
    }

    public synchronized int getBalance() {
        return balance;
    }

    public synchronized int getCounter() {
        return counter;
    }

    /** The 31-byte records written with 00E2, oldest first. */
    public synchronized List<byte[]> getRecords() {
        return new ArrayList<byte[]>(records);
    }

    /** Power-up: forgets the selected application, the PIN and a started load. */
    public synchronized void reset() {
        adfSelected = false;
        pinVerified = false;
        pendingLoad = null;
    }

    public synchronized byte[] transceive(byte[] apdu) {
        if (apdu.length < 4) {
            return SW_NO_INS;
        }
        int cla = apdu[0] & 0xFF;
        int ins = apdu[1] & 0xFF;
        if (cla == 0x00 && ins == 0xA4 && apdu[2] == 0x04) {
            return select(data(apdu));
        } else if (cla == 0x00 && ins == 0x20) {
            if (!adfSelected) {
                return SW_CONDITIONS;
            }
            pinVerified = Arrays.equals(PIN, data(apdu));
            return pinVerified ? SW_OK : SW_WRONG_PIN;
        } else if (cla == 0x80 && ins == 0x5C) {
            if (!adfSelected) {
                return SW_CONDITIONS;
            }
            return ByteBuffer.allocate(6).putInt(balance).put(SW_OK).array();
        } else if (cla == 0x80 && ins == 0x50) {
            return initLoad(data(apdu));
        } else if (cla == 0x80 && ins == 0x52) {
            return load(data(apdu));
        } else if (cla == 0x00 && ins == 0xE2) {
            if (!pinVerified) {
                return SW_SECURITY;
            }
            records.add(data(apdu));
            return SW_OK;
        }
        return SW_NO_INS;
    }

    /** The Lc data of a case-3/4 APDU (header 4 bytes, Lc, data[, Le]). */
    private static byte[] data(byte[] apdu) {
        if (apdu.length < 5) {
            return new byte[0];
        }
        int lc = apdu[4] & 0xFF;
        return Arrays.copyOfRange(apdu, 5, Math.min(apdu.length, 5 + lc));
    }

    private byte[] select(byte[] name) {
        if (Arrays.equals(PSE, name)) {
            adfSelected = false;
            pinVerified = false;
            // FCI: 6F, DF name
            return ByteBuffer.allocate(4 + PSE.length + 2).put((byte) 0x6F).put((byte) (2 + PSE.length))
                    .put((byte) 0x84).put((byte) PSE.length).put(PSE).put(SW_OK).array();
        }
        if (Arrays.equals(ADF1, name)) {
            adfSelected = true;
            pinVerified = false;
            pendingLoad = null;
            // FCI: 6F { 84 DF name, A5 { 9F0C issuer data 31 bytes } }; the issuer data holds the
            // serial at 13..20 and the card type at 29, so the serial starts 20 bytes from the end
            // of the answer and the type is 4 from the end.
            byte[] issuer = new byte[31];
            System.arraycopy(serial, 0, issuer, 13, 8);
            issuer[29] = (byte) cardType;
            return ByteBuffer.allocate(18 + issuer.length + 2)
                    .put((byte) 0x6F).put((byte) (4 + ADF1.length + 3 + issuer.length))
                    .put((byte) 0x84).put((byte) ADF1.length).put(ADF1)
                    .put((byte) 0xA5).put((byte) (3 + issuer.length))
                    .put((byte) 0x9F).put((byte) 0x0C).put((byte) issuer.length).put(issuer)
                    .put(SW_OK).array();
        }
        return SW_NOT_FOUND;
    }

    /** 8050 0002 0B: key index 1, amount 4, terminal 6. */
    private byte[] initLoad(byte[] d) {
        if (!pinVerified) {
            return SW_SECURITY;
        }
        if (d.length != 11) {
            return SW_CONDITIONS;
        }
        pendingLoad = d;
        byte[] random = new byte[4];
        new SecureRandom().nextBytes(random);
        ByteBuffer out = ByteBuffer.allocate(21);
        out.putInt(balance).putShort((short) counter).put(new byte[3]) // overdraft limit 0
                .put((byte) 0x01).put((byte) 0x00).put(random);       // key version, algorithm
        out.put(mac(Arrays.copyOf(out.array(), 15), d));               // MAC1
        return out.put(SW_OK).array();
    }

    /** 8052 0000 0B: time 7, MAC2 4; credits the amount given at 8050, answers the TAC. */
    private byte[] load(byte[] d) {
        if (pendingLoad == null || d.length != 11) {
            return SW_CONDITIONS;
        }
        int amount = ByteBuffer.wrap(pendingLoad, 1, 4).getInt();
        balance += amount;
        counter++;
        byte[] tac = mac(pendingLoad, d, ByteBuffer.allocate(6).putInt(balance).putShort((short) counter).array());
        pendingLoad = null;
        return ByteBuffer.allocate(6).put(tac).put(SW_OK).array();
    }

    /** 4 bytes of HMAC-SHA256 under the card's own key. */
    private byte[] mac(byte[]... parts) {
        try {
            Mac m = Mac.getInstance("HmacSHA256");
            m.init(new SecretKeySpec(key, "HmacSHA256"));
            for (byte[] p : parts) {
                m.update(p);
            }
            return Arrays.copyOf(m.doFinal(), 4);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
