package com.brilazo.view.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.widget.CalendarView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.brilazo.common.util.AppUtils;
import com.brilazo.user.R;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * A FrameLayout that keeps day, month and year spinners and a CalendarView showing one date. The
 * date is held in currentCalendar and clamped to [minDateCalendar, maxDateCalendar]. Months are
 * 0-based, as in Calendar.
 */
public class DatePicker extends FrameLayout {
    private static final String TAG = DatePicker.class.getSimpleName();
    private final LinearLayout spinnersLayout; // 日月年从上到小的容器
    private final CalendarView calendarView;
    private final NumberPicker dayPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker yearPicker;
    private OnDateChangedListener onDateChangedListener;

    /**
     * The callback used to indicate the user changes the date.
     */
    public interface OnDateChangedListener {

        /**
         * Called upon a date change.
         *
         * @param view DatePicker
         * @param year The year that was set.
         * @param monthOfYear The month that was set (0-11) for compatibility
         * with {@link java.util.Calendar}.
         * @param dayOfMonth The day of the month that was set.
         */
        void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }
    /**
     * Scratch calendar for the constructor, setMinDate/setMaxDate and syncCalendarView. Each use
     * overwrites it, so it never holds state between calls.
     */
    private final Calendar tempCalendar;
    private final int numberOfMonths;

    /**
     * One shared instance reuses a single buffer and argument array, and each call clears the
     * buffer first. Calls must therefore not run at the same time, so use it only from the UI
     * thread. For example, 7 gives "07" and 123 gives "123".
     */
    public static final NumberPicker.Formatter TWO_DIGIT_FORMATTER = new NumberPicker.Formatter() {
        final StringBuilder mBuilder = new StringBuilder();
        final java.util.Formatter mFmt = new java.util.Formatter(mBuilder, Locale.US);
        final Object[] mArgs = new Object[1];

        public String format(int value) {
            mArgs[0] = value;
            // Without this reset, earlier output would stay in front of the new value.
            mBuilder.delete(0, mBuilder.length());
            mFmt.format("%02d", mArgs);
            return mFmt.toString();
        }
    };
    private final String[] shortMonths;
    /**
     * Only parses the minDate/maxDate XML attributes. For example, "01/31/2000" is 31 January
     * 2000.
     */
    private final DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy");
    private final Calendar minDateCalendar = Calendar.getInstance();
    private final Calendar maxDateCalendar = Calendar.getInstance();
    private Locale locale;
    private final Calendar currentCalendar = Calendar.getInstance();
    private boolean enabled = true;
    private final int dividerColor = 0xFFFF4181;

    /**
     * @param context The context the view is running in, through which it can access the current theme, resources, etc.
     */
    public DatePicker(Context context) {
        this(context, null);
    }

    /**
     * @param context The context the view is running in, through which it can access the current theme, resources, etc.
     * @param attrs The attributes of the XML tag that is inflating the view.
     */
    public DatePicker(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    /**
     * @param context The context the view is running in, through which it can access the current theme, resources, etc.
     * @param attrs The attributes of the XML tag that is inflating the view.
     * @param defStyle An attribute in the current theme that contains a reference to a style resource that supplies default values for the view.
     */
    public DatePicker(Context context, AttributeSet attrs, int defStyle) {
        // defStyle is used only for the attribute lookup below; FrameLayout does not receive it.
        super(context, attrs);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyDatePicker, defStyle, 0);
        final boolean spinnersShown = a.getBoolean(R.styleable.MyDatePicker_spinnersShown, true);
        final boolean calendarViewShown = a.getBoolean(R.styleable.MyDatePicker_calendarViewShown, true);
        // Used only when minDate/maxDate is absent or does not parse.
        final int startYear = a.getInt(R.styleable.MyDatePicker_startYear, 1900);
        final int endYear = a
                    .getInt(R.styleable.MyDatePicker_endYear, 2100);
        final String minDate = a.getString(R.styleable.MyDatePicker_minDate);
        final String maxDate = a.getString(R.styleable.MyDatePicker_maxDate);
        final int layoutResourceId = a.getResourceId(R.styleable.MyDatePicker_layout, R.layout.date_picker);
        a.recycle();
        tempCalendar = Calendar.getInstance();
        // This is 12 for the Gregorian calendar. It sizes shortMonths and sets the month spinner's
        // range.
        numberOfMonths = tempCalendar.getActualMaximum(Calendar.MONTH) + 1;
        shortMonths = new String[numberOfMonths];
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is attached to this view, so the findViewById calls below can find its
        // children. It must come before them.
        inflater.inflate(layoutResourceId, this, true);

        // Every spinner change re-reads all three values and goes through updateDate, whose wrap
        // steps carry a turned spinner into the neighbouring month or year; then the calendar view
        // is synced and the listener notified, as setDate does for a whole date.
        final NumberPicker.OnValueChangeListener onChangeListener = new NumberPicker.OnValueChangeListener() {
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateDate(yearPicker.getValue(), monthPicker.getValue(), dayPicker.getValue());
                syncCalendarView();
                notifyListener();
            }
        };

