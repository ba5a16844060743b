package yearmonth.picker;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * Dialog fragment showing a YearMonthPickerDialog. newInstance takes the month (0-11) first, then the year;
 * setOnDateSetListener sets the listener, which is read when OK is pressed, so it may be set after show().
 */
public class YearMonthPickerDialogFragment extends DialogFragment {

    private YearMonthPickerDialog.OnDateSetListener listener;

    public static YearMonthPickerDialogFragment newInstance(int month, int year) {
        YearMonthPickerDialogFragment fragment = new YearMonthPickerDialogFragment();
        Bundle args = new Bundle();
        args.putInt("month", month);
        args.putInt("year", year);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnDateSetListener(YearMonthPickerDialog.OnDateSetListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        return new YearMonthPickerDialog(requireContext(), getTheme(), args.getInt("year"),
                args.getInt("month"), MonthNameStyle.SHORT, (year, month) -> {
                    if (listener != null) {
                        listener.onDateSet(year, month);
                    }
                });
    }
}
