package com.codbking.widget;

import java.util.Date;

// Stands in for the PickTime date picker's OnSureLisener (com.codbking): told the chosen date
// when the user confirms.
public interface OnSureLisener {
    void onSure(Date date);
}
