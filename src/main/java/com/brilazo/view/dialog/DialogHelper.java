/*
 * Builds the profile dialogs: a birthday picker seeded from the stored user info, a sex choice
 * whose radio clicks go straight to a listener, and a progress dialog showing a message. The first
 * two are shown before they are returned, while the progress dialog is only created, so the caller
 * shows and dismisses it.
 */
package com.brilazo.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brilazo.user.R;
import com.brilazo.user.UserInfoHelper;
import com.brilazo.user.account.UserInfo2;

public class DialogHelper {

    public static Dialog showBirthdayDialog(Context context, DatePickerDialog.OnDateSetListener onDateSetListener) {
        UserInfo2 info = UserInfoHelper.loadUserInfo(context);

        // Fallback date is 1 January 1980; the month is zero-based, as DatePickerDialog expects.
        int year = 1980;
        int month = 0;
        int day = 1;
        if (info != null && !TextUtils.isEmpty(info.birthday)) {
            // Expects "year-month-day", for example "1992-07-15" gives year 1992, month 6 and day
            // 15. Any other part count keeps the fallback.
            String[] ymd = info.birthday.split("-");
            if (ymd != null && ymd.length == 3) {
                try {
                    // All three parse before any is taken, so a bad part keeps the whole fallback.
                    int y = Integer.valueOf(ymd[0]);
                    int m = Integer.valueOf(ymd[1]) - 1;
                    day = Integer.valueOf(ymd[2]);
                    year = y;
                    month = m;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        DatePickerDialog dialog = new DatePickerDialog(context, onDateSetListener, year, month, day);
        // Hides the calendar view so only the day, month and year spinners show.
        dialog.getDatePicker().setCalendarViewShown(false);
        dialog.setTitle("生日");
        dialog.show();
        return dialog;
    }
    
    public interface OnSexSelectedListener {
        public void onSexSelected(boolean male);
    }

    public static AlertDialog showSexDialog(Context context, final OnSexSelectedListener listener, String sex) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_sex_layout, null);
        builder.setView(contentView);
        builder.setTitle(R.string.msg_choice_sex);
        final RadioButton maleButton = (RadioButton) contentView.findViewById(R.id.rd_man);
        final RadioButton femaleButton = (RadioButton) contentView.findViewById(R.id.rd_woman);
        
        // sex must not be null. The unset text leaves both buttons as the layout inflates them.
        if (!sex.equals(context.getString(R.string.msg_un_setting))) {
            // Any other value, including an empty string, checks the female button.
            boolean isMale = (sex.equals("男")) || (sex.equalsIgnoreCase("M"));
            if (isMale) {
                maleButton.setChecked(true);
                femaleButton.setChecked(false);
            } else {
                maleButton.setChecked(false);
                femaleButton.setChecked(true);
            }
        }
        // Each click sets both buttons itself and reports the choice at once, so listener must not
        // be null. No OK button is set, so the listener is the only way a choice is reported.
        maleButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                femaleButton.setChecked(false);
                maleButton.setChecked(true);
                listener.onSexSelected(true);
            }
        });
        femaleButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                femaleButton.setChecked(true);
                maleButton.setChecked(false);
                listener.onSexSelected(false);
            }
        });
        // Builds and displays the dialog in one step. Closing it is left to the user or the
        // caller.
        return builder.show();
    }
    
    public static AlertDialog  createProgressDialog(Context context, String content) {
        View contentView = View.inflate(context, R.layout.progress_dialog_layout, null);
          TextView txtView = (TextView)contentView.findViewById(R.id.progress_txt);
          txtView.setText(content);
          AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle);
          builder.setView(contentView);
          return builder.create();
    }



}
