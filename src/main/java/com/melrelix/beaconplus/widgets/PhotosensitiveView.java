/*
 * Lets the user edit three time slots, each with a start time, an end time and an on/off switch,
 * and reports them all on save. The host fills the slots through setData, which runs on the UI
 * thread, and sets the receiver with setOnSensorListener. Tapping a time field opens an
 * hour-and-minute picker whose confirmed value updates both the stored string and its label.
 * Tapping save passes all nine values to the listener without any checks.
 */
package com.melrelix.beaconplus.widgets;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import android.widget.RelativeLayout;

import com.codbking.widget.DatePickDialog;
import com.codbking.widget.OnSureLisener;
import com.codbking.widget.bean.DateType;
import com.melrelix.beaconplus.R;
import com.melrelix.beaconplus.sdk.model.SensorTimeModel;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Handles clicks on the six time fields and the save button itself, while the switches use
 * separate anonymous listeners.
 */
public class PhotosensitiveView extends RelativeLayout implements View.OnClickListener {
    private TextView startTime1View;
    private TextView startTime2View;
    private TextView startTime3View;
    private TextView endTime1View;
    private TextView endTime2View;
    private TextView endTime3View;

    /**
     * HH:mm strings for the slots; each stays null until picked or loaded by setData.
     */
    private String startTime1;
    private String startTime2;
    private String startTime3;
    private String endTime1;
    private String endTime2;
    private String endTime3;

    private Switch vibra1Switch;
    private Switch vibra2Switch;
    private Switch vibra3Switch;
    /**
     * Copies of the switch states, written by the switch listeners and by setData and read by
     * save.
     */
    private boolean vibra1On;
    private boolean vibra2On;
    private boolean vibra3On;

    private Button saveButton;


    /**
     * save calls this without a null check, so it has to be set before the save button is used.
     */
    OnSensorListener listener;



    private String timeFormat = "HH:mm";
    /**
     * Used both as the picker's display format and to format picked dates, so a pick of 7:05 pm
     * becomes 19:05.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat(timeFormat);
    public PhotosensitiveView(Context context) {
        super(context);
        init();
    }
    public PhotosensitiveView(Context context, AttributeSet attrs) {
        super(context,attrs);
        init();
    }
    public PhotosensitiveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context,attrs,defStyleAttr);
        init();
    }

    /**
     * The layout is inflated before its children are looked up; it uses the same view ids as the
     * slot section of PIRSensorView.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_photosensitive, this);
        startTime1View = findViewById(R.id.tv_start_time1);
        endTime1View = findViewById(R.id.tv_end_time1);
        vibra1Switch = findViewById(R.id.sw_vibra1);

        startTime2View = findViewById(R.id.tv_start_time2);
        endTime2View = findViewById(R.id.tv_end_time2);
        vibra2Switch = findViewById(R.id.sw_vibra2);

        startTime3View = findViewById(R.id.tv_start_time3);
        endTime3View = findViewById(R.id.tv_end_time3);
        vibra3Switch = findViewById(R.id.sw_vibra3);

        saveButton = findViewById(R.id.btn_save);

        startTime1View.setOnClickListener(this);
        startTime2View.setOnClickListener(this);
        startTime3View.setOnClickListener(this);
        endTime1View.setOnClickListener(this);
        endTime2View.setOnClickListener(this);
        endTime3View.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        // Each switch listener only records the new state; nothing is reported until save.
        vibra1Switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                vibra1On = isChecked;
            }
        });
        vibra2Switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                vibra2On = isChecked;
            }
        });
        vibra3Switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                vibra3On = isChecked;
            }
        });

    }

    /**
     * Turns the switches into 1 or 0 and reports all slots as they stand. No time is checked, so a
     * start after its end, or a null time, passes through.
     */
    private void save() {
        int switch1 = vibra1On ? 1 : 0;
        int switch2 = vibra2On ? 1 : 0;
        int switch3 = vibra3On ? 1 : 0;

        listener.onSensorSaved(startTime1, startTime2, startTime3, endTime1, endTime2, endTime3, switch1, switch2, switch3);
    }

