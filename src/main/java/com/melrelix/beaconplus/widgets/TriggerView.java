/*
 * Shows and edits one trigger slot of a connected beacon as a row of switches, bars and labels,
 * and writes the edited trigger back through the connection. The constructor runs initViews, which
 * loads the supported TX power range, then builds the advertising section (only for version values
 * above 4), then the type section, which hands the slot's stored type and condition to
 * bindTrigger. bindTrigger links applyTriggerType (labels, colors, touch locking),
 * setConditionListener, the enable switch listener and setConditionRange; the type popup re-enters
 * bindTrigger when a type is picked. The condition field holds the threshold in display units, and
 * the type text's tag holds the selected type; isTriggerChanged and saveTrigger read both.
 * Non-sensor conditions are stored multiplied by 1000, and each sensor type maps to bar positions
 * with its own offset or scale.
 */
package com.melrelix.beaconplus.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.beacon.config.util.TxPowerUtils;

import com.melrelix.beaconplus.R;
import com.melrelix.beaconplus.sdk.MTConnectionHandler;
import com.melrelix.beaconplus.sdk.Utils.LogUtils;
import com.melrelix.beaconplus.sdk.constants.BleConstants;
import com.melrelix.beaconplus.sdk.enums.FrameType;
import com.melrelix.beaconplus.sdk.enums.TriggerType;
import com.melrelix.beaconplus.sdk.enums.Version;
import com.melrelix.beaconplus.sdk.exception.MTException;
import com.melrelix.beaconplus.sdk.interfaces.SetTriggerListener;
import com.melrelix.beaconplus.sdk.model.Trigger;

import java.util.LinkedList;

/**
 * Receives the popup's type choice through onTriggerSelected; its own onCheckedChanged is
 * registered only on the always-advertising switch, while the enable switch gets a separate
 * anonymous listener.
 */
public class TriggerView extends LinearLayout implements TriggerConditionPopup.OnTriggerSelectedListener, CompoundButton.OnCheckedChangeListener {
    private TextView tipText;
    private SeekBar conditionSeekBar;
    private TriggerConditionPopup pickerDialog;

    private ViewGroup parentView;
    private TextView typeText;
    private Switch enableSwitch;
    private Switch alwaysAdvSwitch;
    /**
     * Current threshold in display units: the stored value for sensor alarm types, the stored
     * value divided by 1000 for the others; saveTrigger turns it back into the stored form.
     */
    private int condition;
    /**
     * Set from the condition field once the device reports a successful write.
     */
    private int savedCondition;
    /**
     * Index into connection.triggers for the trigger this row edits.
     */
    private int slot;
    private FrameType frameType;
    private MTConnectionHandler connection;
    private LinkedList<Trigger> triggerList;
    private LinearLayout advLayout;

    /**
     * Becomes true when the user releases the advertising interval or TX power bar; callers read
     * it with isAdvertiseChanged and can reset it with setAdvertiseChanged.
     */
    private boolean advertiseChanged;
    private SeekBar advSeekBar;
    private SeekBar txPowerSeekBar;

    private TextView advValueText;
    private TextView txPowerValueText;

    /**
     * Supported TX powers reported by the device; minTxPower and maxTxPower bound the TX power
     * bar, whose position is always the power minus minTxPower.
     */
    private byte[] txPowers;
    private byte maxTxPower;
    private byte minTxPower;

    /**
     * Needs loadTxPowerRange to have run first, since the TX power bar range and position are
     * built from minTxPower and maxTxPower.
     */
    private void initAdvSection() {
        alwaysAdvSwitch = findViewById(R.id.sw_alwaysAdvertising);
        advSeekBar = findViewById(R.id.sb_triggeradv);
        advValueText = findViewById(R.id.trigger_advvalue);
        txPowerSeekBar = findViewById(R.id.sb_triggertxpower);
        txPowerValueText = findViewById(R.id.triggertxpowervalue);
        Trigger trigger = connection.triggers.get(slot);
        // A tamper-proof frame always shows the switch as on, whatever the stored trigger says.
        if (frameType == FrameType.FrameTamperProof) {
            alwaysAdvSwitch.setChecked(true);
        } else {
            if (trigger.isAlwaysAdvertising()) {
                alwaysAdvSwitch.setChecked(true);
            } else {
                alwaysAdvSwitch.setChecked(false);
            }
        }

        // Positions 0 to 49 map to 100 to 5000 ms in 100 ms steps; a stored 800 ms gives position
        // 800 / 100 - 1 = 7.
        advSeekBar.setMax(49);
        advSeekBar.setProgress(trigger.getAdvInterval() / 100 - 1);
        advValueText.setText(trigger.getAdvInterval() + "ms");

        // With, say, a minimum of -20 and a maximum of 4 dBm, the bar runs 0 to 24 and a stored 0
        // dBm sits at position 20.
        txPowerSeekBar.setMax(maxTxPower - minTxPower);
        txPowerSeekBar.setProgress(trigger.getRadioTxpower() - minTxPower);

        txPowerValueText.setText(trigger.getRadioTxpower() + "dBm");

        // Listeners are attached only after the initial values are set, so the setup neither opens
        // the always-advertise dialog nor resets the interval bar through onCheckedChanged.
        alwaysAdvSwitch.setOnCheckedChangeListener(this);
        advSeekBar.setOnSeekBarChangeListener(progressListener);
        txPowerSeekBar.setOnSeekBarChangeListener(progressListener);
    }

