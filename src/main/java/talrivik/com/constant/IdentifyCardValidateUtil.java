/*
 * Checks an 18-character ID number in three stages. validate applies the format pattern.
 * validateEffective then parses the birth date strictly and rejects future dates. Last, it
 * compares the final character with the check code from the weighted sum of the first 17 digits
 * modulo 11.
 */
package talrivik.com.constant;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 18 位居民身份证号码校验
 */
public class IdentifyCardValidateUtil {
    //前 17 位的加权因子
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    //余数 0-10 对应的校验码
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    /**
     * 格式：6 位地区码 + 出生年月日 + 3 位顺序码 + 校验位（数字或 X）
     */
    public static boolean validate(String idNum) {
        return idNum != null && idNum.matches(
                "\\d{6}(18|19|20)\\d{2}(0[1-9]|1[0-2])(0[1-9]|[12]\\d|3[01])\\d{3}[0-9Xx]");
    }

    /**
     * 校验出生日期和校验码。通过时返回号码本身（upperCase 为 true 时校验位 x 转为大写），
     * 否则返回要提示的错误信息
     */
    public static String validateEffective(String idNum, boolean upperCase) {
        if (!validate(idNum)) {
            return "身份证号码格式错误";
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
        format.setLenient(false);
        try {
            // Characters 6 to 13 hold yyyyMMdd, and strict parsing rejects days the pattern lets
            // through, such as the 31st of a 30-day month.
            Date birthday = format.parse(idNum.substring(6, 14));
            if (birthday.after(new Date())) {
                return "身份证生日无效";
            }
        } catch (ParseException e) {
            return "身份证生日无效";
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // Example: a weighted sum of 123 leaves 123 % 11 = 2, so the last character must be X,
            // and a lowercase x also passes.
            sum += (idNum.charAt(i) - '0') * WEIGHTS[i];
        }
        if (Character.toUpperCase(idNum.charAt(17)) != CHECK_CODES[sum % 11]) {
            return "身份证号码校验码错误";
        }
        return upperCase ? idNum.toUpperCase(Locale.US) : idNum;
    }
}
