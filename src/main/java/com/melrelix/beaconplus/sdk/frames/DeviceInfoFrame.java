/*
 * Parses the upper-case hex service data of each advertisement into battery and name, overwriting
 * the values from the previous one.
 */
package com.melrelix.beaconplus.sdk.frames;

import com.melrelix.beaconplus.sdk.Utils.Tools;
import com.melrelix.beaconplus.sdk.enums.FrameType;

import java.util.Arrays;

/**
 * The device information frame: the battery in percent at byte 4 of the service data and the
 * device name, in ASCII, from byte 5 on.
 */
public class DeviceInfoFrame extends MinewFrame {
    public String name;
    public int battery;

    @Override
    public void updateValueWithData(String data) {
        super.updateValueWithData(data);
        setFrameType(FrameType.FrameDeviceInfo);
        byte[] value = Tools.hexStringToByte(data);
        // & 0xFF reads the byte unsigned, so 0x64 gives 100 and 0xC8 gives 200 rather than -56.
        battery = value[4] & 0xFF;
        // Exactly five bytes give an empty name; fewer than five throw at value[4].
        name = new String(Arrays.copyOfRange(value, 5, value.length));
    }
}