    /**
     * Fills txPowers, maxTxPower and minTxPower, which initAdvSection, the TX power bar handler
     * and saveTrigger all depend on.
     */
    private void loadTxPowerRange() {
        txPowers = connection.mTConnectionFeature.getSupportedTxpowers();
        connection.mTConnectionFeature.getSupportedSlots();
        maxTxPower = TxPowerUtils.getMaxTxPower(txPowers);
        minTxPower = TxPowerUtils.getMinTxPower(txPowers);
    }

    /**
     * Turns the slot's stored trigger into a type and a display-unit condition, binds them, and
     * makes the type label open the picker popup.
     */
    private void initTypeSection() {
        triggerList = connection.triggers;
        Trigger trigger = triggerList.get(slot);
        TriggerType type;
        // A tamper-proof frame is always shown as a button-release trigger, ignoring the stored
        // type.
        if (frameType == FrameType.FrameTamperProof) {
            type = TriggerType.BTN_RELEASE_EVT;
        } else {
            type = trigger.getTriggerType();
        }
        // This local shadows the field; the field is set from it inside bindTrigger.
        int condition = trigger.getCondition();
        // the listed ordinals keep the raw condition, all other types are stored multiplied by 1000
        switch (type.ordinal()) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 11:
            case 12:
            case 13:
            case 15:
            case 16:
                break;
            default:
                // Integer division, so a stored 5000 becomes 5 and a stored 1500 becomes 1.
                condition /= 1000;
                break;
        }
        // A tamper-proof frame never shows a zero condition; 0 is shown as 1.
        if (frameType == FrameType.FrameTamperProof && condition == 0) {
            condition = 1;
        }

