package beacon;

import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.melrelix.beaconplus.sdk.constants.BleConstants;
import com.melrelix.beaconplus.sdk.constants.CharacteristicUuids;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for a BLE beacon, the device this app configures, which these machines lack. It runs
 * on Robolectric's Bluetooth shadows: it advertises a scan record for each frame its slots hold
 * to the scans the app has started, and it answers the app's GATT traffic: the Eddystone
 * configuration service, device information, and the AES-encrypted command characteristic, whose
 * replies come back as notifications. It holds its state (slots, password, connectable, triggers,
 * sensor records, PIR, vibration and acc settings) and computes every answer from that state and
 * from what it is sent. Written from what the app's SDK sends and parses, not from any firmware.
 */
public class StandInBeacon {
    private static final byte VENDOR = (byte) 0xA1;

    public final String mac;
    public String name = "Beacon";
    public String manufacturer = "Stand-in";
    public String model = "SB-1";
    public String hardware = "NRF52";
    public String firmware = "2.6.0";
    public int battery = 90;
    public int rssi = -60;
    public String password;
    /**
     * Bit n marks a supported frame type, in the layout of the capabilities' slot mask.
     */
    public int frameMask = 0x78F;
    /**
     * Bit n marks a supported trigger type of value n.
     */
    public int triggerMask = 0x1;
    public byte[] txPowers = {-20, -16, -12, -8, -4, 0, 4};
    public final Slot[] slots;
    public int broadcastRates;
    public final byte[][] triggers;
    /**
     * Records of each history read command, each as its reply carries it after the command.
     */
    public final Map<Integer, List<byte[]>> records = new HashMap<>();
    public int pirTime = 30;
    public boolean pirRepeat;
    public int vibrationSensitivity;
    public int vibrationStatus;
    /**
     * The three alarm windows: switch, start and end in seconds of the day.
     */
    public final int[][] alarmTimes = new int[3][3];
    public int accOdr = -1;
    public int accThreshold;
    public int accDuration;
    public String lineHwid;
    public String lineVendorKey;
    public String lineLotKey;
    public boolean poweredOff;
    /**
     * Set, the beacon refuses to change whether it takes connections: it answers 0x15 with status
     * 1 and keeps its slots' modes.
     */
    public boolean refuseConnectable;
    /**
     * Set, the beacon refuses the LINE keys: it answers 0x29 with status 1 and keeps the keys it
     * had.
     */
    public boolean refuseLineKeys;
    public boolean dfuMode;
    /**
     * The firmware image of the last whole Telink OTA transfer, in whole 16-byte blocks: the
     * packets do not carry the image's length, so the last block keeps its 0xFF padding.
     */
    public byte[] otaImage;
    public int clock;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BluetoothGattService> services = new ArrayList<>();
    private final Random random = new Random();
    private BluetoothGattCharacteristic command;
    private BluetoothGatt gatt;
    private byte[] nonce;
    private byte[] sessionKey;
    private boolean unlocked;
    private boolean resetArmed;
    private int activeSlot;
    private ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private ByteArrayOutputStream otaBlocks = new ByteArrayOutputStream();
    private byte[] notification;

    public static class Slot {
        public byte[] data = new byte[0];
        public int radioTx;
        public int advTx = -59;
        public int interval = 1000;
        /**
         * The mode that command 0x15 gave the slot: 0x00 and 0x06 leave the beacon connectable.
         */
        public int mode;
    }