        this.spinnersLayout = (LinearLayout) findViewById(R.id.pickers);

        // calendar view day-picker
        this.calendarView = (CalendarView) findViewById(R.id.calendar_view);
        this.calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            public void onSelectedDayChange(CalendarView view, int year, int month, int monthDay) {
                setDate(year, month, monthDay);
            }
        });

        // day
        this.dayPicker = (NumberPicker) findViewById(R.id.day);
        this.dayPicker.setFormatter(TWO_DIGIT_FORMATTER);
        this.dayPicker.setOnLongPressUpdateInterval(100);
        this.dayPicker.setOnValueChangedListener(onChangeListener);
        // month
        this.monthPicker = (NumberPicker) findViewById(R.id.month);
        this.monthPicker.setMinValue(0);
        // The spinner values 0..numberOfMonths-1 match Calendar.MONTH.
        this.monthPicker.setMaxValue(numberOfMonths - 1);
        this.monthPicker.setDisplayedValues(getShortMonths());
        this.monthPicker.setOnLongPressUpdateInterval(200);
        this.monthPicker.setOnValueChangedListener(onChangeListener);
        // year
        this.yearPicker = (NumberPicker) findViewById(R.id.year);

        this.yearPicker.setOnLongPressUpdateInterval(100);
        this.yearPicker.setOnValueChangedListener(onChangeListener);

        // show only what the user required but make sure we show something
        if (!spinnersShown && !calendarViewShown) {
            setSpinnersShown(true);
        } else {
            setSpinnersShown(spinnersShown);
            setCalendarViewShown(calendarViewShown);

            // set the min date giving priority of the minDate over startYear
            tempCalendar.clear();
            if (!TextUtils.isEmpty(minDate)) {
                if (!parseDateInto(minDate, tempCalendar)) {
                    // A minDate that does not parse falls back to 1 January of startYear.
                    tempCalendar.set(startYear, 0, 1);
                }
            } else {
                tempCalendar.set(startYear, 0, 1);
            }
            minDateCalendar.clear();
            setMinDate(tempCalendar.getTimeInMillis());

            // set the max date giving priority of the maxDate over endYear
            tempCalendar.clear();
            if (!TextUtils.isEmpty(maxDate)) {
                if (!parseDateInto(maxDate, tempCalendar)) {
                    // A maxDate that does not parse falls back to midnight at the start of 31
                    // December of endYear.
                    tempCalendar.set(endYear, 11, 31);
                }
            } else {
                tempCalendar.set(endYear, 11, 31);
            }
            maxDateCalendar.clear();
            setMaxDate(tempCalendar.getTimeInMillis());

            // initialize to current date
            currentCalendar.setTimeInMillis(System.currentTimeMillis());
            // A null listener means construction fires no onDateChanged.
            init(currentCalendar.get(Calendar.YEAR), currentCalendar.get(Calendar.MONTH), currentCalendar.get(Calendar.DAY_OF_MONTH), null);
        }

        // re-order the number pickers to match the current date
        // format in the current locale
        updatePickerOrder();

        this.setSelectionDividerColor(yearPicker, dividerColor);
        this.setSelectionDividerColor(monthPicker, dividerColor);
        this.setSelectionDividerColor(dayPicker, dividerColor);
        AppUtils.dpToPx(getContext(), 56f);
    }

    /**
     * Returns the number of days to add to currentCalendar to reach `day`. At month ends it wraps
     * to the neighbouring month. Current 31 Jan with day 1 gives +1 (1 Feb). Current 1 Mar with
     * day 31 gives -1 (last day of Feb). Current 10 with day 15 gives +5.
     */
    private int dayOffset(int day) {
        int currDay = this.currentCalendar.get(Calendar.DAY_OF_MONTH);
        if (currDay == day) {
            return 0;
        }
        int maxDayOfCurrMonth = currentCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (day == 1 && currDay == maxDayOfCurrMonth) {
            return 1;
        }
        if (day == maxDayOfCurrMonth && currDay == 1) {
            return -1;
        }
        return day - currDay;
    }

    /**
     * Orders the spinners by the locale's date pattern. Text inside quotes is skipped and the
     * first match for each field wins. Fields not found are appended in the order month, day,
     * year.
     */
    private void updatePickerOrder() {
        DateFormat format = null;
        String[] localMonths = getShortMonths();
        // Short month names that start with a digit mean the locale shows months as numbers, so
        // the numeric pattern is used instead of the medium one.
        if (localMonths[0].startsWith("1")) {
            format = android.text.format.DateFormat.getDateFormat(getContext());
        } else {
            format = android.text.format.DateFormat.getMediumDateFormat(getContext());
        }
        String pattern = null;
        if (format instanceof SimpleDateFormat) {
            pattern = ((SimpleDateFormat) format).toPattern();
        } else {
            // getDateFormatOrder yields the field chars 'd', 'M' and 'y' directly.
            pattern = new String(android.text.format.DateFormat.getDateFormatOrder(getContext()));
        }

        LinearLayout viewGroup = this.spinnersLayout;

        // Clearing first makes sure each picker is added exactly once below.
        viewGroup.removeAllViews();

        boolean quoted = false;
        boolean didDay = false;
        boolean didMonth = false;
        boolean didYear = false;

        for (int i = 0; i < pattern.length(); ++i) {
            char ch = pattern.charAt(i);

            // The quote char itself toggles literal mode. A quote is never a field letter, so
            // toggling before the check is fine.
            if (ch == '\'') {
                quoted = !quoted;
            }

            if (!quoted) {
                if (ch == 'd' && !didDay) {
                    viewGroup.addView(this.dayPicker);
                    didDay = true;
                } else if ((ch == 'M' || ch == 'L') && !didMonth) {
                    viewGroup.addView(this.monthPicker);
                    didMonth = true;
                } else if (ch == 'y' && !didYear) {
                    viewGroup.addView(this.yearPicker);
                    didYear = true;
                }
            }
        }
        if (!didMonth) {
            viewGroup.addView(this.monthPicker);
        }
        if (!didDay) {
            viewGroup.addView(this.dayPicker);
        }
        if (!didYear) {
            viewGroup.addView(this.yearPicker);
        }
    }

    /**
     * Sets NumberPicker's private "mSelectionDivider" field through reflection. If the field is
     * missing, nothing changes. Failures are printed and ignored.
     */
    private void setSelectionDividerColor(NumberPicker picker, int color) {
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    ColorDrawable colorDrawable = new ColorDrawable(color);
                    pf.set(picker, colorDrawable);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Resources.NotFoundException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * Returns false and leaves outDate untouched when parsing fails. SimpleDateFormat is lenient
     * by default, so "13/01/2000" parses as January 2001.
     */
    private boolean parseDateInto(String date, Calendar outDate) {
        try {
            outDate.setTime(dateFormat.parse(date));
            return true;
        } catch (ParseException e) {
            Log.w(TAG, "Date: " + date + " not in format: " + "MM/dd/yyyy");
            return false;
        }
    }

    /**
     * Month steps with year wrap. Current December with month 0 gives +1, so updateDate carries
     * into January of the next year. Current January with month 11 gives -1.
     */
    private int monthOffset(int month) {
        int currMonth = this.currentCalendar.get(Calendar.MONTH);
        if (currMonth == month) {
            return 0;
        }
        if (month == 0 && currMonth == 11) {
            return 1;
        } else if (month == 11 && currMonth == 0) {
            return -1;
        } else {
            return month - currMonth;
        }
    }

    /**
     * Moves the calendar view only when it differs from the spinners. The move is made without
     * animation or centring.
     */
    private void syncCalendarView() {
        this.tempCalendar.setTimeInMillis(this.calendarView.getDate());
        if (tempCalendar.get(Calendar.YEAR) != this.yearPicker.getValue() ||
                    this.tempCalendar.get(Calendar.MONTH) != this.monthPicker.getValue() ||
                    this.tempCalendar.get(Calendar.DAY_OF_MONTH) != this.dayPicker.getValue()) {
            this.tempCalendar.clear();
            this.tempCalendar.set(this.yearPicker.getValue(), this.monthPicker.getValue(), this.dayPicker.getValue());
            this.calendarView.setDate(this.tempCalendar.getTimeInMillis(), false, false);
        }
    }

    /**
     * Both offsets are taken against the old currentCalendar before any field changes. Spinning
     * past a month end therefore carries into the next month or year.
     */
    private void updateDate(int year, int month, int dayOfMonth) {
        final int monthOffset = this.monthOffset(month);
        final int dayOffset = this.dayOffset(dayOfMonth);

        this.currentCalendar.set(Calendar.YEAR, year);
        // Calendar.add clamps the day. For example, 31 Jan plus one month gives 28 or 29 Feb.
        this.currentCalendar.add(Calendar.MONTH, monthOffset);
        this.currentCalendar.add(Calendar.DAY_OF_MONTH, dayOffset);
        // Clamp into [min, max] before the values are pushed to the spinners.
        if (this.currentCalendar.before(this.minDateCalendar)) {
            this.currentCalendar.setTimeInMillis(this.minDateCalendar.getTimeInMillis());
        } else if (this.currentCalendar.after(this.maxDateCalendar)) {
            this.currentCalendar.setTimeInMillis(this.maxDateCalendar.getTimeInMillis());
        }
        this.yearPicker.setValue(this.currentCalendar.get(Calendar.YEAR));
        this.monthPicker.setValue(this.currentCalendar.get(Calendar.MONTH));
        // Set the range before the value so setValue is not cut to the previous month's range.
        // Otherwise, going from Feb (max 28) to a 31st would land on 28.
        this.dayPicker.setMinValue(1);
        this.dayPicker.setMaxValue(this.currentCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        this.dayPicker.setValue(this.currentCalendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Reports the spinner values after clamping, which may differ from the requested date.
     */
    private void notifyListener() {
        if (this.onDateChangedListener != null) {
            this.onDateChangedListener.onDateChanged(this, this.yearPicker.getValue(), this.monthPicker.getValue(), this.dayPicker.getValue());
        }
    }

    /**
     * Cached for each default locale, and rebuilt into the same array when Locale.getDefault()
     * changes.
     */
    private String[] getShortMonths() {
        Locale currLocale = Locale.getDefault();
        if (currLocale.equals(this.locale)) {
            return this.shortMonths;
        }
        for (int i = 0; i < numberOfMonths; i++) {
            shortMonths[i] = DateUtils.getMonthString(Calendar.JANUARY + i, DateUtils.LENGTH_MEDIUM);
        }
        this.locale = currLocale;
        return this.shortMonths;
    }

    /**
     * Override so we are in complete control of save / restore for this widget.
     */
    @Override
    protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        // Children do not restore their own state. Only this view's SavedState is applied.
        dispatchThawSelfOnly(container);
    }

    /**
     * Get whether calendar view is shown.
     *
     * @return True if the calendar view is shown.
     */
    public boolean getCalendarViewShown() {
        // isShown also needs every ancestor to be visible and attached, so this can be false after
        // setCalendarViewShown(true).
        return this.calendarView.isShown();
    }

    /**
     * @return The selected day of month.
     */
    public int getDayOfMonth() {
        return this.dayPicker.getValue();
    }

    /**
     * Get the maximal date supported by this {@link DatePicker} in milliseconds since January 1, 1970
     * 00:00:00 in {@link TimeZone#getDefault()} time zone.
     *
     * @return The maximal supported date.
     */
    public long getMaxDate() {
        // The bounds are read back from the calendar view, not from
        // maxDateCalendar/minDateCalendar.
        return this.calendarView.getMaxDate();
    }

    /**
     * Get the minimal date supported by this {@link DatePicker} in milliseconds since January 1,
     * 1970 00:00:00 in {@link TimeZone#getDefault()} time zone.
     *
     * @return The minimal supported date.
     */
    public long getMinDate() {
        return this.calendarView.getMinDate();
    }

    /**
     * @return The selected month.
     */
    public int getMonth() {
        return this.monthPicker.getValue();
    }

    /**
     * Gets whether the spinners are shown.
     *
     * @return True if the spinners are shown.
     */
    public boolean getSpinnersShown() {
        return this.spinnersLayout.isShown();
    }

    /**
     * @return The selected year.
     */
    public int getYear() {
        return this.yearPicker.getValue();
    }

    @Override
    public boolean isEnabled() {
        return this.enabled;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The state must be the SavedState written by onSaveInstanceState, or the cast throws.
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // Restores through init, so the saved date is taken as given, the calendar view is synced
        // and the listener is not notified.
        init(ss.year, ss.month, ss.day, this.onDateChangedListener);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        return new SavedState(superState, this.yearPicker.getValue(), this.monthPicker.getValue(), this.dayPicker.getValue());
    }

    /**
     * Sets whether the calendar view is shown.
     *
     * @param shown True if the calendar view is to be shown.
     */
    public void setCalendarViewShown(boolean shown) {
        this.calendarView.setVisibility(shown ? VISIBLE : GONE);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Returns early when the state is unchanged.
        if (this.enabled == enabled) {
            return;
        }
        super.setEnabled(enabled);
        this.dayPicker.setEnabled(enabled);
        this.monthPicker.setEnabled(enabled);
        this.yearPicker.setEnabled(enabled);
        this.calendarView.setEnabled(enabled);
        this.enabled = enabled;
    }

    /**
     * Sets the maximal date supported by this {@link DatePicker} in milliseconds since January 1,
     * 1970 00:00:00 in {@link TimeZone#getDefault()} time zone.
     * <p>
     * Note: The default maximal date is 2100:12:31.
     * </p>
     *
     * @param maxDate The maximal supported date.
     */
    public void setMaxDate(long maxDate) {
        this.tempCalendar.setTimeInMillis(maxDate);
        if (this.tempCalendar.get(Calendar.YEAR) == this.maxDateCalendar.get(Calendar.YEAR)
                    && this.tempCalendar.get(Calendar.DAY_OF_YEAR) == this.maxDateCalendar.get(Calendar.DAY_OF_YEAR)) {
            return;
        }
        this.maxDateCalendar.setTimeInMillis(maxDate);
        // Both ends of the year range are refreshed, because the min and max setters share this
        // step.
        this.yearPicker.setMinValue(this.minDateCalendar.get(Calendar.YEAR));
        this.yearPicker.setMaxValue(this.maxDateCalendar.get(Calendar.YEAR));
        this.calendarView.setMaxDate(maxDate);
        updateDate(this.yearPicker.getValue(), this.monthPicker.getValue(), this.dayPicker.getValue());
    }

    /**
     * Sets the minimal date supported by this {@link DatePicker} in milliseconds since January 1,
     * 1970 00:00:00 in {@link TimeZone#getDefault()} time zone.
     * <p>
     * Note: The default minimal date is 1900:01:01.
     * </p>
     *
     * @param minDate The minimal supported date.
     */
    public void setMinDate(long minDate) {
        this.tempCalendar.setTimeInMillis(minDate);
        if (this.tempCalendar.get(Calendar.YEAR) == this.minDateCalendar.get(Calendar.YEAR)
                    && this.tempCalendar.get(Calendar.DAY_OF_YEAR) == this.minDateCalendar.get(Calendar.DAY_OF_YEAR)) {
            return;
        }
        this.minDateCalendar.setTimeInMillis(minDate);
        this.yearPicker.setMinValue(this.minDateCalendar.get(Calendar.YEAR));
        this.yearPicker.setMaxValue(this.maxDateCalendar.get(Calendar.YEAR));
        this.calendarView.setMinDate(minDate);
        updateDate(this.yearPicker.getValue(), this.monthPicker.getValue(), this.dayPicker.getValue());
    }

    /**
     * Sets whether the spinners are shown.
     *
     * @param shown True if the spinners are to be shown.
     */
    public void setSpinnersShown(boolean shown) {
        this.spinnersLayout.setVisibility(shown ? VISIBLE : GONE);
    }

    /**
     * Initialize the state.
     *
     * @param year The initial year.
     * @param monthOfYear The initial month <strong>starting from zero</strong>.
     * @param dayOfMonth The initial day of the month.
     * @param onDateChangedListener How user is notified date is changed by user, can be null.
     */
    public void init(int year, int monthOfYear, int dayOfMonth, OnDateChangedListener onDateChangedListener) {
        // The listener is detached while the initial date is applied, so no callback fires for it.
        this.onDateChangedListener = null;
        // The initial date is taken as given: with currentCalendar already on it, updateDate's
        // spinner wrap steps are zero and it only clamps the date into [min, max].
        this.currentCalendar.set(year, monthOfYear, dayOfMonth);
        this.updateDate(year, monthOfYear, dayOfMonth);
        syncCalendarView();
        this.onDateChangedListener = onDateChangedListener;
    }

    /**
     * Sets the current date.
     *
     * @param year The current year.
     * @param month The current month <strong>starting from zero</strong>.
     * @param dayOfMonth The current day of the month.
     */
    public void setDate(int year, int month, int dayOfMonth) {
        // Returning early on an equal date ends the loop of calendar change, then setDate, then
        // updating the same widgets. It also means the listener fires only on a real change.
        if (this.currentCalendar.get(Calendar.YEAR) == year &&
                    this.currentCalendar.get(Calendar.MONTH) == month &&
                    this.currentCalendar.get(Calendar.DAY_OF_MONTH) == dayOfMonth) {
            return;
        }
        // The date is taken as given: with currentCalendar already on it, updateDate's spinner
        // wrap steps are zero and it only clamps the date into [min, max].
        this.currentCalendar.set(year, month, dayOfMonth);
        // Order matters: spinners first, then the calendar view, then the listener, so the
        // listener reads consistent values.
        this.updateDate(year, month, dayOfMonth);
        syncCalendarView();
        notifyListener();
    }

    /**
     * Class for managing state storing/restoring.
     */
    private static class SavedState extends BaseSavedState {

        private final int year;

        private final int month;

        private final int day;

        /**
         * Constructor called from
         * {@link DatePicker#onSaveInstanceState()}
         */
        private SavedState(Parcelable superState, int year, int month, int day) {
            super(superState);
            this.year = year;
            this.month = month;
            this.day = day;
        }

        /**
         * Constructor called from {@link #CREATOR}
         */
        private SavedState(Parcel in) {
            super(in);
            this.year = in.readInt();
            this.month = in.readInt();
            this.day = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(this.year);
            dest.writeInt(this.month);
            dest.writeInt(this.day);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Creator<SavedState>() {

            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
