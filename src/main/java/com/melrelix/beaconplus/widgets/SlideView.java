/*
 * Compound control that inflates a slider row into itself and shows the slider's value, shifted by
 * a base, in a subtitle. The seek bar reports each change to this view, which keeps the result for
 * getCurValue.
 */
package com.melrelix.beaconplus.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.melrelix.beaconplus.R;

public class SlideView extends RelativeLayout implements SeekBar.OnSeekBarChangeListener {
    private SeekBar seekBar;
    private TextView subtitle;
    /**
     * Format used to render curValue into the subtitle. It must take a single integer argument.
     */
    private String format = "%d";
    private int baseValue;

    private int curValue;

    public SlideView(Context context) {
        super(context);
        initView(context);
    }

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mInflater.inflate(R.layout.item_slide,this);
        TextView main_title = view.findViewById(R.id.main_title);
        subtitle = view.findViewById(R.id.subtitle);
        seekBar = view.findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(this);
    }

    /**
     * Returns the last value computed in onProgressChanged. It stays 0 until the seek bar first
     * reports a change.
     */
    public int getCurValue() {
        return curValue;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The shown value is progress shifted by baseValue. For example, baseValue 10 and progress
        // 5 give 15, which the default format displays as "15".
        curValue = progress+baseValue;
        subtitle.setText(String.format(format,curValue));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    public void setSlideChanged(boolean out){

    }
}
