package com.melrelix.beaconplus.sdk.enums;

/**
 * 帧类型枚举
 */
public enum FrameType {
    /**
     * 无帧
     */
    FrameNone(-3),
    /**
     * 连接状态帧
     */
    FrameConnectable(-2),
    /**
     * 未知类型帧
     */
    FrameUnknown(-1),
    /**
     * TLM帧
     */
    FrameTLM(0),
    /**
     * HT温湿度帧
     */
    FrameHTSensor(1),
    /**
     * 加速度帧
     */
    FrameAccSensor(2),
    /**
     * 光照传感器帧
     */
    FrameLightSensor(3),
    /**
     * OTA帧
     */
    FrameOTA(5),
    /**
     * device information帧
     */
    FrameDeviceInfo(6),
    /**
     * 力传感器帧
     */
    FrameForceSensor(7),
    /**
     * 红外传感器帧
     */
    FramePIRSensor(8),
    /**
     * tvoc传感器帧
     */
    FrameTVOCSensor(9),
    /**
     * 温度传感器帧
     */
    FrameTempSensor(10),
    /**
     * Line Beacon 帧
     */
    FrameLineBeacon(11),
    /**
     * 震动传感器帧
     */
    FrameVibration(12),
    /**
     * 光敏传感器帧
     */
    FramePhotoresistance(13),
    /**
     * UIDframe.
     */
    FrameUID(100),
    /**
     * iBeacon frame.
     */
    FrameiBeacon(101),
    /**
     * Eddystone-URLframe.
     */
    FrameURL(102),
    /**
     * Setting frame.
     */
    FrameConfig(103),
    /**
     * 六轴传感器
     */
    FrameSixAxis(104),
    /**
     * 扫磁传感器
     */
    FrameMAG(105),
    /**
     * 气压传感器帧
     */
    FrameAP(106),
    /**
     * 防拆传感器帧
     */
    FrameTamperProof(107),
    /**
     * Info frame.
     */
    FrameInfo(108),
    /**
     * AltBeacon.
     */
    FrameAltBeacon(109),
    /**
     * 漏水传感器Beacon.
     */
    FrameLeakage(110);

    /**
     * Codes are explicit rather than taken from ordinal(): -3 to -1 mark non-data states, 0 to 13
     * sensor frames, 100 to 110 beacon and setting frames. Reordering the constants changes
     * ordinal() but never getValue().
     */
    private int v;

    FrameType(int v) {
        this.v = v;
    }

    public int getValue() {
        return v;
    }
}
