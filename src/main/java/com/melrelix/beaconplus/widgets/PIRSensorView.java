/*
 * Lets the user set a PIR trigger delay in hours, minutes and seconds on three seek bars, together
 * with a repeat-trigger switch. It also holds three time slots, each with a start time, an end
 * time and an on/off switch. The host pushes device values in through the two setData overloads,
 * which run on the UI thread and fill both the widgets and the backing fields, and it registers
 * two listeners. Pressing save checks the delay against a 5 to 300 second range and reports it
 * through the PIR listener, then reports the slot values through the sensor listener. hasChanges
 * compares the bars and switch with the values last given to setData(int, boolean).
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
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import android.widget.RelativeLayout;

import com.codbking.widget.DatePickDialog;
import com.codbking.widget.OnSureLisener;
import com.codbking.widget.bean.DateType;
import com.melrelix.beaconplus.R;
import com.melrelix.beaconplus.sdk.model.SensorPIRModel;
import com.melrelix.beaconplus.sdk.model.SensorTimeModel;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The view is its own listener for the delay bars, the repeat switch and clicks on the time fields
 * and save button, while the three slot switches use separate anonymous listeners.
 */
public class PIRSensorView extends RelativeLayout implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Labels showing each bar's value with an h, m or s suffix, kept current by onProgressChanged.
     */
    private TextView hourText;
    private TextView minuteText;
    private TextView secondText;
    private SeekBar hourSeek;
    private SeekBar minuteSeek;
    private SeekBar secondSeek;

    private TextView startTime1View;
    private TextView startTime2View;
    private TextView startTime3View;
    private TextView endTime1View;
    private TextView endTime2View;
    private TextView endTime3View;

    /**
     * Slot times as HH:mm strings; they stay null until a picker is confirmed or setData fills
     * them from the models, and save passes them on unchanged.
     */
    private String startTime1;
    private String startTime2;
    private String startTime3;
    private String endTime1;
    private String endTime2;
    private String endTime3;

    private Switch pirEnableSwitch;
    private Switch vibra1Switch;
    private Switch vibra2Switch;
    private Switch vibra3Switch;
    /**
     * Mirrors of the three slot switches, written by the switch listeners and by setData; save
     * reads these rather than the switches.
     */
    private boolean vibra1On;
    private boolean vibra2On;
    private boolean vibra3On;

    private Button saveButton;

    /**
     * When null, save skips both the delay check and the delay report and goes straight to the
     * slot report.
     */
    private PIRSensorView.OnPIRSensorListener pirListener;
    /**
     * Receives the slot times and switches from save; it is package-private and typed by the
     * interface declared in PhotosensitiveView.
     */
    PhotosensitiveView.OnSensorListener sensorListener;

    private String timeFormat = "HH:mm";
    /**
     * Formats a picked Date into the same HH:mm pattern the picker displays, for example 09:05.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat(timeFormat);

    /**
     * Set only by setData(int, boolean); while false, hasChanges returns false whatever the bars
     * show.
     */
    private boolean dataLoaded = false;
    /**
     * Holds the delay and repeat flag last given to setData(int, boolean), which hasChanges
     * compares against and loadModel restores from.
     */
    private SensorPIRModel pirModel = new SensorPIRModel();

    public PIRSensorView(Context context) {
        super(context);
        init();
    }

    public PIRSensorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PIRSensorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Total delay in seconds from the three bars, e.g. 1 h, 2 m and 5 s give 3600 + 120 + 5 =
     * 3725.
     */
    private int getSeconds() {
        return hourSeek.getProgress() * 3600 + minuteSeek.getProgress() * 60 + secondSeek.getProgress();
    }

    /**
     * Inverse of getSeconds: 3725 gives {1, 2, 5} and 125 gives {0, 2, 5}. The two smaller-value
     * branches give the same result as the first branch would, with leading zeros.
     */
    private int[] splitSeconds(int time) {
        int[] ret = new int[3];
        if (time >= 3600) {
            ret[0] = time / 3600;
            int left = time % 3600;
            ret[1] = left / 60;
            ret[2] = left % 60;
        } else if (time >= 60) {
            ret[0] = 0;
            ret[1] = time / 60;
            ret[2] = time % 60;
        } else {
            ret[0] = 0;
            ret[1] = 0;
            ret[2] = time;
        }

        return ret;
    }

    /**
     * Inflation must come first so findViews can find the children, and findViews must run before
     * bindListeners, which uses every view it looks up.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_sensor_pir, this);
        findViews();
        bindListeners();
    }

    private void bindListeners() {
        hourSeek.setOnSeekBarChangeListener(this);
        minuteSeek.setOnSeekBarChangeListener(this);
        secondSeek.setOnSeekBarChangeListener(this);
        pirEnableSwitch.setOnCheckedChangeListener(this);

        startTime1View.setOnClickListener(this);
        startTime2View.setOnClickListener(this);
        startTime3View.setOnClickListener(this);
        endTime1View.setOnClickListener(this);
        endTime2View.setOnClickListener(this);
        endTime3View.setOnClickListener(this);
        saveButton.setOnClickListener(this);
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

    private void findViews() {
        hourText = findViewById(R.id.sb_hour_text);
        minuteText = findViewById(R.id.sb_minute_text);
        secondText = findViewById(R.id.sb_second_text);
        hourSeek = findViewById(R.id.seek_pir_hour);
        minuteSeek = findViewById(R.id.seek_pir_minute);
        secondSeek = findViewById(R.id.seek_pir_second);
        pirEnableSwitch = findViewById(R.id.pir_enable);
        saveButton = findViewById(R.id.btn_save);

        startTime1View = findViewById(R.id.tv_start_time1);
        endTime1View = findViewById(R.id.tv_end_time1);
        vibra1Switch = findViewById(R.id.sw_vibra1);

        startTime2View = findViewById(R.id.tv_start_time2);
        endTime2View = findViewById(R.id.tv_end_time2);
        vibra2Switch = findViewById(R.id.sw_vibra2);

        startTime3View = findViewById(R.id.tv_start_time3);
        endTime3View = findViewById(R.id.tv_end_time3);
        vibra3Switch = findViewById(R.id.sw_vibra3);

        hourSeek.setMax(17);
        hourSeek.setProgress(0);

        minuteSeek.setMax(5);
        minuteSeek.setProgress(0);

        // Seconds start at 5, the smallest delay save accepts, and the labels are set by hand to
        // match that starting state.
        secondSeek.setMax(59);
        secondSeek.setProgress(5);

        hourText.setText("0h");
        minuteText.setText("0m");
        secondText.setText("5s");
    }


    /**
     * Reports in two stages: the delay through pirListener, then the slots through sensorListener.
     */
    private void save() {
        if (pirListener != null) {
            int delay = getSeconds();
            // Below 5 or above 300 seconds a toast is shown and the method returns before either
            // listener is called, so the slot values are not reported either; for example 5 m 1 s
            // is 301 and is rejected.
            if (delay < 5) {
                Toast.makeText(getContext(), R.string.min_delay, Toast.LENGTH_SHORT).show();
                return;
            }

            if (delay > 300) {
                Toast.makeText(getContext(), R.string.max_delay, Toast.LENGTH_SHORT).show();
                return;
            }

            pirListener.onDelaySaved(delay, pirEnableSwitch.isChecked());
        }
        // Slot switches become 1 for on and 0 for off.
        int switch1 = vibra1On ? 1 : 0;
        int switch2 = vibra2On ? 1 : 0;
        int switch3 = vibra3On ? 1 : 0;

        sensorListener.onSensorSaved(startTime1, startTime2, startTime3, endTime1, endTime2, endTime3, switch1, switch2, switch3);
    }

    /**
     * type picks the field to fill: 1 to 3 are the start times of slots 1 to 3 and 4 to 6 their
     * end times, while any other value leaves everything unchanged. The dialog picks only hours
     * and minutes.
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
                // Only the hour and minute of the picked Date reach the stored string and its
                // label.
                String time = dateFormat.format(date);
                Log.e("dodo", time);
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

    /**
     * Compares only the delay and the repeat switch with pirModel, so slot time and slot switch
     * edits never count as changes.
     */
    public boolean hasChanges() {
        return dataLoaded && (getSeconds() != pirModel.getTime() || pirEnableSwitch.isChecked() != pirModel.isRepeatTrigger());
    }


    /**
     * Restores the bars and switch from pirModel on the UI thread, dropping unsaved edits; unlike
     * setData it leaves dataLoaded as it is. The context must be an Activity, or the cast throws.
     */
    public void loadModel() {
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int[] secondsSplit = splitSeconds(pirModel.getTime());
                hourSeek.setProgress(secondsSplit[0]);
                minuteSeek.setProgress(secondsSplit[1]);
                secondSeek.setProgress(secondsSplit[2]);
                pirEnableSwitch.setChecked(pirModel.isRepeatTrigger());
            }
        });
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // When hours and minutes are both zero and seconds fall under 5, the seconds bar is forced
        // back to 5. That setProgress call re-enters this method with 5 seconds, which then passes
        // the check and sets the label. For example, dragging seconds to 3 at 0 h 0 m leaves the
        // bar at 5 and shows 5s.
        if (hourSeek.getProgress() <= 0 && minuteSeek.getProgress() <= 0 && secondSeek.getProgress() < 5) {
            hourText.setText(hourSeek.getProgress() + "h");
            minuteText.setText(minuteSeek.getProgress() + "m");
            secondText.setText("5s");
            secondSeek.setProgress(5);
            return;
        }
        // Only the label of the bar that moved is updated.
        switch (seekBar.getId()) {
            case R.id.seek_pir_hour:
                hourText.setText(progress + "h");
                break;
            case R.id.seek_pir_minute:
                minuteText.setText(progress + "m");
                break;
            case R.id.seek_pir_second:
                secondText.setText(progress + "s");
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * No bar does anything when released.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        switch (seekBar.getId()) {
            case R.id.seek_pir_hour:

                break;
        }
    }

    /**
     * Left empty because the repeat-trigger state is read straight from the switch in save and
     * hasChanges.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

    }


    /**
     * Stores the device's delay and repeat flag in pirModel, shows them on the bars and switch,
     * and sets dataLoaded so hasChanges starts comparing. The work is posted to the UI thread, and
     * the Activity cast must hold. Each setProgress call fires onProgressChanged, which updates
     * the labels.
     */
    public void setData(final int delay, final boolean repeatTrigger) {
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                pirModel.setTime(delay);
                pirModel.setRepeatTrigger(repeatTrigger);
                int[] secondsSplit = splitSeconds(delay);
                hourSeek.setProgress(secondsSplit[0]);
                minuteSeek.setProgress(secondsSplit[1]);
                secondSeek.setProgress(secondsSplit[2]);
                pirEnableSwitch.setChecked(repeatTrigger);
                dataLoaded = true;
            }
        });
    }

    /**
     * Copies each model's start time, end time and switch into the slot fields, then shows them.
     * setChecked also reaches the switch listeners, which write the same values again.
     */
    public void setData(final SensorTimeModel model1, final SensorTimeModel model2, final SensorTimeModel model3) {
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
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

    public void setOnPIRSensorListener(PIRSensorView.OnPIRSensorListener listener) {
        this.pirListener = listener;
    }

    public void setOnSensorListener(PhotosensitiveView.OnSensorListener listener) {
        this.sensorListener = listener;
    }

    @Override
    public void onClick(View v) {
        // The delay is checked and reported only by save(), so the time fields open their pickers
        // whatever the delay.
        switch (v.getId()) {
            case R.id.tv_start_time1:
                showTimePicker(1, getContext().getString(R.string.start_time1));
                break;
            case R.id.tv_start_time2:
                showTimePicker(2, getContext().getString(R.string.start_time2));
                break;
            case R.id.tv_start_time3:
                showTimePicker(3, getContext().getString(R.string.start_time3));
                break;
            case R.id.tv_end_time1:
                showTimePicker(4, getContext().getString(R.string.end_time1));
                break;
            case R.id.tv_end_time2:
                showTimePicker(5, getContext().getString(R.string.end_time2));
                break;
            case R.id.tv_end_time3:
                showTimePicker(6, getContext().getString(R.string.end_time3));
                break;
            // Save is the only path that reports anything to the listeners.
            case R.id.btn_save:
                save();
                break;
        }

    }

    /**
     * Gets the delay in seconds, always within 5 to 300 because save checks it first, and the
     * state of the repeat-trigger switch.
     */
    public interface OnPIRSensorListener {
        void onDelaySaved(int second, boolean enabled);
    }
}
