/*
 * Runs a beacon connection as a chain of callbacks, where each reply starts the next request. The
 * chain goes through device info reads, the lock check with an optional password, time sync
 * (0x3a), the connectable flag and capabilities. It continues with trigger support (0x16, version
 * value 4 and up), per-slot frame reads, broadcast rates (0x42, 2.5.x only) and per-slot triggers
 * (0x18), ending in COMPLETED. The connections map, keyed by MAC, carries each beacon's progress
 * between BaseBleManager's callbacks, and the two static flags change how a dropped link is read.
 * Results land in the peripheral's MTConnectionHandler, which is reset whenever a link comes up.
 */
package com.melrelix.beaconplus.sdk;

import android.app.Service;
import android.bluetooth.BluetoothGatt;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.melrelix.beaconplus.sdk.Utils.AESTools;
import com.melrelix.beaconplus.sdk.Utils.FrameUtils;
import com.melrelix.beaconplus.sdk.Utils.LogUtils;
import com.melrelix.beaconplus.sdk.Utils.Tools;
import com.melrelix.beaconplus.sdk.base.BaseBleManager;
import com.melrelix.beaconplus.sdk.constants.BleConstants;
import com.melrelix.beaconplus.sdk.constants.CharacteristicUuids;
import com.melrelix.beaconplus.sdk.enums.ConnectState;
import com.melrelix.beaconplus.sdk.enums.Connectable;
import com.melrelix.beaconplus.sdk.enums.ConnectionStatus;
import com.melrelix.beaconplus.sdk.enums.FrameType;
import com.melrelix.beaconplus.sdk.enums.TriggerType;
import com.melrelix.beaconplus.sdk.enums.Version;
import com.melrelix.beaconplus.sdk.exception.MTException;
import com.melrelix.beaconplus.sdk.frames.APFrame;
import com.melrelix.beaconplus.sdk.frames.AccFrame;
import com.melrelix.beaconplus.sdk.frames.AltBeaconFrame;
import com.melrelix.beaconplus.sdk.frames.DeviceInfoFrame;
import com.melrelix.beaconplus.sdk.frames.ForceFrame;
import com.melrelix.beaconplus.sdk.frames.HTFrame;
import com.melrelix.beaconplus.sdk.frames.IBeaconFrame;
import com.melrelix.beaconplus.sdk.frames.LeakageFrame;
import com.melrelix.beaconplus.sdk.frames.LightFrame;
import com.melrelix.beaconplus.sdk.frames.LineBeaconFrame;
import com.melrelix.beaconplus.sdk.frames.MAGFrame;
import com.melrelix.beaconplus.sdk.frames.MinewFrame;
import com.melrelix.beaconplus.sdk.frames.PIRFrame;
import com.melrelix.beaconplus.sdk.frames.PhotosensitiveFrame;
import com.melrelix.beaconplus.sdk.frames.SixAxisFrame;
import com.melrelix.beaconplus.sdk.frames.TamperProofFrame;
import com.melrelix.beaconplus.sdk.frames.TemperatureFrame;
import com.melrelix.beaconplus.sdk.frames.TlmFrame;
import com.melrelix.beaconplus.sdk.frames.TvocFrame;
import com.melrelix.beaconplus.sdk.frames.UidFrame;
import com.melrelix.beaconplus.sdk.frames.UrlFrame;
import com.melrelix.beaconplus.sdk.frames.VibrationFrame;
import com.melrelix.beaconplus.sdk.interfaces.ConnectionStatueListener;
import com.melrelix.beaconplus.sdk.interfaces.GetPasswordListener;
import com.melrelix.beaconplus.sdk.model.Trigger;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The bound service that connects to a beacon and reads it, step by step, into its
 * MTConnectionHandler, reporting each ConnectionStatus on the way. GATT goes through
 * BaseBleManager. Once connected, the beacon's notifications are decrypted and handed to the
 * connection handler, which resolves its commands with them.
 */
