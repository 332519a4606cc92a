/*
 * Date helpers on SimpleDateFormat with Locale.CHINA, using a new formatter on each call. All
 * parsing goes through one strict helper, which gives null for a null or unparsable string.
 * changeFormat turns that null into "" and getLongTime turns it into 0.
 */
package talrivik.com.constant;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    /**
     * 按 pattern 格式化毫秒时间
     */
    public static String formatData(long time, String pattern) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    /**
     * 把 fromPattern 格式的时间改为 toPattern 格式，无法解析时返回 ""
     */
    public static String changeFormat(String time, String fromPattern, String toPattern) {
        Date date = parse(time, fromPattern);
        return date == null ? "" : new SimpleDateFormat(toPattern, Locale.CHINA).format(date);
    }

    /**
     * time 前后移 days 天，按 pattern 格式化
     */
    public static String changeDay(long time, int days, String pattern) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        // Adding to DAY_OF_MONTH carries into the month and year, so the last day of a month plus
        // 1 gives the first of the next month. Negative days go back.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return formatData(calendar.getTimeInMillis(), pattern);
    }

    /**
     * pattern 格式时间的毫秒数，无法解析时为 0
     */
    public static Long getLongTime(String time, String pattern) {
        Date date = parse(time, pattern);
        return date == null ? 0L : date.getTime();
    }

    private static Date parse(String time, String pattern) {
        if (time == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        // Strict mode rejects values such as month 13 instead of rolling them into the next year.
        format.setLenient(false);
        try {
            return format.parse(time);
        } catch (ParseException e) {
            return null;
        }
    }
}
