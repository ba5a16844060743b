/*
 * Holds the resource id of the month-year dialog layout that YearMonthPickerDialog inflates.
 */
package yearmonth.picker;

import com.zendator.connect.R;

public final class LayoutIds {

    public static final int layoutId;

    static {
        layoutId = R.layout.npv_alert_dialog_month_year_picker;
    }
}