public class ConnectService extends Service implements BaseBleManager.BleListener {
    /**
     * False while a firmware update runs. The beacon then drops the link to restart, and that is
     * not reported as a disconnection.
     */
    public static boolean otaFinished = true;
    /**
     * Set when the user powers a beacon off. The beacon then drops the link instead of
     * answering, and the drop completes the power off command.
     */
    public static boolean powerOffRequested;

    /**
     * One local binder serves every client; getService returns this instance, so callers invoke
     * its methods directly.
     */
    private final IBinder binder = new ConnectBinder();
    /**
     * An entry is added in connect and removed when the link drops, and callbacks for a MAC not in
     * the map are ignored. Connecting the same MAC again replaces its entry.
     */
    private final Map<String, Connection> connections = new HashMap<>();

    /**
     * One beacon's connection while it is set up and used.
     */
    private static class Connection {
        MTPeripheral peripheral;
        ConnectionStatueListener listener;
        /**
         * The last status reported. onCharacteristicRead and the 0x3a reply branch on it to tell
         * which step a shared reply belongs to.
         */
        ConnectionStatus status;
        /**
         * Set from the first LOCK_STATE read, true when its first byte is 0; it decides at the
         * UNLOCK answer whether a password is asked for.
         */
        boolean locked;
        /**
         * True once an error ended the connection, so that its disconnection is not reported too.
         */
        boolean failed;
        /**
         * Scratch space for the slot being read: 0 radio tx power, 1 adv tx power, 2 interval, 3
         * slot data. Each slot's reads overwrite it, and the slot data answer hands all four to
         * the new frame.
         */
        byte[][] slotValues = new byte[4][];
    }

