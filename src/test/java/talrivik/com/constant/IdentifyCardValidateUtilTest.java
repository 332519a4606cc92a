/*
 * Checks IdentifyCardValidateUtil. validate only tests the 18-character shape. validateEffective
 * also checks that the birth date is real and the check digit is right, returning the number
 * itself on success or a Chinese error text otherwise.
 */
package talrivik.com.constant;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The ID-number rules that registration (J5) and the card screens rest on. */
public class IdentifyCardValidateUtilTest {

    @Test
    public void formatIsSixDigitsDateThreeDigitsAndADigitOrX() {
        assertTrue(IdentifyCardValidateUtil.validate("110101199509090079"));
        assertTrue(IdentifyCardValidateUtil.validate("11010519491231002X"));
        assertTrue(IdentifyCardValidateUtil.validate("11010519491231002x"));
        // Each bad value breaks one rule: null, 17 characters, 19 characters, X not in last place,
        // year 17xx, month 13, day 32, and Y as the last character.
        for (String bad : new String[]{null, "11010119950909007", "1101011995090900790", "1101011995090900X9",
                "110101179509090079", "110101199513090079", "110101199509320079", "11010119950909007Y"}) {
            assertFalse(bad, IdentifyCardValidateUtil.validate(bad));
        }
    }

    @Test
    public void effectiveNumberNeedsARealPastBirthDateAndTheRightCheckDigit() {
        assertEquals("110101199509090079", IdentifyCardValidateUtil.validateEffective("110101199509090079", false));
        assertEquals("110101200002290018", IdentifyCardValidateUtil.validateEffective("110101200002290018", false));
        // check digit: remainder 2 is X, in either case; upperCase asks for the capital
        assertEquals("11010519491231002x", IdentifyCardValidateUtil.validateEffective("11010519491231002x", false));
        // With upperCase true, a lowercase x comes back as capital X; with false, the input is
        // returned as given.
        assertEquals("11010519491231002X", IdentifyCardValidateUtil.validateEffective("11010519491231002x", true));
        // These are the same digits as the valid first number but ending in 0, so the check digit
        // no longer matches.
        assertEquals("身份证号码校验码错误", IdentifyCardValidateUtil.validateEffective("110101199509090070", false));
        assertEquals("身份证号码校验码错误", IdentifyCardValidateUtil.validateEffective("110105194912310020", false));
        // birth dates: 30 February, 29 February of 1900, a day still to come
        assertEquals("身份证生日无效", IdentifyCardValidateUtil.validateEffective("11010120000230001X", false));
        // 1900 is divisible by 100 but not by 400, so it has no 29 February.
        assertEquals("身份证生日无效", IdentifyCardValidateUtil.validateEffective("110101190002290011", false));
        assertEquals("身份证生日无效", IdentifyCardValidateUtil.validateEffective("110101209912310015", false));
        // A 17-character number gets the format error, not a date or check-digit error.
        assertEquals("身份证号码格式错误", IdentifyCardValidateUtil.validateEffective("11010119950909007", false));
    }
}
