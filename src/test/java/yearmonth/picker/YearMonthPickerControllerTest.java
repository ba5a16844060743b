/*
 * Tests YearMonthPickerController on a NumberPickerView built from the inflated picker layout. The
 * controller's initialize takes a year, a 0-based month as in Calendar, and an optional listener.
 * It clamps that year and month to the min and max dates, which here start at 1900 and 2100 unless
 * set. The tests cover clamping, month names, wrapping from December into the next year, and
 * changing a limit inside the current limit year.
 */
package yearmonth.picker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.view.View;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class YearMonthPickerControllerTest {

    private final View layout = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(LayoutIds.layoutId, null);
    private final NumberPickerView pickers = new NumberPickerView(layout);

    /**
     * clear() zeroes the time fields, so only the date counts; months are 0-based, so date(2030,
     * 3, 15) is 15 April 2030.
     */
    private static long date(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year, month, day);
        return c.getTimeInMillis();
    }

    @Test
    public void clampsTheSelectionToItsBounds() {
        YearMonthPickerController controller = new YearMonthPickerController(pickers, MonthNameStyle.LONG);
        // 1850 is below the lowest year, so both year and month clamp to January 1900 and month 5
        // is dropped.
        controller.initialize(1850, 5, null);
        assertEquals(1900, controller.getYear());
        assertEquals(0, controller.getMonth());

        controller.setMaxDate(date(2030, 3, 15));
        // September 2031 is past the 15 April 2030 limit, so it becomes April 2030, and in that
        // year the month picker stops at April (3).
        controller.initialize(2031, 8, null);
        assertEquals(2030, controller.getYear());
        assertEquals(3, controller.getMonth());
        assertEquals(3, pickers.getMonthPicker().getMaxValue());
        assertEquals(2030, pickers.getYearPicker().getMaxValue());
    }

    @Test
    public void namesTheMonthsAndWrapsTheYear() {
        YearMonthPickerController controller = new YearMonthPickerController(pickers, MonthNameStyle.SHORT);
        controller.initialize(2024, 11, null);
        // SHORT gives three-letter names; only the first three entries are compared.
        assertArrayEquals(new String[] {"Jan", "Feb", "Mar"}, java.util.Arrays.copyOf(pickers.getMonthPicker().getDisplayedValues(), 3));

        int[] changed = new int[2];
        controller.initialize(2024, 11, (year, month) -> {
            changed[0] = year;
            changed[1] = month;
        });
        // Moving the month picker from 11 to 0 (December to January) also advances the year, so
        // the listener sees 2025 and 0.
        controller.onValueChange(pickers.getMonthPicker(), 11, 0);
        assertEquals(2025, changed[0]);
        assertEquals(0, changed[1]);
    }

    @Test
    public void keepsAMonthPickedFromTheLastDayOfALongerMonth() {
        YearMonthPickerController controller = new YearMonthPickerController(pickers, MonthNameStyle.LONG);
        controller.initialize(2101, 0, null); // clamped to 31 December 2100
        // Going from December to November keeps November (10) instead of letting the 31st roll the
        // date into December.
        controller.onValueChange(pickers.getMonthPicker(), 11, 10);
        assertEquals(2100, controller.getYear());
        assertEquals(10, controller.getMonth());
    }

    @Test
    public void takesANewLimitInTheCurrentLimitsYear() {
        YearMonthPickerController controller = new YearMonthPickerController(pickers, MonthNameStyle.LONG);
        controller.setMaxDate(date(2100, 5, 15));
        // The new 15 June 2100 limit falls in the default max year 2100, and September 2100 is
        // clamped to June (5).
        controller.initialize(2100, 8, null);
        assertEquals(5, controller.getMonth());

        controller.setMinDate(date(1900, 3, 10));
        // With the minimum at 10 April 1900, January 1900 is raised to April (3).
        controller.initialize(1900, 0, null);
        assertEquals(3, controller.getMonth());
    }
}
