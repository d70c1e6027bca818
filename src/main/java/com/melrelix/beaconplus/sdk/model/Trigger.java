/*
 * Mutable description of one trigger: its type, an int condition, the slot it acts on, and the
 * advertising interval, transmit power and always-advertising flag that go with it. Only the
 * interval setter checks its input; every other setter stores what it is given.
 */
package com.melrelix.beaconplus.sdk.model;

import com.melrelix.beaconplus.sdk.enums.TriggerType;

public class Trigger {
    private TriggerType triggerType;
    private int condition;
    private int curSlot;
    private int advInterval;
    private int radioTxpower;
    private boolean alwaysAdvertising;


    public int getAdvInterval() {
        return advInterval;
    }

    public int getCondition() {
        return condition;
    }

    public int getCurSlot() {
        return curSlot;
    }

    public int getRadioTxpower() {
        return radioTxpower;
    }

    public TriggerType getTriggerType() {
        return triggerType;
    }

    public boolean isAlwaysAdvertising() {
        return alwaysAdvertising;
    }

    public void setAdvInterval(int advInterval) {
        // Intervals below 100 are raised to 100. For example, setAdvInterval(50) stores 100, while
        // 100 or 250 are kept as they are. There is no upper bound, and a negative value is also
        // raised to 100.
        if (advInterval < 100) {
            advInterval = 100;
        }

        this.advInterval = advInterval;
    }

    public void setAlwaysAdvertising(boolean alwaysAdvertising) {
        this.alwaysAdvertising = alwaysAdvertising;
    }

    public void setCondition(int condition) {
        this.condition = condition;
    }

    public void setCurSlot(int curSlot) {
        this.curSlot = curSlot;
    }

    public void setRadioTxpower(int radioTxpower) {
        this.radioTxpower = radioTxpower;
    }

    public void setTriggerType(TriggerType triggerType) {
        this.triggerType = triggerType;
    }

    @Override
    public String toString() {
        return "Trigger{" +
                "triggerType=" + triggerType +
                ", condition=" + condition +
                ", curSlot=" + curSlot +
                ", advInterval=" + advInterval +
                ", radioTxpower=" + radioTxpower +
                ", alwaysAdvertising=" + alwaysAdvertising +
                '}';
    }
}