    public StandInBeacon(String mac, int slotCount) {
        this.mac = mac;
        slots = new Slot[slotCount];
        triggers = new byte[slotCount][];
        for (int i = 0; i < slotCount; i++) {
            slots[i] = new Slot();
            triggers[i] = new byte[]{(byte) 0xFF, 0, 0, 0, 0, 0, 0, 0, 0};
        }
        services.add(service(CharacteristicUuids.SERVICE, CharacteristicUuids.CAPABILITIES, CharacteristicUuids.ACTIVE_SLOT,
                CharacteristicUuids.ADV_INTERVAL, CharacteristicUuids.RADIO_TX_POWER, CharacteristicUuids.ADV_TX_POWER,
                CharacteristicUuids.LOCK_STATE, CharacteristicUuids.UNLOCK, CharacteristicUuids.ADV_SLOT_DATA,
                CharacteristicUuids.FACTORY_RESET, CharacteristicUuids.REMAIN_CONNECTABLE));
        services.add(service(CharacteristicUuids.DEVICE_INFO_SERVICE, CharacteristicUuids.MANUFACTURER_NAME,
                CharacteristicUuids.MODEL_NUMBER, CharacteristicUuids.HARDWARE_REVISION, CharacteristicUuids.FIRMWARE_REVISION));
        services.add(service(BleConstants.COMMAND_SERVICE_UUID, BleConstants.COMMAND_CHARACTERISTIC_UUID));
        services.add(service(CharacteristicUuids.TELINK_OTA_SERVICE, CharacteristicUuids.TELINK_OTA));
        command = services.get(2).getCharacteristic(BleConstants.COMMAND_CHARACTERISTIC_UUID);
        command.addDescriptor(new BluetoothGattDescriptor(BleConstants.NOTIFY_DESCRIPTOR_UUID, BluetoothGattDescriptor.PERMISSION_WRITE));
    }

    /**
     * Sets slot i to a frame as the app writes it (see FrameUtils), with its interval.
     */
    public StandInBeacon slot(int i, int interval, byte... data) {
        slots[i].data = data;
        slots[i].interval = interval;
        return this;
    }

    public void addRecord(int cmd, byte[] record) {
        if (!records.containsKey(cmd)) {
            records.put(cmd, new ArrayList<byte[]>());
        }
        records.get(cmd).add(record);
    }

