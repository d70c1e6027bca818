/*
 * Builds a full-screen popup that lists the trigger conditions the connected peripheral supports
 * and reports the one the user taps. The constructor inflates the content first and then sizes the
 * window. initContent reads the supported trigger list from DetailActivity.connectedPeripheral,
 * shows one row and one divider line for each entry, and sizes the scroll area to fit them. show
 * places the window at the bottom of the given root. onClick dismisses the popup, maps the tapped
 * view id to a TriggerType with a starting value, and passes both through notifyTriggerSelected to
 * the listener registered with setListener.
 */
package com.melrelix.beaconplus.widgets;

import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.core.ui.util.DensityUtil;

import com.melrelix.beaconplus.R;
import com.melrelix.beaconplus.activitys.DetailActivity;
import com.melrelix.beaconplus.sdk.Utils.LogUtils;
import com.melrelix.beaconplus.sdk.enums.TriggerType;

public class TriggerConditionPopup extends PopupWindow implements View.OnClickListener {

    /**
     * Receiver of the chosen trigger. It stays null until setListener is called, and until then a
     * tap only dismisses the popup.
     */
    private OnTriggerSelectedListener listener;

    /**
     * 构造方法
     */
    public TriggerConditionPopup(Context context, ViewGroup root) {
        super(context);
        initContent(context, root);
        setupWindow(context, root);
    }

