package com.melrelix.beaconplus.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import app.beacon.config.util.TxPowerUtils;

import com.melrelix.beaconplus.R;

/**
 * A slider whose label shows the current value in dBm, offset from the seek bar progress by
 * minValue.
 */
public class RadioTxpowerSlideView extends RelativeLayout implements SeekBar.OnSeekBarChangeListener {

    int minValue;

    private TextView subtitleView;

    private SeekBar seekBar;

    private byte[] txPowers;

    private int curValue;


    public RadioTxpowerSlideView(Context context) {
        super(context);
        initView(context);
    }
    public RadioTxpowerSlideView(Context context, AttributeSet attrs) {
        super(context,attrs);
        initView(context);
    }



    private void initView(Context context){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_slide, this);
        TextView textView = view.findViewById(R.id.main_title);
        subtitleView = view.findViewById(R.id.subtitle);
        seekBar = view.findViewById(R.id.seekbar);
        seekBar.setOnSeekBarChangeListener(this);

    }

    /**
     * Returns 0 until the bar has changed for the first time.
     */
    public int getCurValue() {
        return curValue;
    }

    public void setRadioTxpowerChanged(boolean tx_changed) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // This local shadows the field, and the field is written only at the end.
        int curValue;
        if (txPowers != null) {
            // With txPowers set, the value snaps to the nearest power in txPowers. Otherwise it is
            // progress plus minValue, so with a minValue of -40, a progress of 36 shows -4 dBm.
            curValue = TxPowerUtils.getNearestTxPower(progress + minValue, txPowers);
        } else {
            curValue = progress + minValue;
        }
        // Moves the bar to the adjusted value. This re-enters the method only when the progress
        // actually changes, and without txPowers it equals the current progress.
        seekBar.setProgress(curValue - minValue);
        subtitleView.setText(getResources().getString(R.string.currentvalue) + Integer.toString(curValue) + " dBm");
        this.curValue = curValue;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
