package yearmonth.picker;

import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

/**
 * Dialog fragment showing a YearMonthPickerDialog. a2 takes the month (0-11) first, then the year;
 * e2 sets the listener, which is read when OK is pressed, so it may be set after show().
 */
public class d_2 extends DialogFragment {

    private YearMonthPickerDialog.OnDateSetListener listener;

    public static d_2 a2(int month, int year) {
        d_2 fragment = new d_2();
        Bundle args = new Bundle();
        args.putInt("month", month);
        args.putInt("year", year);
        fragment.setArguments(args);
        return fragment;
    }

    public void e2(YearMonthPickerDialog.OnDateSetListener listener) {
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
