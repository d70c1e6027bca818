/*
 * Holds the slot models for a connection and sends LineBeacon key writes through the supplied
 * write callback. Each write method first stores the caller's callback in a map keyed by the
 * LineBeaconEnum name, then builds slot data from the model's HWID, vendor key and lot key and
 * passes one entry to onWrite. Both getters return the maps themselves, not copies, so changes
 * made through them affect this handler.
 */
package com.melrelix.beaconplus.sdk;

import com.melrelix.beaconplus.sdk.Utils.FrameUtils;
import com.melrelix.beaconplus.sdk.Utils.LogUtils;
import com.melrelix.beaconplus.sdk.enums.FrameType;
import com.melrelix.beaconplus.sdk.enums.LineBeaconEnum;
import com.melrelix.beaconplus.sdk.interfaces.MTCOperationCallback;
import com.melrelix.beaconplus.sdk.interfaces.MTWriteOperateCallback;
import com.melrelix.beaconplus.sdk.model.connection.LineBeaconModel;
import com.melrelix.beaconplus.sdk.model.connection.MTSlotModel;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class MTSlotHandler {
    private Map<FrameType, MTSlotModel> slotFrameModels;
    private Map<String, MTCOperationCallback> callbacks;
    private MTWriteOperateCallback writeOperateCallback;

    public MTSlotHandler(MTWriteOperateCallback writeOperateCallback) {
        slotFrameModels = new HashMap<>();
        callbacks = new HashMap<>();
        this.writeOperateCallback = writeOperateCallback;
        // Only the LineBeacon frame type has a model at construction.
        slotFrameModels.put(FrameType.FrameLineBeacon, new LineBeaconModel());
    }

    public Map<String, MTCOperationCallback> getCallbacks() {
        return callbacks;
    }

    public Map<FrameType, MTSlotModel> getSlotFrameModelMap() {
        return slotFrameModels;
    }

    /**
     * 设置LineBeacon的HWIDAndVendorKey
     *
     * @param beaconModel LineBeacon的Model
     * @param callback    回调
     */
    public void writeHWIDAndVendorKey(LineBeaconModel beaconModel, MTCOperationCallback callback) {
        // A second write of the same kind replaces the earlier callback under this key; the
        // callback is stored even when no write callback was supplied, and then nothing is sent.
        callbacks.put(LineBeaconEnum.HWIDAndVendorKey.name(), callback);
        if (writeOperateCallback != null) {
            // Both entries are built from all three keys on every call; this method sends entry 0,
            // while writeLotKey sends entry 1.
            byte[][] slotData = FrameUtils.buildNewlineBeaconSlotData(beaconModel.getHwid(), beaconModel.getVendorKey(),
                    beaconModel.getLotKey());
            LogUtils.e("ylwl_dev_tag", Arrays.toString(slotData[0]));
            writeOperateCallback.onWrite(slotData[0]);
        }
    }

    /**
     * 设置LineBeacon的lotKey
     *
     * @param beaconModel LineBeacon的Model
     * @param callback    回调
     */
    public void writeLotKey(LineBeaconModel beaconModel, MTCOperationCallback callback) {
        // Same replacement rule as writeHWIDAndVendorKey, under the LotKey name.
        callbacks.put(LineBeaconEnum.LotKey.name(), callback);
        if (writeOperateCallback != null) {
            byte[][] slotData = FrameUtils.buildNewlineBeaconSlotData(beaconModel.getHwid(), beaconModel.getVendorKey(),
                    beaconModel.getLotKey());
            LogUtils.e("ylwl_dev_tag", Arrays.toString(slotData[1]));
            writeOperateCallback.onWrite(slotData[1]);
        }
    }
}
