/*
 * Builds an alert dialog around a date picker and a time picker from dialog_deposit_time. The
 * caller creates it with newInstance and must call setCallback before the user can press OK. The
 * positive button reads both pickers and formats their values into one string, while Cancel only
 * dismisses the dialog.
 */
package hk.com.lanberel.ui.fragment.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import hk.com.lanberel.res.R;

import java.util.Locale;

/**
 * Picks the date and time of a deposit; OK hands them to the listener as "yyyy-MM-dd HH:mm".
 */
public final class DepositTimePickerDialog extends DialogFragment {

    public interface OnTimeSelectedListener {
        void onTimeSelected(String date);
    }

    /**
     * This receives the formatted text only when OK is pressed; it is never called on Cancel.
     */
    private OnTimeSelectedListener callback;

    public static DepositTimePickerDialog newInstance() {
        return new DepositTimePickerDialog();
    }

    public void setCallback(OnTimeSelectedListener callback) {
        this.callback = callback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_deposit_time, null);
        final DatePicker datePicker = view.findViewById(R.id.date_picker);
        final TimePicker timePicker = view.findViewById(R.id.time_picker);
        // The 24-hour view matches the HH field of the output.
        timePicker.setIs24HourView(true);
        // DatePicker months count from zero, hence the +1. Locale.ENGLISH keeps the digits ASCII
        // on any device. Example: month index 2, hour 9 and minute 7 give "03" and "09:07".
        return new AlertDialog.Builder(getActivity())
                .setView(view)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> callback.onTimeSelected(String.format(Locale.ENGLISH,
                        "%04d-%02d-%02d %02d:%02d", datePicker.getYear(), datePicker.getMonth() + 1,
                        datePicker.getDayOfMonth(), timePicker.getHour(), timePicker.getMinute())))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
