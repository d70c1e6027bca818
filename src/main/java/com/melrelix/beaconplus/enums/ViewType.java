package com.melrelix.beaconplus.enums;

/**
 * view type
 */

public enum ViewType {
    /*slide*/
    TYPE_SLIDE,
    /*multiText*/
    TYPE_MULTITEXTS,
    /*multiSwitches*/
    TYPE_MULTISWITCH,
    /*multi url*/
    TYPE_MULTIURL,

}
