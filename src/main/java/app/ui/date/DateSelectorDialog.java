/*
 * Shows a date picker that writes the chosen date into a given TextView and then notifies an
 * optional callback. The seven-argument constructor does all the work at once: it starts the
 * picker on today, sets the title, applies date limits from minMaxType and shows the dialog, so
 * callers need no further call.
 */
package app.ui.date;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateSelectorDialog {

    DatePickerDialog dialog;

    public DateSelectorDialog(Context context,int theme, String title, TextView textView, String dateFormat, int minMaxType) {
        // Builds a separate instance with no callback, and that instance creates and shows the
        // picker.
        new DateSelectorDialog(context,theme, title, textView, dateFormat, minMaxType,null);
    }
    public DateSelectorDialog(Context context,int theme, String title, TextView textView, String dateFormat,
                              int minMaxType,DateSetCallback callback) {

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        final String pattern = dateFormat == null ? "yyyy-MM-dd" : dateFormat;

        dialog = new DatePickerDialog(context,theme,new DatePickerDialog.OnDateSetListener( ) {
            @Override
            @SuppressLint("SetTextI18n")
            public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {

                Calendar cal = Calendar.getInstance();
                // monthOfYear is zero-based like Calendar.MONTH, so it passes straight through.
                // The hours and minutes stay at the current time, which the default pattern does
                // not print.
                cal.set(year, monthOfYear, dayOfMonth);

                SimpleDateFormat sdf = new SimpleDateFormat(pattern);
                String  selectedDate = sdf.format(cal.getTime());
                textView.setText(selectedDate);
                if (callback != null) {
                    callback.onDateSelected();
                }
            }
        }, year, month, day);
        if(title==null)title="Please select date";
        dialog.setTitle(title);
        // minMaxType 0 allows only today, -1 allows today and earlier, and 1 allows today and
        // later. Any other value leaves the picker unbounded.
        if(minMaxType==0 ||minMaxType==-1)
            dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        if(minMaxType==0 ||minMaxType==1)
            dialog.getDatePicker().setMinDate(calendar.getTimeInMillis());
        dialog.show();
    }

    public interface DateSetCallback {
        void onDateSelected();
    }
}
