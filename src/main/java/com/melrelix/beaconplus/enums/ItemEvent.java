/*
 * Three UI event constants, each holding a string that seteValue replaces on the shared constant
 * itself and returns for chaining.
 */
package com.melrelix.beaconplus.enums;

public enum ItemEvent {
    Show_Dialog(""),
    Dismiss_Dialog(""),
    RefreshTab("");
    private String eValue;

    ItemEvent(String ev) {
        this.eValue = ev;
    }

    public String geteValue() {
        return eValue;
    }

    public ItemEvent seteValue(String eValue) {
        this.eValue = eValue;
        return this;
    }


}
