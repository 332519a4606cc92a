/*
 * Checks the card helpers the NFC screens use, without a real card. ShadowCardIsoDep is set for
 * the whole class and lets a tag registered with SimulatedCard answer CardManager.load. The plain
 * helpers for the face number, status word, BCD and command building are called directly.
 */
package talrivik.com.rzcard.nfc;

import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.card.ShadowCardIsoDep;
import standin.card.SimulatedCard;
import talrivik.com.rzcard.util.BCDCodeUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The card rules the NFC pages rest on: face number, balance, status word, commands, BCD. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCardIsoDep.class)
public class CardRulesTest {

    /**
     * A mock tag with ISO_DEP as its only tech, one empty extras Bundle for that tech and a handle
     * of 0.
     */
    private static Tag tag(byte[] uid) {
        return Tag.createMockTag(uid, new int[]{TagTechnology.ISO_DEP}, new Bundle[]{new Bundle()}, 0L);
    }

    @Test
    public void faceNumberIsCheckDigitThenReversedIdInPairs() {
        assertEquals("34093401110", BaseCard.getCardFaceNum(NfcPhone.TAG_REAL_NAME));
        assertEquals("84093401160", BaseCard.getCardFaceNum(NfcPhone.TAG_PLAIN));
        // All four results are eleven digits long, whether the id has four bytes or two.
        assertEquals("94093401170", BaseCard.getCardFaceNum(new byte[]{0x1A, 0x2B, 0x3C, 0x53}));
        // a short id is padded with zeros to ten digits
        assertEquals("50000002085", BaseCard.getCardFaceNum(new byte[]{0x01, 0x02}));
    }

    @Test
    public void balanceIsReadInCentsAfterBothSelects() {
        SimulatedCard.register(NfcPhone.TAG_PLAIN, 98765);
        BaseCard read = CardManager.load(tag(NfcPhone.TAG_PLAIN));
        // The card holds cents: 98765 reads as "987.65", and 5 reads as "0.05" with leading zeros.
        assertEquals(98765, read.getMoneyInt());
        assertEquals("987.65", read.getMoney());
        SimulatedCard.register(NfcPhone.TAG_PLAIN, 5);
        assertEquals("0.05", CardManager.load(tag(NfcPhone.TAG_PLAIN)).getMoney());
        // no card in the field
        assertNull(CardManager.load(tag(new byte[]{0x11, 0x22, 0x33, 0x44})));
    }

    @Test
    public void onlyStatusWord9000IsOkey() {
        // Only the last two bytes count. A response ending in 90 00 passes whatever comes before
        // it, while 90 00 followed by 6A 82 fails, and so do responses that are too short or null.
        assertTrue(CardManager.isOkey(new byte[]{(byte) 0x90, 0x00}));
        assertTrue(CardManager.isOkey(new byte[]{0x12, 0x34, (byte) 0x90, 0x00}));
        assertFalse(CardManager.isOkey(new byte[]{(byte) 0x90, 0x00, 0x6A, (byte) 0x82}));
        assertFalse(CardManager.isOkey(new byte[]{(byte) 0x90, 0x01}));
        assertFalse(CardManager.isOkey(new byte[]{(byte) 0x90}));
        assertFalse(CardManager.isOkey(null));
    }

    @Test
    public void loadCommandsAreBuiltFromAmountPhoneAndTimeInBcd() {
        // Two digits go into each byte. An odd count such as "123" gets a leading zero and becomes
        // 01 23.
        assertArrayEquals(new byte[]{0x20, 0x24, 0x01, 0x31}, BCDCodeUtils.str2Bcd("20240131"));
        assertArrayEquals(new byte[]{0x01, 0x23}, BCDCodeUtils.str2Bcd("123"));
        byte[] terminal = CardManager.getTerminal("13800000001");
        // The eleven phone digits are padded to twelve, 013800000001, which gives six BCD bytes.
        assertArrayEquals(new byte[]{0x01, 0x38, 0x00, 0x00, 0x00, 0x01}, terminal);
        // Big-endian: 100000 is 0x000186A0.
        assertArrayEquals(new byte[]{0x00, 0x01, (byte) 0x86, (byte) 0xA0}, CardManager.intToBytesH(100000));
        // Four header bytes come first, then 0x0B = 11, the count of the 1 + 4 + 6 bytes that
        // follow. Those are the single byte 01, the amount 2000 as 00 00 07 D0 and the six
        // terminal bytes.
        assertArrayEquals(new byte[]{(byte) 0x80, 0x50, 0x00, 0x02, 0x0B, 0x01, 0x00, 0x00, 0x07, (byte) 0xD0,
                        0x01, 0x38, 0x00, 0x00, 0x00, 0x01},
                CardManager.initLoadCmd(CardManager.intToBytesH(2000), terminal));
        assertEquals(7, CardManager.getTransTime().length);
    }
}
