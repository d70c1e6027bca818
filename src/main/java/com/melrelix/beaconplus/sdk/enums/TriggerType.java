/*
 * Enumerates the device trigger events, each bound to a fixed integer code. The 19 events use the
 * distinct codes 0 through 18, and TRIGGER_SRC_NONE uses -1 as the unknown marker. getValue
 * returns that code.
 */
package com.melrelix.beaconplus.sdk.enums;

/**
 * 触发事件
 */
public enum TriggerType {
    /**
     * 移动检测 0
     */
    MOTION_DETECT(0),
    /**
     * 温度高报警 1
     */
    TEMPERATURE_ABOVE_ALARM(1),
    /**
     * 温度低报警 2
     */
    TEMPERATURE_BELOW_ALARM(2),
    /**
     * 湿度高报警 3
     */
    HUMIDITY_ABOVE_ALRM(3),
    /**
     * 湿度低报警 4
     */
    HUMIDITY_BELOW_ALRM(4),
    /**
     * 光照高报警 5
     */
    LIGHT_ABOVE_ALRM(5),
    /**
     * 按钮单击 6
     */
    BTN_PUSH_EVT(6),
    /**
     * 按钮释放 7
     */
    BTN_RELEASE_EVT(7),
    /**
     * 按钮单tap 8
     */
    BTN_STAP_EVT(8),
    /**
     * 按钮双tap 9
     */
    BTN_DTAP_EVT(9),
    /**
     * 按钮三tap 10
     */
    BTN_TTAP_EVT(10),
    /**
     * 光照低报警 11
     */
    LIGHT_BELOW_ALARM(11),
    /**
     * 压力高报警 12
     */
    FORCE_ABOVE_ALRM(12),
    /**
     * 压力低报警 13
     */
    FORCE_BELOW_ALRM(13),
    /**
     * PIR
     */
    PIR_DETECT(14),
    /**
     * TVOC
     */
    TVOC_ABOVE_ALARM(15),

    /**
     * Code 16 is the below-threshold counterpart of TVOC_ABOVE_ALARM at 15.
     */
    TVOC_BELOW_ALARM(16),
    /**
     * 震动检测
     */
    VIBRATION_DETECT(17),
    /**
     * 漏水检测
     */
    LEAKAGE_ALARM(18),
    /**
     * 未知
     */
    TRIGGER_SRC_NONE(-1);
    /**
     * Fixed at construction; getValue returns it unchanged.
     */
    private final int value;

    TriggerType(int v) {
        value = v;
    }

    public int getValue() {
        return value;
    }
}
