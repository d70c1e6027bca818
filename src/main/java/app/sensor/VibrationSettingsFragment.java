/*
 * Reads a beacon's vibration sensor settings (on/off state, a five-step sensitivity level and
 * three alarm time windows), shows them, and writes the user's edits back to the device.
 * onCreateView binds views, wires listeners and sends three queries whose replies all arrive
 * through sensorCallback, which passes each reply by model type to an apply method that fills both
 * the working fields and their saved copies. Switches, the seek bar and time pickers change only
 * the working fields. A save validates, compares working against saved values, then sends three
 * writes; each success copies its values into the saved fields. setPeripheral must be called
 * before the view is created, because the queries need connectionHandler.
 */
package app.sensor;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.codbking.widget.bean.DateType;
import com.melrelix.beaconplus.R;
import com.melrelix.beaconplus.sdk.MTConnectionHandler;
import com.melrelix.beaconplus.sdk.MTPeripheral;
import com.melrelix.beaconplus.sdk.enums.FrameType;
import com.melrelix.beaconplus.sdk.exception.MTException;
import com.melrelix.beaconplus.sdk.interfaces.MTCOperationCallback;
import com.melrelix.beaconplus.sdk.interfaces.MTSensorOperateCallback;
import com.melrelix.beaconplus.sdk.model.MTSensorModel;
import com.melrelix.beaconplus.sdk.model.SensorTimeModel;
import com.melrelix.beaconplus.sdk.model.VibrationSensorModel;
import com.melrelix.beaconplus.sdk.model.VibrationStatusModel;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Acts as the listener for its own buttons, time labels, switches and seek bar, and tells them
 * apart by view id.
 */
