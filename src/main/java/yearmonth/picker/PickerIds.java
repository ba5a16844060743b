/*
 * Holds the resource ids of the month and year NumberPicker widgets that NumberPickerView looks up
 * in the inflated layout.
 */
package yearmonth.picker;

import com.zendator.connect.R;

public final class PickerIds {

    public static final int monthPickerId;
    public static final int yearPickerId;

    static {
        monthPickerId = R.id.np__month;
        yearPickerId = R.id.np__year;
    }

}
