/*
 * Screen for a sensor's motion (PIR) settings: a delay in minutes and seconds, an enable switch,
 * and three alarm time slots, each with a start, an end and a switch. Once setPeripheral has
 * supplied the handlers, creating the view reads the PIR data and queries the alarm times. Each
 * result is posted to the UI thread, where it fills a saved copy of the values and then the
 * working copy shown in the widgets. Listeners change only the working copy. Saving validates the
 * working copy, then starts two writes; each success copies working values into the saved set.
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
import com.bigkoo.svprogresshud.view.SVCircleProgressBar;
import com.codbking.widget.DatePickDialog;
import com.codbking.widget.bean.DateType;
import com.melrelix.beaconplus.R;
import com.melrelix.beaconplus.sdk.MTConnectionHandler;
import com.melrelix.beaconplus.sdk.MTPeripheral;
import com.melrelix.beaconplus.sdk.MTSensorHandler;
import com.melrelix.beaconplus.sdk.Utils.LogUtils;
import com.melrelix.beaconplus.sdk.Utils.Tools;
import com.melrelix.beaconplus.sdk.enums.FrameType;
import com.melrelix.beaconplus.sdk.exception.MTException;
import com.melrelix.beaconplus.sdk.interfaces.MTCOperationCallback;
import com.melrelix.beaconplus.sdk.interfaces.MTSensorOperateCallback;
import com.melrelix.beaconplus.sdk.model.MTSensorModel;
import com.melrelix.beaconplus.sdk.model.SensorPIRModel;
import com.melrelix.beaconplus.sdk.model.SensorTimeModel;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Acts as its own listener for clicks, switches and seek bars, and each handler branches on the
 * view id.
 */
public class PirFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {

    private Switch mSwEnable;
    private Switch mSwPir1;
    private Switch mSwPir2;
    private Switch mSwPir3;
    private SeekBar mSeekPirMinute;
    private SeekBar mSeekPirSecond;
    private TextView mMinuteTxt, mSecondTxt;
    private TextView mStartTime1, mStartTime2, mStartTime3, mEndTime1, mEndTime2, mEndTime3;
    private int sensorEnable;  //人体传感器 开关，0是关，1是开
    private int pir1Enable; //时间段1 开关 ，0是关，1是开
    private int pir2Enable; //时间段2 开关 ，0是关，1是开
    private int pir3Enable; //时间段3 开关 ，0是关，1是开
    private Button save;
    /**
     * Working slot times as HH:mm strings. The time picker edits them and the restore methods copy
     * them from the saved values; saveSettings sends these.
     */
    private String startTime1;
    private String startTime2;
    private String startTime3;
    private String endTime1;
    private String endTime2;
    private String endTime3;
    private MTPeripheral mMtPeripheral;
    private MTSensorHandler mMtSensorHandler;
    private MTConnectionHandler mMtConnectionHandler;
    /**
     * Stays -1 until onProgressChanged or refreshPirUi sets it. Together with secondSelected it is
     * compared against the saved delay in hasChanges.
     */
    private int minuteSelected = -1;
    private int secondSelected = -1;
    /**
     * Slot values last read from or written to the device. Each stays null until inquireAlarmTime
     * reports its slot, and saveSettings checks for that before writing.
     */
    private String savedStartTime1;
    private String savedStartTime2;
    private String savedStartTime3;
    private String savedEndTime1;
    private String savedEndTime2;
    private String savedEndTime3;
    /**
     * Delay read from the device, split by toMinutesAndSeconds; for example, 150 seconds gives 2
     * and 30.
     */
    private int minuteSaved;
    private int secondSaved;
    private int timeSwitch1Saved;  //时间段1 开关 ，0是关，1是开（已存状态）
    private int timeSwitch2Saved; //时间段2 开关 ，0是关，1是开（已存状态）
    private int timeSwitch3Saved; //时间段3 开关 ，0是关，1是开（已存状态）
    /**
     * Holds 1 when the device reports repeat trigger on, else 0. refreshPirUi mirrors it onto the
     * enable switch and sensorEnable.
     */
    private int repeatTriggerSaved;
    /**
     * Blocks a second save while one is in flight; every exit of saveSettings and the end of
     * showWriteResult before onDestroy set it back to true.
     */
    private boolean readyToSave = true;
    /**
     * Outcome flags of the two writes, read together by showWriteResult and reset there.
     */
    private boolean alarmWritten;
    private boolean pirWritten;
    private SVProgressHUD progressHud;
    /**
     * Hours are 24-hour, so a pick of 2:05 PM is stored as 14:05. The same pattern is also passed
     * to the picker's setMessageFormat.
     */
    private String timePattern = "HH:mm";
    private SimpleDateFormat timeFormat = new SimpleDateFormat(timePattern);


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sensor_pir, container, false);
        // Views must be found before listeners attach, and listeners attach before
        // initMtSensorData, so that its setProgress calls and the device results pass through the
        // handlers.
        initView(view);
        initListener();
        // Calls the handlers assigned in setPeripheral, so that method must run before the view is
        // created.
        initMtSensorData();

        return view;
    }

    /**
     * Clears progressHud before the superclass call; showWriteProgress and showWriteResult skip
     * their work when it is null.
     */
    @Override
    public void onDestroy() {
        progressHud = null;
        super.onDestroy();
    }

    private void initListener() {
        save.setOnClickListener(this);
        mStartTime1.setOnClickListener(this);
        mStartTime2.setOnClickListener(this);
        mStartTime3.setOnClickListener(this);
        mEndTime1.setOnClickListener(this);
        mEndTime2.setOnClickListener(this);
        mEndTime3.setOnClickListener(this);
        mSwEnable.setOnCheckedChangeListener(this);
        mSwPir1.setOnCheckedChangeListener(this);
        mSwPir2.setOnCheckedChangeListener(this);
        mSwPir3.setOnCheckedChangeListener(this);
        mSeekPirSecond.setOnSeekBarChangeListener(this);
        mSeekPirMinute.setOnSeekBarChangeListener(this);


    }

    /**
     * 初始化view
     *
     * @param view
     */
    private void initView(View view) {
        mSwEnable = view.findViewById(R.id.sw_enable);
        mSwPir1 = view.findViewById(R.id.sw_pir1);
        mSwPir2 = view.findViewById(R.id.sw_pir2);
        mSwPir3 = view.findViewById(R.id.sw_pir3);
        mSeekPirMinute = view.findViewById(R.id.seek_pir_minute);
        mSeekPirSecond = view.findViewById(R.id.seek_pir_second);
        mMinuteTxt = view.findViewById(R.id.minute_text);
        mSecondTxt = view.findViewById(R.id.second_text);
        mStartTime1 = view.findViewById(R.id.tv_start_time1);
        mStartTime2 = view.findViewById(R.id.tv_start_time2);
        mStartTime3 = view.findViewById(R.id.tv_start_time3);
        mEndTime1 = view.findViewById(R.id.tv_end_time1);
        mEndTime2 = view.findViewById(R.id.tv_end_time2);
        mEndTime3 = view.findViewById(R.id.tv_end_time3);
        TextView tv_over_high = view.findViewById(R.id.tv_over_high);
        TextView tv_high = view.findViewById(R.id.tv_high);
        TextView tv_middle = view.findViewById(R.id.tv_middle);
        TextView tv_low = view.findViewById(R.id.tv_low);
        TextView tv_below = view.findViewById(R.id.tv_below);
        save = view.findViewById(R.id.btn_save);


    }

    private void initMtSensorData() {
        // Created here, so it exists from view creation until onDestroy clears it.
        progressHud = new SVProgressHUD(getContext());
        // The minute bar runs 0–5 and the second bar 0–59, allowing up to 359 seconds in all;
        // saveSettings still limits the total to 5–300.
        mSeekPirMinute.setMax(5);
        mSeekPirMinute.setProgress(0);
        mSeekPirSecond.setMax(59);
        mSeekPirSecond.setProgress(5);
        mMinuteTxt.setText("0m");
        mSecondTxt.setText("5s");

        // Puts the stored delay onto the two bars and mirrors the repeat-trigger flag onto the
        // enable switch.
        mMtSensorHandler.readPIRData(new byte[]{0}, new MTSensorOperateCallback<SensorPIRModel>() {

            @Override
            public void onResult(final SensorPIRModel result) {
                LogUtils.e("GET_PIR_DATA 2");
                // Drops the result once the fragment has no activity. Widget updates are posted to
                // the UI thread.
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The time is counted in seconds; for example, 65 becomes 1 minute 5
                        // seconds.
                        int time = result.getTime();
                        int[] ints = toMinutesAndSeconds(time);
                        minuteSaved = ints[0];
                        secondSaved = ints[1];
                        repeatTriggerSaved = result.isRepeatTrigger() ? 1 : 0;
                        refreshPirUi();

                    }
                });
            }
        });


        // One callback can receive a separate result for each slot, and getTimeInterval tells
        // which of the three it is.
        mMtConnectionHandler.inquireAlarmTime(new MTSensorOperateCallback<MTSensorModel>() {

            @Override
            public void onResult(final MTSensorModel model) {
                // The connection's sensor callback also gets other results, such as a failed read
                // or the acc query's timeout, so only time models are taken.
                if (!(model instanceof SensorTimeModel)) {
                    return;
                }
                final SensorTimeModel result = (SensorTimeModel) model;
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int timeInterval = result.getTimeInterval();
                        // Each slot fills its saved copy first, then its restoreTimeSlot method
                        // copies it into the widgets and working fields, so that slot shows no
                        // change. Interval values outside 1–3 are ignored.
                        switch (timeInterval) {
                            case 1:
                                savedStartTime1 = result.getStartTime();
                                savedEndTime1 = result.getEndTime();
                                timeSwitch1Saved = result.getTimeSwitch() ? 1 : 0;
                                restoreTimeSlot1();
                                break;
                            case 2:
                                savedStartTime2 = result.getStartTime();
                                savedEndTime2 = result.getEndTime();
                                timeSwitch2Saved = result.getTimeSwitch() ? 1 : 0;
                                restoreTimeSlot2();
                                break;
                            case 3:
                                savedStartTime3 = result.getStartTime();
                                savedEndTime3 = result.getEndTime();
                                timeSwitch3Saved = result.getTimeSwitch() ? 1 : 0;
                                restoreTimeSlot3();
                                break;

                            default:
                                break;
                        }

                    }
                });

            }
        });


    }


    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Each switch stores 1 or 0. This also fires when the restore and refresh methods call
        // setChecked, not only on user taps.
        switch (compoundButton.getId()) {
            case R.id.sw_enable:
                sensorEnable = isChecked ? 1 : 0;
                break;
            case R.id.sw_pir1:
                pir1Enable = isChecked ? 1 : 0;
                break;
            case R.id.sw_pir2:
                pir2Enable = isChecked ? 1 : 0;
                break;
            case R.id.sw_pir3:
                pir3Enable = isChecked ? 1 : 0;
                break;
        }
    }

    @Override
    public void onClick(View v) {


        switch (v.getId()) {
            case R.id.btn_save:
                // readyToSave drops to false before saveSettings runs, so a double tap cannot
                // start two saves; saveSettings or showWriteResult sets it back.
                if (readyToSave) {
                    readyToSave = false;
                    saveSettings();
                }
                break;
            case R.id.tv_start_time1:
                // Indexes 1–3 are the start times of slots 1–3, and 4–6 are their end times,
                // matched in showTimePicker.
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


        }

    }

    private void showTimePicker(final int index,String title) {
        DatePickDialog dialog = new DatePickDialog(getContext());
        dialog.setYearLimt(5);
        dialog.setTitle(title);
        // Picks hours and minutes only; the HH:mm format drops the date part of the picked Date.
        dialog.setType(DateType.TYPE_HM);
        dialog.setMessageFormat(timePattern);
        dialog.setOnChangeLisener(null);
        dialog.setOnSureLisener(new com.codbking.widget.OnSureLisener() {
            @Override
            public void onSure(Date date) {
                // Only the working field and its label change; nothing is sent until Save.
                String format = timeFormat.format(date);
                Log.e("liuliu", format);
                if (index==1){
                    startTime1=format;
                    mStartTime1.setText(startTime1);
                }else if (index==2){
                    startTime2=format;
                    mStartTime2.setText(startTime2);
                }else if (index==3){
                    startTime3=format;
                    mStartTime3.setText(startTime3);
                }else if (index==4){
                    endTime1=format;
                    mEndTime1.setText(endTime1);
                } else if (index==5){
                    endTime2=format;
                    mEndTime2.setText(endTime2);
                } else if (index==6){
                    endTime3=format;
                    mEndTime3.setText(endTime3);
                }



            }



        });
        dialog.show();

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Fires for user drags and for setProgress calls from code alike, since fromUser is not
        // checked.
        switch (seekBar.getId()) {
            case R.id.seek_pir_minute:
                minuteSelected = progress;
                mMinuteTxt.setText(progress + "m");
                break;

            case R.id.seek_pir_second:
                secondSelected = progress;
                mSecondTxt.setText(progress + "s");

                break;

        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Must be called before the view is created. The sensor handler comes from the given
     * peripheral's connection handler.
     */
    public void setPeripheral(MTPeripheral mtPeripheral, FrameType frameType) {

        this.mMtPeripheral = mtPeripheral;
        this.mMtConnectionHandler = mtPeripheral.mMTConnectionHandler;
        this.mMtSensorHandler = mMtConnectionHandler.getMtSensorHandler();
    }

    public void refreshPirUi() {
        // The selections take the saved values first, so hasChanges sees no delay change. The
        // setProgress and setChecked calls then fire the listeners, which set the same values
        // again.
        minuteSelected = minuteSaved;
        secondSelected = secondSaved;
        // sensorEnable and the enable switch follow the device's repeat-trigger flag.
        sensorEnable = repeatTriggerSaved;
        mSeekPirMinute.setProgress(minuteSaved);
        mSeekPirSecond.setProgress(secondSaved);
        mMinuteTxt.setText(minuteSaved + "m");
        mSecondTxt.setText(secondSaved + "s");
        if (repeatTriggerSaved == 1) {
            mSwEnable.setChecked(true);
        } else {
            mSwEnable.setChecked(false);

        }

    }


    /**
     * Order: range check, read check, change check, slot check, then two separate writes. Each
     * rejection re-enables saving and sends nothing.
     */
    private void saveSettings() {
        // For example, 2 minutes 30 seconds gives 150 and passes, 0 minutes 4 seconds gives 4 and
        // is rejected, and 5 minutes 1 second gives 301 and is rejected.
        int delayTime = getDelaySeconds();
        if (delayTime < 5) {
            Toast.makeText(getContext(), R.string.min_delay, Toast.LENGTH_SHORT).show();
            readyToSave = true;
            return;
        }

        if (delayTime > 300) {
            Toast.makeText(getContext(), R.string.max_delay, Toast.LENGTH_SHORT).show();
            readyToSave = true;
            return;
        }

        // The three alarm slots are written together, so all three must have been read.
        if (savedStartTime1 == null || savedStartTime2 == null || savedStartTime3 == null) {
            Toast.makeText(getContext(), R.string.syndata, Toast.LENGTH_SHORT).show();
            readyToSave = true;
            return;
        }

        if (!hasChanges()) {
            Toast.makeText(getContext(), R.string.not_change, Toast.LENGTH_SHORT).show();
            readyToSave = true;
            return;
        }
        if (!validateTimes(startTime1, startTime2, startTime3, endTime1, endTime2, endTime3, pir1Enable, pir2Enable, pir3Enable)) {
            readyToSave = true;
            return;
        }
        // The enable switch becomes one byte, 1 or 0, which is passed with the delay bytes from
        // Tools.intToBytes2 to Tools.byteMerger.
        byte[] onOff = mSwEnable.isChecked() ? new byte[]{0x01} : new byte[]{0x00};
        byte[] intArr = Tools.intToBytes2(delayTime);
        // With count 1 of 2, the bar is set to 50% before the HUD is shown.
        showWriteProgress(1, getString(R.string.writing_data));
        progressHud.showWithProgress(getString(R.string.writing_data), SVProgressHUD.SVProgressHUDMaskType.Black);

        byte[] pirData = Tools.byteMerger(onOff, intArr);
        // Both writes start at once, without waiting for each other. This callback only records
        // its outcome and, on success, moves the selected delay and enable value into the saved
        // set.
        mMtConnectionHandler.getMtSensorHandler().savePIRData(pirData, new MTSensorOperateCallback<MTSensorModel>() {
            @Override
            public void onResult(final MTSensorModel result) {
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result.isSuccess()) {
                            pirWritten = true;
                            repeatTriggerSaved = sensorEnable;
                            secondSaved = secondSelected;
                            minuteSaved = minuteSelected;
                        } else {
                            pirWritten = false;
                        }
                    }
                });
            }
        });

        // Sends all three slots in one call. This callback ends the save through showWriteResult,
        // which reads pirWritten as it stands at that moment, so the PIR outcome counts only if
        // its callback has already run.
        mMtConnectionHandler.setAlarmTime(startTime1, endTime1, pir1Enable, startTime2, endTime2, pir2Enable, startTime3, endTime3, pir3Enable, new MTCOperationCallback() {
            @Override
            public void onOperation(final boolean success, MTException exception) {
                if (getActivity() == null) {
                    return;
                }
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            alarmWritten = true;
                            // The saved values take the sent ones, so hasChanges is false for the
                            // slots until the user edits again.
                            savedStartTime1 = startTime1;
                            savedStartTime2 = startTime2;
                            savedStartTime3 = startTime3;
                            savedEndTime1 = endTime1;
                            savedEndTime2 = endTime2;
                            savedEndTime3 = endTime3;
                            timeSwitch1Saved = pir1Enable;
                            timeSwitch2Saved = pir2Enable;
                            timeSwitch3Saved = pir3Enable;

                        } else {
                            alarmWritten = false;
                        }
                        showWriteResult();
                    }
                });


            }
        });
    }

    /**
     * Reads the bars directly rather than the selected fields; for example, progress 4 and 20
     * gives 4 * 60 + 20 = 260 seconds.
     */
    private int getDelaySeconds() {
        int minute = mSeekPirMinute.getProgress();
        int second = mSeekPirSecond.getProgress();
        return minute * 60 + second;
    }

    /**
     * The parameters shadow the fields of the same names. A slot whose switch is 0 is not checked,
     * so 08:00–08:00 passes while that slot is off.
     */
    private boolean validateTimes(String startTime1, String startTime2, String startTime3, String endTime1, String endTime2, String endTime3, int timeSwitch1, int timeSwitch2, int timeSwitch3) {

        // Only the first enabled slot whose start equals its end is reported
        String message;
        if (timeSwitch1 == 1 && startTime1.equals(endTime1)) {
            message = getString(R.string.time1_not_equal);
        } else if (timeSwitch2 == 1 && startTime2.equals(endTime2)) {
            message = getString(R.string.time2_not_equal);
        } else {
            if (timeSwitch3 != 1 || !startTime3.equals(endTime3)) {
                return true;
            }
            message = getString(R.string.time3_not_equal);
        }
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        return false;
    }

    private void showWriteProgress(int count, String progressTitle) {
        // There are two steps in all, and integer division gives 50 for count 1 and 100 for count
        // 2. The text then reads, for example, "50%", a line break, then the title.
        int sumCount = 2;
        if (progressHud != null) {
            SVCircleProgressBar pb = progressHud.getProgressBar();
            int progress = count * 100 / sumCount;
            pb.setProgress(progress);
            progressHud.setText(progress + "%" + "\n" + progressTitle);
        }
    }

    /**
     * Success needs both writes confirmed. The flags are reset afterwards so the next save starts
     * from false. Does nothing once onDestroy has cleared progressHud.
     */
    private void showWriteResult() {
        if (progressHud == null) {
            return;
        }
        if (alarmWritten && pirWritten) {
            Toast.makeText(getContext(), getString(R.string.writesus), Toast.LENGTH_SHORT).show();
            progressHud.showSuccessWithStatus(getString(R.string.writesus));
        } else {
            progressHud.showErrorWithStatus(getString(R.string.writefail));
            Toast.makeText(getContext(), getString(R.string.writefail), Toast.LENGTH_SHORT).show();
        }

        progressHud.dismissImmediately();
        alarmWritten = false;
        pirWritten = false;
        readyToSave = true;

    }


    /**
     * Any difference in slot times, slot switches, repeat trigger or delay counts as a change. A
     * slot not read yet has null times, which compare equal to null.
     */
    public boolean hasChanges() {
        return !TextUtils.equals(savedStartTime1, startTime1) ||
                !TextUtils.equals(savedStartTime2, startTime2) ||
                !TextUtils.equals(savedStartTime3, startTime3) ||
                !TextUtils.equals(savedEndTime1, endTime1) ||
                !TextUtils.equals(savedEndTime2, endTime2) ||
                !TextUtils.equals(savedEndTime3, endTime3) ||
                timeSwitch1Saved != pir1Enable ||
                timeSwitch2Saved != pir2Enable ||
                timeSwitch3Saved != pir3Enable ||
                repeatTriggerSaved != sensorEnable ||
                minuteSaved != minuteSelected ||
                secondSaved != secondSelected;
    }

    /**
     * Copies slot 1's saved values to the labels, the switch and the working fields. setChecked
     * fires onCheckedChanged, and the last line sets pir1Enable to the same value again.
     */
    public void restoreTimeSlot1() {
        mStartTime1.setText(savedStartTime1);
        mEndTime1.setText(savedEndTime1);
        mSwPir1.setChecked(timeSwitch1Saved == 1);
        startTime1 = savedStartTime1;
        endTime1 = savedEndTime1;
        pir1Enable = timeSwitch1Saved;

    }

    /**
     * Same steps as restoreTimeSlot1, for slot 2.
     */
    public void restoreTimeSlot2() {
        mStartTime2.setText(savedStartTime2);
        mEndTime2.setText(savedEndTime2);
        mSwPir2.setChecked(timeSwitch2Saved == 1);
        startTime2 = savedStartTime2;
        endTime2 = savedEndTime2;
        pir2Enable = timeSwitch2Saved;
    }

    /**
     * Same steps as restoreTimeSlot1, for slot 3.
     */
    public void restoreTimeSlot3() {
        mStartTime3.setText(savedStartTime3);
        mEndTime3.setText(savedEndTime3);
        mSwPir3.setChecked(timeSwitch3Saved == 1);
        startTime3 = savedStartTime3;
        endTime3 = savedEndTime3;
        pir3Enable = timeSwitch3Saved;
    }

    /**
     * For example, 125 gives {2, 5} and 45 gives {0, 45}. A negative input also takes the second
     * branch and returns {0, input}.
     */
    private int[] toMinutesAndSeconds(int seconds) {
        int[] result = new int[2];
        if (seconds >= 60) {
            result[0] = seconds / 60;
            result[1] = seconds % 60;
        } else {
            result[0] = 0;
            result[1] = seconds;
        }
        return result;
    }




}