    /**
     * A local binder that gives bound clients this service instance.
     */
    public class ConnectBinder extends Binder {
        public ConnectService getService() {
            return ConnectService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * CONNECTING is reported before the GATT connect starts; the rest of the chain begins in
     * onConnectionStateChange.
     */
    public void connect(MTPeripheral peripheral, ConnectionStatueListener listener) {
        Connection connection = new Connection();
        connection.peripheral = peripheral;
        connection.listener = listener;
        // The MAC keys both the map and every BaseBleManager call, so all later callbacks find
        // this entry.
        String mac = peripheral.mMTFrameHandler.getMac();
        connections.put(mac, connection);
        setStatus(connection, ConnectionStatus.CONNECTING);
        BaseBleManager.getInstance().connect(this, mac, this);
    }

    /**
     * Only asks for the drop; onConnectionStateChange removes and reports the connection when the
     * drop arrives.
     */
    public void disconnect(MTPeripheral peripheral) {
        BaseBleManager.getInstance().disconnect(peripheral.mMTFrameHandler.getMac());
    }

    /**
     * Null before connect and after the link drops, since the entry is removed then.
     */
    public MTPeripheral getConnectedPeripheral(String mac) {
        Connection connection = connections.get(mac);
        return connection == null ? null : connection.peripheral;
    }

    /**
     * Always reports with a null password listener; the one status that needs a listener is
     * reported directly in onCharacteristicRead.
     */
    private void setStatus(Connection connection, ConnectionStatus status) {
        connection.status = status;
        connection.listener.onUpdateConnectionStatus(status, null);
    }

    /**
     * failed is set before disconnecting, so the drop that follows is not reported on top of
     * onError.
     */
    private void fail(Connection connection, MTException exception) {
        connection.failed = true;
        connection.listener.onError(exception);
        disconnect(connection.peripheral);
    }

    /**
     * The value comes back in onCharacteristicRead. Several reads are issued in a row, and the
     * steps there rely on the answers arriving in the order asked: LOCK_STATE before UNLOCK, and
     * each slot's four reads after its ACTIVE_SLOT write.
     */
    private void read(Connection connection, UUID service, UUID characteristic) {
        BaseBleManager.getInstance().readCharacteristic(connection.peripheral.mMTFrameHandler.getMac(), service, characteristic);
    }

    /**
     * Frames cmd and data with Tools.getWriteData and writes them through the handler's
     * writeCallback. The beacon's reply comes back as a notification, which
     * onCharacteristicChanged routes by that same command byte.
     */
    private void sendCommand(Connection connection, int cmd, byte[] data) {
        connection.peripheral.mMTConnectionHandler.writeCallback.onWrite(Tools.getWriteData((byte) cmd, data));
    }

    /**
     * When the link comes up, resets the handler and starts the device info reads; when it goes
     * down, drops the entry and reports how the link ended.
     */
    @Override
    public void onConnectionStateChange(String mac, BluetoothGatt gatt, boolean connected) {
        Connection connection = connections.get(mac);
        if (connection == null) {
            return;
        }
        MTConnectionHandler handler = connection.peripheral.mMTConnectionHandler;
        if (connected) {
            // a connection starts from an empty handler, with the key of a beacon without password
            handler.setGatt(gatt);
            handler.setConnectState(ConnectState.ConnectionStateConnected);
            handler.setKey(new byte[8]);
            // Feature, info, frames and triggers are reset, so a reconnect starts empty; the sizes
            // of allFrames and triggers decide when reading ends.
            handler.mTConnectionFeature = new MTConnectionFeature();
            handler.systeminfos.clear();
            handler.allFrames.clear();
            handler.triggers.clear();
            setStatus(connection, ConnectionStatus.CONNECTED);
            // Notifications are turned on before any command is sent, since every command reply
            // arrives that way.
            BaseBleManager.getInstance().enableNotification(mac, BleConstants.COMMAND_SERVICE_UUID, BleConstants.COMMAND_CHARACTERISTIC_UUID);
            setStatus(connection, ConnectionStatus.READINGINFO);
            // Of the four device info reads, only the firmware revision answer moves the chain on,
            // so it is asked last.
            read(connection, CharacteristicUuids.DEVICE_INFO_SERVICE, CharacteristicUuids.MANUFACTURER_NAME);
            read(connection, CharacteristicUuids.DEVICE_INFO_SERVICE, CharacteristicUuids.MODEL_NUMBER);
            read(connection, CharacteristicUuids.DEVICE_INFO_SERVICE, CharacteristicUuids.HARDWARE_REVISION);
            read(connection, CharacteristicUuids.DEVICE_INFO_SERVICE, CharacteristicUuids.FIRMWARE_REVISION);
            return;
        }
        // Removed first, so later callbacks for this MAC are ignored from here on.
        connections.remove(mac);
        // The stored gatt matches only if this link had come up; otherwise the attempt never
        // connected and is reported as CONNECTFAILED.
        boolean wasConnected = handler.getGatt() == gatt;
        handler.setConnectState(ConnectState.ConnectionStateDisconnected);
        // A drop after a power off request is that command's success; the flag is cleared, so the
        // next drop is read normally.
        if (powerOffRequested) {
            powerOffRequested = false;
            handler.pollCallback().onOperation(true, null);
        }
        // Not reported when onError already told the listener, or while a firmware update restarts
        // the beacon.
        if (!connection.failed && otaFinished) {
            connection.listener.onUpdateConnectionStatus(wasConnected ? ConnectionStatus.DISCONNECTED : ConnectionStatus.CONNECTFAILED, null);
        }
    }

    /**
     * Handles every read answer by characteristic. Each branch stores the value and, at the last
     * read of a step, starts the next step.
     */
    @Override
    public void onCharacteristicRead(String mac, UUID characteristic, byte[] value) {
        final Connection connection = connections.get(mac);
        if (connection == null) {
            return;
        }
        final MTConnectionHandler handler = connection.peripheral.mMTConnectionHandler;
        MTConnectionFeature feature = handler.mTConnectionFeature;
        // A failed read of any characteristic ends the whole connection.
        if (value == null) {
            fail(connection, new MTException(62009L, "Failed"));
        } else if (CharacteristicUuids.MANUFACTURER_NAME.equals(characteristic)) {
            // Decoded with the platform default charset.
            handler.systeminfos.put(BleConstants.SYSTEM_INFO_MANUFACTURER, new String(value));
        } else if (CharacteristicUuids.MODEL_NUMBER.equals(characteristic)) {
            handler.systeminfos.put(BleConstants.SYSTEM_INFO_MODEL, new String(value));
        } else if (CharacteristicUuids.HARDWARE_REVISION.equals(characteristic)) {
            handler.systeminfos.put(BleConstants.KEY_VERSION, new String(value));
        } else if (CharacteristicUuids.FIRMWARE_REVISION.equals(characteristic)) {
            handler.systeminfos.put(BleConstants.SYSTEM_INFO_FIRMWARE, new String(value));
            // The version chosen here later decides whether trigger support (0x16) and broadcast
            // rates (0x42) are asked for.
            feature.setVersion(getVersion(new String(value)));
            setStatus(connection, ConnectionStatus.DEVICEVALIDATING);
            // Lock state is asked before unlock, so locked is set by the time the UNLOCK answer is
            // handled.
            read(connection, CharacteristicUuids.SERVICE, CharacteristicUuids.LOCK_STATE);
            read(connection, CharacteristicUuids.SERVICE, CharacteristicUuids.UNLOCK);
        } else if (CharacteristicUuids.LOCK_STATE.equals(characteristic)) {
            // LOCK_STATE is read twice. The first answer, before any password, records locked. The
            // second, read after the password proof, gives the verdict: a first byte still 0 means
            // the password was refused.
            if (connection.status != ConnectionStatus.PASSWORDVALIDATING) {
                connection.locked = value[0] == 0;
            } else if (value[0] == 0) {
                fail(connection, new MTException(62009L, "Wrong password"));
            } else {
                // Password required is recorded only once a password has been accepted.
                feature.setPasswordRequired(true);
                synchronizeTime(connection);
            }
        } else if (CharacteristicUuids.UNLOCK.equals(characteristic)) {
            // the tail of the key is this connection's own; the head is the password, if any
            handler.setKeyTail(value);
            // An unlocked beacon goes straight to time synchronization.
            if (!connection.locked) {
                synchronizeTime(connection);
                return;
            }
            final byte[] tail = value;
            // Status is set directly, not through setStatus, because this report carries the
            // listener that receives the password.
            connection.status = ConnectionStatus.PASSWORDVALIDATING;
            connection.listener.onUpdateConnectionStatus(ConnectionStatus.PASSWORDVALIDATING, new GetPasswordListener() {
                @Override
                public void getPassword(String password) {
                    // Called with the user's entry; its bytes, in the default charset, replace the
                    // key.
                    handler.setKey(password.getBytes());
                    try {
                        // The proof is the tail repeated twice and encrypted with the new key.
                        // Writing it to UNLOCK and reading LOCK_STATE again brings the verdict to
                        // the second LOCK_STATE branch.
                        byte[] proof = AESTools.encrypt(handler.getKey(), Tools.byteMerger(tail, tail));
                        BaseBleManager.getInstance().writeCharacteristic(handler.getGatt().getDevice().getAddress(),
                                CharacteristicUuids.SERVICE, CharacteristicUuids.UNLOCK, proof);
                        read(connection, CharacteristicUuids.SERVICE, CharacteristicUuids.LOCK_STATE);
                    } catch (Exception e) {
                        // Any exception from encrypting or writing ends the connection.
                        fail(connection, new MTException(62009L, "Failed"));
                    }
                }
            });
        } else if (CharacteristicUuids.REMAIN_CONNECTABLE.equals(characteristic)) {
            // Any nonzero first byte means connectable.
            feature.setConnectable(value[0] != 0 ? Connectable.CONNECTABLE_YES : Connectable.CONNECTABLE_NO);
            setStatus(connection, ConnectionStatus.READINGFEATURE);
            read(connection, CharacteristicUuids.SERVICE, CharacteristicUuids.CAPABILITIES);
        } else if (CharacteristicUuids.CAPABILITIES.equals(characteristic)) {
            // Parses the capabilities, including the slot count that readFrames and the slot data
            // branch depend on.
            feature.updateValue(value);
            // Versions whose value is 4 or more first ask which trigger types exist; the 0x16
            // reply then starts readFrames, as the else branch does directly.
            if (feature.getVersion().getValue() >= 4) {
                // the trigger types the beacon supports
                sendCommand(connection, 0x16, new byte[]{0x00});
            } else {
                readFrames(connection);
            }
        } else if (CharacteristicUuids.RADIO_TX_POWER.equals(characteristic)) {
            // The three values before slot data only fill the scratch array.
            connection.slotValues[0] = value;
        } else if (CharacteristicUuids.ADV_TX_POWER.equals(characteristic)) {
            connection.slotValues[1] = value;
        } else if (CharacteristicUuids.ADV_INTERVAL.equals(characteristic)) {
            connection.slotValues[2] = value;
        } else if (CharacteristicUuids.ADV_SLOT_DATA.equals(characteristic)) {
            connection.slotValues[3] = value;
            // Slot data arrives last of the four, so it completes the slot: its type picks the
            // frame class, and all four values fill the frame.
            MinewFrame frame = newFrame(FrameUtils.getSlotFrameType(value));
            frame.updateConnectionValue(connection.slotValues);
            // The slot index is the number of frames built so far, so slot 0's answers must come
            // first; the third frame added gets slot 2.
            frame.setCurSlot(handler.allFrames.size());
            handler.allFrames.add(frame);
            // Waits until every slot has a frame: with 4 slots, the first three answers return
            // here.
            if (handler.allFrames.size() < feature.getSlotCount()) {
                return;
            }
            // Only version 2.5.x asks for broadcast rates; that reply runs readTriggers, which
            // other versions run here.
            if (feature.getVersion() == Version.VERSION2_5_X) {
                // the slots that advertise at the faster rate
                sendCommand(connection, 0x42, new byte[]{0x00});
            } else {
                readTriggers(connection);
            }
        }
    }

    /**
     * OTA writes are forwarded even without a connection entry, so there is no early return on a
     * missing connection.
     */
    @Override
    public void onCharacteristicWrite(String mac, UUID characteristic, boolean success) {
        Connection connection = connections.get(mac);
        if (CharacteristicUuids.TELINK_OTA.equals(characteristic)) {
            TeLinkOTAManager.getInstance().onWrite(success);
        }
        // the factory reset write completes resetFactorySetting
        if (connection != null && CharacteristicUuids.FACTORY_RESET.equals(characteristic)) {
            // Completes the operation waiting in pollCallback with the write's outcome.
            connection.peripheral.mMTConnectionHandler.pollCallback().onOperation(success, success ? null : new MTException(62009L, "Failed"));
        }
    }

    @Override
    public void onCharacteristicChanged(String mac, byte[] value) {
        Connection connection = connections.get(mac);
        if (connection == null) {
            return;
        }
        MTConnectionHandler handler = connection.peripheral.mMTConnectionHandler;
        byte[] data;
        try {
            // Every notification is decrypted with the handler's current key, which the unlock
            // step may have changed. An undecryptable one is logged and dropped, and never reaches
            // the listener.
            data = AESTools.decrypt(handler.getKey(), value);
        } catch (Exception e) {
            LogUtils.e("ConnectService", "undecryptable notification " + Tools.bytesToHexString(value));
            return;
        }
        // Byte 2 holds the reply's command, the same byte sendCommand sent; the payload starts at
        // byte 3.
        switch (data[2]) {
            case 0x13:
                // the reply to a password change or to the first step of a factory reset
                boolean success = data[3] == 0;
                // A status byte of 0 means success.
                handler.pollCallback().onOperation(success, success ? null : new MTException(62009L, "Failed"));
                break;
            case 0x16:
                // Bytes 3 to 6 form a mask where bit n marks the TriggerType of value n: a mask of
                // 0b101 adds the types of values 0 and 2. Types with a negative value are never
                // added.
                int mask = Tools.toInt(Arrays.copyOfRange(data, 3, 7));
                for (TriggerType type : TriggerType.values()) {
                    if (type.getValue() >= 0 && (mask >> type.getValue() & 1) == 1) {
                        handler.mTConnectionFeature.supportTriggers.add(type);
                    }
                }
                readFrames(connection);
                break;
            case 0x18:
                // One reply comes per slot, and matching the frame count completes the connection:
                // with three frames, the third reply does.
                handler.triggers.add(parseTrigger(data));
                if (handler.triggers.size() == handler.allFrames.size()) {
                    complete(connection);
                }
                break;
            case 0x3a:
                // Only the sync started by synchronizeTime moves on to the connectable read; any
                // other 0x3a reply only reaches the listener.
                if (connection.status == ConnectionStatus.SYNCHRONIZINGTIME) {
                    setStatus(connection, ConnectionStatus.READINGCONNECTABLE);
                    read(connection, CharacteristicUuids.SERVICE, CharacteristicUuids.REMAIN_CONNECTABLE);
                }
                break;
            case 0x42:
                for (MinewFrame frame : handler.allFrames) {
                    // Bit n of byte 3 is slot n's rate: 0b0010 gives slot 1 the value 1 and the
                    // other slots 0.
                    frame.setBroadcastRate(data[3] >> frame.getCurSlot() & 1);
                }
                readTriggers(connection);
                break;
        }
        // Every decrypted notification, including those handled above, also goes to the handler's
        // connection listener.
        handler.getConnectionListener().onReceiveData(data);
    }

    /**
     * Sends the phone's time as whole seconds since the epoch, cast to int; the 0x3a reply then
     * starts the connectable read.
     */
    private void synchronizeTime(Connection connection) {
        setStatus(connection, ConnectionStatus.SYNCHRONIZINGTIME);
        sendCommand(connection, 0x3a, Tools.intToBytes((int) (System.currentTimeMillis() / 1000)));
    }

    /**
     * Reads each slot: its tx powers, interval and slot data, after making it the active slot.
     */
    private void readFrames(Connection connection) {
        setStatus(connection, ConnectionStatus.READINGFRAMES);
        String mac = connection.peripheral.mMTFrameHandler.getMac();
        // Issues every slot's requests at once: an ACTIVE_SLOT write and then four reads per slot,
        // so 3 slots make 3 writes and 12 reads. Each read must be served after its own slot's
        // write for its value to belong to that slot.
        for (int slot = 0; slot < connection.peripheral.mMTConnectionHandler.mTConnectionFeature.getSlotCount(); slot++) {
            BaseBleManager.getInstance().writeCharacteristic(mac, CharacteristicUuids.SERVICE, CharacteristicUuids.ACTIVE_SLOT, new byte[]{(byte) slot});
            read(connection, CharacteristicUuids.SERVICE, CharacteristicUuids.RADIO_TX_POWER);
            read(connection, CharacteristicUuids.SERVICE, CharacteristicUuids.ADV_TX_POWER);
            read(connection, CharacteristicUuids.SERVICE, CharacteristicUuids.ADV_INTERVAL);
            read(connection, CharacteristicUuids.SERVICE, CharacteristicUuids.ADV_SLOT_DATA);
        }
    }

    /**
     * Asks for each slot's trigger where the beacon has triggers; elsewhere every slot gets none.
     */
    private void readTriggers(Connection connection) {
        setStatus(connection, ConnectionStatus.READINGTRIGGERS);
        MTConnectionHandler handler = connection.peripheral.mMTConnectionHandler;
        for (MinewFrame frame : handler.allFrames) {
            // With no supported trigger type, each slot gets a local NONE trigger and no command
            // is sent.
            if (handler.mTConnectionFeature.supportTriggers.isEmpty()) {
                Trigger trigger = new Trigger();
                trigger.setCurSlot(frame.getCurSlot());
                trigger.setTriggerType(TriggerType.TRIGGER_SRC_NONE);
                handler.triggers.add(trigger);
            } else {
                // Each reply comes back as 0x18 and is added in onCharacteristicChanged.
                sendCommand(connection, 0x18, new byte[]{(byte) frame.getCurSlot()});
            }
        }
        // Holds here when every trigger was made locally; when triggers were requested, the last
        // 0x18 reply completes instead.
        if (handler.triggers.size() == handler.allFrames.size()) {
            complete(connection);
        }
    }

    /**
     * Reports READINGSENSORS and COMPLETED back to back; no sensor reading happens between them.
     */
    private void complete(Connection connection) {
        setStatus(connection, ConnectionStatus.READINGSENSORS);
        setStatus(connection, ConnectionStatus.COMPLETED);
    }

    /**
     * The reply to 0x18: slot, type, condition (4 bytes), interval (2 bytes, low byte first), tx
     * power, and 0 when the slot advertises all the time: the layout setTriggerCondition sends.
     */
    private static Trigger parseTrigger(byte[] data) {
        Trigger trigger = new Trigger();
        trigger.setCurSlot(data[3]);
        // Kept when byte 4 matches no TriggerType.
        trigger.setTriggerType(TriggerType.TRIGGER_SRC_NONE);
        for (TriggerType type : TriggerType.values()) {
            // Compares the low byte of each type's value with byte 4.
            if ((byte) type.getValue() == data[4]) {
                trigger.setTriggerType(type);
            }
        }
        trigger.setCondition(Tools.toInt(Arrays.copyOfRange(data, 5, 9)));
        // Little-endian: bytes 0xE8 and 0x03 give 0x03E8 = 1000.
        trigger.setAdvInterval((data[9] & 0xFF) | (data[10] & 0xFF) << 8);
        // Read as a signed byte, so negative dBm values keep their sign.
        trigger.setRadioTxpower(data[11]);
        trigger.setAlwaysAdvertising(data[12] == 0);
        return trigger;
    }

    /**
     * The generation of a firmware version such as "2.5.1".
     */
    private static Version getVersion(String firmware) {
        // Takes the first major.minor pair found anywhere in the string. "2.5.1" gives 2.5.x,
        // "2.7.0" and "3.0" give VERSION2_NEW, "2.1.0" gives 2.0.x, and "1.9", or a string with no
        // pair, gives 1.0.x.
        Matcher matcher = Pattern.compile("(\\d+)\\.(\\d+)").matcher(firmware);
        if (!matcher.find() || Integer.parseInt(matcher.group(1)) < 2) {
            return Version.VERSION1_0_X;
        }
        int minor = Integer.parseInt(matcher.group(2));
        if (Integer.parseInt(matcher.group(1)) > 2 || minor > 5) {
            return Version.VERSION2_NEW;
        }
        return minor == 5 ? Version.VERSION2_5_X : minor == 4 ? Version.VERSION2_4_X
                : minor == 3 ? Version.VERSION2_3_X : Version.VERSION2_0_X;
    }

    /**
     * Picks the frame class for the slot's type, and any type not listed gets a plain MinewFrame.
     * The type is set on the frame in every case, so a plain frame still reports its slot's type.
     */
    private static MinewFrame newFrame(FrameType type) {
        MinewFrame frame;
        switch (type) {
            case FrameUID:
                frame = new UidFrame();
                break;
            case FrameURL:
                frame = new UrlFrame();
                break;
            case FrameTLM:
                frame = new TlmFrame();
                break;
            case FrameiBeacon:
                frame = new IBeaconFrame();
                break;
            case FrameAltBeacon:
                frame = new AltBeaconFrame();
                break;
            case FrameHTSensor:
                frame = new HTFrame();
                break;
            case FrameAccSensor:
                frame = new AccFrame();
                break;
            case FrameLightSensor:
                frame = new LightFrame();
                break;
            case FrameForceSensor:
                frame = new ForceFrame();
                break;
            case FramePIRSensor:
                frame = new PIRFrame();
                break;
            case FrameTVOCSensor:
                frame = new TvocFrame();
                break;
            case FrameTempSensor:
                frame = new TemperatureFrame();
                break;
            case FrameLineBeacon:
                frame = new LineBeaconFrame();
                break;
            case FrameSixAxis:
                frame = new SixAxisFrame();
                break;
            case FrameMAG:
                frame = new MAGFrame();
                break;
            case FrameAP:
                frame = new APFrame();
                break;
            case FrameVibration:
                frame = new VibrationFrame();
                break;
            case FramePhotoresistance:
                frame = new PhotosensitiveFrame();
                break;
            case FrameTamperProof:
                frame = new TamperProofFrame();
                break;
            case FrameLeakage:
                frame = new LeakageFrame();
                break;
            case FrameDeviceInfo:
                frame = new DeviceInfoFrame();
                break;
            default:
                frame = new MinewFrame();
                break;
        }
        frame.setFrameType(type);
        return frame;
    }
}