    /**
     * type 1 to 3 fills the start times of slots 1 to 3 and 4 to 6 their end times, while any
     * other value changes nothing.
     */
    private void showTimePicker(final int type, String title) {
        DatePickDialog pickerDialog = new DatePickDialog(getContext());
        pickerDialog.setYearLimt(5);
        pickerDialog.setTitle(title);
        pickerDialog.setType(DateType.TYPE_HM);
        pickerDialog.setMessageFormat(timeFormat);
        pickerDialog.setOnChangeLisener(null);
        pickerDialog.setOnSureLisener(new OnSureLisener() {
            @Override
            public void onSure(Date date) {
                // Only the hour and minute of the picked Date reach the stored string.
                String time = dateFormat.format(date);
                Log.e("dodo",time);
                if (type == 1) {
                    startTime1 = time;
                    startTime1View.setText(startTime1);
                } else if (type == 2) {
                    startTime2 = time;
                    startTime2View.setText(startTime2);
                } else if (type == 3) {
                    startTime3 = time;
                    startTime3View.setText(startTime3);
                } else if (type == 4) {
                    endTime1 = time;
                    endTime1View.setText(endTime1);
                } else if (type == 5) {
                    endTime2 = time;
                    endTime2View.setText(endTime2);
                } else if (type == 6) {
                    endTime3 = time;
                    endTime3View.setText(endTime3);
                }

            }
        });
        pickerDialog.show();
    }


    public void refresh() {
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each time field opens a picker titled with its own string and tagged with its type code,
        // while save reports at once.
        switch (v.getId()) {
            case R.id.tv_start_time1:
                showTimePicker(1,getContext().getString(R.string.start_time1));
                break;
            case R.id.tv_start_time2:
                showTimePicker(2,getContext().getString(R.string.start_time2));
                break;
            case R.id.tv_start_time3:
                showTimePicker(3,getContext().getString(R.string.start_time3));
                break;
            case R.id.tv_end_time1:
                showTimePicker(4,getContext().getString(R.string.end_time1));
                break;
            case R.id.tv_end_time2:
                showTimePicker(5,getContext().getString(R.string.end_time2));
                break;
            case R.id.tv_end_time3:
                showTimePicker(6,getContext().getString(R.string.end_time3));
                break;
            case R.id.btn_save:
                save();
                break;
        }

    }


    /**
     * description: 根据SensorTimeModel对象刷新时间段设置
     */
    public void setData(final SensorTimeModel model1, final SensorTimeModel model2, final SensorTimeModel model3) {
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Fields are filled first and the widgets then show them. setChecked also triggers
                // the switch listeners, which write the same values back.
                startTime1 = model1.getStartTime();
                startTime2 = model2.getStartTime();
                startTime3 = model3.getStartTime();
                endTime1 = model1.getEndTime();
                endTime2 = model2.getEndTime();
                endTime3 = model3.getEndTime();
                vibra1On = model1.getTimeSwitch();
                vibra2On = model2.getTimeSwitch();
                vibra3On = model3.getTimeSwitch();


                startTime1View.setText(startTime1);
                startTime2View.setText(startTime2);
                startTime3View.setText(startTime3);
                endTime1View.setText(endTime1);
                endTime2View.setText(endTime2);
                endTime3View.setText(endTime3);
                vibra1Switch.setChecked(vibra1On);
                vibra2Switch.setChecked(vibra2On);
                vibra3Switch.setChecked(vibra3On);
            }
        });
    }

    /**
     * Replaces any earlier listener, since only one is held.
     */
    public void setOnSensorListener(OnSensorListener listener) {
        this.listener = listener;
    }



    /**
     * switch1 to switch3 are the switches of slots 1 to 3, with 1 for on and 0 for off. The time
     * strings may be null.
     */
    public interface OnSensorListener {
        void onSensorSaved(String startTime1, String startTime2, String startTime3, String endTime1, String endTime2,
                           String endTime3, int switch1, int switch2, int switch3);
    }
}
