package com.codbking.widget;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

import com.codbking.widget.bean.DateType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

// Stands in for the PickTime date picker's DatePickDialog (com.codbking): show() hands on to
// Android's own TimePickerDialog, the picker for TYPE_HM, the one type the callers ask for. It
// starts at the current time, shows the title, and a message line with the time as the chosen
// pattern writes it; a change goes to OnChangeLisener and OK hands the chosen Date, today at that
// hour and minute, to OnSureLisener.
public class DatePickDialog extends Dialog {
    private String title;
    private String messageFormat = "HH:mm";
    private OnChangeLisener onChangeLisener;
    private OnSureLisener onSureLisener;

    public DatePickDialog(Context context) {
        super(context);
    }

    /**
     * The hour-minute picker shows no years to limit.
     */
    public void setYearLimt(int yearLimit) {
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * TYPE_HM, hours and minutes, is the only type there is here.
     */
    public void setType(DateType type) {
    }

    public void setMessageFormat(String format) {
        messageFormat = format;
    }

    public void setOnChangeLisener(OnChangeLisener listener) {
        onChangeLisener = listener;
    }

    public void setOnSureLisener(OnSureLisener listener) {
        onSureLisener = listener;
    }

    @Override
    public void show() {
        final Calendar calendar = Calendar.getInstance();
        final TimePickerDialog picker = new TimePickerDialog(getContext(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                if (onSureLisener != null) {
                    onSureLisener.onSure(at(calendar, hourOfDay, minute));
                }
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true) {
            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                Date date = at(calendar, hourOfDay, minute);
                setMessage(new SimpleDateFormat(messageFormat).format(date));
                if (onChangeLisener != null) {
                    onChangeLisener.onChanged(date);
                }
            }
        };
        picker.setTitle(title);
        picker.setMessage(new SimpleDateFormat(messageFormat).format(calendar.getTime()));
        picker.show();
    }

    private static Date at(Calendar calendar, int hourOfDay, int minute) {
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        return calendar.getTime();
    }
}
