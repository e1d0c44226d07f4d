/*
 * Builds a DatePickerDialog from three fields a caller sets before the fragment is shown: the date
 * it opens on, an optional earliest date, and the listener that receives the chosen date.
 * onCreateDialog reads all three only when the dialog is created, so changing them afterwards does
 * not affect a dialog already showing.
 */
package uma.multi.alarmclock.manager.android.simplealarm.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * A DatePickerDialog opened on the selected date that allows no date before the minimum.
 */
public class DatePickerFragment extends DialogFragment {
    /**
     * Defaults to the moment the fragment was constructed, so without setSelectedDate the dialog
     * opens on that day.
     */
    public Calendar selectedDate = Calendar.getInstance();
    public Calendar minDate;
    public DatePickerDialog.OnDateSetListener onDateSetListener;

    public void setSelectedDate(Calendar selectedDate) {
        this.selectedDate = selectedDate;
    }

    public void setMinDate(Calendar minDate) {
        this.minDate = minDate;
    }

    public void setOnDateSetListener(DatePickerDialog.OnDateSetListener onDateSetListener) {
        this.onDateSetListener = onDateSetListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        DatePickerDialog dialog = new DatePickerDialog(requireActivity(), onDateSetListener,
                selectedDate.get(Calendar.YEAR), selectedDate.get(Calendar.MONTH), selectedDate.get(Calendar.DAY_OF_MONTH));
        // With no minimum every date can be picked; otherwise the picker takes the minimum as
        // epoch milliseconds.
        if (minDate != null) {
            dialog.getDatePicker().setMinDate(minDate.getTimeInMillis());
        }
        return dialog;
    }
}
