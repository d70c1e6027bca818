/*
 * A RelativeLayout row that inflates item_key_value into itself and shows a key and a value in its
 * name and value text views. All three constructors run the same inflation, so the setters work
 * however the view is created.
 */
package com.melrelix.beaconplus.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrelix.beaconplus.R;

public class ItemKeyView extends RelativeLayout {

    private TextView nameView;
    private TextView valueView;

    public ItemKeyView(Context context) {
        super(context);

        initViews();
    }

    public ItemKeyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ItemKeyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {

        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.item_key_value, this);
        nameView = findViewById(R.id.name);
        valueView = findViewById(R.id.value);
    }

    public void setKey(String key) {
        // Concatenating with an empty string turns a null key into the text "null" instead of
        // passing null to setText.
        nameView.setText(key + "");
    }

    public void setKeyValue(String key, String value) {
        nameView.setText(key + "");
        valueView.setText(value + "");
    }

    public void setValue(String value) {
        valueView.setText(value + "");
    }
}
