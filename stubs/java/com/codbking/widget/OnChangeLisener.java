package com.codbking.widget;

import java.util.Date;

// Stands in for the PickTime date picker's OnChangeLisener (com.codbking): told the date each
// time the user turns a wheel.
public interface OnChangeLisener {
    void onChanged(Date date);
}
