package com.brilazo.view.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.brilazo.user.R;

import java.util.Calendar;

/**
 * An AlertDialog around a DatePicker. OK reports the picked date to OnDateSetListener, and Cancel
 * cancels the dialog.
 */
public class DatePickerDialog extends AlertDialog implements DialogInterface.OnClickListener, DatePicker.OnDateChangedListener {
    private final DatePicker datePicker;
    private OnDateSetListener onDateSetListener;

    /**
     * The callback used to indicate the user is done filling in the date.
     */
    public interface OnDateSetListener {
        /**
         * @param view The view associated with this listener.
         * @param year The year that was set.
         * @param monthOfYear The month that was set (0-11) for compatibility with
         * {@link java.util.Calendar}.
         * @param dayOfMonth The day of the month that was set.
         */
        void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    /**
     * @param context Parent.
     * @param callback How parent is notified.
     * @param year The initial year of the dialog.
     * @param monthOfYear The initial month of the dialog starting from zero.
     * @param dayOfMonth The initial day of the dialog.
     */
    public DatePickerDialog(Context context, OnDateSetListener callback, int year, int monthOfYear, int dayOfMonth) {
        // The theme argument is ignored and a null calendar keeps the explicit date fields.
        this(context, 0, callback, null, year, monthOfYear, dayOfMonth);
    }

    private DatePickerDialog(
            Context context,
            int theme,
            OnDateSetListener listener,
            Calendar calendar,
            int year,
            int monthOfYear,
            int dayOfMonth) {
        // The theme parameter is not used; the style is always MyAlertDialogStyle.
        super(context, R.style.MyAlertDialogStyle);
        Context themeContext = getContext();
        final LayoutInflater inflater = LayoutInflater.from(themeContext);
        final View view = inflater.inflate(R.layout.date_picker_dialog, null);
        setView(view);
        setButton(BUTTON_POSITIVE, themeContext.getString(R.string.msg_posive), this);
        setButton(BUTTON_NEGATIVE, themeContext.getString(R.string.msg_cancel), this);
        // A non-null calendar overrides the year, month and day arguments.
        if (calendar != null) {
            year = calendar.get(Calendar.YEAR);
            monthOfYear = calendar.get(Calendar.MONTH);
            dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        }
        this.datePicker = (DatePicker) view.findViewById(R.id.datePicker);
        // init runs before the set listener is stored. This dialog becomes the picker's change
        // listener.
        this.datePicker.init(year, monthOfYear, dayOfMonth, this);
        this.onDateSetListener = listener;
    }

    /**
     * @return The {@link DatePicker} contained in this dialog.
     */
    public DatePicker getDatePicker() {
        return this.datePicker;
    }

    public void onDateChanged(DatePicker view, int year, int month, int day) {
        // The values reported already match the picker's date, so init leaves the date unchanged
        // and keeps this dialog as the listener.
        this.datePicker.init(year, month, day, this);
    }

    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case BUTTON_NEGATIVE:
                cancel();
                break;
            case BUTTON_POSITIVE:
                // With no listener, OK only closes the dialog.
                if (this.onDateSetListener != null) {
                    // Clearing focus commits a value still being typed into a spinner before it is
                    // read.
                    this.datePicker.clearFocus();
                    this.onDateSetListener.onDateSet(this.datePicker,
                            this.datePicker.getYear(),
                            this.datePicker.getMonth(),
                            this.datePicker.getDayOfMonth());
                }
                break;
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The keys must match onSaveInstanceState. The month is 0-based.
        int year = savedInstanceState.getInt("year");
        int month = savedInstanceState.getInt("month");
        int day = savedInstanceState.getInt("day");
        // Restoring through init fires no onDateSet.
        this.datePicker.init(year, month, day, this);
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle state = super.onSaveInstanceState();
        state.putInt("year", this.datePicker.getYear());
        state.putInt("month", this.datePicker.getMonth());
        state.putInt("day", this.datePicker.getDayOfMonth());
        return state;
    }
}