public class VibrationSettingsFragment extends Fragment implements View.OnClickListener,
                                                                   SeekBar.OnSeekBarChangeListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Taken from the peripheral in setPeripheral; every query and write in this class goes through
     * it.
     */
    private MTConnectionHandler connectionHandler;
    private MTPeripheral peripheral;
    /**
     * Last replies of each kind, kept so the apply methods can read them after the callback stores
     * them.
     */
    private VibrationStatusModel vibrationStatusModel;
    private VibrationSensorModel vibrationSensorModel;

    private Switch vibrationSwitch;
    private Switch statusSwitch1;
    private Switch statusSwitch2;
    private Switch statusSwitch3;

    private TextView overHighText;
    private TextView highText;
    private TextView middleText;
    private TextView lowText;
    private TextView belowText;

    private TextView startTime1View;
    private TextView startTime2View;
    private TextView startTime3View;

    private TextView endTime1View;
    private TextView endTime2View;
    private TextView endTime3View;

    private SeekBar sensitivitySeekBar;
    private Button saveButton;
    private SVProgressHUD progressHud;

    /**
     * Working values edited by the UI and sent on save. The switch values are 1 for on and 0 for
     * off, and sensitivity runs from 0 to 4.
     */
    private int vibrationStatus;
    private String startTime1;
    private String startTime2;
    private String startTime3;
    private String endTime1;
    private String endTime2;
    private String endTime3;
    private int sensitivity;
    private int alarmSwitch1;
    private int alarmSwitch2;
    private int alarmSwitch3;

    /**
     * Values last read from or written to the device. hasChanges compares them with the working
     * fields, and a save updates a group only when its write reports success.
     */
    private int savedVibrationStatus;
    private String savedStartTime1;
    private String savedStartTime2;
    private String savedStartTime3;
    private String savedEndTime1;
    private String savedEndTime2;
    private String savedEndTime3;
    private int savedSwitch1;
    private int savedSwitch2;
    private int savedSwitch3;
    private int savedSensitivity;

    /**
     * Guards against starting a second save while one is running. Every exit path of saveSettings,
     * and showWriteResult while the view exists, set it back to true.
     */
    private boolean readyToSave = true;

    /**
     * Set by the three write callbacks and read together in showWriteResult, which resets all of
     * them to false.
     */
    private boolean alarmWritten;
    private boolean sensitivityWritten;
    private boolean statusWritten;

    /**
     * A 24-hour hour:minute pattern, used both by the picker's message and to format the chosen
     * time, for example 14:05.
     */
    private String timeFormatPattern = "HH:mm";
    private SimpleDateFormat timeFormat = new SimpleDateFormat(timeFormatPattern);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The queries are sent only after the views are bound and the listeners set, because
        // replies write straight into those views.
        View layout = inflater.inflate(R.layout.fragment_sensor_vibration, container, false);
        bindViews(layout);
        setListeners();
        queryVibrationSettings();
        return layout;
    }

    @Override
    public void onDestroyView() {
        // updateProgress and showWriteResult check for null, so progress updates and results after
        // the view is gone are skipped.
        progressHud = null;
        super.onDestroyView();
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // This also runs when applyAlarmTime, restoreSavedTimes or applyVibrationStatus call
        // setChecked. Those callers set the same field to the same value first, so the result does
        // not change.
        switch (compoundButton.getId()) {
            case R.id.sw_vibra:
                vibrationStatus = isChecked ? 1 : 0;
                break;
            case R.id.sw_vibra1:
                alarmSwitch1 = isChecked ? 1 : 0;
                break;
            case R.id.sw_vibra2:
                alarmSwitch2 = isChecked ? 1 : 0;
                break;
            case R.id.sw_vibra3:
                alarmSwitch3 = isChecked ? 1 : 0;
                break;
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.btn_save:
                // A second tap while a save is in progress is ignored until readyToSave is set
                // back to true.
                if (readyToSave) {
                    readyToSave = false;
                    saveSettings();
                }
                break;
            case R.id.tv_start_time1:
                // Picker indexes 1 to 3 are the start times of windows 1 to 3, and 4 to 6 are
                // their end times; onSure uses the same numbering.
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
            default:
                break;
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Maps progress to five bands of 20 and snaps the bar to the middle of its band. For
        // example, 73 falls in 61–80, so the bar moves to 70 and sensitivity becomes 3. The
        // snapped value lies in the same band, so any call that setProgress makes back into this
        // method chooses the same level.
        if (progress <= 20) {
            selectOverHighSensitivity();
        } else if (progress > 20 && progress <= 40) {
            selectHighSensitivity();
        } else if (progress > 40 && progress <= 60) {
            selectMiddleSensitivity();
        } else if (progress > 60 && progress <= 80) {
            selectLowSensitivity();
        } else if (progress > 80 && progress <= 100) {
            selectBelowSensitivity();
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Each select method highlights one of the five level labels, greys the other four, moves the
     * bar to the middle of that level's band and sets sensitivity: 0 at 10, 1 at 30, 2 at 50, 3 at
     * 70, 4 at 90.
     */
    private void selectBelowSensitivity() {
        overHighText.setTextColor(getResources().getColor(R.color.gray_text));
        highText.setTextColor(getResources().getColor(R.color.gray_text));
        middleText.setTextColor(getResources().getColor(R.color.gray_text));
        lowText.setTextColor(getResources().getColor(R.color.gray_text));
        belowText.setTextColor(getResources().getColor(R.color.colorAccent));
        sensitivitySeekBar.setProgress(90);
        sensitivity = 4;
    }

    private void selectHighSensitivity() {
        overHighText.setTextColor(getResources().getColor(R.color.gray_text));
        highText.setTextColor(getResources().getColor(R.color.colorAccent));
        middleText.setTextColor(getResources().getColor(R.color.gray_text));
        lowText.setTextColor(getResources().getColor(R.color.gray_text));
        belowText.setTextColor(getResources().getColor(R.color.gray_text));
        sensitivitySeekBar.setProgress(30);
        sensitivity = 1;
    }

    private void selectLowSensitivity() {
        overHighText.setTextColor(getResources().getColor(R.color.gray_text));
        highText.setTextColor(getResources().getColor(R.color.gray_text));
        middleText.setTextColor(getResources().getColor(R.color.gray_text));
        lowText.setTextColor(getResources().getColor(R.color.colorAccent));
        belowText.setTextColor(getResources().getColor(R.color.gray_text));
        sensitivitySeekBar.setProgress(70);
        sensitivity = 3;
    }

    private void selectMiddleSensitivity() {
        overHighText.setTextColor(getResources().getColor(R.color.gray_text));
        highText.setTextColor(getResources().getColor(R.color.gray_text));
        middleText.setTextColor(getResources().getColor(R.color.colorAccent));
        lowText.setTextColor(getResources().getColor(R.color.gray_text));
        belowText.setTextColor(getResources().getColor(R.color.gray_text));
        sensitivitySeekBar.setProgress(50);
        sensitivity = 2;
    }

    private void selectOverHighSensitivity() {
        overHighText.setTextColor(getResources().getColor(R.color.colorAccent));
        highText.setTextColor(getResources().getColor(R.color.gray_text));
        middleText.setTextColor(getResources().getColor(R.color.gray_text));
        lowText.setTextColor(getResources().getColor(R.color.gray_text));
        belowText.setTextColor(getResources().getColor(R.color.gray_text));
        sensitivitySeekBar.setProgress(10);
        sensitivity = 0;
    }

    /**
     * Only enabled windows are checked, and a window whose start equals its end, such as 08:00 to
     * 08:00, is rejected. The first failing window shows its own message and stops the check, so
     * at most one message appears.
     */
    private boolean validateAlarmTimes() {
        if (alarmSwitch1 == 1 && startTime1.equals(endTime1)) {
            Toast.makeText(getContext(), getString(R.string.time1_not_equal), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (alarmSwitch2 == 1 && startTime2.equals(endTime2)) {
            Toast.makeText(getContext(), getString(R.string.time2_not_equal), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (alarmSwitch3 == 1 && startTime3.equals(endTime3)) {
            Toast.makeText(getContext(), getString(R.string.time3_not_equal), Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    /**
     * The index tells onSure which working time and label to update with the chosen value.
     */
    private void showTimePicker(final int index, String title) {
        com.codbking.widget.DatePickDialog pickerDialog = new com.codbking.widget.DatePickDialog(getContext());
        pickerDialog.setYearLimt(5);
        pickerDialog.setTitle(title);
        pickerDialog.setType(DateType.TYPE_HM);
        pickerDialog.setMessageFormat(timeFormatPattern);
        pickerDialog.setOnChangeLisener(null);
        pickerDialog.setOnSureLisener(new com.codbking.widget.OnSureLisener() {
            @Override
            public void onSure(Date date) {
                // The chosen date is reduced to hours and minutes, so any date part the picker
                // returns is dropped.
                String time = timeFormat.format(date);
                Log.e("sensorlog", time);
                if (index == 1) {
                    startTime1 = time;
                    startTime1View.setText(startTime1);
                } else if (index == 2) {
                    startTime2 = time;
                    startTime2View.setText(startTime2);
                } else if (index == 3) {
                    startTime3 = time;
                    startTime3View.setText(startTime3);
                } else if (index == 4) {
                    endTime1 = time;
                    endTime1View.setText(endTime1);
                } else if (index == 5) {
                    endTime2 = time;
                    endTime2View.setText(endTime2);
                } else if (index == 6) {
                    endTime3 = time;
                    endTime3View.setText(endTime3);
                }
            }
        });
        pickerDialog.show();
    }

    /**
     * This is called only from the alarm-time callback, so it reports on all three flags as they
     * stand at that moment. It then clears them and allows a new save. Once onDestroyView has
     * cleared progressHud it does nothing.
     */
    private void showWriteResult() {
        // Every save shows progressHud, and a save can only begin while the view exists, so this
        // null check covers only replies that arrive after onDestroyView.
        if (progressHud == null) {
            return;
        }
        // Success is reported only when all three writes are recorded as successful. Any single
        // failure, or a write not yet answered, shows the failure message.
        if (sensitivityWritten && statusWritten && alarmWritten) {
            progressHud.showSuccessWithStatus(getString(R.string.writesus));
            Toast.makeText(getContext(), getString(R.string.writesus), Toast.LENGTH_SHORT).show();
        } else {
            progressHud.showErrorWithStatus(getString(R.string.writefail));
            Toast.makeText(getContext(), getString(R.string.writefail), Toast.LENGTH_SHORT).show();
        }
        // The success or error status is dismissed right away, so the Toast is the message the
        // user sees for longer.
        progressHud.dismissImmediately();
        sensitivityWritten = false;
        statusWritten = false;
        alarmWritten = false;
        readyToSave = true;
    }

    private void updateProgress(int currentStep, String message) {
        if (progressHud != null) {
            // The percentage treats the save as two steps, so step 1 gives 1 * 100 / 2 = 50 and
            // the label reads "50%" followed by the message.
            int progress = currentStep * 100 / 2;
            progressHud.getProgressBar().setProgress(progress);
            progressHud.setText(progress + "%\n" + message);
        }
    }

    private void queryVibrationSettings() {
        // All three queries share sensorCallback. The device can answer the alarm time query once
        // per window, and applyAlarmTime tells the windows apart.
        connectionHandler.inquireVibrationSensitivity(sensorCallback);
        connectionHandler.inquireVibrationsensorStatus(sensorCallback);
        connectionHandler.inquireAlarmTime(sensorCallback);
        // The progress overlay is created here, once per view. saveSettings and updateProgress
        // depend on it, and onDestroyView clears it.
        progressHud = new SVProgressHUD(getContext());
    }

    private void setListeners() {
        startTime1View.setOnClickListener(this);
        startTime2View.setOnClickListener(this);
        startTime3View.setOnClickListener(this);

        endTime1View.setOnClickListener(this);
        endTime2View.setOnClickListener(this);
        endTime3View.setOnClickListener(this);

        saveButton.setOnClickListener(this);

        vibrationSwitch.setOnCheckedChangeListener(this);
        statusSwitch1.setOnCheckedChangeListener(this);
        statusSwitch2.setOnCheckedChangeListener(this);
        statusSwitch3.setOnCheckedChangeListener(this);

        sensitivitySeekBar.setOnSeekBarChangeListener(this);
    }

    private void bindViews(View layout) {
        vibrationSwitch = layout.findViewById(R.id.sw_vibra);
        statusSwitch1 = layout.findViewById(R.id.sw_vibra1);
        statusSwitch2 = layout.findViewById(R.id.sw_vibra2);
        statusSwitch3 = layout.findViewById(R.id.sw_vibra3);
        overHighText = layout.findViewById(R.id.tv_over_high);
        highText = layout.findViewById(R.id.tv_high);
        middleText = layout.findViewById(R.id.tv_middle);
        lowText = layout.findViewById(R.id.tv_low);
        belowText = layout.findViewById(R.id.tv_below);
        startTime1View = layout.findViewById(R.id.tv_start_time1);
        startTime2View = layout.findViewById(R.id.tv_start_time2);
        startTime3View = layout.findViewById(R.id.tv_start_time3);
        endTime1View = layout.findViewById(R.id.tv_end_time1);
        endTime2View = layout.findViewById(R.id.tv_end_time2);
        endTime3View = layout.findViewById(R.id.tv_end_time3);
        sensitivitySeekBar = layout.findViewById(R.id.sb_sensitivity);
        saveButton = layout.findViewById(R.id.btn_save);
    }

    /**
     * Validation runs before the change check, so equal times in an enabled window are reported
     * even when nothing else changed. Nothing is saved until the three windows have been read,
     * since they are written together.
     */
    private void saveSettings() {
        // Only the start times are tested, as a sign that each window's reply has arrived, since
        // applyAlarmTime fills start, end and switch together.
        if (savedStartTime1 == null || savedStartTime2 == null || savedStartTime3 == null) {
            Toast.makeText(getContext(), R.string.syndata, Toast.LENGTH_SHORT).show();
            readyToSave = true;
            return;
        }

        if (!validateAlarmTimes()) {
            readyToSave = true;
            return;
        }

        if (!hasChanges()) {
            Toast.makeText(getContext(), R.string.not_change, Toast.LENGTH_SHORT).show();
            readyToSave = true;
            return;
        }

        // The on/off state is sent as a single byte: 1 for on, and 0 for any other value.
        byte[] bytes;
        if (vibrationStatus == 1) {
            bytes = new byte[]{1};
        } else {
            bytes = new byte[]{0};
        }
        updateProgress(1, getString(R.string.writing_data));
        // updateProgress runs first, so the overlay already shows 50% with its label when it
        // appears.
        progressHud.showWithProgress(getString(R.string.writing_data), SVProgressHUD.SVProgressHUDMaskType.Black);
        connectionHandler.setVibrationsensorStatus(bytes, new MTCOperationCallback() {
            @Override
            public void onOperation(final boolean success, MTException e) {
                // The SDK reply is moved to the UI thread before any fields are touched. If the
                // fragment is no longer attached to an activity, the reply is dropped and its flag
                // keeps its old value.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            statusWritten = true;
                            savedVibrationStatus = vibrationStatus;
                        } else {
                            statusWritten = false;
                        }
                    }
                });
            }
        });

        // The level from 0 to 4 is sent as one byte, the same scale that applyVibrationSensitivity
        // reads back.
        byte[] sensitivityBytes = new byte[]{(byte) sensitivity};
        connectionHandler.setVibrationSensitivity(sensitivityBytes, new MTCOperationCallback() {

            @Override
            public void onOperation(final boolean success, MTException e) {
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            sensitivityWritten = true;
                            savedSensitivity = sensitivity;
                        } else {
                            sensitivityWritten = false;
                        }
                    }
                });
            }
        });

        // All three windows are written in one call, each as start, end and switch, so the saved
        // copies of all three are updated together when it succeeds.
        connectionHandler.setAlarmTime(startTime1, endTime1, alarmSwitch1, startTime2, endTime2, alarmSwitch2, startTime3, endTime3, alarmSwitch3, new MTCOperationCallback() {

            @Override
            public void onOperation(final boolean success, MTException e) {
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            alarmWritten = true;
                            savedStartTime1 = startTime1;
                            savedStartTime2 = startTime2;
                            savedStartTime3 = startTime3;
                            savedEndTime1 = endTime1;
                            savedEndTime2 = endTime2;
                            savedEndTime3 = endTime3;
                            savedSwitch1 = alarmSwitch1;
                            savedSwitch2 = alarmSwitch2;
                            savedSwitch3 = alarmSwitch3;
                        } else {
                            alarmWritten = false;
                        }
                        // The result is reported from here only, so the overlay closes and
                        // readyToSave is reset once this reply has been handled.
                        showWriteResult();
                    }
                });
            }
        });
    }

    /**
     * Each reply carries one window, chosen by getTimeInterval from 1 to 3. That window's saved
     * copy, working copy, labels and switch are all set from it, so hasChanges sees no change
     * right after a read. Any other interval value is ignored.
     */
    private void applyAlarmTime(SensorTimeModel sensorTimeModel) {
        int timeInterval = sensorTimeModel.getTimeInterval();
        if (timeInterval == 1) {
            savedStartTime1 = sensorTimeModel.getStartTime();
            savedEndTime1 = sensorTimeModel.getEndTime();
            savedSwitch1 = sensorTimeModel.getTimeSwitch() ? 1 : 0;
            startTime1 = savedStartTime1;
            endTime1 = savedEndTime1;
            alarmSwitch1 = savedSwitch1;
            startTime1View.setText(startTime1);
            endTime1View.setText(endTime1);
            statusSwitch1.setChecked(sensorTimeModel.getTimeSwitch());

            Log.e("sensorlog", "startTime1：" + savedStartTime1 + " endTime1：" + savedEndTime1 + " switchStatus1 " + savedSwitch1);
        } else if (timeInterval == 2) {
            savedStartTime2 = sensorTimeModel.getStartTime();
            savedEndTime2 = sensorTimeModel.getEndTime();
            savedSwitch2 = sensorTimeModel.getTimeSwitch() ? 1 : 0;
            startTime2 = savedStartTime2;
            endTime2 = savedEndTime2;
            alarmSwitch2 = savedSwitch2;
            startTime2View.setText(startTime2);
            endTime2View.setText(endTime2);
            statusSwitch2.setChecked(sensorTimeModel.getTimeSwitch());

            Log.e("sensorlog", "startTime2：" + savedStartTime2 + " endTime2：" + savedEndTime2 + " switchStatus2 " + savedSwitch2);
        } else if (timeInterval == 3) {
            savedStartTime3 = sensorTimeModel.getStartTime();
            savedEndTime3 = sensorTimeModel.getEndTime();
            savedSwitch3 = sensorTimeModel.getTimeSwitch() ? 1 : 0;
            startTime3 = savedStartTime3;
            endTime3 = savedEndTime3;
            alarmSwitch3 = savedSwitch3;
            startTime3View.setText(startTime3);
            endTime3View.setText(endTime3);
            statusSwitch3.setChecked(sensorTimeModel.getTimeSwitch());

            Log.e("sensorlog", "startTime3：" + savedStartTime3 + " endTime3：" + savedEndTime3 + " switchStatus3 " + savedSwitch3);
        }


    }

    /**
     * Receives every query reply and picks the handler by the reply's model class. Replies of any
     * other type are ignored.
     */
    MTSensorOperateCallback sensorCallback = new MTSensorOperateCallback() {
        @Override
        public void onResult(final MTSensorModel model) {
            if (getActivity() == null) {
                return;
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (model instanceof VibrationSensorModel) {
                        vibrationSensorModel = (VibrationSensorModel) model;
                        applyVibrationSensitivity();
                    } else if (model instanceof VibrationStatusModel) {
                        vibrationStatusModel = (VibrationStatusModel) model;
                        applyVibrationStatus();
                    } else if (model instanceof SensorTimeModel) {
                        SensorTimeModel sensorTimeModel = (SensorTimeModel) model;
                        applyAlarmTime(sensorTimeModel);
                    }
                }
            });
        }
    };

    /**
     * The device value is stored as the saved sensitivity before the UI is updated. The select
     * method then sets the working sensitivity to the same number, for 0 to 4. Any other value
     * leaves the bar and the working value as they were.
     */
    public void applyVibrationSensitivity() {
        int v = vibrationSensorModel.getVibrationState();
        savedSensitivity = v;
        switch (v) {
            case 1:
                selectHighSensitivity();
                break;
            case 2:
                selectMiddleSensitivity();
                break;
            case 3:
                selectLowSensitivity();
                break;
            case 4:
                selectBelowSensitivity();
                break;
            case 0:
                selectOverHighSensitivity();
                break;
        }
    }

    /**
     * Saved and working status are set to the same device value. Any value other than 0 turns the
     * switch on, and the switch listener then stores 1 as the working value.
     */
    public void applyVibrationStatus() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                savedVibrationStatus = vibrationStatusModel.getVibrationStatus();
                int currentVibrationStatus = savedVibrationStatus;
                vibrationStatus = currentVibrationStatus;
                vibrationSwitch.setChecked(currentVibrationStatus != 0);
            }
        });
    }

    /**
     * True if any working value differs from its saved copy. The times are compared by string
     * content; a window not read yet has null times, which compare equal to null.
     */
    public boolean hasChanges() {
        return !(TextUtils.equals(savedStartTime1, startTime1) &&
                TextUtils.equals(savedStartTime2, startTime2) &&
                TextUtils.equals(savedStartTime3, startTime3) &&
                TextUtils.equals(savedEndTime1, endTime1) &&
                TextUtils.equals(savedEndTime2, endTime2) &&
                TextUtils.equals(savedEndTime3, endTime3) &&
                savedSwitch1 == alarmSwitch1 &&
                savedSwitch2 == alarmSwitch2 &&
                savedSwitch3 == alarmSwitch3 &&
                savedSensitivity == sensitivity &&
                savedVibrationStatus == vibrationStatus);
    }

    /**
     * Only the peripheral's connection handler is kept for use; frameType is not stored.
     */
    public void setPeripheral(MTPeripheral peripheral, FrameType frameType) {
        this.peripheral = peripheral;
        this.connectionHandler = peripheral.mMTConnectionHandler;
    }

    /**
     * Puts all three windows back to their last read or written values, both in the working fields
     * and on screen, which removes any unsaved time or switch edits. Sensitivity and the on/off
     * state are not affected.
     */
    public void restoreSavedTimes() {
        startTime1 = savedStartTime1;
        endTime1 = savedEndTime1;
        alarmSwitch1 = savedSwitch1;
        startTime1View.setText(startTime1);
        endTime1View.setText(endTime1);
        statusSwitch1.setChecked(savedSwitch1 == 1);
        startTime2 = savedStartTime2;
        endTime2 = savedEndTime2;
        alarmSwitch2 = savedSwitch2;
        startTime2View.setText(startTime2);
        endTime2View.setText(endTime2);
        statusSwitch2.setChecked(savedSwitch2 == 1);
        startTime3 = savedStartTime3;
        endTime3 = savedEndTime3;
        alarmSwitch3 = savedSwitch3;
        startTime3View.setText(startTime3);
        endTime3View.setText(endTime3);
        statusSwitch3.setChecked(savedSwitch3 == 1);
    }
}
