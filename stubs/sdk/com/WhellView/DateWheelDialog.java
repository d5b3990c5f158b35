// Stand-in for the WhellView date wheel library: a dialog with year, month and day wheels that
// starts at the given "yyyy-MM-dd" date (today when it can't be read) and, on confirm, gives the
// picked date in the same form.
package com.WhellView;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateWheelDialog {

    public interface OnDateSelectedListener {
        void onDateSelected(String selectedDate);
    }

    private static final int FIRST_YEAR = 1900;

    public void show(Context context, final OnDateSelectedListener listener, String initDate) {
        Calendar start = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setLenient(false);
        if (initDate != null) {
            try {
                start.setTime(format.parse(initDate));
            } catch (ParseException ignored) {
                // keeps today
            }
        }
        int lastYear = Math.max(Calendar.getInstance().get(Calendar.YEAR), start.get(Calendar.YEAR));

        final NumberPicker year = wheel(context, FIRST_YEAR, lastYear, start.get(Calendar.YEAR));
        final NumberPicker month = wheel(context, 1, 12, start.get(Calendar.MONTH) + 1);
        final NumberPicker day = wheel(context, 1, daysIn(year.getValue(), month.getValue()), start.get(Calendar.DAY_OF_MONTH));
        NumberPicker.OnValueChangeListener keepDayValid = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                int days = daysIn(year.getValue(), month.getValue());
                int picked = Math.min(day.getValue(), days);
                day.setMaxValue(days);
                day.setValue(picked);
            }
        };
        year.setOnValueChangedListener(keepDayValid);
        month.setOnValueChangedListener(keepDayValid);

        LinearLayout wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
        wheels.addView(year, lp);
        wheels.addView(month, new LinearLayout.LayoutParams(lp));
        wheels.addView(day, new LinearLayout.LayoutParams(lp));

        new AlertDialog.Builder(context)
                .setView(wheels)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onDateSelected(String.format(Locale.US, "%04d-%02d-%02d",
                                    year.getValue(), month.getValue(), day.getValue()));
                        }
                    }
                })
                .show();
    }

    private static NumberPicker wheel(Context context, int min, int max, int value) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(Math.max(min, Math.min(max, value)));
        return picker;
    }

    private static int daysIn(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