    /**
     * Takes connections from now on, and advertises every second until switched off.
     */
    public void switchOn(final Context context) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        ShadowBluetoothDevice shadowDevice = shadowOf(device);
        shadowDevice.setName(name);
        shadowDevice.setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override
            public void onNewGattConnection(final BluetoothGatt newGatt) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        accept(newGatt);
                    }
                });
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (poweredOff) {
                    return;
                }
                advertise(context);
                handler.postDelayed(this, 1000);
            }
        });
    }

    private void accept(BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadowGatt = shadowOf(newGatt);
        if (poweredOff) {
            // nobody answers: the connection attempt fails
            shadowGatt.getGattCallback().onConnectionStateChange(newGatt, 133, BluetoothProfile.STATE_DISCONNECTED);
            return;
        }
        gatt = newGatt;
        for (BluetoothGattService service : services) {
            shadowGatt.addDiscoverableService(service);
        }
        shadowGatt.allowCharacteristicNotification(command);
        nonce = new byte[8];
        random.nextBytes(nonce);
        unlocked = password == null;
        sessionKey = key(password);
        pending.reset();
        otaBlocks.reset();
        shadowGatt.notifyConnection(mac);
    }

    private byte[] key(String head) {
        byte[] key = Arrays.copyOf(head == null ? new byte[8] : head.getBytes(), 16);
        System.arraycopy(nonce, 0, key, 8, 8);
        return key;
    }

    /**
     * Drops the link, as a beacon does that powers off or restarts.
     */
    public void dropConnection() {
        if (gatt != null) {
            shadowOf(gatt).notifyDisconnection(mac);
            gatt = null;
        }
    }

    /**
     * Delivers this beacon's scan records to each scan the app has started with a PendingIntent,
     * as the system does: one intent per record, with the result in a list.
     */
    public void advertise(Context context) {
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        for (ShadowBluetoothLeScanner.ScanParams scan : shadowOf(scanner).getActiveScans()) {
            // Unlike the system, which also reports results to scans started with a ScanCallback
            // and delivers only results that pass a scan's filters, only scans holding a
            // PendingIntent get anything here, and each gets every record whatever filters it set.
            if (scan.pendingIntent() == null) {
                continue;
            }
            for (byte[] record : scanRecords()) {
                ArrayList<ScanResult> results = new ArrayList<>();
                // Every result carries the same rssi field value, where a real receiver measures
                // it per packet. The timestamp comes from System.nanoTime rather than
                // SystemClock.elapsedRealtimeNanos, the time since boot that Android stamps scan
                // results with.
                results.add(new ScanResult(device, ScanRecord.parseFromBytes(record), rssi, System.nanoTime()));
                Intent intent = new Intent();
                intent.putParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT, results);
                // Android fills this extra with the callback type of the scan that matched. Here
                // it is always 1, ScanSettings.CALLBACK_TYPE_ALL_MATCHES, even for a scan that
                // asked for first-match or match-lost callbacks.
                intent.putExtra(BluetoothLeScanner.EXTRA_CALLBACK_TYPE, 1);
                try {
                    scan.pendingIntent().send(context, 0, intent);
                } catch (PendingIntent.CanceledException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    /**
     * The scan records: in DFU mode the OTA frame alone, else one a slot that holds a frame, and
     * the config frame while the beacon takes connections.
     */
    public List<byte[]> scanRecords() {
        List<byte[]> records = new ArrayList<>();
        if (dfuMode) {
            byte[] address = hex(mac.replace(":", ""));
            for (int i = 0; i < 3; i++) {
                byte b = address[i];
                address[i] = address[5 - i];
                address[5 - i] = b;
            }
            records.add(record(0x16, join(hex("E1FFA105"), address)));
            return records;
        }
        for (Slot slot : slots) {
            byte[] advert = advert(slot);
            if (advert != null) {
                records.add(advert);
            }
        }
        if (isConnectable()) {
            records.add(record(0x16, join(hex("E1FFA167"), new byte[]{(byte) battery})));
        }
        return records;
    }

    private byte[] advert(Slot slot) {
        byte[] d = slot.data;
        if (d.length == 0 || slot.interval == 0) {
            return null;
        }
        byte[] rest = Arrays.copyOfRange(d, 1, d.length);
        switch (d[0]) {
            case 0x00:
            case 0x10:
                return record(0x16, join(hex("AAFE"), new byte[]{d[0], (byte) slot.advTx}, rest));
            case 0x20:
                // Unlike a beacon sending Eddystone TLM, which reports its measured battery
                // voltage and temperature, this frame always carries 3000 mV and 23 °C (23 << 8 in
                // the 8.8 fixed-point field). It gives clock as the advertising count and clock *
                // 10 as the uptime in tenths of a second, so both change only when clock is set.
                ByteBuffer tlm = ByteBuffer.allocate(14).put((byte) 0).putShort((short) 3000).putShort((short) (23 << 8))
                        .putInt(clock).putInt(clock * 10);
                return record(0x16, join(hex("AAFE20"), tlm.array()));
            case VENDOR:
                byte[] ids = Arrays.copyOfRange(d, 2, d.length);
                if (d[1] == 101) {
                    return record(0xFF, join(hex("4C000215"), ids));
                } else if (d[1] == 109) {
                    return record(0xFF, join(hex("414DBEAC"), ids, new byte[]{(byte) battery}));
                } else if (d[1] == 11) {
                    return record(0x16, join(hex("6FFE02"), hex(lineHwid == null ? "0000000000" : lineHwid),
                            new byte[]{(byte) slot.advTx}, new byte[7]));
                } else if (d[1] == 6) {
                    return record(0x16, join(hex("E1FFA106"), new byte[]{(byte) battery}, name.getBytes()));
                }
                return record(0x16, join(hex("E1FFA1"), new byte[]{d[1], (byte) battery}, new byte[12]));
        }
        return null;
    }

    public boolean isConnectable() {
        for (Slot slot : slots) {
            if (slot.mode == 0x00 || slot.mode == 0x06) {
                return true;
            }
        }
        return false;
    }

    private static byte[] record(int type, byte[] data) {
        return join(new byte[]{2, 1, 6, (byte) (data.length + 1), (byte) type}, data);
    }

    static byte[] join(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    static byte[] hex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    private BluetoothGattService service(UUID uuid, UUID... characteristics) {
        BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (final UUID id : characteristics) {
            service.addCharacteristic(new BluetoothGattCharacteristic(id, BluetoothGattCharacteristic.PROPERTY_READ
                    | BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE) {
                // Unlike Android's BluetoothGattCharacteristic, which returns the bytes last
                // stored in it, reading gives an answer computed afresh from the beacon's state at
                // that moment. For example, the command characteristic returns whatever
                // notification was last sent.
                @Override
                public byte[] getValue() {
                    return read(id);
                }

                // Unlike Android's BluetoothGattCharacteristic, whose setValue only stores the
                // bytes locally, setting a value here applies the write to the beacon at once and
                // always reports true.
                @Override
                public boolean setValue(byte[] value) {
                    write(id, value);
                    return true;
                }
            });
        }
        return service;
    }

    private byte[] read(UUID id) {
        Slot slot = slots[activeSlot];
        if (id.equals(CharacteristicUuids.CAPABILITIES)) {
            boolean wide = !firmware.startsWith("2.") || firmware.compareTo("2.6") >= 0;
            byte[] mask = wide ? ByteBuffer.allocate(4).putInt(frameMask).array()
                    : ByteBuffer.allocate(2).putShort((short) frameMask).array();
            return join(new byte[]{0, (byte) slots.length, 0, 3}, mask, txPowers, new byte[1]);
        } else if (id.equals(CharacteristicUuids.ADV_INTERVAL)) {
            return new byte[]{(byte) (slot.interval >> 8), (byte) slot.interval};
        } else if (id.equals(CharacteristicUuids.RADIO_TX_POWER)) {
            return new byte[]{(byte) slot.radioTx};
        } else if (id.equals(CharacteristicUuids.ADV_TX_POWER)) {
            return new byte[]{(byte) slot.advTx};
        } else if (id.equals(CharacteristicUuids.LOCK_STATE)) {
            return new byte[]{(byte) (unlocked ? 1 : 0)};
        } else if (id.equals(CharacteristicUuids.UNLOCK)) {
            return nonce;
        } else if (id.equals(CharacteristicUuids.ADV_SLOT_DATA)) {
            return slotData(slot);
        } else if (id.equals(CharacteristicUuids.REMAIN_CONNECTABLE)) {
            return new byte[]{(byte) (isConnectable() ? 1 : 0)};
        } else if (id.equals(CharacteristicUuids.MANUFACTURER_NAME)) {
            return manufacturer.getBytes();
        } else if (id.equals(CharacteristicUuids.MODEL_NUMBER)) {
            return model.getBytes();
        } else if (id.equals(CharacteristicUuids.HARDWARE_REVISION)) {
            return hardware.getBytes();
        } else if (id.equals(CharacteristicUuids.FIRMWARE_REVISION)) {
            return firmware.getBytes();
        } else if (id.equals(BleConstants.COMMAND_CHARACTERISTIC_UUID)) {
            return notification;
        }
        return new byte[0];
    }

    /**
     * A slot as the beacon reports it: an Eddystone frame with its tx power after the frame type,
     * a vendor frame as written, iBeacon and AltBeacon with the battery after it.
     */
    private byte[] slotData(Slot slot) {
        byte[] d = slot.data;
        if (d.length == 0 || slot.interval == 0) {
            return new byte[0];
        }
        if (d[0] != VENDOR) {
            return join(new byte[]{d[0], (byte) slot.advTx}, Arrays.copyOfRange(d, 1, d.length));
        }
        return d[1] == 101 || d[1] == 109 ? join(d, new byte[]{(byte) battery}) : d;
    }

    private void write(UUID id, byte[] value) {
        // every write succeeds, but a Telink OTA packet that fails its check
        shadowOf(gatt).setWriteCharacteristicResult(id.equals(CharacteristicUuids.TELINK_OTA) && !otaPacket(value)
                ? BluetoothGatt.GATT_FAILURE : BluetoothGatt.GATT_SUCCESS);
        Slot slot = slots[activeSlot];
        if (id.equals(CharacteristicUuids.ACTIVE_SLOT)) {
            activeSlot = value[0];
            pending.reset();
        } else if (id.equals(CharacteristicUuids.ADV_INTERVAL)) {
            slot.interval = (value[0] & 0xFF) << 8 | value[1] & 0xFF;
        } else if (id.equals(CharacteristicUuids.RADIO_TX_POWER)) {
            slot.radioTx = value[0];
        } else if (id.equals(CharacteristicUuids.ADV_TX_POWER)) {
            slot.advTx = value[0];
        } else if (id.equals(CharacteristicUuids.UNLOCK)) {
            byte[] key = key(password);
            unlocked = password == null || Arrays.equals(value, aes(Cipher.ENCRYPT_MODE, key, join(nonce, nonce)));
            if (unlocked) {
                sessionKey = key;
            }
        } else if (id.equals(CharacteristicUuids.ADV_SLOT_DATA)) {
            pending.write(value, 0, value.length);
            byte[] frame = completeFrame(pending.toByteArray());
            if (frame != null) {
                slot.data = frame;
                pending.reset();
            }
        } else if (id.equals(CharacteristicUuids.FACTORY_RESET)) {
            if (resetArmed && value[0] == 0x0B) {
                factoryReset();
            }
        } else if (id.equals(BleConstants.COMMAND_CHARACTERISTIC_UUID) && unlocked) {
            command(aes(Cipher.DECRYPT_MODE, sessionKey, value));
        }
    }

    /**
     * Takes a Telink OTA packet: a block [index, low byte first][16 data bytes][CRC-16 of the 18
     * bytes before it, low byte first] whose CRC holds and whose index is the next one, or the end
     * [0x02, 0xFF][last index][last index inverted], which makes the blocks taken the image.
     * False for a packet that fails its check.
     */
    private boolean otaPacket(byte[] p) {
        int next = otaBlocks.size() / 16;
        if (p.length == 6 && p[0] == 0x02 && p[1] == (byte) 0xFF) {
            int last = (p[2] & 0xFF) | (p[3] & 0xFF) << 8;
            int inverted = (p[4] & 0xFF) | (p[5] & 0xFF) << 8;
            if (last != next - 1 || (last ^ inverted) != 0xFFFF) {
                return false;
            }
            otaImage = otaBlocks.toByteArray();
            otaBlocks.reset();
            return true;
        }
        if (p.length != 20) {
            return false;
        }
        // CRC-16 with the reflected polynomial 0xA001, from 0xFFFF
        int crc = 0xFFFF;
        for (int i = 0; i < 18; i++) {
            crc ^= p[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        int index = (p[0] & 0xFF) | (p[1] & 0xFF) << 8;
        if (crc != ((p[18] & 0xFF) | (p[19] & 0xFF) << 8) || index != next) {
            return false;
        }
        otaBlocks.write(p, 2, 16);
        return true;
    }

    /**
     * The frame that the slot data written so far makes, or null while it is not whole: UID takes
     * 17 bytes, iBeacon and AltBeacon 23, a URL ends at its first 0xFF, TLM and the other vendor
     * frames are whole with their type.
     */
    private static byte[] completeFrame(byte[] d) {
        if (d[0] == 0x00) {
            return d.length >= 17 ? Arrays.copyOf(d, 17) : null;
        } else if (d[0] == 0x10) {
            for (int i = 2; i < d.length; i++) {
                if (d[i] == (byte) 0xFF) {
                    return Arrays.copyOf(d, i);
                }
            }
            return null;
        } else if (d[0] == 0x20) {
            return new byte[]{0x20};
        } else if (d[0] == VENDOR && d.length >= 2) {
            int length = d[1] == 101 || d[1] == 109 ? 23 : 2;
            return d.length >= length ? Arrays.copyOf(d, length) : null;
        }
        return null;
    }

    public void factoryReset() {
        password = null;
        for (int i = 0; i < slots.length; i++) {
            slots[i] = new Slot();
            triggers[i] = new byte[]{(byte) 0xFF, 0, 0, 0, 0, 0, 0, 0, 0};
        }
        records.clear();
        resetArmed = false;
    }

    private void command(byte[] c) {
        int cmd = c[2] & 0xFF;
        byte[] data = Arrays.copyOfRange(c, 3, 3 + (c[1] & 0xFF) - 1);
        switch (cmd) {
            case 0x13:
                if (data.length == 8) {
                    password = new String(data);
                } else {
                    resetArmed = data[0] == 0x0B;
                }
                reply(cmd, 0);
                break;
            case 0x14:
                password = null;
                reply(cmd, 0);
                break;
            case 0x15:
                if (refuseConnectable) {
                    reply(cmd, 1);
                    break;
                }
                for (int i = 0; i + 1 < data.length; i += 2) {
                    if (data[i] < slots.length) {
                        slots[data[i]].mode = data[i + 1];
                    }
                }
                reply(cmd, 0);
                break;
            case 0x16:
                reply(cmd, ByteBuffer.allocate(4).putInt(triggerMask).array());
                break;
            case 0x17:
                triggers[data[0]] = join(Arrays.copyOfRange(data, 1, 6), data.length > 6
                        ? Arrays.copyOfRange(data, 6, 10) : new byte[]{(byte) 0xE8, 0x03, 0, 1});
                reply(cmd, 0);
                break;
            case 0x18:
                reply(cmd, join(new byte[]{data[0]}, triggers[data[0]]));
                break;
            case 0x1b:
                poweredOff = true;
                dropConnection();
                break;
            case 0x1c:
                dfuMode = true;
                dropConnection();
                break;
            case 0x0c:
            case 0x2a:
            case 0x2d:
            case 0x30:
            case 0x33:
                int time = ByteBuffer.wrap(data).getInt();
                List<byte[]> list = records.containsKey(cmd) ? records.get(cmd) : new ArrayList<byte[]>();
                for (byte[] record : list) {
                    if (ByteBuffer.wrap(record, cmd == 0x2a ? 1 : 0, 4).getInt() <= time) {
                        reply(cmd, record);
                    }
                }
                notify(new byte[]{1, 2, (byte) cmd});
                break;
            case 0x21:
                pirRepeat = data[0] == 1;
                pirTime = (data[1] & 0xFF) << 8 | data[2] & 0xFF;
                reply(cmd, 0);
                break;
            case 0x22:
                reply(cmd, new byte[]{(byte) (pirRepeat ? 1 : 0), (byte) (pirTime >> 8), (byte) pirTime});
                break;
            case 0x29:
                if (refuseLineKeys) {
                    reply(cmd, new byte[]{data[0], 1});
                    break;
                }
                String keys = hexString(data);
                if (data[0] == 0) {
                    lineHwid = keys.substring(2, 12);
                    lineVendorKey = keys.substring(12, 20);
                } else {
                    lineLotKey = keys.substring(2, 18);
                }
                reply(cmd, new byte[]{data[0], 0});
                break;
            case 0x36:
                vibrationSensitivity = data[0];
                reply(cmd, 0);
                break;
            case 0x37:
                reply(cmd, vibrationSensitivity);
                break;
            case 0x38:
                vibrationStatus = data[0];
                reply(cmd, 0);
                break;
            case 0x39:
                reply(cmd, vibrationStatus);
                break;
            case 0x3a:
                clock = ByteBuffer.wrap(data).getInt();
                reply(cmd, 0);
                break;
            case 0x3b:
            case 0x3d:
            case 0x3f:
                ByteBuffer window = ByteBuffer.wrap(data);
                alarmTimes[(cmd - 0x3b) / 2] = new int[]{window.get(), window.getInt(), window.getInt()};
                reply(cmd, 0);
                break;
            case 0x3c:
            case 0x3e:
            case 0x40:
                int[] times = alarmTimes[(cmd - 0x3c) / 2];
                reply(cmd, ByteBuffer.allocate(9).put((byte) times[0]).putInt(times[1]).putInt(times[2]).array());
                break;
            case 0x41:
                broadcastRates = data[0];
                reply(cmd, 0);
                break;
            case 0x42:
                reply(cmd, broadcastRates);
                break;
            case 0x43:
                ByteBuffer acc = ByteBuffer.wrap(data);
                accOdr = acc.get();
                accThreshold = acc.getShort();
                accDuration = acc.getInt();
                reply(cmd, 0);
                break;
            case 0x44:
                if (accOdr >= 0) {
                    reply(cmd, ByteBuffer.allocate(7).put((byte) accOdr).putShort((short) accThreshold).putInt(accDuration).array());
                }
                break;
        }
    }

    private void reply(int cmd, int status) {
        reply(cmd, new byte[]{(byte) status});
    }

    private void reply(int cmd, byte[] data) {
        notify(join(new byte[]{1, (byte) (data.length + 1), (byte) cmd}, data));
    }

    /**
     * Sends a reply, padded to a block and encrypted, as a notification of the command
     * characteristic.
     */
    private void notify(byte[] reply) {
        final byte[] encrypted = aes(Cipher.ENCRYPT_MODE, sessionKey, Arrays.copyOf(reply, 16));
        final BluetoothGatt target = gatt;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (target != null && target == gatt) {
                    notification = encrypted;
                    shadowOf(target).getGattCallback().onCharacteristicChanged(target, command);
                }
            }
        });
    }

    private static byte[] aes(int mode, byte[] key, byte[] data) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(mode, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
