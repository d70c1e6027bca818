/*
 * Runs a firmware update as a loop driven by write results. startOTA loads the image and writes
 * the first packet, and each outcome given to onWrite sends the next packet, sends the end packet,
 * or reports to the listener. One shared instance holds the handler, listener and end flag of the
 * update under way, and a new startOTA replaces them. Clearing the listener after an error or the
 * finish turns later outcomes into no-ops.
 */
package com.melrelix.beaconplus.sdk;

import android.content.Context;

import com.melrelix.beaconplus.sdk.base.BaseBleManager;
import com.melrelix.beaconplus.sdk.constants.CharacteristicUuids;
import com.melrelix.beaconplus.sdk.exception.MTException;
import com.melrelix.beaconplus.sdk.telinkota.FirmwareChunker;
import com.melrelix.beaconplus.sdk.telinkota.OtaListener;

/**
 * Firmware update of beacons on Telink chips: the image goes to the OTA characteristic in
 * FirmwareChunker's packets, one write at a time, and an end packet names the last index.
 */
public class TeLinkOTAManager {
    private static TeLinkOTAManager instance;
    private final FirmwareChunker chunker = new FirmwareChunker();
    private MTConnectionHandler connectionHandler;
    private OtaListener listener;
    /**
     * Set once the end packet is sent; the next successful write then means the update is done.
     */
    private boolean ended;

    public static TeLinkOTAManager getInstance() {
        if (instance == null) {
            instance = new TeLinkOTAManager();
        }
        return instance;
    }

    public void startOTA(Context context, byte[] firmware, MTConnectionHandler handler, OtaListener listener) {
        this.connectionHandler = handler;
        this.listener = listener;
        // Reset so a new update does not report finish on its first write.
        ended = false;
        chunker.loadFirmware(firmware);
        write(chunker.nextPacket());
    }

    /**
     * The outcome of the last write, which ConnectService hands on.
     */
    void onWrite(boolean success) {
        OtaListener otaListener = listener;
        if (otaListener == null) {
            return;
        }
        if (!success) {
            listener = null;
            otaListener.onError(new MTException(63003L, "Error"));
        } else if (ended) {
            listener = null;
            otaListener.onFinish();
        } else {
            if (chunker.getCurrentIndex() == 0) {
                // the beacon took the first block: the update has started
                otaListener.onStart();
            }
            if (chunker.updateProgress()) {
                otaListener.onProgress(chunker.getProgress());
            }
            if (chunker.hasMore()) {
                write(chunker.nextPacket());
            } else {
                ended = true;
                int last = chunker.getCurrentIndex();
                // The packet is 0x02, 0xFF, the last index low byte first, then its complement the
                // same way: last 0x0102 gives 02 FF 02 01 FD FE.
                write(new byte[]{0x02, (byte) 0xFF, (byte) last, (byte) (last >> 8), (byte) ~last, (byte) (~last >> 8)});
            }
        }
    }

    private void write(byte[] packet) {
        BaseBleManager.getInstance().writeCharacteristic(connectionHandler.getGatt().getDevice().getAddress(),
                CharacteristicUuids.TELINK_OTA_SERVICE, CharacteristicUuids.TELINK_OTA, packet);
    }
}
