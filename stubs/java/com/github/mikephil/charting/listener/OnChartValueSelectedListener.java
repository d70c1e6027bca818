package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

// Stands in for MPAndroidChart 3.1's OnChartValueSelectedListener: told which entry a tap on the
// chart selected, or that it selected none.
public interface OnChartValueSelectedListener {
    void onValueSelected(Entry e, Highlight h);

    void onNothingSelected();
}
