/*
 * Keeps the state of one beacon connection, turns API calls into encrypted commands and GATT
 * characteristic writes, and matches the device's replies back to waiting callbacks. Command
 * methods queue a callback in callbacks or alarmCallbacks, often post a timeout on the main-thread
 * handler, and send through sendData, which encrypts with the 16-byte key. Replies reach
 * onReceiveData, which switches on byte 2, pops the head callback in FIFO order, cancels the
 * shared timeout and reports the result. Query replies build sensor models for sensorCallback or
 * the sensor handler's callback. The key, gatt, connect state, mTConnectionFeature, allFrames and
 * triggers must be set before commands go out.
 */
package com.melrelix.beaconplus.sdk;

import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import com.melrelix.beaconplus.sdk.Utils.AESTools;
import com.melrelix.beaconplus.sdk.Utils.FrameUtils;
import com.melrelix.beaconplus.sdk.Utils.LogUtils;
import com.melrelix.beaconplus.sdk.Utils.Tools;
import com.melrelix.beaconplus.sdk.constants.BleConstants;
import com.melrelix.beaconplus.sdk.constants.CharacteristicUuids;
import com.melrelix.beaconplus.sdk.base.BaseBleManager;
import com.melrelix.beaconplus.sdk.enums.ConnectState;
import com.melrelix.beaconplus.sdk.enums.Connectable;
import com.melrelix.beaconplus.sdk.enums.FrameType;
import com.melrelix.beaconplus.sdk.enums.LineBeaconEnum;
import com.melrelix.beaconplus.sdk.enums.PasswordState;
import com.melrelix.beaconplus.sdk.enums.TriggerType;
import com.melrelix.beaconplus.sdk.enums.Version;
import com.melrelix.beaconplus.sdk.exception.MTException;
import com.melrelix.beaconplus.sdk.frames.AltBeaconFrame;
import com.melrelix.beaconplus.sdk.frames.DeviceInfoFrame;
import com.melrelix.beaconplus.sdk.frames.IBeaconFrame;
import com.melrelix.beaconplus.sdk.frames.LineBeaconFrame;
import com.melrelix.beaconplus.sdk.frames.MinewFrame;
import com.melrelix.beaconplus.sdk.frames.UidFrame;
import com.melrelix.beaconplus.sdk.frames.UrlFrame;
import com.melrelix.beaconplus.sdk.interfaces.MTCOperationCallback;
import com.melrelix.beaconplus.sdk.interfaces.MTSensorOperateCallback;
import com.melrelix.beaconplus.sdk.interfaces.MTWriteOperateCallback;
import com.melrelix.beaconplus.sdk.interfaces.MtConnectionHandlerListener;
import com.melrelix.beaconplus.sdk.interfaces.SetTriggerListener;
import com.melrelix.beaconplus.sdk.interfaces.WriteOTAListener;
import com.melrelix.beaconplus.sdk.model.AccModel;
import com.melrelix.beaconplus.sdk.model.MTSensorModel;
import com.melrelix.beaconplus.sdk.model.SensorAPModel;
import com.melrelix.beaconplus.sdk.model.SensorHTModel;
import com.melrelix.beaconplus.sdk.model.SensorMAGModel;
import com.melrelix.beaconplus.sdk.model.SensorPIRModel;
import com.melrelix.beaconplus.sdk.model.SensorSixAxisModel;
import com.melrelix.beaconplus.sdk.model.SensorTempModel;
import com.melrelix.beaconplus.sdk.model.SensorTimeModel;
import com.melrelix.beaconplus.sdk.model.Trigger;
import com.melrelix.beaconplus.sdk.model.VibrationSensorModel;
import com.melrelix.beaconplus.sdk.model.VibrationStatusModel;
import com.melrelix.beaconplus.sdk.model.paramemodel.AccParamsModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MTConnectionHandler {
    /**
     * AES key used by sendData. setKey fills it from index 0 and setKeyTail overwrites bytes 8 to
     * 15, so when both are used setKey must come first or its upper half is lost.
     */
    private byte[] key = new byte[16];
    /**
     * Device system information keyed by BleConstants names; powerOff reads the model entry from
     * it to decide whether shutdown is refused.
     */
    public Map<String, String> systeminfos = new HashMap<>();

    /**
     * Frames indexed by slot number. writeSlotFrame replaces entries with set, so the list must
     * already hold one entry per slot, and updateConnectable reads six entries by index.
     */
    public List<MinewFrame> allFrames = new ArrayList<>();
    public List<Integer> allBroadcastRates = new ArrayList<>();
    public Map<String, MinewFrame> connFrames = new HashMap<>();
    public MTConnectionFeature mTConnectionFeature;
    /**
     * Trigger per slot, indexed like allFrames; setTriggerCondition replaces by slot and
     * updateConnectable reads one per non-empty slot, so the list must already be filled to the
     * slot count.
     */
    public LinkedList<Trigger> triggers = new LinkedList<>();
    /**
     * FIFO of callbacks waiting for a command reply. Each reply pops the head without checking
     * which command queued it, so replies must come back in the order the commands were queued.
     */
    private LinkedList<MTCOperationCallback> callbacks = new LinkedList<>();
    /**
     * Holds three copies of the setAlarmTime callback, one for each of its three replies, so that
     * each reply can pop one copy.
     */
    private LinkedList<MTCOperationCallback> alarmCallbacks = new LinkedList<>();
    private BluetoothGatt gatt;
    private ConnectState connectState;
    protected boolean otaWriting;
    private boolean busy;
    /**
     * Every timeout runs on the main thread. Each kind of timeout is a single Runnable instance,
     * so removeCallbacks on it cancels every pending post of that kind, not only the newest one.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by modifyPassword while its reply is pending; together with resetting it tells
     * pollCallback to cancel the timeout before handing out the callback.
     */
    private boolean passwordWaiting;
    private boolean resetting;
    /**
     * Receives query results and query timeouts. Each inquire method overwrites it, so only the
     * caller of the latest query hears replies.
     */
    private MTSensorOperateCallback sensorCallback;
    /**
     * Shared command timeout: clears the busy, password and reset flags and fails the head
     * callback with error 62008. It pops only one callback per run, which is why onWriteData runs
     * it in a loop to drain the whole queue.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            passwordWaiting = false;
            resetting = false;
            busy = false;
            MTCOperationCallback callback = callbacks.removeFirst();
            MTException exception = new MTException(62008L, "Timeout");
            if (callback != null)
                callback.onOperation(false, exception);

        }
    };
    /**
     * Reports an unsuccessful plain MTSensorModel when a vibration or alarm-time query gets no
     * answer before its delay ends.
     */
    private final Runnable sensorTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (sensorCallback != null) {
                MTSensorModel sensorModel = new MTSensorModel();
                sensorModel.setSuccess(false);
                sensorCallback.onResult(sensorModel);
            }

        }
    };

    /**
     * Fails the setAlarmTime caller once: it pops one queued copy and clears the other copies, so
     * any later alarm-time reply finds an empty queue.
     */
    private Runnable alarmTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            MTCOperationCallback cbkAlarm = alarmCallbacks.removeFirst();
            alarmCallbacks.clear();
            MTException exception = new MTException(62008L, "Timeout");
            if (cbkAlarm != null)
                cbkAlarm.onOperation(false, exception);
        }
    };


    /**
     * Works like sensorTimeoutRunnable but reports an AccModel, so inquireAccValue callers receive
     * the type they get on success.
     */
    private Runnable accTimeoutRunnable = new Runnable() {
        @Override
        public void run() {

            if (sensorCallback != null) {
                MTSensorModel sensorModel = new AccModel();
                sensorModel.setSuccess(false);
                sensorCallback.onResult(sensorModel);
            }

        }
    };

    public int broadCastRate;
    private final MTSensorHandler sensorHandler;

    private WriteOTAListener otaListener;
    private MTSlotHandler slotHandler;
    /**
     * Bridge given to MTSensorHandler and MTSlotHandler so their commands pass through sendData
     * and get the same encryption and connection check.
     */
    MTWriteOperateCallback writeCallback = new MTWriteOperateCallback() {

        @Override
        public void onWrite(byte[] data) {
            sendData(data);
        }
    };
    public boolean haveAccSet;
    public AccModel accModel;
    /**
     * Device replies and write results arrive here. Byte 2 selects the reply kind, byte 1 a
     * sub-kind for sensor history, and byte 3 usually the status, 0 for success and 1 for failure.
     */
    private MtConnectionHandlerListener connectionListener = new MtConnectionHandlerListener() {
        @Override
        public void onReceiveData(byte[] echoValue) {
            // Replies shorter than 16 bytes are ignored entirely; the branches below read no
            // further than byte 13, so the length check covers every index they use.
            if (echoValue.length >= 16) {
                LogUtils.e("onReceiveData ", "bytes " + Arrays.toString(echoValue));

                // 修改密码的应答在此不处理
                if (echoValue[0] == (byte) 0x01 && echoValue[1] == (byte) 0x02 && echoValue[2] == (byte) 0x01) {
                }
                else if (echoValue[0] == (byte) 0x01 && echoValue[1] == (byte) 0x02 && echoValue[2] == (byte) 0x15) {
                    // Pops the head callback and cancels the shared timeout; status 0 reports
                    // success and status 1 reports error 62009.
                    MTCOperationCallback callback = callbacks.removeFirst();
                    handler.removeCallbacks(timeoutRunnable);
                    if (echoValue[3] == (byte) 0x00) {
                        if (callback != null)
                            callback.onOperation(true, null);
                    } else if (echoValue[3] == 1) {
                        if (callback != null) {
                            MTException exception = new MTException(62009L, "Failed");
                            callback.onOperation(false, exception);
                        }
                    }
                }
                // 移除密码
                else if (echoValue[1] == (byte) 0x02 && echoValue[2] == (byte) 0x14) {
                    // Reply to removePassword, which sends command 0x14. This test does not check
                    // byte 0, so any reply with 0x02 and 0x14 in bytes 1 and 2 lands here.
                    MTCOperationCallback callback = callbacks.removeFirst();
                    handler.removeCallbacks(timeoutRunnable);
                    if (echoValue[3] == (byte) 0x00) {
                        callback.onOperation(true, null);
                    } else {
                        MTException exception = new MTException(62009L, "Failed");
                        callback.onOperation(false, exception);
                    }
                }
                else if ((echoValue[2] == (byte) 0x0c)) {
                    // Sub-kind 0x02 reports null and clears the sensor handler's operate flag;
                    // sub-kind 0x09 carries one temperature and humidity record.
                    switch (echoValue[1]) {
                        case 0x02:
                            sensorHandler.getOnSensorOperateCallback().onResult(null);
                            sensorHandler.setOperate(false);
                            break;
                        case 0x09:
                            // Record layout: date from bytes 3 to 6, temperature as the signed
                            // integer byte 7 plus byte 8 over 256, and humidity the same way from
                            // bytes 9 and 10. Example: 0x19 0x80 gives 25 + 128/256 = 25.5; 0xFB
                            // 0x40 gives -5 + 0.25 = -4.75.
                            int date = Tools.toInt(Arrays.copyOfRange(echoValue, 3, 7));
                            byte bint = echoValue[7];
                            int i = echoValue[8] & 0xFF;
                            float temper = bint + i / 256f;
                            byte humbint = echoValue[9];
                            float humb = humbint + (echoValue[10] & 0xFF) / 256f;
                            // Values are rounded to two decimals by formatting and parsing back:
                            // 0x19 0x01 is 25.0039 and is stored as 25.0. Locale.US keeps the dot
                            // separator that parseFloat expects.
                            String formatTemp = String.format(Locale.US, "%.2f", temper);
                            String formatHumi = String.format(Locale.US, "%.2f", humb);
                            // No callback fires for a skipped record: one where date and both
                            // readings are zero, or where either reading's two bytes are 0x80
                            // 0x00.
                            if (date == 0 && temper == 0 && humb == 0)
                                break;
                            if (echoValue[7] == -128 && echoValue[8] == 0)
                                break;
                            if (echoValue[9] == -128 && echoValue[10] == 0)
                                break;

                            MTSensorModel model = null;
                            boolean isHt = false;
                            boolean isTemp = false;
                            // The model type comes from the first HT or temperature sensor slot in
                            // the supported list. Example: [FrameTempSensor, FrameHTSensor] picks
                            // SensorTempModel and drops the humidity; with neither type present
                            // the record is discarded.
                            List<FrameType> supportedSlots = mTConnectionFeature.getSupportedSlots();
                            for (FrameType type : supportedSlots) {
                                if (type == FrameType.FrameHTSensor) {
                                    isHt = true;
                                    break;
                                } else if (type == FrameType.FrameTempSensor) {
                                    isTemp = true;
                                    break;
                                }
                            }
                            if (isHt) {
                                model = new SensorHTModel();
                                ((SensorHTModel) model).setDate(date);
                                ((SensorHTModel) model).setTemperature(Float.parseFloat(formatTemp));
                                ((SensorHTModel) model).setHumidity(Float.parseFloat(formatHumi));

                            } else if (isTemp) {
                                model = new SensorTempModel();
                                ((SensorTempModel) model).setDate(date);
                                ((SensorTempModel) model).setTemperature(Float.parseFloat(formatTemp));

                            } else {
                                break;
                            }

                            sensorHandler.getOnSensorOperateCallback().onResult(model);
                            break;
                    }

                } else if ((echoValue[2] == (byte) 0x33)) {
                    // Same shape as the 0x0c history, but sub-kind 0x07 carries only date and
                    // temperature, is always reported as SensorTempModel and has no skip checks.
                    switch (echoValue[1]) {
                        case 0x02:
                            sensorHandler.getOnSensorOperateCallback().onResult(null);
                            sensorHandler.setOperate(false);
                            break;
                        case 0x07:
                            int date = Tools.toInt(Arrays.copyOfRange(echoValue, 3, 7));
                            byte dataInt = echoValue[7];
                            int i = echoValue[8] & 0xFF;
                            float temper = dataInt + i / 256f;
                            String formatTemp = String.format(Locale.US, "%.2f", temper);
                            SensorTempModel tempModel = new SensorTempModel();
                            tempModel.setDate(date);
                            tempModel.setTemperature(Float.parseFloat(formatTemp));
                            sensorHandler.getOnSensorOperateCallback().onResult(tempModel);
                            break;
                    }
                } else if (echoValue[2] == (byte) 0x2a) {
                    LogUtils.e("onReceiveData ", "SIX_AXIS " + Arrays.toString(echoValue));
                    switch (echoValue[1]) {
                        case 0x02:
                            sensorHandler.getOnSensorOperateCallback().onResult(null);
                            sensorHandler.setOperate(false);
                            break;
                        case 0x0C:
                            SensorSixAxisModel sixAxisModel = new SensorSixAxisModel();
                            // Byte 3 tells which reading the record holds: 0xAC fills the
                            // acceleration axes and 0xDE the angle axes. Any other value yields a
                            // model with only the date set.
                            byte range = echoValue[3];
                            int date = Tools.toInt(Arrays.copyOfRange(echoValue, 4, 8));
                            //加速度
                            if (range == (byte) 0xAC) {
                                // Each axis is a signed integer byte plus the next byte over 256.
                                // When all three integer parts are -128, the axes are set to
                                // Double.MIN_VALUE instead.
                                double x = (echoValue[8] + (echoValue[9] & 0xFF) / 256f);
                                double y = echoValue[10] + (echoValue[11] & 0xFF) / 256f;
                                double z = echoValue[12] + (echoValue[13] & 0xFF) / 256f;
                                if ((int) x == -128 && (int) y == -128 && (int) z == -128) {
                                    x = Double.MIN_VALUE;
                                    y = Double.MIN_VALUE;
                                    z = Double.MIN_VALUE;
                                }
                                sixAxisModel.setA_XAxis(x);
                                sixAxisModel.setA_YAxis(y);
                                sixAxisModel.setA_ZAxis(z);
                                //角度
                            } else if (range == (byte) 0xDE) {
                                double x = (echoValue[8] + (echoValue[9] & 0xFF) / 256f);
                                double y = echoValue[10] + (echoValue[11] & 0xFF) / 256f;
                                double z = echoValue[12] + (echoValue[13] & 0xFF) / 256f;
                                if ((int) x == -128 && (int) y == -128 && (int) z == -128) {
                                    x = Double.MIN_VALUE;
                                    y = Double.MIN_VALUE;
                                    z = Double.MIN_VALUE;
                                }
                                // Angle values are divided by 57.3 before they are stored; 90.0
                                // becomes about 1.571.
                                sixAxisModel.setD_XAxis(x / 57.3);
                                sixAxisModel.setD_YAxis(y / 57.3);
                                sixAxisModel.setD_ZAxis(z / 57.3);
                            }
                            sixAxisModel.setDate(date);
                            sensorHandler.getOnSensorOperateCallback().onResult(sixAxisModel);
                            break;
                    }
                } else if (echoValue[2] == (byte) 0x2d) {
                    switch (echoValue[1]) {
                        case 0x02:
                            sensorHandler.getOnSensorOperateCallback().onResult(null);
                            sensorHandler.setOperate(false);
                            break;
                        case 0x0B:
                            int date = Tools.toInt(Arrays.copyOfRange(echoValue, 3, 7));
                            SensorMAGModel magModel = new SensorMAGModel();
                            // Magnetometer axes start one byte earlier than in the six-axis record
                            // because this record has no range byte, and each axis is multiplied
                            // by 10: 0x02 0x80 gives 2.5, stored as 25.
                            double x = (echoValue[7] + (echoValue[8] & 0xFF) / 256f);
                            double y = echoValue[9] + (echoValue[10] & 0xFF) / 256f;
                            double z = echoValue[11] + (echoValue[12] & 0xFF) / 256f;
                            if ((int) x == -128 && (int) y == -128 && (int) z == -128) {
                                x = Double.MIN_VALUE;
                                y = Double.MIN_VALUE;
                                z = Double.MIN_VALUE;
                            }
                            magModel.setDate(date);
                            magModel.setXAxis(x * 10);
                            magModel.setYAxis(y * 10);
                            magModel.setZAxis(z * 10);

                            sensorHandler.getOnSensorOperateCallback().onResult(magModel);
                            break;
                    }
                } else if (echoValue[2] == (byte) 0x30) {
                    switch (echoValue[1]) {
                        case 0x02:
                            sensorHandler.getOnSensorOperateCallback().onResult(null);
                            sensorHandler.setOperate(false);
                            break;
                        case 0x09:
                            SensorAPModel apModel = new SensorAPModel();
                            int date = Tools.toInt(Arrays.copyOfRange(echoValue, 3, 7));
                            // Pressure is bytes 7 and 8 read as an unsigned 16-bit integer plus
                            // bytes 9 and 10 as a fraction over 65536, both parsed through hex
                            // strings. Example: 03 F2 and 80 00 give 1010 + 0.5 = 1010.5.
                            String integer = Tools.bytesToHexString(Arrays.copyOfRange(echoValue, 7, 9));
                            String decimal = Tools.bytesToHexString(Arrays.copyOfRange(echoValue, 9, 11));
                            int tempDecimal = Integer.parseInt(decimal, 16);
                            double decimalData = tempDecimal / 65536.0;

                            int tempInteger = Integer.parseInt(integer, 16);
                            double pressure = tempInteger + decimalData;
                            apModel.setPressure(pressure);
                            apModel.setDate(date);
                            sensorHandler.getOnSensorOperateCallback().onResult(apModel);
                            break;
                    }

                } else if (echoValue[2] == (byte) 0x19) {

                    // Big-endian 16-bit count from bytes 3 and 4, which is only logged; 0x01 0x2C
                    // gives 300. The 0x2B, 0x2E and 0x31 branches below do the same.
                    int count = (echoValue[3] & 0xFF) << 8 | echoValue[4] & 0xFF;
                    LogUtils.e("count", Tools.bytesToHexString(echoValue));
                    LogUtils.e("count", count + "");
                } else if (echoValue[2] == (byte) 0x2B) {

                    int count = (echoValue[3] & 0xFF) << 8 | echoValue[4] & 0xFF;
                    LogUtils.e("count", Tools.bytesToHexString(echoValue));
                    LogUtils.e("count", count + "");
                } else if (echoValue[2] == (byte) 0x2E) {

                    int count = (echoValue[3] & 0xFF) << 8 | echoValue[4] & 0xFF;
                    LogUtils.e("count", Tools.bytesToHexString(echoValue));
                    LogUtils.e("count", count + "");
                } else if (echoValue[2] == (byte) 0x31) {
                    int count = (echoValue[3] & 0xFF) << 8 | echoValue[4] & 0xFF;
                    LogUtils.e("count", Tools.bytesToHexString(echoValue));
                    LogUtils.e("count", count + "");
                }

                // 关机
                else if (echoValue[2] == (byte) 0x1b) {
                    // Reply to powerOff (command 0x1b). On success the GATT cache is refreshed
                    // through Tools before the caller hears of it.
                    MTCOperationCallback callback = callbacks.removeFirst();
                    handler.removeCallbacks(timeoutRunnable);
                    if (echoValue[3] == (byte) 0x00) {
                        LogUtils.e("关机成功");
                        Tools.refreshDeviceCache(gatt);
                        callback.onOperation(true, null);
                    } else if (echoValue[3] == (byte) 0x01) {
                        LogUtils.e("关机失败");
                        MTException exception = new MTException(62009L, "Failed");
                        callback.onOperation(false, exception);
                    }
                } else if (echoValue[2] == (byte) 0x17) {
                    // Reply to setTriggerCondition (0x17). It goes to the listener stored there,
                    // not to the callbacks queue, so no callback is popped and no timeout is
                    // cancelled.
                    if (echoValue[3] == 0) {
                        triggerListener.onSetTrigger(true, null);
                    } else {
                        MTException exception = new MTException(62009L, "Failed");
                        triggerListener.onSetTrigger(false, exception);
                    }
                } else if (echoValue[2] == (byte) 0x29) {
                    // Only sub-kind 0x03 is handled. Byte 3 picks the slot handler's callback by
                    // key name, 0 for HWIDAndVendorKey and 2 for LotKey, and byte 4 gives the
                    // result; a failure passes a null exception.
                    if (echoValue[1] == (byte) 0x03) {
                        if (echoValue[3] == 0) {
                            MTCOperationCallback callback = slotHandler.getCallbacks().get(LineBeaconEnum.HWIDAndVendorKey.name());
                            if (echoValue[4] == 0) {
                                callback.onOperation(true, null);
                            } else if (echoValue[4] == 1) {
                                callback.onOperation(false, null);
                            }
                        } else if (echoValue[3] == 2) {
                            MTCOperationCallback callback = slotHandler.getCallbacks().get(LineBeaconEnum.LotKey.name());
                            if (echoValue[4] == 0) {
                                callback.onOperation(true, null);
                            } else if (echoValue[4] == 1) {
                                callback.onOperation(false, null);
                            }
                        }
                    }
                } else if (echoValue[2] == (byte) 0x37) {
                    // Reply to inquireVibrationSensitivity (0x37). Byte 3 goes into the model, and
                    // the sensor timeout is cancelled only after the callback has run.
                    VibrationSensorModel vibrationSensorModel = new VibrationSensorModel();
                    vibrationSensorModel.setVibrationState(echoValue[3]);
                    vibrationSensorModel.setSuccess(true);
                    sensorCallback.onResult(vibrationSensorModel);
                    handler.removeCallbacks(sensorTimeoutRunnable);
                } else if (echoValue[2] == (byte) 0x39) {
                    // Reply to inquireVibrationsensorStatus (0x39), carrying the status in byte 3.
                    VibrationStatusModel vibrationStatusModel = new VibrationStatusModel();
                    vibrationStatusModel.setVibrationStatus(echoValue[3]);
                    vibrationStatusModel.setSuccess(true);
                    sensorCallback.onResult(vibrationStatusModel);
                    handler.removeCallbacks(sensorTimeoutRunnable);
                } else if (echoValue[2] == (byte) 0x22) {
                    // PIR settings reply: byte 3 is 1 for repeat triggering and bytes 4 and 5 give
                    // the time through Tools.toInt. The result goes to the sensor handler's
                    // callback, and then the handler's operation is ended.
                    int time = Tools.toInt(Arrays.copyOfRange(echoValue, 4, 6));
                    boolean repeatTrigger = echoValue[3] == 0x01;
                    SensorPIRModel sensorPIRModel = new SensorPIRModel();
                    sensorPIRModel.setTime(time);
                    sensorPIRModel.setRepeatTrigger(repeatTrigger);
                    sensorHandler.getOnSensorOperateCallback().onResult(sensorPIRModel);
                    sensorHandler.setOperate(false);
                } else if (echoValue[2] == (byte) 0x21) {
                    // Bare acknowledgement for the sensor handler, reported as a successful empty
                    // model.
                    MTSensorModel sensorModel = new MTSensorModel();
                    sensorModel.setSuccess(true);
                    sensorHandler.getOnSensorOperateCallback().onResult(sensorModel);
                    sensorHandler.setOperate(false);
                } else if (echoValue[2] == (byte) 0x3c) {
                    // First of the three window replies to inquireAlarmTime. Bytes 4 to 7 and 8 to
                    // 11 are seconds turned into hour and minute: 30600 gives 8:30 and 64800 gives
                    // 18:00. Leftover seconds are dropped, and timeInterval 1 marks which window
                    // this is.
                    SensorTimeModel timeModel = new SensorTimeModel();
                    timeModel.setSuccess(true);
                    byte timeSwitch = echoValue[3];
                    int start = Tools.toInt(Arrays.copyOfRange(echoValue, 4, 8));
                    int end = Tools.toInt(Arrays.copyOfRange(echoValue, 8, 12));
                    int startHour = start / 3600;
                    int startMin = (start % 3600) / 60;
                    int endHour = end / 3600;
                    int endMin = (end % 3600) / 60;
                    timeModel.setStartTime(startHour, startMin);
                    timeModel.setEndTime(endHour, endMin);
                    timeModel.setTimeSwitch(timeSwitch);
                    timeModel.setTimeInterval(1);
                    LogUtils.e("devlog", "查询的时间1 " + Arrays.toString(echoValue));
                    if (sensorCallback != null) {
                        sensorCallback.onResult(timeModel);
                    }
                } else if (echoValue[2] == (byte) 0x3e) {
                    // Second window, reported with timeInterval 2. Like the first, it leaves the
                    // sensor timeout pending.
                    SensorTimeModel timeModel = new SensorTimeModel();
                    timeModel.setSuccess(true);
                    byte timeSwitch = echoValue[3];
                    int start = Tools.toInt(Arrays.copyOfRange(echoValue, 4, 8));
                    int end = Tools.toInt(Arrays.copyOfRange(echoValue, 8, 12));
                    int startHour = start / 3600;
                    int startMin = (start % 3600) / 60;
                    int endHour = end / 3600;
                    int endMin = (end % 3600) / 60;
                    timeModel.setStartTime(startHour, startMin);
                    timeModel.setEndTime(endHour, endMin);
                    timeModel.setTimeSwitch(timeSwitch);
                    timeModel.setTimeInterval(2);
                    LogUtils.e("devlog", "查询的时间2 " + Arrays.toString(echoValue));
                    if (sensorCallback != null) {
                        sensorCallback.onResult(timeModel);
                    }
                } else if (echoValue[2] == (byte) 0x40) {
                    // Only the third window's reply cancels the 6-second timeout posted by
                    // inquireAlarmTime, so if it never arrives the caller gets a failure after the
                    // first two results.
                    handler.removeCallbacks(sensorTimeoutRunnable);
                    SensorTimeModel timeModel = new SensorTimeModel();
                    timeModel.setSuccess(true);
                    byte timeSwitch = echoValue[3];
                    int start = Tools.toInt(Arrays.copyOfRange(echoValue, 4, 8));
                    int end = Tools.toInt(Arrays.copyOfRange(echoValue, 8, 12));
                    int startHour = start / 3600;
                    int startMin = (start % 3600) / 60;
                    int endHour = end / 3600;
                    int endMin = (end % 3600) / 60;
                    timeModel.setStartTime(startHour, startMin);
                    timeModel.setEndTime(endHour, endMin);
                    timeModel.setTimeSwitch(timeSwitch);
                    timeModel.setTimeInterval(3);
                    LogUtils.e("devlog", "查询的时间3 " + Arrays.toString(echoValue));
                    if (sensorCallback != null) {
                        sensorCallback.onResult(timeModel);
                    }
                } else if (echoValue[2] == (byte) 0x38) {
                    // Reply to setVibrationsensorStatus (0x38); success refreshes the GATT cache
                    // before reporting.
                    MTCOperationCallback callback = callbacks.removeFirst();
                    handler.removeCallbacks(timeoutRunnable);
                    if (echoValue[3] == 0) {
                        Tools.refreshDeviceCache(gatt);
                        callback.onOperation(true, null);
                    } else if (echoValue[3] == 1) {
                        MTException exception = new MTException(62009L, "Failed");
                        callback.onOperation(false, exception);
                    }
                } else if (echoValue[2] == (byte) 0x36) {
                    // Reply to setVibrationSensitivity (0x36); handled the same way as the 0x38
                    // reply.
                    MTCOperationCallback callback = callbacks.removeFirst();
                    handler.removeCallbacks(timeoutRunnable);
                    if (echoValue[3] == 0) {
                        Tools.refreshDeviceCache(gatt);
                        callback.onOperation(true, null);
                    } else if (echoValue[3] == 1) {
                        MTException exception = new MTException(62009L, "Failed");
                        callback.onOperation(false, exception);
                    }
                } else if (echoValue[2] == (byte) 0x3a) {
                    // This reply kind is dropped when no callback is queued, so a stray or
                    // repeated reply does not pop an empty list.
                    if (callbacks.size() == 0)
                        return;
                    MTCOperationCallback callback = callbacks.removeFirst();
                    handler.removeCallbacks(timeoutRunnable);
                    LogUtils.e("devlog", "SET_SENSOR_TIME " + Arrays.toString(echoValue));
                    if (echoValue[3] == 0) {
                        Tools.refreshDeviceCache(gatt);
                        callback.onOperation(true, null);
                    } else if (echoValue[3] == 1) {
                        MTException exception = new MTException(62009L, "Failed");
                        callback.onOperation(false, exception);
                    }
                } else if (echoValue[2] == (byte) 0x3b) {
                    // Each alarm-time reply pops one of the three queued copies of the callback.
                    // A failed first or second reply cancels the alarm timeout, drops the other
                    // copies and reports the failure, and the replies after it are then ignored.
                    // Otherwise only the third reply (0x3f) cancels the timeout and reports to
                    // the caller.
                    MTCOperationCallback callback = alarmCallbacks.removeFirst();
                    LogUtils.e("devlog", "SET_ALARM_TIME 1 " + Arrays.toString(echoValue));
                    if (echoValue[3] == 0) {
                        Tools.refreshDeviceCache(gatt);
                    } else if (echoValue[3] == 1) {
                        MTException exception = new MTException(62009L, "Failed");
                        handler.removeCallbacks(alarmTimeoutRunnable);
                        alarmCallbacks.clear();
                        callback.onOperation(false, exception);
                    }

                } else if (echoValue[2] == (byte) 0x3d) {
                    if (alarmCallbacks.size() == 0)
                        return;
                    MTCOperationCallback callback = alarmCallbacks.removeFirst();
                    LogUtils.e("devlog", "SET_ALARM_TIME 2 " + Arrays.toString(echoValue));
                    if (echoValue[3] == 0) {
                        Tools.refreshDeviceCache(gatt);
                    } else if (echoValue[3] == 1) {
                        MTException exception = new MTException(62009L, "Failed");
                        handler.removeCallbacks(alarmTimeoutRunnable);
                        alarmCallbacks.clear();
                        callback.onOperation(false, exception);
                    }

                } else if (echoValue[2] == (byte) 0x3f) {
                    if (alarmCallbacks.size() == 0)
                        return;
                    MTCOperationCallback callback = alarmCallbacks.removeFirst();
                    handler.removeCallbacks(alarmTimeoutRunnable);
                    LogUtils.e("devlog", "SET_ALARM_TIME 3 " + Arrays.toString(echoValue));
                    if (echoValue[3] == 0) {
                        Tools.refreshDeviceCache(gatt);

                        callback.onOperation(true, null);
                    } else if (echoValue[3] == 1) {
                        MTException exception = new MTException(62009L, "Failed");
                        callback.onOperation(false, exception);
                    }
                } else if (echoValue[2] == (byte) 0x41) {
                    //设置了参数
                    MTCOperationCallback callback = callbacks.removeFirst();
                    // Reply to setBroadcastRate (0x41). setBroadcastRate posts no timeout, so none
                    // is cancelled here.
                    if (echoValue[3] == 0) {
                        Tools.refreshDeviceCache(gatt);
                        callback.onOperation(true, null);
                    } else if (echoValue[3] == 1) {
                        MTException exception = new MTException(62009L, "Failed");
                        callback.onOperation(false, exception);
                    }
                } else if (echoValue[2] == (byte) 0x43) {
                    // Reply to setAccValue (0x43). The timeout is cancelled before the null check,
                    // so it cannot fire later for a command that has already been answered.
                    MTCOperationCallback callback = callbacks.removeFirst();
                    handler.removeCallbacks(timeoutRunnable);
                    if (callback == null)
                        return;
                    if (echoValue[3] == (byte) 0x00) {
                        callback.onOperation(true, null);

                    } else {
                        MTException exception = new MTException(62009L, "Failed");
                        callback.onOperation(false, exception);

                    }
                } else if (echoValue[2] == (byte) 0x44) {
                    // Reply to inquireAccValue (0x44), laid out like setAccValue's payload: byte 3
                    // is the ODR index, bytes 4 and 5 the wake-up threshold, and bytes 6 to 9 the
                    // wake-up duration.
                    handler.removeCallbacks(accTimeoutRunnable);
                    int threshold = Tools.toInt(Arrays.copyOfRange(echoValue, 4, 6));

                    int duration = Tools.toInt(Arrays.copyOfRange(echoValue, 6, 10));

                    LogUtils.e("devlog", "查询Acc的值 1 odr " + Arrays.toString(echoValue) + " 阈值 " + threshold + " duration " + duration);

                    if (sensorCallback != null) {
                        AccModel sensorModel = new AccModel();
                        sensorModel.setSuccess(true);
                        sensorModel.setOdr(echoValue[3]);
                        sensorModel.setWakeupThreshold(threshold);
                        sensorModel.setWakeupDuration(duration);
                        sensorCallback.onResult(sensorModel);
                    }

                }
            }


        }

        @Override
        public void onWriteData(boolean isSuccess) {
            // A command that could not go out gets no reply. Once the caller has queued its
            // callback, every waiting callback fails as on a timeout, so none is left over for a
            // later reply.
            if (!isSuccess) {
                // Posted to the main looper so that draining the queue runs on the same thread as
                // the timeout runnables that also pop it.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.removeCallbacks(timeoutRunnable);
                        while (callbacks.size() > 0)
                            timeoutRunnable.run();
                    }
                });
            }
        }
    };
    /**
     * Set by setTriggerCondition and used only by the 0x17 reply.
     */
    private SetTriggerListener triggerListener;

    /**
     * Both helpers get writeCallback here, so they can send only while this handler has a gatt and
     * a connected state.
     */
    public MTConnectionHandler() {
        sensorHandler = new MTSensorHandler(writeCallback);
        slotHandler = new MTSlotHandler(writeCallback);
    }

    /**
     * Commands go out only while a gatt is set and the state is connected. Otherwise, and on any
     * encryption or write exception, onWriteData(false) is reported, which fails the queued
     * callbacks.
     */
    private void sendData(byte[] data) {
        if (gatt != null && connectState == ConnectState.ConnectionStateConnected) {
            try {
                byte[] realData = AESTools.encrypt(key, data);
                // Writes the encrypted bytes to the command characteristic of the gatt's device
                // through BaseBleManager.
                BaseBleManager.getInstance().writeCharacteristic(gatt.getDevice().getAddress(), BleConstants.COMMAND_SERVICE_UUID, BleConstants.COMMAND_CHARACTERISTIC_UUID, realData);
            } catch (Exception e) {
                e.printStackTrace();
                if (connectionListener != null)
                    connectionListener.onWriteData(false);
            }

        } else {
            if (connectionListener != null)
                connectionListener.onWriteData(false);
        }
    }

    /**
     * Writes the transmit powers and the advertising interval for the slot chosen by the
     * ACTIVE_SLOT write before it. Each power is cut to one byte and the interval goes out as two
     * bytes from Tools.intToBytes2. These are plain characteristic writes, not encrypted commands,
     * and they need gatt to be set.
     */
    private void writeFrameParams(MinewFrame frame) {
        int radiotxpower = frame.getRadiotxPower();
        BaseBleManager.getInstance().writeCharacteristic(gatt.getDevice().getAddress(), CharacteristicUuids.SERVICE, CharacteristicUuids.RADIO_TX_POWER, new byte[]{(byte) radiotxpower});
        int advtxpower = frame.getAdvtxPower();
        BaseBleManager.getInstance().writeCharacteristic(gatt.getDevice().getAddress(), CharacteristicUuids.SERVICE, CharacteristicUuids.ADV_TX_POWER, new byte[]{(byte) advtxpower});
        int advInterval = frame.getAdvInterval();
        BaseBleManager.getInstance().writeCharacteristic(gatt.getDevice().getAddress(), CharacteristicUuids.SERVICE, CharacteristicUuids.ADV_INTERVAL, Tools.intToBytes2(advInterval));

    }

    /**
     * Queues the callback and sends data under command 0x13 without posting a timeout; the caller
     * posts one if it needs it.
     */
    private void sendCommandWithCallback(byte[] data, MTCOperationCallback callback) {
        callbacks.add(callback);
        sendData(Tools.getWriteData((byte) 0x13, data));
    }

    /**
     * Copies bytes into the start of key. More than 16 bytes throws
     * ArrayIndexOutOfBoundsException, and fewer leaves the rest of the key as it was.
     */
    protected void setKey(byte[] bytes) {
        for (int i = 0; i < bytes.length; i++) {
            key[i] = bytes[i];
        }
    }

    protected void setGatt(BluetoothGatt gatt) {
        this.gatt = gatt;
    }

    /**
     * Replaces key bytes 8 to 15 with bytes[0] to bytes[7], so the array must hold at least 8
     * bytes.
     */
    protected void setKeyTail(byte[] bytes) {
        for (int i = 8; i < key.length; i++) {
            key[i] = bytes[i - 8];
        }
    }

    protected void setConnectState(ConnectState connectState) {
        this.connectState = connectState;
    }

    /**
     * Sets otaWriting and schedules a 25-second runnable that clears it and reports failure to the
     * listener. The start command is BleConstants.START_DFU_COMMAND followed by 12 random bytes.
     */
    protected void startOTA(final Context context, WriteOTAListener otaListener) {
        this.otaListener = otaListener;
        otaWriting = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                otaWriting = false;
                MTConnectionHandler.this.otaListener.onWriteOTA(false);
            }
        }, 25_000);
        byte[] v5StartDFUBytes = Tools.randomBytes(12);
        byte[] sendData = Tools.byteMerger(BleConstants.START_DFU_COMMAND, v5StartDFUBytes);
        sendData(sendData);

    }


    /**
     * Builds a bitmask with bit n set for slot n. The frame at position counts only when enable is
     * nonzero, and every other frame counts when its broadcastRate is nonzero. Example: slots 0, 1
     * and 2 with rates 1, 0 and 1, position 1 and enable 1 give 1 + 2 + 4 = 7; enable 0 gives 5.
     */
    public int calculateBroadCastRate(int position, int enable) {
        int curBroadCastRate = 0;
        for (MinewFrame minewFrame : allFrames) {
            int minewFrameSlot = minewFrame.getCurSlot();
            int minewFrameBroadCastRate = minewFrame.getBroadcastRate();
            int tagNumber = 0;
            if (minewFrameSlot == position) {
                if (enable != 0) {
                    tagNumber = (int) Math.pow(2, position);
                }
            } else {
                if (minewFrameBroadCastRate != 0) {
                    tagNumber = (int) Math.pow(2, minewFrameSlot);
                }
            }
            curBroadCastRate = curBroadCastRate + tagNumber;
        }
        return curBroadCastRate;
    }

    public MTSensorHandler getMtSensorHandler() {
        return sensorHandler;
    }

    public MTSlotHandler getMtSlotHandler() {
        return slotHandler;
    }

    /**
     * Reads the flag from mTConnectionFeature, which must already be set; setPasswordState writes
     * the same flag.
     */
    public PasswordState getPasswordState() {
        if (mTConnectionFeature.isPasswordRequired())
            return PasswordState.PASSWORD_REQUIRE;
        return PasswordState.PASSWORD_NO;
    }

    /**
     * Lists the accelerometer choices for setAccValue. An ODR's position in the list is the index
     * to send, thresholds range from 0 to 2000 mg, and the longest wake-up duration depends on the
     * rate.
     */
    public List<AccParamsModel> getSetAccParamsValue() {
        List<AccParamsModel> models = new ArrayList<>();
        int[] odrs = new int[]{1, 10, 25, 50, 100, 200, 400, 1600, 5376};
        for (int i = 0; i < odrs.length; i++) {
            AccParamsModel accParamsModel = new AccParamsModel();
            accParamsModel.setOdrValues(Pair.create(odrs[i] + "Hz", i));
            accParamsModel.setWakeupThresholdValues(new int[]{0, 2000});
            accParamsModel.setWakeupThresholdValuesUnit("mg");
            switch (odrs[i]) {
                case 1:
                    // Up to 200 Hz the maximum is 127 times a per-rate step, so 1 Hz allows 127000
                    // ms and 100 Hz allows 1270 ms; 400, 1600 and 5376 Hz use the fixed maxima
                    // 317, 79 and 23.
                    accParamsModel.setWakeupDurationValues(new int[]{0, 1000 * 127});
                    break;
                case 10:
                    accParamsModel.setWakeupDurationValues(new int[]{0, 127 * 100});
                    break;
                case 25:
                    accParamsModel.setWakeupDurationValues(new int[]{0, 40 * 127});
                    break;
                case 50:
                    accParamsModel.setWakeupDurationValues(new int[]{0, 20 * 127});
                    break;
                case 100:
                    accParamsModel.setWakeupDurationValues(new int[]{0, 10 * 127});
                    break;
                case 200:
                    accParamsModel.setWakeupDurationValues(new int[]{0, 5 * 127});
                    break;
                case 400:
                    accParamsModel.setWakeupDurationValues(new int[]{0, 317});
                    break;
                case 1600:
                    accParamsModel.setWakeupDurationValues(new int[]{0, 79});
                    break;
                case 5376:
                    accParamsModel.setWakeupDurationValues(new int[]{0, 23});
                    break;
            }
            accParamsModel.setWakeupDurationValuesUnit("ms");
            models.add(accParamsModel);
        }
        return models;
    }


    /**
     * Stores the callback and posts a 4-second AccModel timeout, which the 0x44 reply cancels.
     */
    public void inquireAccValue(MTSensorOperateCallback callback) {
        this.sensorCallback = callback;
        handler.postDelayed(accTimeoutRunnable, 4_000);
        sendData(Tools.getWriteData((byte) 0x44, new byte[]{0x00}));
    }

    /**
     * Sends three queries in a row. The replies 0x3c, 0x3e and 0x40 each deliver one window to the
     * same callback, and only the last one cancels the 6-second timeout.
     */
    public void inquireAlarmTime(MTSensorOperateCallback callback) {
        this.sensorCallback = callback;
        handler.postDelayed(sensorTimeoutRunnable, 6_000);
        byte[] sendData1 = Tools.getWriteData((byte) 0x3c, new byte[]{0x00});
        byte[] sendData2 = Tools.getWriteData((byte) 0x3e, new byte[]{0x00});
        byte[] sendData3 = Tools.getWriteData((byte) 0x40, new byte[]{0x00});

        sendData(sendData1);
        sendData(sendData2);
        sendData(sendData3);
    }


    /**
     * Posts a 5-second timeout that the 0x37 reply cancels.
     */
    public void inquireVibrationSensitivity(MTSensorOperateCallback callback) {
        this.sensorCallback = callback;
        handler.postDelayed(sensorTimeoutRunnable, 5_000);
        sendData(Tools.getWriteData((byte) 0x37, new byte[]{0x00}));
    }

    public void inquireVibrationsensorStatus(MTSensorOperateCallback callback) {
        this.sensorCallback = callback;
        handler.postDelayed(sensorTimeoutRunnable, 5_000);
        sendData(Tools.getWriteData((byte) 0x39, new byte[]{0x00}));
    }

    /**
     * Sends the password bytes under command 0x13 with a 5-second timeout. onReceiveData does not
     * handle this reply; pollCallback clears passwordWaiting, cancels the timeout and hands out
     * the queued callback.
     */
    public void modifyPassword(String pwd, MTCOperationCallback callback) {
        callbacks.add(callback);
        passwordWaiting = true;
        handler.postDelayed(timeoutRunnable, 5_000);
        sendData(Tools.getWriteData((byte) 0x13, pwd.getBytes()));
    }

    /**
     * Refuses one model name read from systeminfos by throwing UnsupportedOperationException.
     * Otherwise it queues the callback for the 0x1b reply without a timeout, so only the reply or
     * a failed write completes it.
     */
    public void powerOff(MTCOperationCallback callback) {
        String vendor = systeminfos.get(BleConstants.SYSTEM_INFO_MODEL);
        if (!TextUtils.isEmpty(vendor) && "Beacon Plus-BL".equals(vendor)) {
            throw new UnsupportedOperationException("Beacon Plus-BL does not support shutdown operation!");
        } else {
            callbacks.add(callback);
            sendData(Tools.getWriteData((byte) 0x1b, new byte[]{0x00}));
        }
    }

    /**
     * Queues the callback for the 0x14 reply, with a 5-second timeout.
     */
    public void removePassword(MTCOperationCallback callback) {
        callbacks.add(callback);
        handler.postDelayed(timeoutRunnable, 5_000);
        sendData(Tools.getWriteData((byte) 0x14, new byte[]{0x00}));
    }


    /**
     * Two-step reset: an internal callback is queued first and the caller's second, so
     * pollCallback hands out the internal one first. On success that callback writes a one-byte
     * value to FACTORY_RESET and leaves the caller's callback queued; on failure it clears
     * resetting, cancels the timeout and fails the caller's callback with 62009.
     */
    public void resetFactorySetting(MTCOperationCallback callback) {
        resetting = true;
        sendCommandWithCallback(BleConstants.RESET_FACTORY_DATA, new MTCOperationCallback() {
            @Override
            public void onOperation(boolean b, MTException e) {
                if (b) {
                    BaseBleManager.getInstance().writeCharacteristic(gatt.getDevice().getAddress(), CharacteristicUuids.SERVICE, CharacteristicUuids.FACTORY_RESET, new byte[]{11});
                } else {
                    resetting = false;
                    handler.removeCallbacks(timeoutRunnable);
                    MTCOperationCallback callback = callbacks.removeFirst();
                    callback.onOperation(false, new MTException(62009L, "Failed"));
                }
            }
        });
        // Queued after the internal callback so that the internal one is answered first; the
        // 5-second timeout covers both.
        callbacks.add(callback);
        handler.postDelayed(timeoutRunnable, 5_000);
    }

    protected BluetoothGatt getGatt() {
        return gatt;
    }

    /**
     * Payload: one ODR index byte, the threshold as two bytes from Tools.intToBytes2 and the
     * duration from Tools.intToBytes, sent under 0x43 with a 5-second timeout.
     */
    public void setAccValue(MTCOperationCallback callback, int odrIndex, int wakeupThreshold, int wakeupDuration) {
        byte[] odr = new byte[]{(byte) odrIndex};
        byte[] wakeupTh = Tools.intToBytes2(wakeupThreshold);
        byte[] wakeupdura = Tools.intToBytes(wakeupDuration);
        byte[] odrAndThreshold = Tools.byteMerger(odr, wakeupTh);
        byte[] send = Tools.byteMerger(odrAndThreshold, wakeupdura);
        callbacks.add(callback);
        handler.postDelayed(timeoutRunnable, 5_000);
        sendData(Tools.getWriteData((byte) 0x43, send));

    }

    /**
     * Queues the callback three times, once per alarm-time reply (0x3b, 0x3d, 0x3f), and posts one
     * 8-second timeout that covers all three commands built by FrameUtils.
     */
    public void setAlarmTime(String cycle1, String cycle2, int interval1, String cycle12, String cycle22, int interval2,
                             String cycle13, String cycle23, int interval3, MTCOperationCallback cbkAlarm) {
        alarmCallbacks.add(cbkAlarm);
        alarmCallbacks.add(cbkAlarm);
        alarmCallbacks.add(cbkAlarm);
        handler.postDelayed(alarmTimeoutRunnable, 8_000);
        byte[] sendData1 = FrameUtils.setVibrationTime1(cycle1, cycle2, interval1);
        byte[] sendData2 = FrameUtils.setVibrationTime2(cycle12, cycle22, interval2);
        byte[] sendData3 = FrameUtils.setVibrationTime3(cycle13, cycle23, interval3);
        sendData(sendData1);
        sendData(sendData2);
        sendData(sendData3);
    }

    /**
     * Sends the mask from calculateBroadCastRate as one byte. Byte.valueOf on the hex string
     * accepts only 0 to 127: 7 becomes "7" and then 7, while 200 becomes "c8" and throws
     * NumberFormatException.
     */
    public void setBroadcastRate(int curBroadCastRate, MTCOperationCallback callback) {
        callbacks.add(callback);
        sendData(Tools.getWriteData((byte) 0x41, new byte[]{Byte.valueOf(Integer.toHexString(curBroadCastRate), 16)}));
    }

    /**
     * Updates only the local feature flag; nothing is sent to the device.
     */
    public void setPasswordState(PasswordState enabled) {
        switch (enabled) {
            case PASSWORD_REQUIRE:
                mTConnectionFeature.setPasswordRequired(true);
                break;
            case PASSWORD_NO:
                mTConnectionFeature.setPasswordRequired(false);
                break;
        }

    }

    /**
     * Stores the trigger under its slot and sends command 0x17 with the slot, a type code and the
     * condition; the 0x17 reply goes to triggerListener. The triggers list must already have an
     * entry at that slot, or LinkedList.set throws.
     */
    public void setTriggerCondition(Trigger trigger, SetTriggerListener triggerListener) {
        this.triggerListener = triggerListener;
        triggers.set(trigger.getCurSlot(), trigger);
        int slotCurrent = trigger.getCurSlot();
        TriggerType triggerType = trigger.getTriggerType();
        int condition = trigger.getCondition();
        // A type with no case below leaves slotB[1] at 0, which is the MOTION_DETECT code.
        byte[] slotB = new byte[2];
        slotB[0] = (byte) slotCurrent;

        switch (triggerType) {
            case MOTION_DETECT:
                slotB[1] = 0x00;
                break;
            case TEMPERATURE_ABOVE_ALARM:
                slotB[1] = 0x01;
                break;
            case TEMPERATURE_BELOW_ALARM:
                slotB[1] = 0x02;
                break;
            case HUMIDITY_ABOVE_ALRM:
                slotB[1] = 0x03;
                break;
            case HUMIDITY_BELOW_ALRM:
                slotB[1] = 0x04;
                break;
            case LIGHT_ABOVE_ALRM:
                slotB[1] = 0x05;
                break;
            case LIGHT_BELOW_ALARM:
                slotB[1] = 0x0b;
                break;
            case BTN_PUSH_EVT:
                slotB[1] = 0x06;
                break;
            case BTN_RELEASE_EVT:
                slotB[1] = 0x07;
                break;
            case BTN_STAP_EVT:
                slotB[1] = 0x08;
                break;
            case BTN_DTAP_EVT:
                slotB[1] = 0x09;
                break;
            case BTN_TTAP_EVT:
                slotB[1] = 0x0A;
                break;
            case FORCE_ABOVE_ALRM:
                slotB[1] = 0x0C;
                break;
            case FORCE_BELOW_ALRM:
                slotB[1] = 0x0D;
                break;
            case PIR_DETECT:
                slotB[1] = 0x0E;
                break;
            case TVOC_ABOVE_ALARM:
                slotB[1] = 0x0F;
                break;
            case TVOC_BELOW_ALARM:
                slotB[1] = 0x10;
                break;
            case VIBRATION_DETECT:
                slotB[1] = 0x11;
                break;
            case LEAKAGE_ALARM:
                slotB[1] = 0x12;
                break;
            case TRIGGER_SRC_NONE:
                slotB[1] = (byte) 0xFF;
                break;

        }

        byte[] triggerCondition = Tools.intToBytes(condition);

        // Firmware above version 4 takes four extra bytes: the advertising interval low byte then
        // high byte, the radio tx power, and 0 when always advertising or 1 otherwise. Example:
        // interval 1000 (0x03E8) adds E8 03.
        byte[] newAddByte = new byte[0];
        if (mTConnectionFeature.getVersion().getValue() > 4) {
            newAddByte = new byte[4];
            newAddByte[0] = (byte) (trigger.getAdvInterval() & 0xFF);
            newAddByte[1] = (byte) ((trigger.getAdvInterval() >> 8) & 0xFF);
            newAddByte[2] = (byte) trigger.getRadioTxpower();
            newAddByte[3] = (byte) (trigger.isAlwaysAdvertising() ? 0 : 1);
        }

        byte[] sd;
        if (mTConnectionFeature.getVersion().getValue() > 4) {
            sd = Tools.byteMerger(Tools.byteMerger(slotB, triggerCondition), newAddByte);
        } else {
            sd = Tools.byteMerger(slotB, triggerCondition);
        }
        sendData(Tools.getWriteData((byte) 0x17, sd));


    }


    public void setVibrationSensitivity(byte[] adjust, MTCOperationCallback callback) {
        callbacks.add(callback);
        handler.postDelayed(timeoutRunnable, 5_000);
        sendData(Tools.getWriteData((byte) 0x36, adjust));
    }

    public void setVibrationsensorStatus(byte[] adjust, MTCOperationCallback callback) {
        callbacks.add(callback);
        handler.postDelayed(timeoutRunnable, 5_000);
        sendData(Tools.getWriteData((byte) 0x38, adjust));
    }


    /**
     * Hands the head callback to the code that decodes the replies onReceiveData skips. When a
     * password change or reset is pending, it first clears those flags and cancels the timeout, so
     * the timeout cannot also fail a callback already handed out.
     */
    protected MTCOperationCallback pollCallback() {
        if (passwordWaiting || resetting) {
            passwordWaiting = false;
            resetting = false;
            handler.removeCallbacks(timeoutRunnable);
        }
        return callbacks.removeFirst();
    }

    protected MtConnectionHandlerListener getConnectionListener() {
        return connectionListener;
    }

    /**
     * Sends the connectable setting with a flag for each of six slots and a 3-second timeout. The
     * message is UPDATE_CONNECTABLE_HEADER followed by 13 random bytes, and positions 3 to 14 are
     * then overwritten with slot and flag pairs.
     */
    public void updateConnectable(Connectable connectable, MTCOperationCallback callback) {
        callbacks.add(callback);
        handler.postDelayed(timeoutRunnable, 3_000);
        byte[] sendData = Tools.byteMerger(BleConstants.UPDATE_CONNECTABLE_HEADER, Tools.randomBytes(13));
        Version version = mTConnectionFeature.getVersion();
        switch (connectable) {
            case CONNECTABLE_YES:
                mTConnectionFeature.setConnectable(Connectable.CONNECTABLE_YES);
                // Finds the slot with the shortest nonzero advertising interval below 50000;
                // number stays -1 when no slot qualifies. Example: intervals 1000, 300 and 0
                // choose slot 1.
                int time = 50_000;
                int number = -1;
                // With version 4 or later and trigger support, only non-empty slots whose trigger
                // is TRIGGER_SRC_NONE or always advertising count; otherwise every non-empty frame
                // counts.
                if (version.getValue() >= 0x0004 && mTConnectionFeature.supportTriggers.size() > 0) {
                    for (int j = 0; j < mTConnectionFeature.getSlotCount(); j++) {
                        if (allFrames.get(j).getFrameType() != FrameType.FrameNone) {
                            Trigger trigger = triggers.get(j);
                            // triggers must hold an entry for every slot up to getSlotCount.
                            if (trigger.getTriggerType() == TriggerType.TRIGGER_SRC_NONE || trigger.isAlwaysAdvertising()) {
                                int advinterval = allFrames.get(j).getAdvInterval();
                                if (advinterval != 0 && advinterval < time) {
                                    time = advinterval;
                                    number = allFrames.get(j).getCurSlot();
                                }
                            }
                        }
                    }

                } else {
                    for (MinewFrame frame : allFrames) {
                        int advinterval = frame.getAdvInterval();
                        if (advinterval != 0 && advinterval < time && frame.getFrameType() != FrameType.FrameNone) {
                            time = advinterval;
                            number = frame.getCurSlot();
                        }
                    }

                }


                // Writes six pairs: the slot index at i-1 and a flag at i, for i = 4, 6, ..., 14.
                // With no chosen slot every flag is 0. Otherwise the chosen slot gets 0x00 or 0x06
                // and the others 0x03 or 0x0a, the second value being used when that frame's
                // broadcastRate is 1. allFrames must hold at least six entries.
                int s = 0;
                for (int i = 4; i < 15; i = i + 2) {

                    sendData[i - 1] = (byte) s;
                    if (number == -1) {
                        sendData[i] = (byte) 0x00;
                    } else {
                        int broadcastRate = allFrames.get(s).getBroadcastRate();
                        if (s == number) {
                            if (broadcastRate != 1) {
                                sendData[i] = (byte) 0x00;
                            } else {
                                sendData[i] = (byte) 0x06;
                            }
                        } else {
                            if (broadcastRate != 1) {
                                sendData[i] = (byte) 0x03;
                            } else {
                                sendData[i] = (byte) 0x0a;
                            }
                        }
                    }
                    s++;
                }
                break;
            case CONNECTABLE_NO:
                mTConnectionFeature.setConnectable(Connectable.CONNECTABLE_NO);
                // Not connectable: each of the six slots gets 0x03, or 0x0a when its broadcastRate
                // is 1.
                int id = 0;
                for (int i = 4; i < 15; ) {
                    sendData[i - 1] = (byte) id;
                    int broadcastRate = allFrames.get(id).getBroadcastRate();
                    if (broadcastRate != 1) {
                        sendData[i] = (byte) 0x03;
                    } else {
                        sendData[i] = (byte) 0x0a;
                    }
                    id++;
                    i += 2;
                }
                break;
            // Any other value returns before anything is sent, which leaves the queued callback to
            // the 3-second timeout.
            default:
                return;
        }
        sendData(sendData);
    }

    protected byte[] getKey() {
        return key;
    }


    protected WriteOTAListener getOtaListener() {
        return otaListener;
    }

    /**
     * Stores the frame under curSlot. Then, for each type, it checks the data, selects the slot by
     * writing ACTIVE_SLOT, writes the parameters and slot data as characteristic writes, and calls
     * updateConnectable with a wrapper that cancels the timeout and reports success or error
     * 62009. A frame that fails checkWriteData is reported as failed at once and nothing is sent,
     * but it has already replaced the entry in allFrames.
     */
    public void writeSlotFrame(final MinewFrame frame, final int curSlot, final MTCOperationCallback callback) {
        frame.setCurSlot(curSlot);
        MTException exception;
        allFrames.set(curSlot, frame);
        Connectable connectable;
        MTCOperationCallback operationCallback;
        switch (frame.getFrameType()) {
            case FrameiBeacon:
                IBeaconFrame iBeacon = (IBeaconFrame) frame;
                if (iBeacon.checkWriteData()) {
                    // iBeacon data is built as two packages, which are written in order after the
                    // slot is selected.
                    byte[][] data = FrameUtils.buildNewiBeaconSlotData(iBeacon.getUuid(),
                            iBeacon.getMajor(),
                            iBeacon.getMinor(),
                            iBeacon.getAdvtxPower());
                    LogUtils.e("tag", Tools.bytesToHexString(data[0]));
                    LogUtils.e("tag", Tools.bytesToHexString(data[1]));
                    // ACTIVE_SLOT is written first so that the parameter and data writes after it
                    // apply to curSlot.
                    BaseBleManager.getInstance().writeCharacteristic(gatt.getDevice().getAddress(), CharacteristicUuids.SERVICE, CharacteristicUuids.ACTIVE_SLOT, new byte[]{(byte) curSlot});
                    writeFrameParams(iBeacon);
                    BaseBleManager.getInstance().writeCharacteristic(gatt.getDevice().getAddress(), CharacteristicUuids.SERVICE, CharacteristicUuids.ADV_SLOT_DATA, data[0]);
                    BaseBleManager.getInstance().writeCharacteristic(gatt.getDevice().getAddress(), CharacteristicUuids.SERVICE, CharacteristicUuids.ADV_SLOT_DATA, data[1]);
                    connectable = mTConnectionFeature.getConnectable();
                    operationCallback = new MTCOperationCallback() {
                        @Override
                        public void onOperation(boolean success, MTException e) {
                            handler.removeCallbacks(timeoutRunnable);
                            if (callback != null) {

                                if (success) {
                                    callback.onOperation(true, null);

                                } else {
                                    callback.onOperation(false, new MTException(62009L, "Failed"));
                                }

                            }
                        }
                    };
                    // updateConnectable posts its own 3-second timeout and the line below posts
                    // another; the wrapper's removeCallbacks cancels both.
                    updateConnectable(connectable, operationCallback);
                    handler.postDelayed(timeoutRunnable, 150_000_000);

                } else {
                    exception = new MTException(62009L, "Failed");
                    callback.onOperation(false, exception);
                }
                break;
            case FrameLineBeacon:
                LineBeaconFrame lineBeacon = (LineBeaconFrame) frame;
                BaseBleManager.getInstance().writeCharacteristic(gatt.getDevice().getAddress(), CharacteristicUuids.SERVICE, CharacteristicUuids.ACTIVE_SLOT, new byte[]{(byte) curSlot});
                writeFrameParams(lineBeacon);
                // LINE beacon slot data depends only on the frame type. The LINE keys are set
                // through the slot handler, whose replies come back as 0x29.
                byte[] data = FrameUtils.buildNewDynamicSlotData(lineBeacon.getFrameType());
                BaseBleManager.getInstance().writeCharacteristic(gatt.getDevice().getAddress(), CharacteristicUuids.SERVICE, CharacteristicUuids.ADV_SLOT_DATA, data);
                connectable = mTConnectionFeature.getConnectable();
                operationCallback = new MTCOperationCallback() {
                    @Override
                    public void onOperation(boolean success, MTException e) {
                        handler.removeCallbacks(timeoutRunnable);
                        if (callback != null) {
                            if (success) {
                                callback.onOperation(true, null);

                            } else {
                                callback.onOperation(false, new MTException(62009L, "Failed"));
                            }

                        }
                    }
                };
                updateConnectable(connectable, operationCallback);
                handler.postDelayed(timeoutRunnable, 5_000);
                break;
            case FrameAltBeacon:
                AltBeaconFrame altBeacon = (AltBeaconFrame) frame;
                if (altBeacon.checkWriteData()) {
                    byte[][] data2 = FrameUtils.buildNewAltBeaconSlotData(altBeacon.getUuid(),
                            altBeacon.getMajor(),
                            altBeacon.getMinor(),
                            altBeacon.getAdvtxPower());
                    LogUtils.e("tag", Tools.bytesToHexString(data2[0]));
                    LogUtils.e("tag", Tools.bytesToHexString(data2[1]));
                    BaseBleManager.getInstance().writeCharacteristic(gatt.getDevice().getAddress(), CharacteristicUuids.SERVICE, CharacteristicUuids.ACTIVE_SLOT, new byte[]{(byte) curSlot});
                    writeFrameParams(altBeacon);
                    BaseBleManager.getInstance().writeCharacteristic(gatt.getDevice().getAddress(), CharacteristicUuids.SERVICE, CharacteristicUuids.ADV_SLOT_DATA, data2[0]);
                    BaseBleManager.getInstance().writeCharacteristic(gatt.getDevice().getAddress(), CharacteristicUuids.SERVICE, CharacteristicUuids.ADV_SLOT_DATA, data2[1]);
                    connectable = mTConnectionFeature.getConnectable();
                    operationCallback = new MTCOperationCallback() {
                        @Override
                        public void onOperation(boolean success, MTException e) {
                            handler.removeCallbacks(timeoutRunnable);
                            if (callback != null) {

                                if (success) {
                                    callback.onOperation(true, null);

                                } else {
                                    callback.onOperation(false, new MTException(62009L, "Failed"));
                                }

                            }
                        }
                    };
                    updateConnectable(connectable, operationCallback);
                    handler.postDelayed(timeoutRunnable, 150_000_000);

                } else {
                    exception = new MTException(62009L, "Failed");
                    callback.onOperation(false, exception);
                }
                break;
            case FrameURL:
                allFrames.set(curSlot, frame);
                UrlFrame urlBeaconFrame = (UrlFrame) frame;
                if (urlBeaconFrame.checkWriteData()) {
                    String urlString = urlBeaconFrame.getUrlString();
                    byte[] byteArray = FrameUtils.buildNewUrlSlotData(urlString);
                    // The encoded URL is split into packages, and each one is written to
                    // ADV_SLOT_DATA in order.
                    byte[][] bytes = FrameUtils.buildMultiPackageSlotData(byteArray, (byte) 0x10, (byte) 0xff);

                    BaseBleManager.getInstance().writeCharacteristic(gatt.getDevice().getAddress(), CharacteristicUuids.SERVICE, CharacteristicUuids.ACTIVE_SLOT, new byte[]{(byte) curSlot});
                    writeFrameParams(urlBeaconFrame);

                    for (int i = 0; i < bytes.length; i++) {
                        LogUtils.e("tag", Tools.bytesToHexString(bytes[i]));
                        BaseBleManager.getInstance().writeCharacteristic(gatt.getDevice().getAddress(), CharacteristicUuids.SERVICE, CharacteristicUuids.ADV_SLOT_DATA, bytes[i]);
                    }

                    connectable = mTConnectionFeature.getConnectable();
                    operationCallback = new MTCOperationCallback() {
                        @Override
                        public void onOperation(boolean success, MTException e) {
                            handler.removeCallbacks(timeoutRunnable);
                            if (callback != null) {

                                if (success) {
                                    callback.onOperation(true, null);

                                } else {
                                    callback.onOperation(false, new MTException(62009L, "Failed"));
                                }

                            }
                        }
                    };
                    updateConnectable(connectable, operationCallback);
                    handler.postDelayed(timeoutRunnable, 5_000);


                } else {
                    exception = new MTException(62009L, "Failed");
                    callback.onOperation(false, exception);
                }
                break;
            case FrameUID:
                UidFrame uidFrame = (UidFrame) frame;
                if (uidFrame.checkWriteData()) {
                    byte[] byteArray = FrameUtils.buildNewUidSlotData(uidFrame.getNamespaceId(),
                            uidFrame.getInstanceId());
                    LogUtils.e("tag", Tools.bytesToHexString(byteArray));
                    BaseBleManager.getInstance().writeCharacteristic(gatt.getDevice().getAddress(), CharacteristicUuids.SERVICE, CharacteristicUuids.ACTIVE_SLOT, new byte[]{(byte) curSlot});
                    writeFrameParams(uidFrame);
                    BaseBleManager.getInstance().writeCharacteristic(gatt.getDevice().getAddress(), CharacteristicUuids.SERVICE, CharacteristicUuids.ADV_SLOT_DATA, byteArray);
                    connectable = mTConnectionFeature.getConnectable();
                    operationCallback = new MTCOperationCallback() {
                        @Override
                        public void onOperation(boolean success, MTException e) {
                            handler.removeCallbacks(timeoutRunnable);
                            if (callback != null) {

                                if (success) {
                                    callback.onOperation(true, null);

                                } else {
                                    callback.onOperation(false, new MTException(62009L, "Failed"));
                                }

                            }
                        }
                    };
                    updateConnectable(connectable, operationCallback);
                    handler.postDelayed(timeoutRunnable, 5_000);
                } else {
                    exception = new MTException(62009L, "Failed");
                    callback.onOperation(false, exception);
                }
                break;
            case FrameNone:
                // An empty slot gets interval 0 in the frame, fixed four-byte slot data and a zero
                // interval on the device, so updateConnectable skips it when it picks the shortest
                // interval.
                frame.setAdvInterval(0);
                BaseBleManager.getInstance().writeCharacteristic(gatt.getDevice().getAddress(), CharacteristicUuids.SERVICE, CharacteristicUuids.ACTIVE_SLOT, new byte[]{(byte) curSlot});
                byte[] b = new byte[]{0, 0, (byte) 255, (byte) 255};
                BaseBleManager.getInstance().writeCharacteristic(gatt.getDevice().getAddress(), CharacteristicUuids.SERVICE, CharacteristicUuids.ADV_SLOT_DATA, b);
                BaseBleManager.getInstance().writeCharacteristic(gatt.getDevice().getAddress(), CharacteristicUuids.SERVICE, CharacteristicUuids.ADV_INTERVAL, new byte[]{0x00, 0x00});
                connectable = mTConnectionFeature.getConnectable();
                operationCallback = new MTCOperationCallback() {
                    @Override
                    public void onOperation(boolean success, MTException e) {
                        handler.removeCallbacks(timeoutRunnable);
                        if (callback != null) {

                            if (success) {
                                callback.onOperation(true, null);

                            } else {
                                callback.onOperation(false, new MTException(62009L, "Failed"));
                            }

                        }
                    }
                };
                updateConnectable(connectable, operationCallback);
                handler.postDelayed(timeoutRunnable, 150_000_000);
                break;
            case FrameTLM:
            case FrameAccSensor:
            case FramePIRSensor:
            case FrameTempSensor:
            case FrameLightSensor:
            case FrameHTSensor:
            case FramePhotoresistance:
            case FrameSixAxis:
            case FrameMAG:
            case FrameAP:
            case FrameTamperProof:
            case FrameVibration:
            case FrameTVOCSensor:
            case FrameForceSensor:
            case FrameLeakage:
                // A sensor frame type may occupy only one slot. If another slot already holds the
                // same type, the write fails at once with 62009 and nothing is sent.
                boolean haveSameType = false;
                for (MinewFrame frame1 : allFrames) {
                    // The check compares each stored frame's curSlot, so rewriting a slot with the
                    // type it already holds passes.
                    if(frame1.getFrameType() == frame.getFrameType()&&frame1.getCurSlot()!=curSlot){
                        haveSameType = true;
                    }
                }
                if(haveSameType){
                    exception = new MTException(62009L, "Failed");
                    callback.onOperation(false, exception);
                    return;
                }

                byte[] data1 = FrameUtils.buildNewDynamicSlotData(frame.getFrameType());
                BaseBleManager.getInstance().writeCharacteristic(gatt.getDevice().getAddress(), CharacteristicUuids.SERVICE, CharacteristicUuids.ACTIVE_SLOT, new byte[]{(byte) curSlot});
                writeFrameParams(frame);
                BaseBleManager.getInstance().writeCharacteristic(gatt.getDevice().getAddress(), CharacteristicUuids.SERVICE, CharacteristicUuids.ADV_SLOT_DATA, data1);
                connectable = mTConnectionFeature.getConnectable();
                operationCallback = new MTCOperationCallback() {
                    @Override
                    public void onOperation(boolean success, MTException e) {
                        handler.removeCallbacks(timeoutRunnable);
                        if (callback != null) {

                            if (success) {
                                callback.onOperation(true, null);

                            } else {
                                callback.onOperation(false, new MTException(62009L, "Failed"));
                            }

                        }
                    }
                };
                updateConnectable(connectable, operationCallback);
                handler.postDelayed(timeoutRunnable, 5_000);
                break;
            case FrameDeviceInfo:
                // The device info frame follows the same one-slot rule: a second device info slot
                // fails with 62009 before anything is written.
                boolean haveDeviceInfo = false;
                for (MinewFrame frame1 : allFrames) {
                    if(frame1.getFrameType() == FrameType.FrameDeviceInfo&&frame1.getCurSlot()!=curSlot){
                        haveDeviceInfo = true;
                    }
                }
                if(haveDeviceInfo){
                    new MTException(60018L,"can not config two DeviceInfo Slot");
                    exception = new MTException(62009L, "Failed");
                    callback.onOperation(false, exception);
                    return ;
                }
                DeviceInfoFrame deviceInfoBeaconFrame = (DeviceInfoFrame) frame;
                byte[] byteArray = FrameUtils.buildNewDeviceInfoSlotData();
                LogUtils.e("tag", Tools.bytesToHexString(byteArray));
                BaseBleManager.getInstance().writeCharacteristic(gatt.getDevice().getAddress(), CharacteristicUuids.SERVICE, CharacteristicUuids.ACTIVE_SLOT, new byte[]{(byte) curSlot});
                writeFrameParams(deviceInfoBeaconFrame);
                BaseBleManager.getInstance().writeCharacteristic(gatt.getDevice().getAddress(), CharacteristicUuids.SERVICE, CharacteristicUuids.ADV_SLOT_DATA, byteArray);
                connectable = mTConnectionFeature.getConnectable();
                operationCallback = new MTCOperationCallback() {
                    @Override
                    public void onOperation(boolean success, MTException e) {
                        handler.removeCallbacks(timeoutRunnable);
                        if (callback != null) {

                            if (success) {
                                callback.onOperation(true, null);

                            } else {
                                callback.onOperation(false, new MTException(62009L, "Failed"));
                            }

                        }
                    }
                };
                updateConnectable(connectable, operationCallback);
                handler.postDelayed(timeoutRunnable, 5_000);
                break;
            default:
                break;

        }
    }
}
