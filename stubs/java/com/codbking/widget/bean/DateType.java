package com.codbking.widget.bean;

// Stands in for the PickTime date picker's DateType (com.codbking): which fields the picker asks
// for. TYPE_HM is hours and minutes.
public enum DateType {
    /**
     * The library also has TYPE_ALL, TYPE_YMD and others.
     */
    TYPE_HM
}
