package talrivik.com.rzcard.ui.dataChoose;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Date (and optionally time) dialog limited to a range, built on the platform pickers.
 * Times are given and returned as "yyyy-MM-dd HH:mm" ("yyyy-MM-dd" also accepted by show).
 */
public class CustomDatePicker {

    private static final String FORMAT_TIME = "yyyy-MM-dd HH:mm";
    private static final String FORMAT_DATE = "yyyy-MM-dd";

    public interface ResultHandler {
        /**
         * @param time  the picked time, "yyyy-MM-dd HH:mm", or "yyyy-MM-dd" when hours are hidden
         * @param mtime its millis (the start of the day when hours are hidden)
         */
        void handle(String time, long mtime);
    }

    private final Context context;
    private final ResultHandler handler;
    private final long startMillis;
    private final long endMillis;
    private boolean specificTime = true;

    public CustomDatePicker(Context context, ResultHandler handler, String startTime, String endTime) {
        this.context = context;
        this.handler = handler;
        this.startMillis = parse(startTime, 0L);
        this.endMillis = parse(endTime, System.currentTimeMillis());
    }

    /** Whether hours and minutes are picked too (a time dialog follows the date). */
    public void showSpecificTime(boolean show) {
        specificTime = show;
    }

    /**
     * The platform date picker pages through months without an end, so looping needs no switch.
     */
    public void setIsLoop(boolean isLoop) {
    }

    /** Opens the dialog at the given time (clamped to the range; now when unparsable). */
    public void show(String time) {
        long millis = Math.min(Math.max(parse(time, System.currentTimeMillis()), startMillis), endMillis);
        final Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millis);
        DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                cal.set(year, month, dayOfMonth);
                if (specificTime) {
                    new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                            cal.set(Calendar.MINUTE, minute);
                            cal.set(Calendar.SECOND, 0);
                            cal.set(Calendar.MILLISECOND, 0);
                            deliver(cal, FORMAT_TIME);
                        }
                    }, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true).show();
                } else {
                    cal.set(Calendar.HOUR_OF_DAY, 0);
                    cal.set(Calendar.MINUTE, 0);
                    cal.set(Calendar.SECOND, 0);
                    cal.set(Calendar.MILLISECOND, 0);
                    deliver(cal, FORMAT_DATE);
                }
            }
        }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        dialog.getDatePicker().setMinDate(startMillis);
        dialog.getDatePicker().setMaxDate(endMillis);
        dialog.show();
    }

    private void deliver(Calendar cal, String format) {
        long millis = cal.getTimeInMillis();
        handler.handle(new SimpleDateFormat(format, Locale.getDefault()).format(cal.getTime()), millis);
    }

    private static long parse(String time, long fallback) {
        if (time != null) {
            String[] formats = {FORMAT_TIME, FORMAT_DATE};
            for (String format : formats) {
                try {
                    return new SimpleDateFormat(format, Locale.getDefault()).parse(time).getTime();
                } catch (ParseException e) {
                    // try the next format
                }
            }
        }
        return fallback;
    }
}