    /**
     * Makes the window fill the screen so the inflated layout decides where the list sits. When a
     * soft keyboard opens, the window resizes instead of being panned underneath it.
     */
    private void setupWindow(Context context, ViewGroup root) {
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    private void initContent(Context context, ViewGroup root) {
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // root supplies layout parameters for the inflated tree. attachToRoot is false because the
        // PopupWindow becomes the parent through setContentView, not root.
        View view = mInflater.inflate(R.layout.tigger_condition, root, false);

        setContentView(view);

        // Every row is looked up here so the loop below can show only the rows the peripheral
        // supports, and so each row can get the same click handler.
        TextView motion_detect = view.findViewById(R.id.motion_detect);

        TextView temp_above = view.findViewById(R.id.temp_above);
        TextView temp_below = view.findViewById(R.id.temp_below);

        TextView humi_above = view.findViewById(R.id.humi_above);
        TextView humi_below = view.findViewById(R.id.humi_below);

        TextView light_above = view.findViewById(R.id.light_above);
        TextView light_below = view.findViewById(R.id.light_below);


        TextView btn_push = view.findViewById(R.id.btn_push);
        TextView btn_release = view.findViewById(R.id.btn_release);
        TextView btn_stap = view.findViewById(R.id.btn_stap);
        TextView btn_dtap = view.findViewById(R.id.btn_dtap);
        TextView btn_ttap = view.findViewById(R.id.btn_ttap);

        TextView force_above = view.findViewById(R.id.force_above);
        TextView force_below = view.findViewById(R.id.force_below);

        TextView pir_data = view.findViewById(R.id.pir_data);

        TextView tvoc_above_data = view.findViewById(R.id.tvoc_above_data);
        TextView tvoc_below_data = view.findViewById(R.id.tvoc_below_data);
        TextView tvoc_vibration_detect_data = view.findViewById(R.id.tvoc_vibration_detect_data);
        TextView leakage_data = view.findViewById(R.id.leakage_data);


        TextView cancel = view.findViewById(R.id.cancel);
        RelativeLayout type_scroll = view.findViewById(R.id.type_scroll);
        // Scroll area height in dp is 46 per supported trigger, fixed at 185 once there are four
        // or more. For example, 3 triggers give 138dp, 6 give 185dp, and an empty list gives 0.
        int height;
        // The number of supported triggers, read from the static DetailActivity.connectedPeripheral,
        // which must hold a connection handler and feature before this popup is built.
        int triggerCount = DetailActivity.connectedPeripheral.mMTConnectionHandler.mTConnectionFeature.supportTriggers.size();
        ViewGroup.LayoutParams params = type_scroll.getLayoutParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        if (triggerCount >= 4) {
            height = 185;
        } else {
            height = triggerCount * 46;
        }

        // The dp value is converted to pixels for the current screen density before it is applied,
        // because LayoutParams sizes are in pixels.
        params.height = DensityUtil.dp2px(context, height);
        type_scroll.setLayoutParams(params);
        // For each supported trigger, the switch makes its row visible and picks a divider line id
        // to show alongside it. A duplicate entry simply repeats the same visibility calls.
        for (TriggerType supportTrigger : DetailActivity.connectedPeripheral.mMTConnectionHandler.mTConnectionFeature.supportTriggers) {
            // Stays 0 for any TriggerType that has no case, so the check below shows no divider
            // for it.
            int showResource = 0;
            switch (supportTrigger) {
                case MOTION_DETECT:
                    motion_detect.setVisibility(View.VISIBLE);
                    showResource = R.id.motion_line;
                    break;
                case TEMPERATURE_ABOVE_ALARM:
                    temp_above.setVisibility(View.VISIBLE);
                    showResource = R.id.tempabove_line;
                    break;
                case TEMPERATURE_BELOW_ALARM:
                    temp_below.setVisibility(View.VISIBLE);
                    showResource = R.id.tempbelow_line;
                    break;
                case HUMIDITY_ABOVE_ALRM:
                    humi_above.setVisibility(View.VISIBLE);
                    showResource = R.id.humiabove_line;
                    break;
                case HUMIDITY_BELOW_ALRM:
                    humi_below.setVisibility(View.VISIBLE);
                    showResource = R.id.humibelow_line;
                    break;
                case LIGHT_ABOVE_ALRM:
                    light_above.setVisibility(View.VISIBLE);
                    showResource = R.id.lux_line;
                    break;
                case LIGHT_BELOW_ALARM:
                    light_below.setVisibility(View.VISIBLE);
                    showResource = R.id.lux_below_line;
                    break;
                case BTN_PUSH_EVT:
                    btn_push.setVisibility(View.VISIBLE);
                    showResource = R.id.btnpush_line;
                    break;
                case BTN_RELEASE_EVT:
                    btn_release.setVisibility(View.VISIBLE);
                    showResource = R.id.btnrelease_line;
                    break;
                case BTN_STAP_EVT:
                    btn_stap.setVisibility(View.VISIBLE);
                    showResource = R.id.btnstapline;
                    break;
                case BTN_DTAP_EVT:
                    btn_dtap.setVisibility(View.VISIBLE);
                    showResource = R.id.btndtap_line;
                    break;
                case BTN_TTAP_EVT:
                    btn_ttap.setVisibility(View.VISIBLE);
                    showResource = R.id.force_above_line;
                    break;
                case FORCE_ABOVE_ALRM:
                    force_above.setVisibility(View.VISIBLE);
                    showResource = R.id.force_below_line;
                    break;
                case FORCE_BELOW_ALRM:
                    force_below.setVisibility(View.VISIBLE);
                    showResource = R.id.pir_line;
                    break;
                case PIR_DETECT:
                    pir_data.setVisibility(View.VISIBLE);
                    showResource = R.id.pir_line;
                    break;
                case TVOC_ABOVE_ALARM:
                    tvoc_above_data.setVisibility(View.VISIBLE);
                    showResource = R.id.tvoc_above_line;
                    break;
                case TVOC_BELOW_ALARM:
                    tvoc_below_data.setVisibility(View.VISIBLE);
                    showResource = R.id.tvoc_below_line;
                    break;
                case VIBRATION_DETECT:
                    tvoc_vibration_detect_data.setVisibility(View.VISIBLE);
                    showResource = R.id.tvoc_vibration_detect_line;
                    break;
                case LEAKAGE_ALARM:
                    leakage_data.setVisibility(View.VISIBLE);
                    showResource = R.id.leakage_line;
                    break;
            }
            if (showResource != 0) {
                view.findViewById(showResource).setVisibility(View.VISIBLE);
            }
        }

        // Every row gets this popup as its click handler, including rows left hidden, and onClick
        // tells them apart by view id. cancel is wired here too and reaches the default branch
        // there.
        motion_detect.setOnClickListener(this);
        temp_above.setOnClickListener(this);
        temp_below.setOnClickListener(this);
        humi_above.setOnClickListener(this);
        humi_below.setOnClickListener(this);
        light_above.setOnClickListener(this);
        light_below.setOnClickListener(this);
        btn_push.setOnClickListener(this);
        btn_release.setOnClickListener(this);
        btn_stap.setOnClickListener(this);
        btn_dtap.setOnClickListener(this);
        btn_ttap.setOnClickListener(this);
        force_above.setOnClickListener(this);
        force_below.setOnClickListener(this);
        pir_data.setOnClickListener(this);
        tvoc_above_data.setOnClickListener(this);
        tvoc_below_data.setOnClickListener(this);
        tvoc_vibration_detect_data.setOnClickListener(this);
        leakage_data.setOnClickListener(this);
        cancel.setOnClickListener(this);

        LinearLayout ll_popup = view.findViewById(R.id.pop_contentView);
        // Focusable so the popup window receives key events, which the back-key listener below
        // depends on.
        setFocusable(true);
        ll_popup.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the press of the back key dismisses. Returning false leaves the event
                // unconsumed, so other handlers still see it.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                }
                return false;
            }
        });
    }

    /**
     * Single path to the listener. It does nothing when no listener is set.
     */
    private void notifyTriggerSelected(TriggerType triggerType, int value) {
        if (listener != null) {
            listener.onTriggerSelected(triggerType, value);
        }
    }

    public void setListener(OnTriggerSelectedListener listener) {
        this.listener = listener;
    }

    public void show(ViewGroup root) {
        // Anchors the popup to root's window at the bottom, centred horizontally, with no offset.
        // Because the size is MATCH_PARENT, it covers the screen.
        showAtLocation(root, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public void onClick(View view) {
        LogUtils.e("onclick");
        // Dismissal happens before dispatch, so the popup is already closed when the listener
        // runs, and cancel or an unknown id still closes it.
        dismiss();
        TriggerType triggerType;
        // Threshold conditions notify at once with their own starting value and return: 100 for
        // force, and 0 for humidity, light and temperature. Event-style triggers only record their
        // type here and fall through to the shared call below with value 1.
        switch (view.getId()) {
            case R.id.btn_dtap:
                triggerType = TriggerType.BTN_DTAP_EVT;
                break;
            case R.id.btn_push:
                triggerType = TriggerType.BTN_PUSH_EVT;
                break;
            case R.id.btn_release:
                triggerType = TriggerType.BTN_RELEASE_EVT;
                break;
            case R.id.btn_stap:
                triggerType = TriggerType.BTN_STAP_EVT;
                break;
            case R.id.btn_ttap:
                triggerType = TriggerType.BTN_TTAP_EVT;
                break;
            case R.id.force_above:
                notifyTriggerSelected(TriggerType.FORCE_ABOVE_ALRM, 100);
                return;
            case R.id.force_below:
                notifyTriggerSelected(TriggerType.FORCE_BELOW_ALRM, 100);
                return;
            case R.id.humi_above:
                notifyTriggerSelected(TriggerType.HUMIDITY_ABOVE_ALRM, 0);
                return;
            case R.id.humi_below:
                notifyTriggerSelected(TriggerType.HUMIDITY_BELOW_ALRM, 0);
                return;
            case R.id.leakage_data:
                triggerType = TriggerType.LEAKAGE_ALARM;
                break;
            case R.id.light_above:
                notifyTriggerSelected(TriggerType.LIGHT_ABOVE_ALRM, 0);
                return;
            case R.id.light_below:
                notifyTriggerSelected(TriggerType.LIGHT_BELOW_ALARM, 0);
                return;
            case R.id.motion_detect:
                triggerType = TriggerType.MOTION_DETECT;
                break;
            case R.id.pir_data:
                triggerType = TriggerType.PIR_DETECT;
                break;
            case R.id.temp_above:
                notifyTriggerSelected(TriggerType.TEMPERATURE_ABOVE_ALARM, 0);
                return;
            case R.id.temp_below:
                notifyTriggerSelected(TriggerType.TEMPERATURE_BELOW_ALARM, 0);
                return;
            case R.id.tvoc_above_data:
                triggerType = TriggerType.TVOC_ABOVE_ALARM;
                break;
            case R.id.tvoc_below_data:
                triggerType = TriggerType.TVOC_BELOW_ALARM;
                break;
            case R.id.tvoc_vibration_detect_data:
                triggerType = TriggerType.VIBRATION_DETECT;
                break;
            default:
                // cancel and any unmapped id end here without notifying the listener.
                return;
        }
        // Reached only by the cases that set triggerType. For example, tapping btn_push sends
        // (BTN_PUSH_EVT, 1).
        notifyTriggerSelected(triggerType, 1);
    }

    /**
     * Callback for the chosen trigger. value is 1 for event triggers, and 0 or 100 as a starting
     * threshold for the others, as set in onClick.
     */
    public interface OnTriggerSelectedListener {

        void onTriggerSelected(TriggerType triggerType, int value);
    }


}