        bindTrigger(type, condition);
        typeText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is created on the first tap and reused afterwards; a selection comes
                // back through onTriggerSelected.
                if (pickerDialog == null) {
                    pickerDialog = new TriggerConditionPopup(getContext(), parentView);
                    pickerDialog.setListener(TriggerView.this);
                }
                pickerDialog.show(parentView);
            }
        });
    }

    /**
     * Inflates the row layout into this view itself, then builds the sections in an order that
     * matters: TX power range before the advertising bars, and advertising bars before
     * bindTrigger, because applyTriggerType touches those bars when the version value is above 4.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_trigger, TriggerView.this);
        enableSwitch = findViewById(R.id.enable_trigger);
        typeText = findViewById(R.id.trigger_type);
        tipText = findViewById(R.id.trigger_tip);
        conditionSeekBar = findViewById(R.id.trigger_condition);
        advLayout = findViewById(R.id.ll_trigger2260);
        loadTxPowerRange();


        int versionValue = connection.mTConnectionFeature.getVersion().getValue();
        String deviceModel = connection.systeminfos.get(BleConstants.SYSTEM_INFO_MODEL);

        // For version values of 4 or less the advertising fields stay null; the uses further down
        // sit behind the same version check.
        if (versionValue > 4) {
            advLayout.setVisibility(VISIBLE);
            initAdvSection();
        } else {
            advLayout.setVisibility(GONE);
        }

        initTypeSection();
    }

    /**
     * Sets the bar range and position for a display-unit condition; it is the inverse of the
     * mapping in setConditionListener. SeekBar clamps positions that fall outside 0 to max.
     */
    private void setConditionRange(TriggerType type, int condition) {
        LogUtils.i(type.toString() + ",condition=" + condition);
        String deviceModel = connection.systeminfos.get(BleConstants.SYSTEM_INFO_MODEL);
        // For this model the bar covers 1 to 300 at positions 0 to 299, so 30 sits at 29; when the
        // enable switch is off the bar goes to 0 regardless of the condition.
        if (deviceModel.equals("P23008B6M_V0.1")) {
            conditionSeekBar.setMax(299);
            if (enableSwitch.isChecked()) {
                condition -= 1;
            } else {
                condition = 0;
            }
            conditionSeekBar.setProgress(condition);
        } else {
            switch (type) {
                case TEMPERATURE_ABOVE_ALARM:
                case TEMPERATURE_BELOW_ALARM:
                    conditionSeekBar.setMax(60);
                    // Temperature spans -15 to 45 °C; 20 °C sits at position 35.
                    conditionSeekBar.setProgress(condition + 15);
                    return;
                case HUMIDITY_ABOVE_ALRM:
                case HUMIDITY_BELOW_ALRM:
                    conditionSeekBar.setMax(100);
                    conditionSeekBar.setProgress(condition);
                    return;
                case TVOC_ABOVE_ALARM:
                case TVOC_BELOW_ALARM:
                    conditionSeekBar.setMax(6000);
                    conditionSeekBar.setProgress(condition);
                    return;
                case LIGHT_ABOVE_ALRM:
                case LIGHT_BELOW_ALARM:
                    // Light moves in 100 lux steps up to 65500; 1250 lux sits at position 12,
                    // dropping the remainder.
                    conditionSeekBar.setMax(655);
                    conditionSeekBar.setProgress(condition / 100);
                    return;
                case FORCE_ABOVE_ALRM:
                case FORCE_BELOW_ALRM:
                    conditionSeekBar.setMax(59);
                    // Force spans 100 to 6000 grams in 100-gram steps; 500 grams sits at position
                    // 4.
                    conditionSeekBar.setProgress(condition / 100 - 1);
                    return;
                default:
                    conditionSeekBar.setMax(59);
                    // Other types span 1 to 60; a condition of 10 sits at position 9.
                    conditionSeekBar.setProgress(condition - 1);
                    return;
            }
        }

    }


    /**
     * Replaces any earlier enable switch listener each time bindTrigger runs. Turning the switch
     * on binds the first type in the device's supported list, not the type shown before.
     */
    private void setEnableListener() {
        enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                LogUtils.e("onCheckedChanged isChecked=" + isChecked);
                Version version = connection.mTConnectionFeature.getVersion();
                int condition;
                String deviceModel = connection.systeminfos.get(BleConstants.SYSTEM_INFO_MODEL);
                if (isChecked) {
                    // The first entry of the supported trigger list decides which type the switch
                    // turns on.
                    TriggerType triggerType = connection.mTConnectionFeature.supportTriggers.get(0);
                    LogUtils.e("onCheckedChanged triggerType=" + triggerType.toString());
                    switch (triggerType) {
                        case TEMPERATURE_ABOVE_ALARM:
                        case TEMPERATURE_BELOW_ALARM:
                        case HUMIDITY_ABOVE_ALRM:
                        case HUMIDITY_BELOW_ALRM:
                        case LIGHT_ABOVE_ALRM:
                        case LIGHT_BELOW_ALARM:
                        case FORCE_ABOVE_ALRM:
                        case FORCE_BELOW_ALRM:
                        case TVOC_ABOVE_ALARM:
                        case TVOC_BELOW_ALARM:
                            // Sensor alarm types take the slot's stored condition, the value the
                            // bar is set to below; the bar still has the previous type's range
                            // here. The other types add 1 so that position 0 means 1.
                            TriggerView.this.condition = triggerList.get(slot).getCondition();
                            condition = TriggerView.this.condition;
                            break;
                        default:
                            TriggerView.this.condition = conditionSeekBar.getProgress() + 1;
                            // For this model a stored 0 with the bar at position 0 becomes 30; a
                            // stored non-zero value replaces the bar value with the stored one
                            // divided by 1000, so 5000 gives 5.
                            if (deviceModel.equals("P23008B6M_V0.1")) {
                                Trigger trigger = triggerList.get(slot);
                                if (trigger.getCondition() == 0) {
                                    TriggerView.this.condition = conditionSeekBar.getProgress() == 0 ? 30 : TriggerView.this.condition;
                                } else {
                                    switch (triggerType) {
                                        case TEMPERATURE_ABOVE_ALARM:
                                        case TEMPERATURE_BELOW_ALARM:
                                        case HUMIDITY_ABOVE_ALRM:
                                        case HUMIDITY_BELOW_ALRM:
                                        case LIGHT_ABOVE_ALRM:
                                        case LIGHT_BELOW_ALARM:
                                        case FORCE_ABOVE_ALRM:
                                        case FORCE_BELOW_ALRM:
                                        case TVOC_ABOVE_ALARM:
                                        case TVOC_BELOW_ALARM:
                                            TriggerView.this.condition = trigger.getCondition();
                                            break;
                                        default:
                                            TriggerView.this.condition = trigger.getCondition() / 1000;
                                    }
                                }
                            }
                            condition = TriggerView.this.condition;
                            break;
                    }
                    // applyTriggerType and setConditionListener run before setConditionRange. The
                    // range call then moves the bar without the user, and setConditionListener
                    // ignores such changes, so the condition set here is kept.
                    applyTriggerType(triggerType, condition);
                    setConditionListener(triggerType);
                    if (version.getValue() > 4) {
                        setTriggerAdvAvailable(isChecked);
                    }

                    // An empty slot entry puts the bar at the bottom of the range for the new
                    // type.
                    if (triggerList.get(slot) == null) {
                        setConditionRange(triggerType, 0);
                    } else {
                        Trigger trigger = triggerList.get(slot);
                        LogUtils.e(trigger.toString());
                        // The bar is placed from the stored trigger with the same scaling as
                        // initTypeSection, so it can differ from the condition just bound above.
                        condition = trigger.getCondition();
                        switch (triggerType) {
                            case TEMPERATURE_ABOVE_ALARM:
                            case TEMPERATURE_BELOW_ALARM:
                            case HUMIDITY_ABOVE_ALRM:
                            case HUMIDITY_BELOW_ALRM:
                            case LIGHT_ABOVE_ALRM:
                            case LIGHT_BELOW_ALARM:
                            case FORCE_ABOVE_ALRM:
                            case FORCE_BELOW_ALRM:
                            case TVOC_ABOVE_ALARM:
                            case TVOC_BELOW_ALARM:
                                break;
                            default:
                                condition = trigger.getCondition() / 1000;
                                break;
                        }

                        // This model shows a stored 0 as 30, matching the value chosen above when
                        // the bar is at 0.
                        if (deviceModel.equals("P23008B6M_V0.1") && condition == 0) {
                            condition = 30;

                        }

                        // A tamper-proof frame shows a stored 0 as 1, as in initTypeSection.
                        if (frameType == FrameType.FrameTamperProof && condition == 0) {
                            condition = 1;
                        }
                        setConditionRange(triggerType, condition);
                    }
                } else {
                    if (version.getValue() > 4) {
                        setTriggerAdvAvailable(isChecked);
                    }
                    // Inside applyTriggerType, setChecked(false) is a no-op here because the
                    // switch is already off, so this listener is not re-entered.
                    applyTriggerType(TriggerType.TRIGGER_SRC_NONE, 0);

                    // For this model the bar is still ranged for the first supported type and
                    // parked at position 0 while disabled.
                    if (deviceModel.equals("P23008B6M_V0.1")) {
                        TriggerType triggerType = connection.mTConnectionFeature.supportTriggers.get(0);
                        setConditionRange(triggerType, 0);
                    }

                }
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void applyTriggerType(final TriggerType triggerType, int condition) {
        Version version = connection.mTConnectionFeature.getVersion();
        String deviceModel = connection.systeminfos.get(BleConstants.SYSTEM_INFO_MODEL);
        switch (triggerType) {
            case TRIGGER_SRC_NONE:
                // If the switch was on, this fires the enable listener, whose off branch calls
                // back here with the same type; by then the switch is already off, so the
                // recursion stops.
                enableSwitch.setChecked(false);
                typeText.setTag(triggerType);
                typeText.setText(getTypeName(triggerType));
                typeText.setTextColor(getResources().getColor(R.color.colorAccent50));
                // A touch listener that returns true consumes every touch, so the label can no
                // longer open the picker while the trigger is off.
                typeText.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
                String description;
                String action;
                // For this model the tip always shows 0 while the trigger is off.
                if (deviceModel.equals("P23008B6M_V0.1")) {
                    description = getTriggerDescription(triggerType, 0);
                    action = getActionTip(triggerType, 0);
                } else {
                    description = getTriggerDescription(triggerType, condition);
                    action = getActionTip(triggerType, condition);
                }

                tipText.setText(description + action);
                tipText.setTextColor(getResources().getColor(R.color.tempColor50));
                // Blocks dragging of the condition bar while the trigger is off.
                conditionSeekBar.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
                if (version.getValue() > 4) {
                    setTriggerAdvAvailable(false);
                }

                break;
            default:
                // When the switch is already on this fires nothing; if it was off and the enable
                // listener is registered, that listener runs its on branch.
                enableSwitch.setChecked(true);

                // A tamper-proof frame locks the enable switch on; other frames let it be toggled
                // again.
                if(frameType == FrameType.FrameTamperProof){
                    enableSwitch.setOnTouchListener(new OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return true;
                        }
                    });
                }else {
                    enableSwitch.setOnTouchListener(new OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            return false;
                        }
                    });
                }

                // Returning false lets touches through again, undoing the blocking set for the off
                // state.
                typeText.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return false;
                    }
                });
                typeText.setTag(triggerType);
                typeText.setText(getTypeName(triggerType));
                typeText.setTextColor(getResources().getColor(R.color.colorAccent));
                if (deviceModel.equals("P23008B6M_V0.1")) {
                    if (!enableSwitch.isChecked()) {
                        condition = 30;
                    }
                }
                // The tip shows the condition in display units, for example a temperature of 20 as
                // a ">= 20 °C" threshold.
                String description1 = getTriggerDescription(triggerType, condition);
                String action1 = getActionTip(triggerType, condition);
                tipText.setText(description1 + action1);
                tipText.setTextColor(getResources().getColor(R.color.tempColor));

                conditionSeekBar.setOnTouchListener(new OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return false;
                    }
                });
                if (version.getValue() > 4) {
                    setTriggerAdvAvailable(true);
                }
                break;
        }
    }

    /**
     * Called from initTypeSection and from each popup selection. The field is set first so later
     * listeners read the new value, and setConditionRange runs last, so its programmatic bar move
     * is ignored by setConditionListener.
     */
    private void bindTrigger(TriggerType triggerType, int condition) {
        this.condition = condition;
        applyTriggerType(triggerType, condition);
        setConditionListener(triggerType);
        setEnableListener();
        setConditionRange(triggerType, condition);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setTriggerAdvAvailable(final boolean enable) {
        advSeekBar.setOnTouchListener(new  OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return !enable;
            }
        });
        txPowerSeekBar.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return !enable;
            }
        });
        String deviceModel = connection.systeminfos.get(BleConstants.SYSTEM_INFO_MODEL);
        if (deviceModel.equals("P23008B6M_V0.1")) {
            // For this model the always-advertise switch just follows the trigger state;
            // unchecking it reaches onCheckedChanged, which returns early for this model, and
            // checking it resets the interval bar to 100 ms.
            alwaysAdvSwitch.setChecked(enable);
        }
        alwaysAdvSwitch.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Tamper-proof frames and this model never let the user touch the always-advertise
                // switch.
                if (frameType == FrameType.FrameTamperProof) {
                    return true;
                } else {
                    if (deviceModel.equals("P23008B6M_V0.1")) {
                        return true;
                    } else {
                        return !enable;
                    }
                }
            }
        });

        // Dimmed text marks the interval and power values as not editable.
        advValueText.setTextColor(enable ? getResources().getColor(R.color.black) : getResources().getColor(R.color.black50));
        txPowerValueText.setTextColor(enable ? getResources().getColor(R.color.black) : getResources().getColor(R.color.black50));
    }

    /**
     * Converts a user's bar position back to a display-unit condition, the inverse of
     * setConditionRange: temperature position 35 gives 20, light 12 gives 1200, force 4 gives 500,
     * other types 9 gives 10, and for this model 29 gives 30.
     */
    private void setConditionListener(final TriggerType type) {
        conditionSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Programmatic moves from setConditionRange are skipped, so they never overwrite
                // the condition field.
                if (!fromUser) return;
                String deviceModel = connection.systeminfos.get(BleConstants.SYSTEM_INFO_MODEL);
                if (deviceModel.equals("P23008B6M_V0.1")) {
                    progress = progress + 1;
                } else {
                    switch (type) {
                        case TEMPERATURE_ABOVE_ALARM:
                        case TEMPERATURE_BELOW_ALARM:
                            progress -= 15;
                            break;
                        case HUMIDITY_ABOVE_ALRM:
                        case HUMIDITY_BELOW_ALRM:
                        case TVOC_ABOVE_ALARM:
                        case TVOC_BELOW_ALARM:
                            break;
                        case LIGHT_ABOVE_ALRM:
                        case LIGHT_BELOW_ALARM:
                            progress = progress * 100;
                            break;
                        case FORCE_ABOVE_ALRM:
                        case FORCE_BELOW_ALRM:
                            progress = progress + 1;
                            progress = progress * 100;
                            break;
                        default:
                            progress += 1;
                            break;

                    }
                }
                // Storing the value and re-running applyTriggerType keeps the tip text in step
                // with the bar while dragging.
                condition = progress;
                applyTriggerType(type, condition);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Sensor alarm types get a fixed action text; other types have the condition formatted into
     * the string resource.
     */
    private String getActionTip(TriggerType triggerType, int condition) {
        String tip = "";
        switch (triggerType) {
            case TEMPERATURE_ABOVE_ALARM:
            case TEMPERATURE_BELOW_ALARM:
            case HUMIDITY_ABOVE_ALRM:
            case HUMIDITY_BELOW_ALRM:
            case TVOC_ABOVE_ALARM:
            case TVOC_BELOW_ALARM:
            case LIGHT_ABOVE_ALRM:
            case LIGHT_BELOW_ALARM:
            case FORCE_ABOVE_ALRM:
            case FORCE_BELOW_ALRM:
                tip = getResources().getString(R.string.actiontip);
                break;
            default:
                tip = String.format(getResources().getString(R.string.actiontipfor), condition);
                break;
        }
        return tip;
    }

    private String getStringRes(int res) {
        return getContext().getResources().getString(res);
    }

    /**
     * Builds the tip as a common prefix plus sensor name, comparison, condition and unit for
     * sensor types, or the type name for other types.
     */
    private String getTriggerDescription(TriggerType triggerType, int condition) {
        String description = getResources().getString(R.string.triggertip);
        switch (triggerType) {
            case TEMPERATURE_ABOVE_ALARM:
                description = description + getResources().getString(R.string.temperature) + " >= " + condition + " °C. ";
                break;
            case TEMPERATURE_BELOW_ALARM:
                description = description + getResources().getString(R.string.temperature) + " <= " + condition + " °C. ";
                break;
            case HUMIDITY_ABOVE_ALRM:
                description = description + getResources().getString(R.string.humidity) + " >= " + condition + " %. ";
                break;
            case HUMIDITY_BELOW_ALRM:
                description = description + getResources().getString(R.string.humidity) + " <= " + condition + " %. ";
                break;
            case LIGHT_ABOVE_ALRM:
                description = description + getResources().getString(R.string.light_sensor) + " >= " + condition + " lux ";
                break;
            case LIGHT_BELOW_ALARM:
                description = description + getResources().getString(R.string.light_sensor) + " <= " + condition + " lux ";
                break;
            case FORCE_ABOVE_ALRM:
                description = description + getResources().getString(R.string.force_sersor) + " >= " + condition + " gram ";
                break;
            case FORCE_BELOW_ALRM:
                description = description + getResources().getString(R.string.force_sersor) + " <= " + condition + " gram ";
                break;
            case TVOC_ABOVE_ALARM:
                description = description + getResources().getString(R.string.tvoc_above) + " >= " + condition + " ppb. ";
                break;
            case TVOC_BELOW_ALARM:
                description = description + getResources().getString(R.string.tvoc_below) + " <= " + condition + " ppb. ";
                break;
            default:
                description = description + getTypeName(triggerType) + ". ";
                break;
        }
        return description;
    }


    /**
     * Maps each listed type to its display string; types not listed give null.
     */
    private String getTypeName(TriggerType triggerType) {
        int name;
        switch (triggerType) {
            case TEMPERATURE_ABOVE_ALARM:
                name = R.string.temp_above;
                break;
            case TEMPERATURE_BELOW_ALARM:
                name = R.string.temp_below;
                break;
            case HUMIDITY_ABOVE_ALRM:
                name = R.string.humi_above;
                break;
            case HUMIDITY_BELOW_ALRM:
                name = R.string.humi_below;
                break;
            case LIGHT_ABOVE_ALRM:
                name = R.string.light_above;
                break;
            case LIGHT_BELOW_ALARM:
                name = R.string.light_below;
                break;
            case FORCE_ABOVE_ALRM:
                name = R.string.force_above;
                break;
            case FORCE_BELOW_ALRM:
                name = R.string.force_below;
                break;
            case TVOC_ABOVE_ALARM:
                name = R.string.tvoc_above;
                break;
            case TVOC_BELOW_ALARM:
                name = R.string.tvoc_below;
                break;
            case TRIGGER_SRC_NONE:
                name = R.string.none;
                break;
            case MOTION_DETECT:
                name = R.string.motiondetect;
                break;
            case BTN_PUSH_EVT:
                name = R.string.btn_push;
                break;
            case BTN_RELEASE_EVT:
                name = R.string.btn_release;
                break;
            case BTN_STAP_EVT:
                name = R.string.btn_stap;
                break;
            case BTN_DTAP_EVT:
                name = R.string.btn_dtap;
                break;
            case BTN_TTAP_EVT:
                name = R.string.btn_ttap;
                break;
            case PIR_DETECT:
                name = R.string.pir_data;
                break;
            case VIBRATION_DETECT:
                name = R.string.Vibration_trigger;
                break;
            case LEAKAGE_ALARM:
                name = R.string.leakage_alarm_trigger;
                break;
            default:
                return null;
        }
        return getStringRes(name);
    }

    /**
     * Everything is built here, so the connection must already hold the triggers, the feature data
     * and the system info; parent is only used to place the type popup.
     */
    public TriggerView(Context context, ViewGroup parent, int slot, FrameType frameType, MTConnectionHandler connection) {
        super(context);
        this.parentView = parent;
        this.slot = slot;
        this.frameType = frameType;
        this.connection = connection;
        init();
    }

    private void init() {
        initViews();
    }

    public boolean isAdvertiseChanged() {
        return advertiseChanged;
    }

    /**
     * Compares the controls with the slot's stored trigger. Changes made only to the interval or
     * TX power bars are tracked by advertiseChanged instead.
     */
    public boolean isTriggerChanged() {
        Version version = this.connection.mTConnectionFeature.getVersion();
        int trigerSize = 0;
        // For version values below 4 the size stays 0 and the method reports no change.
        if (version.getValue() >= 4) {
            trigerSize = this.connection.mTConnectionFeature.supportTriggers.size();
        }


        if (trigerSize > 0) {
            Trigger trigger = this.connection.triggers.get(this.slot);
            // A stored non-NONE trigger with the switch off reaches the type comparison below,
            // where the tag is NONE, and so reports a change.
            if (trigger.getTriggerType() == TriggerType.TRIGGER_SRC_NONE && !this.enableSwitch.isChecked()) {
                return false;
            } else if (trigger.getTriggerType() == TriggerType.TRIGGER_SRC_NONE && this.enableSwitch.isChecked()) {
                return true;
            } else if (version.getValue() > 4) {
                if (trigger.isAlwaysAdvertising() != alwaysAdvSwitch.isChecked()) {
                    return true;
                }
            }

            TriggerType triggerType = (TriggerType) this.typeText.getTag();

            if (trigger.getTriggerType() != triggerType) {
                return true;
            } else {
                switch (triggerType) {

                    case TEMPERATURE_ABOVE_ALARM:
                    case TEMPERATURE_BELOW_ALARM:
                        // Uses the same +15 offset as setConditionRange: a stored 20 matches
                        // position 35.
                        if (conditionSeekBar.getProgress() == trigger.getCondition() + 15) {
                            return false;
                        }

                        return true;
                    case HUMIDITY_ABOVE_ALRM:
                    case HUMIDITY_BELOW_ALRM:
                    case TVOC_ABOVE_ALARM:
                    case TVOC_BELOW_ALARM:
                        return conditionSeekBar.getProgress() != trigger.getCondition();
                    case LIGHT_ABOVE_ALRM:
                    case LIGHT_BELOW_ALARM:
                        return conditionSeekBar.getProgress() != trigger.getCondition() / 100;
                    case FORCE_ABOVE_ALRM:
                    case FORCE_BELOW_ALRM:

                        return conditionSeekBar.getProgress() != trigger.getCondition() / 100 - 1;
                    default:
                        // Compares the condition field, not the bar, with the stored value divided
                        // by 1000; a field of 5 matches a stored 5000.
                        if (this.condition == trigger.getCondition() / 1000) {
                            return false;
                        }
                        return true;
                }
            }
        } else {
            return false;
        }
    }


    /**
     * Builds a new Trigger for this slot from the controls and sends it to the device; nothing is
     * sent when the guard below fails.
     */
    public void saveTrigger() {
        Version version = this.connection.mTConnectionFeature.getVersion();
        int trigerSize = 0;
        if (version.getValue() >= 4) {
            trigerSize = this.connection.mTConnectionFeature.supportTriggers.size();
        }
        int condition;

        if (trigerSize > 0 && this.connection.triggers.size() > 0 && enableSwitch != null) {
            Trigger trigger = new Trigger();
            trigger.setCurSlot(this.slot);
            // The type comes from the label's tag, which applyTriggerType keeps current.
            if (this.enableSwitch.isChecked()) {
                TriggerType triggerType = (TriggerType) this.typeText.getTag();
                trigger.setTriggerType(triggerType);

                switch (triggerType) {
                    case TEMPERATURE_ABOVE_ALARM:
                    case TEMPERATURE_BELOW_ALARM:
                    case HUMIDITY_ABOVE_ALRM:
                    case HUMIDITY_BELOW_ALRM:
                    case LIGHT_ABOVE_ALRM:
                    case LIGHT_BELOW_ALARM:
                    case FORCE_ABOVE_ALRM:
                    case FORCE_BELOW_ALRM:
                    case TVOC_ABOVE_ALARM:
                    case TVOC_BELOW_ALARM:
                        condition = this.condition;
                        break;
                    default:
                        // Non-sensor conditions go back to the stored form, so 5 becomes 5000,
                        // which initTypeSection divides back to 5.
                        condition = this.condition * 1000;
                        break;

                }
            } else {
                trigger.setTriggerType(TriggerType.TRIGGER_SRC_NONE);
                // A disabled trigger is written as NONE with condition 0.
                condition = 0;
            }

            trigger.setCondition(condition);

            if (version.getValue() > 4) {
                // Position 7 gives 800 ms; the TX power is the bar position plus minTxPower, the
                // reverse of initAdvSection.
                int advMs = (this.advSeekBar.getProgress() + 1) * 100;
                trigger.setAdvInterval(advMs);
                trigger.setRadioTxpower(this.txPowerSeekBar.getProgress() + minTxPower);
                trigger.setAlwaysAdvertising(this.alwaysAdvSwitch.isChecked());
            }

            this.connection.setTriggerCondition(trigger, new SetTriggerListener() {
                @Override
                public void onSetTrigger(boolean success, MTException e) {
                    LogUtils.e("trigger success " + success);
                    if (success) {
                        // Reads the field when the callback runs, so it reflects any edit made
                        // while the write was pending.
                        savedCondition = TriggerView.this.condition;
                    }

                }
            });

        }
    }

    @Override
    public void onTriggerSelected(TriggerType trigger, int condition) {
        bindTrigger(trigger, condition);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.sw_alwaysAdvertising) {
            if (!isChecked) {
                String deviceModel = connection.systeminfos.get(BleConstants.SYSTEM_INFO_MODEL);
                // For this model the switch is driven by setTriggerAdvAvailable, so unchecking it
                // shows no dialog.
                if (deviceModel.equals("P23008B6M_V0.1")) {
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
                builder.setTitle(R.string.alwaytiptitle);
                builder.setMessage(this.getContext().getResources().getString(R.string.alwaystip));
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            } else {
                // Checking the switch sets the interval to position 0, which progressListener
                // shows as 100 ms without marking advertiseChanged.
                advSeekBar.setProgress(0);
            }

        }
    }

    public void setAdvertiseChanged(boolean changed) {
        advertiseChanged = changed;
    }


    /**
     * Shared by the interval and TX power bars; it runs for programmatic moves too, so the value
     * labels stay in step with any setProgress call.
     */
    private SeekBar.OnSeekBarChangeListener progressListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            int txPower;
            switch (seekBar.getId()) {
                case R.id.sb_triggeradv:
                    // Position 7 shows 800ms, the same mapping saveTrigger uses.
                    advValueText.setText((progress * 100 + 100) + "ms");
                    break;
                case R.id.sb_triggertxpower:
                    // Snaps the bar to the nearest supported power; the setProgress call re-enters
                    // this handler only when the snapped position differs from the current one.
                    txPower = progress + minTxPower;
                    int supportTxPowerInt = TxPowerUtils.getNearestTxPower(txPower, txPowers);
                    seekBar.setProgress(supportTxPowerInt - minTxPower);
                    txPowerValueText.setText(supportTxPowerInt + "dBm");
                    break;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Only a finished user drag marks the advertising settings as changed; programmatic
            // moves leave the flag untouched.
            advertiseChanged = true;
        }
    };

}
