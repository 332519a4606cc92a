/*
 * Checks DateUtils' conversions between the 14-digit record time text, other text formats and
 * epoch milliseconds, including what it returns for input that does not parse.
 */
package talrivik.com.constant;

import org.junit.Test;

import java.util.Calendar;
import java.util.GregorianCalendar;

import static org.junit.Assert.assertEquals;

/** The time rules the record screens show and sort by. */
public class DateUtilsTest {

    private static final String RECORD = "yyyyMMddHHmmss";

    @Test
    public void whatDoesNotParseGivesEmptyTextAndZeroMillis() {
        assertEquals("2024-02-29 08:05:09", DateUtils.changeFormat("20240229080509", RECORD, "yyyy-MM-dd HH:mm:ss"));
        // A 30 February, a date in another layout, the empty string and null must all fail to
        // parse. Each yields "" from changeFormat and 0 from getLongTime, so the record pattern
        // does not roll 20240230 over into March.
        for (String bad : new String[]{"20240230080509", "2024-01-01", "", null}) {
            assertEquals("", DateUtils.changeFormat(bad, RECORD, "yyyy-MM-dd HH:mm:ss"));
            assertEquals(Long.valueOf(0), DateUtils.getLongTime(bad, RECORD));
        }
        long millis = new GregorianCalendar(2024, Calendar.JANUARY, 10, 8, 15, 0).getTimeInMillis();
        // millis comes from GregorianCalendar in the default time zone, so getLongTime must parse
        // in that same zone for the two to match.
        assertEquals(Long.valueOf(millis), DateUtils.getLongTime("20240110081500", RECORD));
    }

    @Test
    public void changeDayCrossesMonthAndYearEnds() {
        long march1 = new GregorianCalendar(2024, Calendar.MARCH, 1, 12, 0).getTimeInMillis();
        // 2024 is a leap year, so one day before 1 March is 29 February.
        assertEquals("20240229", DateUtils.changeDay(march1, -1, "yyyyMMdd"));
        long newYearsEve = new GregorianCalendar(2023, Calendar.DECEMBER, 31, 23, 30).getTimeInMillis();
        assertEquals("2023-12-31", DateUtils.formatData(newYearsEve, "yyyy-MM-dd"));
        assertEquals("2024-01-01", DateUtils.changeDay(newYearsEve, 1, "yyyy-MM-dd"));
    }
}
