/*
 * A RelativeLayout that inflates the item_multitexts layout into itself. It exposes a string map
 * through getData and a checked-listener hook whose interface declares no methods.
 */
package com.melrelix.beaconplus.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrelix.beaconplus.R;

import java.util.Map;

public class MultiSwitchView extends RelativeLayout {
    private LayoutInflater inflater;
    private Map<String, String> data;

    public MultiSwitchView(Context context) {
        super(context);

        initViews(context);
    }

    public MultiSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        // The inflater comes from the passed context's system service. Inflating with this as
        // parent attaches the layout's views directly to this view.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.item_multitexts, this);
        TextView tvTitle = view.findViewById(R.id.tv_multititle);
        LinearLayout llContainer = view.findViewById(R.id.ll_multstexts);
    }
    public Map<String, String> getData() {
        return data;
    }
    public void setOnCheckedListener(OnCheckedListener listener) {

    }

    public interface OnCheckedListener {
    }

}
