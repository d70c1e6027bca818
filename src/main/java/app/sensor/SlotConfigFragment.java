/*
 * Lets the user edit one beacon slot and write it back to the connected device. The host hands in
 * the slot's stored frame and a dialog listener. The screen offers the frame types the device
 * supports and edits the advertising data, interval, calibrated RSSI, radio power, broadcast rate
 * and, for the acceleration type, the wake-up settings. Device state comes from the static
 * DetailActivity.connectedPeripheral handler. onCreateView calls refreshFrame, which builds the
 * type spinner; its selection drives onItemSelected and switchFrameType, which rebuild the editors
 * through addSlotViews and bindViews. Listener callbacks set change flags that hasUnsavedChanges
 * reads, and saveFrame validates, builds a frame of the chosen type and calls writeFrame, whose
 * SlotWriteCallback adopts the written frame and clears the flags on success.
 */
package app.sensor;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import app.beacon.ui.listener.DialogEventListener;
import app.beacon.model.BeaconConfig;
import app.beacon.config.util.TxPowerUtils;

import com.melrelix.beaconplus.R;
import com.melrelix.beaconplus.activitys.DetailActivity;
import com.melrelix.beaconplus.enums.ItemEvent;
import com.melrelix.beaconplus.enums.ViewType;
import com.melrelix.beaconplus.sdk.MTConnectionHandler;
import com.melrelix.beaconplus.sdk.MTSlotHandler;
import com.melrelix.beaconplus.sdk.Utils.FrameUtils;
import com.melrelix.beaconplus.sdk.Utils.LogUtils;
import com.melrelix.beaconplus.sdk.enums.FrameType;
import com.melrelix.beaconplus.sdk.enums.Version;
import com.melrelix.beaconplus.sdk.exception.MTException;
import com.melrelix.beaconplus.sdk.frames.AltBeaconFrame;
import com.melrelix.beaconplus.sdk.frames.DeviceInfoFrame;
import com.melrelix.beaconplus.sdk.frames.IBeaconFrame;
import com.melrelix.beaconplus.sdk.frames.LineBeaconFrame;
import com.melrelix.beaconplus.sdk.frames.MinewFrame;
import com.melrelix.beaconplus.sdk.frames.UidFrame;
import com.melrelix.beaconplus.sdk.frames.UrlFrame;
import com.melrelix.beaconplus.sdk.interfaces.MTCOperationCallback;
import com.melrelix.beaconplus.sdk.model.AccModel;
import com.melrelix.beaconplus.sdk.model.connection.LineBeaconModel;
import com.melrelix.beaconplus.widgets.MultiTextsView;
import com.melrelix.beaconplus.widgets.TriggerView;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own listener for the frame-type spinner, the interval, RSSI and radio-power bars and
 * the broadcast-rate radio group; the acceleration controls get anonymous listeners in
 * bindListeners instead. setFrame must be called before the view is created, because onCreateView
 * reaches refreshFrame, which reads frame at once.
 */
public class SlotConfigFragment extends Fragment implements AdapterView.OnItemSelectedListener, SeekBar.OnSeekBarChangeListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Parent passed to onCreateView; kept for inflating the slot editors and as the context
     * fallback in getContextSafe.
     */
    private ViewGroup container;
    private SeekBar advSeekBar;
    private TextView advIntervalText;
    private SeekBar rssiSeekBar;
    private TextView rssiText;
    private SeekBar txPowerSeekBar;
    private TextView txPowerText;
    private MultiTextsView multiTextsView;
    private TriggerView triggerView;
    /**
     * Radio powers the device reports as supported; minTxPower and maxTxPower are their extremes
     * and map the tx power bar, where progress 0 means minTxPower.
     */
    private byte[] txPowers;
    private byte maxTxPower;
    private byte minTxPower;
    /**
     * Set when the spinner choice differs from the stored frame type; it stays set even if the
     * user returns to the stored type, until resetChangeFlags clears it.
     */
    private boolean frameChanged;
    /**
     * Set when the user releases any of the interval, RSSI or radio-power bars.
     */
    private boolean seekBarTouched;
    /**
     * Set only for the interval bar; saveFrame then takes the bar's value instead of the stored
     * interval.
     */
    private boolean advSeekBarTouched;
    /**
     * Rate chosen in the radio group (0 for rb_4, 1 for rb_5) and the rate the slot had; they
     * differ only while a rate change is unsaved, and writeFrame's rate callback makes them equal
     * again.
     */
    private int newBroadcastRate;
    private int oldBroadcastRate;

    private TextView durationText;
    private SeekBar durationSeekBar;
    private SeekBar thresholdSeekBar;
    private TextView thresholdText;
    private Spinner odrSpinner;
    private LinkedList<String> odrList;
    /**
     * Position of the ODR spinner, also the odr value sent to setAccValue; index 0 makes the
     * duration bar count seconds, the others milliseconds.
     */
    private int odrIndex;
    private AccModel accModel;
    /**
     * Wake-up values read from accModel in loadAccSettings; reselecting originalOdr restores
     * originalDuration on the duration bar.
     */
    private int originalDuration;
    private int originalThreshold;
    private int originalOdr;
    /**
     * Set by releasing the threshold or duration bar, or by an ODR change that resets the
     * duration; cleared after a successful setAccValue or by resetChangeFlags.
     */
    private boolean accChanged;

    /**
     * Falls back to the context of the container saved in onCreateView, so it needs onCreateView
     * to have run.
     */
    private Context getContextSafe() {
        return getContext() == null ? container.getContext() : getContext();
    }

    /**
     * Compares the field frameType with every cached slot frame; a match in another slot means the
     * type is already in use. On a match it dismisses the progress dialog and shows the toast
     * itself, so callers only need to return.
     */
    private boolean checkDuplicateFrame() {
        boolean hasDuplicate = false;
        for (MinewFrame f : frames) {
            if (f.getFrameType() == frameType && f.getCurSlot() != curSlot) {
                hasDuplicate = true;
            }
        }
        if (hasDuplicate) {
            if (dialogListener != null) {
                dialogListener.handleItemEvent(ItemEvent.Dismiss_Dialog);
            }
            Toast.makeText(getContext(), getString(R.string.cantwritesamedynamicdata), Toast.LENGTH_SHORT).show();
        }
        return hasDuplicate;
    }

    /**
     * Fills the advinterval editor from the stored frame; loadConnection, version and frameType
     * must be set first. Listeners are attached at the end, so the setProgress and setChecked
     * calls made here neither rewrite the labels through onProgressChanged nor change
     * newBroadcastRate.
     */
    private void bindViews(View view) {

        advSeekBar = view.findViewById(R.id.sb_adv);
        rssiSeekBar = view.findViewById(R.id.sb_rssiat);
        txPowerSeekBar = view.findViewById(R.id.sb_txpower);
        TextView rssi = view.findViewById(R.id.rssiat);
        View rssiLayout = view.findViewById(R.id.ll_rssi);
        advIntervalText = view.findViewById(R.id.advvalue);
        rssiText = view.findViewById(R.id.rssivalue);
        txPowerText = view.findViewById(R.id.txpowervalue);

        RadioButton rb4 = view.findViewById(R.id.rb_4);
        RadioButton rb5 = view.findViewById(R.id.rb_5);
        RadioGroup rateGroup = view.findViewById(R.id.rg_rate);
        View rate = view.findViewById(R.id.ll_broadcast_rate);

        View sensorSet = view.findViewById(R.id.card_set_acc);
        odrSpinner = view.findViewById(R.id.acc_spinner);
        thresholdSeekBar = view.findViewById(R.id.sb_wakeup_threshold);
        thresholdText = view.findViewById(R.id.tv_wakeup_threshold);
        durationSeekBar = view.findViewById(R.id.sb_wakeup_duration);
        durationText = view.findViewById(R.id.tv_wakeup_duration);
        // The acceleration card appears only when the device reports acc settings and
        // FrameAccSensor is chosen; setupOdrSpinner fills the spinner before loadAccSettings binds
        // its listener.
        if (connectionHandler.haveAccSet && frameType == FrameType.FrameAccSensor) {
            sensorSet.setVisibility(View.VISIBLE);
            accModel = connectionHandler.accModel;
            setupOdrSpinner();
            loadAccSettings();
        } else {
            sensorSet.setVisibility(View.GONE);
        }

        // TLM, tamper and leakage slots hide the calibrated RSSI row; saveFrame still sends the
        // bar value for TLM and tamper.
        if (frameType == FrameType.FrameTLM || frameType == FrameType.FrameTamperProof || frameType == FrameType.FrameLeakage) {
            rssiLayout.setVisibility(View.GONE);
            rssi.setVisibility(View.GONE);
        } else {
            rssiLayout.setVisibility(View.VISIBLE);
            rssi.setVisibility(View.VISIBLE);
        }

        // The rate group is shown only on VERSION2_5_X, the only version for which writeFrame
        // sends a rate.
        if (version != Version.VERSION2_5_X) {
            rate.setVisibility(View.GONE);
        }
        // Both rate fields start at the stored rate, and any non-zero rate checks rb_5; a stored 2
        // shows rb_5, and picking rb_4 then rb_5 leaves newBroadcastRate at 1, which still counts
        // as a change.
        int rateInt = frame.getBroadcastRate();
        oldBroadcastRate = rateInt;
        newBroadcastRate = rateInt;
        if (rateInt == 0) {
            rb4.setChecked(true);
            rb5.setChecked(false);

        } else {
            rb4.setChecked(false);
            rb5.setChecked(true);

        }

        // The label reads 1 m for FrameiBeacon, FrameLineBeacon and FrameAltBeacon and 0 m for the
        // rest; only the text differs, the bar mapping is the same.
        if (frameType == FrameType.FrameiBeacon || frameType == FrameType.FrameLineBeacon || frameType == FrameType.FrameAltBeacon) {
            rssi.setText("Rssi @ 1m");
        } else {
            rssi.setText("Rssi @ 0m");
        }

        // A maximum of 49 gives 50 steps, progress p meaning 100 + 100p ms, so the bar covers 100
        // to 5000 ms.
        int barMax = 99;
        advSeekBar.setMax(barMax / 2);
        int advInterval = frame.getAdvInterval();
        // Adding the remainder rounds to the nearest 100 with halves going up: 1050 becomes 1100
        // and progress 10, while 1020 becomes 1040 and progress 9, which is 1000 ms.
        if (frame.getAdvInterval() % 100 != 0) {
            advInterval += frame.getAdvInterval() % 100;
        }
        advSeekBar.setProgress(advInterval / 100 - 1);

        // For other types an empty stored slot shows the bar's value and any other slot the exact
        // stored interval; a tamper slot shows the bar's value only if the interval bar was
        // already released and the stored slot is empty.
        if (frameType == FrameType.FrameTamperProof) {
            if (advSeekBarTouched) {
                advIntervalText.setText(frame.getFrameType() == FrameType.FrameNone ? 100 + advSeekBar.getProgress() * 100 + "ms" : frame.getAdvInterval() + "ms");
            } else {
                advIntervalText.setText(frame.getAdvInterval() + "ms");
            }
        } else {
            advIntervalText.setText(frame.getFrameType() == FrameType.FrameNone ? 100 + advSeekBar.getProgress() * 100 + "ms" : frame.getAdvInterval() + "ms");
        }

        // Progress p means p - 127 dBm, so the bar covers -127 to 0 and a stored -59 sits at 68.
        rssiSeekBar.setMax(127);

        rssiSeekBar.setProgress(frame.getAdvtxPower() + 127);
        rssiText.setText(frame.getAdvtxPower() + "dBm");

        // Progress is offset from minTxPower: with a minimum of -40 and a stored -4 the thumb sits
        // at 36.
        txPowerSeekBar.setMax(maxTxPower - minTxPower);

        txPowerSeekBar.setProgress(frame.getRadiotxPower() - minTxPower);
        txPowerText.setText(frame.getRadiotxPower() + "dBm");

        // AltBeacon: a 100ms interval is shown as 500ms, and -4dBm is set on the tx power bar directly
        if (frameType == FrameType.FrameAltBeacon) {
            if (frame.getAdvInterval() == 100) {
                advSeekBar.setProgress(4);
                advIntervalText.setText("500ms");
            }
            if (frame.getRadiotxPower() == -4) {
                txPowerSeekBar.setProgress(-4 - minTxPower);
                txPowerText.setText("-4dBm");
            }
        }

        advSeekBar.setOnSeekBarChangeListener(this);
        rssiSeekBar.setOnSeekBarChangeListener(this);
        txPowerSeekBar.setOnSeekBarChangeListener(this);
        rateGroup.setOnCheckedChangeListener(this);
    }

    /**
     * Reads the handler from the static DetailActivity.connectedPeripheral and caches the frame
     * list, supported powers and supported types; later steps read these caches, so refreshFrame
     * runs it before building the spinner.
     */
    private void loadConnection() {
        connectionHandler = DetailActivity.connectedPeripheral.mMTConnectionHandler;
        frames = connectionHandler.allFrames;
        txPowers = connectionHandler.mTConnectionFeature.getSupportedTxpowers();
        supportedSlots = connectionHandler.mTConnectionFeature.getSupportedSlots();
        maxTxPower = TxPowerUtils.getMaxTxPower(txPowers);
        minTxPower = TxPowerUtils.getMinTxPower(txPowers);
    }

    /**
     * Resets the editing state to the stored frame: a type the device does not list becomes
     * FrameNone, which matches the trailing not-set entry. saveFrame's all-empty dialog also calls
     * it to discard a pending choice.
     */
    private void refreshFrame() {
        frameType = frame.getFrameType();
        curSlot = frame.getCurSlot();
        headerCard.setVisibility(View.VISIBLE);

        loadConnection();

        if (!supportedSlots.contains(frameType)) {
            frameType = FrameType.FrameNone;
        }
        setupFrameTypeSpinner();
    }

    /**
     * An empty slot, or one whose stored type supportedSlots lacks, selects the trailing "not set"
     * entry, as refreshFrame treats it.
     */
    private void selectCurrentFrameType() {
        if (!supportedSlots.contains(frame.getFrameType())) {
            frameTypeSpinner.setSelection(supportedSlots.size());
        }
        // The first index whose type equals the stored type wins; when none matches, the trailing
        // selection made above stands.
        for (int i = 0; i < supportedSlots.size(); i++) {
            if (frame.getFrameType() == supportedSlots.get(i)) {
                frameTypeSpinner.setSelection(i);
                return;
            }
        }
    }

    /**
     * Going back to the original ODR restores the stored duration, which accModel keeps in
     * milliseconds: at index 0 the bar shows seconds, so 5000 becomes 5 and 1500 truncates to 1.
     * Any other ODR pushes the bar to its new maximum and marks the settings changed. Once
     * bindListeners has run, setProgress also re-renders the label through the duration listener,
     * which reads odrIndex.
     */
    private void updateDurationSeekBar(int odrIndexNew, int maxValue) {
        durationSeekBar.setMax(maxValue);
        if (odrIndexNew == originalOdr) {
            if (odrIndexNew == 0) {
                durationText.setText(originalDuration / 1000 + "s");
                durationSeekBar.setProgress(originalDuration / 1000);
            } else {
                durationText.setText(originalDuration + "ms");
                durationSeekBar.setProgress(originalDuration);
            }
        } else {
            durationSeekBar.setProgress(maxValue);
            if (odrIndexNew == 0) {
                durationText.setText(maxValue + "s");
            } else {
                durationText.setText(maxValue + "ms");
            }
            accChanged = true;
        }
    }

    /**
     * Maps the ODR index to the duration bar's maximum, counted in seconds for index 0 and in
     * milliseconds for the others; an index outside 0 to 8 returns with the bar unchanged.
     */
    private void applyOdrRange(int odrIndexNew) {
        int maxValue;
        switch (odrIndexNew) {
            case 0:
                maxValue = 127;
                break;
            case 1:
                maxValue = 12700;
                break;
            case 2:
                maxValue = 5080;
                break;
            case 3:
                maxValue = 2540;
                break;
            case 4:
                maxValue = 1270;
                break;
            case 5:
                maxValue = 635;
                break;
            case 6:
                maxValue = 317;
                break;
            case 7:
                maxValue = 79;
                break;
            case 8:
                maxValue = 23;
                break;
            default:
                return;
        }
        updateDurationSeekBar(odrIndexNew, maxValue);
    }

    /**
     * Attached only after loadAccSettings has set the starting values. Moving a bar only updates
     * its label; releasing it is what marks accChanged.
     */
    private void bindListeners() {
        durationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Reads odrIndex rather than the index passed to updateDurationSeekBar, which is
                // why the spinner listener assigns odrIndex before calling applyOdrRange.
                if (odrIndex == 0) {
                    durationText.setText(progress + "s");
                } else {
                    durationText.setText(progress + "ms");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                accChanged = true;
            }
        });
        thresholdSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                thresholdText.setText(progress + "mg");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                accChanged = true;
            }
        });
        odrSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Assigned first so the duration label picks the new unit. When the spinner
                // reports the original ODR, updateDurationSeekBar takes its restore branch and
                // leaves accChanged as it is.
                odrIndex = position;
                applyOdrRange(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Cached slot frames from loadConnection; saveFrame scans them for duplicate types and for the
     * all-empty case, and writeFrame's rate callback indexes it by slot number.
     */
    private List<MinewFrame> frames;
    /**
     * Slot being edited, copied from the stored frame in refreshFrame.
     */
    private int curSlot;
    /**
     * Frame types the device accepts, in spinner order; position supportedSlots.size() is the
     * not-set entry.
     */
    private List<FrameType> supportedSlots;
    private Version version;
    /**
     * Type currently chosen in the spinner, FrameNone for not set; it differs from frame's type
     * while a type change is unsaved.
     */
    public FrameType frameType;
    private MTConnectionHandler connectionHandler;

    public void setFrame(MinewFrame frame) {
        this.frame = frame;
    }

    /**
     * Stored frame of the slot; after a successful write it is replaced by the frame that was
     * written, so later comparisons use the saved state.
     */
    MinewFrame frame;
    DialogEventListener dialogListener;

    public void setDialogListener(DialogEventListener mListener) {
        this.dialogListener = mListener;
    }

    Spinner frameTypeSpinner;
    LinearLayout headerLayout;
    CardView headerCard;

    LinearLayout slotDataLayout;

    /**
     * frameType stays FrameUnknown until refreshFrame copies the stored type.
     */
    public SlotConfigFragment() {
        frameType = FrameType.FrameUnknown;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called, which supplies the save_changes item.
        setHasOptionsMenu(true);
    }

    /**
     * Each type in supportedSlots adds one label, so spinner positions equal supportedSlots
     * indices as long as each listed type has a case below; the not-set label goes last. The
     * selection listener is set after the initial selection, and a click on the header opens the
     * drop-down.
     */
    public void setupFrameTypeSpinner() {
        LinkedList<String> list = new LinkedList<>();
        for (FrameType f : supportedSlots) {
            switch (f) {
                case FrameiBeacon:
                    list.add("iBeacon");
                    break;
                case FrameAltBeacon:
                    list.add("altBeacon");
                    break;
                case FrameUID:
                    list.add("UID");
                    break;
                case FrameLineBeacon:
                    list.add("LineBeacon");
                    break;
                case FrameURL:
                    list.add("URL");
                    break;
                case FrameTLM:
                    list.add("TLM");
                    break;
                case FrameHTSensor:
                    list.add("HT");
                    break;
                case FrameForceSensor:
                    list.add("FORCE");
                    break;
                case FrameLightSensor:
                    list.add("LIGHT");
                    break;
                case FramePIRSensor:
                    list.add("PIR");
                    break;
                case FrameTVOCSensor:
                    list.add("TVOC");
                    break;
                case FrameTempSensor:
                    list.add("Temp");
                    break;
                case FrameSixAxis:
                    list.add("SixAxis");
                    break;
                case FrameMAG:
                    list.add("MAG");
                    break;
                case FrameAP:
                    list.add("AP");
                    break;
                case FrameVibration:
                    list.add("Vibra");
                    break;
                case FramePhotoresistance:
                    list.add("Photosensitive Sensor");
                    break;
                case FrameTamperProof:
                    list.add("Tamper");
                    break;
                case FrameLeakage:
                    list.add("Leakage");
                    break;
                case FrameDeviceInfo:
                    list.add("DeviceInfo");
                    break;
                case FrameAccSensor:
                    list.add("ACC");
                    break;
            }
        }
        // Trailing entry; onItemSelected maps its position, supportedSlots.size(), to FrameNone.
        list.add(getString(R.string.notset));

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getContextSafe(),
                android.R.layout.simple_spinner_item, list);

        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // A new adapter drops any earlier selection, so selectCurrentFrameType runs after it.
        frameTypeSpinner.setAdapter(arrayAdapter);
        selectCurrentFrameType();
        frameTypeSpinner.setOnItemSelectedListener(this);
        headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                frameTypeSpinner.performClick();
            }
        });
    }

    /**
     * Appends the interval and power editor, then a TriggerView when the device's version value is
     * at least 4 and the handler holds any triggers. version is read here, before bindViews uses
     * it.
     */
    private void addSlotViews(FrameType frameTypeSelect) {
        version = DetailActivity.connectedPeripheral.mMTConnectionHandler.mTConnectionFeature.getVersion();
        LayoutInflater inflater = (LayoutInflater) getContextSafe().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false, so the view gets container's layout params but is added to
        // slotDataLayout below instead.
        View view = inflater.inflate(R.layout.advinterval, container, false);
        bindViews(view);

        slotDataLayout.addView(view);

        if (version.getValue() >= 4 && DetailActivity.connectedPeripheral.mMTConnectionHandler.triggers.size() > 0) {
            LogUtils.e("jdoe-setSlides", "frameType=" + frameTypeSelect.toString());
            triggerView = new TriggerView(getContext(), container, curSlot, frameTypeSelect, DetailActivity.connectedPeripheral.mMTConnectionHandler);
            slotDataLayout.addView(triggerView);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_beacon_config, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views must be looked up before refreshFrame, which fills frameTypeSpinner and shows
        // headerCard.
        this.container = container;
        View view = inflater.inflate(R.layout.fragment_frame_slot, container, false);
        TextView tv_title = view.findViewById(R.id.title);

        frameTypeSpinner = view.findViewById(R.id.spinner);
        headerLayout = view.findViewById(R.id.ll_header);
        headerCard = view.findViewById(R.id.header_card);
        slotDataLayout = view.findViewById(R.id.ll_slotdata);
        refreshFrame();
        return view;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Only the two rate buttons map to a value; any other id leaves newBroadcastRate as it is.
        switch (checkedId) {
            case R.id.rb_4:
                newBroadcastRate = 0;
                break;
            case R.id.rb_5:
                newBroadcastRate = 1;
                break;
        }
    }

    /**
     * Switches on the stored frame's type, not the chosen one, to decide which flags count; a
     * stored FrameNone counts only a type change. The single | evaluates every operand, so both
     * TriggerView checks run even when an earlier flag is already true. For the data types
     * multiTextsView must already exist. Any type outside these cases reports no changes.
     */
    public boolean hasUnsavedChanges() {

        boolean rateChanged = newBroadcastRate != oldBroadcastRate;

        switch (frame.getFrameType()) {
            case FrameNone:
                return frameChanged;
            case FrameiBeacon:
            case FrameAltBeacon:
            case FrameUID:
            case FrameLineBeacon:
            case FrameURL:
                boolean dataChanged = multiTextsView.isChanged();
                if (triggerView != null) {
                    return dataChanged | seekBarTouched | frameChanged | triggerView.isTriggerChanged() | triggerView.isAdvertiseChanged() | rateChanged;
                }
                return dataChanged | seekBarTouched | frameChanged | rateChanged;
            case FrameAccSensor:
                if (triggerView != null) {
                    return seekBarTouched | frameChanged | triggerView.isTriggerChanged() | triggerView.isAdvertiseChanged() | rateChanged| accChanged;
                }
                return seekBarTouched | frameChanged | rateChanged| accChanged;
            case FrameTLM:
            case FrameHTSensor:
            case FrameForceSensor:
            case FrameLightSensor:
            case FramePIRSensor:
            case FrameTVOCSensor:
            case FrameTempSensor:
            case FrameSixAxis:
            case FrameMAG:
            case FrameAP:
            case FrameVibration:
            case FramePhotoresistance:
            case FrameTamperProof:
            case FrameLeakage:
            case FrameDeviceInfo:
                if (triggerView != null) {
                    return seekBarTouched | frameChanged | triggerView.isTriggerChanged() | triggerView.isAdvertiseChanged() | rateChanged;
                }
                return seekBarTouched | frameChanged | rateChanged;
        }
        return false;
    }

    /**
     * Starts the slot write, whose result SlotWriteCallback handles. On VERSION2_5_X the broadcast
     * rate is sent right after, without waiting for the slot write, and its outcome never reaches
     * the toast or the dialog. The rate uses the field curSlot, which equals the argument in every
     * call in this class.
     */
    private void writeFrame(final MinewFrame fr, int curSlot) {
        DetailActivity.connectedPeripheral.mMTConnectionHandler.writeSlotFrame(fr, curSlot, new SlotWriteCallback(this,fr));
        if (version != Version.VERSION2_5_X) {
            return;
        }

        // The handler turns the chosen rate index into the value sent for this slot.
        int rate = DetailActivity.connectedPeripheral.mMTConnectionHandler.calculateBroadCastRate(this.curSlot, newBroadcastRate);
        LogUtils.e("\u8ba1\u7b97\u5f97\u5230\u7684\u5e7f\u64ad\u901f\u7387 " + rate);
        DetailActivity.connectedPeripheral.mMTConnectionHandler.setBroadcastRate(rate, new MTCOperationCallback() {
            @Override
            public void onOperation(boolean success, MTException exception) {
                LogUtils.e("\u8bbe\u7f6e\u5e7f\u64ad\u901f\u7387 " + success);
                // Only on success does the rate count as saved: oldBroadcastRate catches up, and
                // the cached frame for this slot, looked up by slot number, takes the new rate.
                if (success) {
                    oldBroadcastRate = newBroadcastRate;
                    frames.get(SlotConfigFragment.this.curSlot).setBroadcastRate(oldBroadcastRate);
                }
            }
        });

    }

    /**
     * Carries the fragment and the frame that was written, so a successful write can make that
     * frame the new stored one. It dismisses the progress dialog first, then reports on the UI
     * thread through the fragment's activity, so the fragment must still be attached when the
     * result arrives.
     */
    static class SlotWriteCallback implements MTCOperationCallback {
        final SlotConfigFragment fragment;
        final MinewFrame frame;

        SlotWriteCallback(SlotConfigFragment slotConfigFragment, MinewFrame minewFrame) {
            this.fragment = slotConfigFragment;
            this.frame = minewFrame;
        }

        @Override
        public void onOperation(final boolean success, MTException error) {
            if (fragment.dialogListener != null) {
                fragment.dialogListener.handleItemEvent(ItemEvent.Dismiss_Dialog);
            }
            ((Activity) fragment.getContext()).runOnUiThread(new SlotWriteResultRunnable(this, success));
        }

        /**
         * Runs the result report on the UI thread.
         */
        static class SlotWriteResultRunnable implements Runnable {
            final SlotWriteCallback callback;
            final boolean success;

            SlotWriteResultRunnable(SlotWriteCallback slotWriteCallback, boolean success) {
                callback = slotWriteCallback;
                this.success = success;
            }

            @Override
            public void run() {
                // Success shows the toast, asks the listener to refresh the tabs, adopts the
                // written frame and its type and clears the change flags; failure only shows a
                // toast, so the edits still count as unsaved.
                if (success) {
                    Toast.makeText(callback.fragment.getContext(), callback.fragment.getString(R.string.writesus), Toast.LENGTH_SHORT).show();
                    if (callback.fragment.dialogListener != null) {
                        callback.fragment.dialogListener.handleItemEvent(ItemEvent.RefreshTab);
                    }
                    callback.fragment.frame = callback.frame;
                    callback.fragment.frameType = callback.frame.getFrameType();
                    callback.fragment.resetChangeFlags();
                } else {
                    Toast.makeText(callback.fragment.getContext(), callback.fragment.getString(R.string.writefail), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Rebuilds the editors below the header for the chosen type: a field editor for the data
     * types, nothing extra for sensor and info types, then the shared interval editor. A type with
     * no case, which includes FrameNone and FrameUnknown, returns after clearing, leaving the area
     * empty.
     */
    public void switchFrameType(FrameType frameTypeSelect) {
        slotDataLayout.removeAllViews();

        BeaconConfig config;
        switch (frameTypeSelect) {
            case FrameiBeacon:
            case FrameAltBeacon:
                multiTextsView = new MultiTextsView(getContext());
                config = new BeaconConfig();
                config.setName(getString(R.string.advData));
                config.setEnabled(true);
                config.setViewType(ViewType.TYPE_MULTITEXTS);
                // FrameiBeacon and FrameAltBeacon edit the same fields, so the editor is
                // configured as FrameiBeacon and a new IBeaconFrame supplies the defaults for
                // either.
                config.setFrameType(FrameType.FrameiBeacon);

                HashMap<String, String> beaconMap;
                // Stored values are shown only when the stored slot already has this type;
                // otherwise a new frame's map supplies the starting fields, as in the UID and URL
                // branches.
                if (frameTypeSelect == frame.getFrameType()) {
                    beaconMap = frame.getMap();
                } else {
                    IBeaconFrame iBeaconFrame = new IBeaconFrame();
                    beaconMap = iBeaconFrame.getMap();
                }
                config.setProperties(beaconMap);
                multiTextsView.bindItem(config);
                slotDataLayout.addView(multiTextsView);
                break;
            case FrameUID:
                multiTextsView = new MultiTextsView(getContext());
                config = new BeaconConfig();
                config.setName(getString(R.string.advData));
                config.setEnabled(true);
                config.setViewType(ViewType.TYPE_MULTITEXTS);
                config.setFrameType(FrameType.FrameUID);

                HashMap<String, String> uidMap;
                if (frameTypeSelect == frame.getFrameType()) {
                    uidMap = frame.getMap();
                } else {
                    UidFrame uidFrame = new UidFrame();
                    uidMap = uidFrame.getMap();
                }
                config.setProperties(uidMap);
                multiTextsView.bindItem(config);
                slotDataLayout.addView(multiTextsView);
                break;
            case FrameLineBeacon:
                multiTextsView = new MultiTextsView(getContext());
                config = new BeaconConfig();
                config.setName(getString(R.string.advData));
                config.setEnabled(true);
                config.setViewType(ViewType.TYPE_MULTITEXTS);
                config.setFrameType(FrameType.FrameLineBeacon);

                HashMap<String, String> lineBeaconMap;
                // Unlike the other data types, the fields come from the slot handler's LineBeacon
                // model whatever the stored type is.
                LineBeaconModel model = (LineBeaconModel) DetailActivity.connectedPeripheral.mMTConnectionHandler.getMtSlotHandler().getSlotFrameModelMap().get(FrameType.FrameLineBeacon);
                lineBeaconMap = model.getMap();
                config.setProperties(lineBeaconMap);
                multiTextsView.bindItem(config);
                slotDataLayout.addView(multiTextsView);
                break;
            case FrameURL:
                multiTextsView = new MultiTextsView(getContext());
                config = new BeaconConfig();
                config.setName(getString(R.string.advData));
                config.setEnabled(true);
                config.setViewType(ViewType.TYPE_MULTIURL);
                config.setFrameType(FrameType.FrameURL);
                HashMap<String, String> urlMap;
                if (frameTypeSelect == frame.getFrameType()) {
                    urlMap = frame.getMap();
                } else {
                    UrlFrame urlFrame = new UrlFrame();
                    urlMap = urlFrame.getMap();
                }
                config.setProperties(urlMap);
                multiTextsView.bindItem(config);
                slotDataLayout.addView(multiTextsView);
                break;
            // Sensor and info types have no fields of their own and go straight to the shared
            // editors.
            case FrameTLM:
            case FrameHTSensor:

            case FrameForceSensor:
            case FrameLightSensor:
            case FramePIRSensor:
            case FrameTVOCSensor:
            case FrameTempSensor:
            case FrameSixAxis:
            case FrameMAG:
            case FrameAP:
            case FrameVibration:
            case FramePhotoresistance:
            case FrameTamperProof:
            case FrameLeakage:
            case FrameDeviceInfo:
            case FrameAccSensor:
                break;
            case FrameUnknown:
            default:
                return;
        }
        // Passes the field, which onItemSelected has just set to this same type.
        addSlotViews(frameType);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position supportedSlots.size() is not set. frameChanged becomes true when the choice
        // differs from the stored type: stored FrameUID with URL chosen sets it, and choosing UID
        // again leaves it set. Each selection rebuilds the editors from the stored frame, dropping
        // values typed into the earlier ones.
        if (position == supportedSlots.size()) {
            if (frame.getFrameType() != FrameType.FrameNone) {
                frameChanged = true;
            }
        } else {
            if (frame.getFrameType() != supportedSlots.get(position)) {
                frameChanged = true;
            }
        }
        frameType = position == supportedSlots.size() ? FrameType.FrameNone : supportedSlots.get(position);
        switchFrameType(frameType);
    }


    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {

            case R.id.sb_adv:
                // Progress 9 gives 1000 ms.
                int interval = progress * 100 + 100;
                advIntervalText.setText(interval + "ms");
                break;
            case R.id.sb_rssiat:
                // Progress 68 gives -59 dBm.
                rssiText.setText((progress - 127) + "dBm");
                break;
            case R.id.sb_txpower:
                Log.i("onProgressChanged", "onProgressChanged: i=" + progress);
                // Progress is turned back into a power, so progress 5 with a minimum of -8 asks
                // for -3 dBm, and the thumb then moves to the power getNearestTxPower returns;
                // saveFrame's minTxPower plus progress yields that same power.
                int power = TxPowerUtils.getNearestTxPower(progress + minTxPower, txPowers);
                seekBar.setProgress(power - minTxPower);
                txPowerText.setText(power + "dBm");
                break;
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Any of the three bars counts as a change; only the interval bar also lets saveFrame take
        // the bar's interval.
        seekBarTouched = true;
        if (seekBar.getId() == R.id.sb_adv) {
            advSeekBarTouched = true;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only save_changes is handled here; every item still goes on to the superclass.
        if (id == R.id.save_changes) {
            saveFrame();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Refuses to leave every slot empty, saves pending triggers, then builds and checks a frame of
     * the chosen type and starts its write. A failed check shows a toast and returns before the
     * writing dialog is shown. The data types read their fields from multiTextsView, so they need
     * the editor switchFrameType built.
     */
    public void saveFrame() {

        // In the loop below, frames, curSlot and frameType are locals that shadow the fields. The
        // current slot's type is replaced by the one selected here. allNone stays true only when
        // every slot would end up FrameNone, and that case is refused.
        boolean allNone = true;
        for (MinewFrame frames : frames) {
            int curSlot = frames.getCurSlot();
            FrameType frameType = frames.getFrameType();
            if (this.curSlot == curSlot) {
                frameType = this.frameType;
            }
            if (frameType != FrameType.FrameNone) {
                allNone = false;
            }
        }

        if (allNone) {
            // The dialog cannot be cancelled; its OK button discards the pending choice by
            // reloading the stored frame and clearing the flags.
            AlertDialog.Builder builder = new AlertDialog.Builder(getContextSafe());
            builder.setMessage(getString(R.string.allframenone_tip));
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    refreshFrame();
                    resetChangeFlags();
                }
            });
            builder.show();
            return;
        }

        Map<String, String> map = null;
        if (multiTextsView != null) {
            map = multiTextsView.getData();
        }
        // Triggers are saved before the frame checks below, so they are saved even when a check
        // then returns early.
        if (triggerView != null) {
            triggerView.saveTrigger();
        }
        MinewFrame fr;
        switch (frameType) {
            case FrameNone:
                fr = new MinewFrame();
                fr.setFrameType(FrameType.FrameNone);
                writeFrame(fr, curSlot);
                break;
            case FrameiBeacon:
                String uuid = map.get("UUID");
                String major = map.get("Major");
                final String minor = map.get("Minor");
                IBeaconFrame iBeaconFrame = new IBeaconFrame();
                fr = iBeaconFrame;
                fr.setFrameType(FrameType.FrameiBeacon);
                iBeaconFrame.setUuid(uuid);
                // Major and minor are parsed only after FrameUtils.checkIntNumber accepts both;
                // otherwise the save ends with the major/minor toast.
                if (FrameUtils.checkIntNumber(major) && FrameUtils.checkIntNumber(minor)) {
                    iBeaconFrame.setMajor(Integer.parseInt(major));
                    iBeaconFrame.setMinor(Integer.parseInt(minor));
                } else {
                    if(dialogListener != null) {
                        dialogListener.handleItemEvent(ItemEvent.Dismiss_Dialog);
                    }
                    ((Activity) getContextSafe()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getContext(), getString(R.string.majororminorerr), Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
                // Radio power is minTxPower plus progress, the inverse of the offset bindViews
                // used, so an untouched bar sends the stored power back.
                fr.setRadiotxPower(minTxPower + txPowerSeekBar.getProgress());
                // A released interval bar or an empty stored slot takes the bar value, progress 9
                // being 1000 ms; otherwise the stored interval is kept exactly, so a stored 1050
                // stays 1050 though the bar shows 1100.
                fr.setAdvInterval(advSeekBarTouched || frame.getFrameType() == FrameType.FrameNone ? 100 + advSeekBar.getProgress() * 100 : frame.getAdvInterval());
                fr.setAdvtxPower(rssiSeekBar.getProgress() - 127);
                // checkWriteData runs after every field is set, so it sees the finished frame.
                if (!iBeaconFrame.checkWriteData()) {
                    if (dialogListener != null) {
                        dialogListener.handleItemEvent(ItemEvent.Dismiss_Dialog);
                    }
                    Toast.makeText(getContext(), getString(R.string.dataformatincorrect), Toast.LENGTH_SHORT).show();
                    return;
                }
                writeFrame(fr, curSlot);
                break;
            case FrameAltBeacon:
                String auuid = map.get("UUID");
                String amajor = map.get("Major");
                final String aminor = map.get("Minor");
                AltBeaconFrame altBeaconFrame = new AltBeaconFrame();
                fr = altBeaconFrame;
                fr.setFrameType(FrameType.FrameAltBeacon);
                altBeaconFrame.setUuid(auuid);
                if (FrameUtils.checkIntNumber(amajor) && FrameUtils.checkIntNumber(aminor)) {
                    altBeaconFrame.setMajor(Integer.parseInt(amajor));
                    altBeaconFrame.setMinor(Integer.parseInt(aminor));
                } else {
                    if (dialogListener != null) {
                        dialogListener.handleItemEvent(ItemEvent.Dismiss_Dialog);
                    }
                    ((Activity) getContextSafe()).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getContext(), getString(R.string.majororminorerr), Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
                fr.setRadiotxPower(minTxPower + txPowerSeekBar.getProgress());
                fr.setAdvInterval(advSeekBarTouched || frame.getFrameType() == FrameType.FrameNone ? 100 + advSeekBar.getProgress() * 100 : frame.getAdvInterval());
                fr.setAdvtxPower(rssiSeekBar.getProgress() - 127);
                if (!altBeaconFrame.checkWriteData()) {
                    if (dialogListener != null) {
                        dialogListener.handleItemEvent(ItemEvent.Dismiss_Dialog);
                    }
                    Toast.makeText(getContext(), getString(R.string.dataformatincorrect), Toast.LENGTH_SHORT).show();
                    return;
                }
                LogUtils.e("altBeaconFrame", "params=" + fr.toString());
                writeFrame(fr, curSlot);
                break;
            case FrameUID:
                String namespaceId = map.get("NameSpace ID");
                String instanceId = map.get("Instance ID");
                UidFrame uidFrame = new UidFrame();
                uidFrame.setFrameType(FrameType.FrameUID);
                uidFrame.setNamespaceId(namespaceId);
                uidFrame.setInstanceId(instanceId);
                // This branch also records the slot number on the frame before writing it.
                uidFrame.setCurSlot(curSlot);
                uidFrame.setRadiotxPower(minTxPower + txPowerSeekBar.getProgress());
                uidFrame.setAdvInterval(advSeekBarTouched || frame.getFrameType() == FrameType.FrameNone ? 100 + advSeekBar.getProgress() * 100 : frame.getAdvInterval());
                uidFrame.setAdvtxPower(rssiSeekBar.getProgress() - 127);
                if (!uidFrame.checkWriteData()) {
                    if (dialogListener != null) {
                        dialogListener.handleItemEvent(ItemEvent.Dismiss_Dialog);
                    }
                    Toast.makeText(getContext(), getString(R.string.dataformatincorrect), Toast.LENGTH_SHORT).show();
                    return;
                }
                writeFrame(uidFrame, curSlot);
                break;
            case FrameLineBeacon:
                LineBeaconFrame lineBeaconFrame = null;
                // LineBeacon may sit in only one slot: another slot already holding it ends the
                // save.
                for (MinewFrame f : frames) {
                    if (f.getFrameType() == frameType && f.getCurSlot() != curSlot) {
                        if (dialogListener != null) {
                            dialogListener.handleItemEvent(ItemEvent.Dismiss_Dialog);
                        }
                        Toast.makeText(getContext(), getString(R.string.cantwritesamedynamicdata), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                String hwid = map.get("Hwid");
                String vendor_key = map.get("Vendor_Key");
                String lot_key = map.get("Lot_Key");
                // All three keys are required; the format checks below run only when none of them
                // is empty.
                if (TextUtils.isEmpty(hwid) || TextUtils.isEmpty(vendor_key) || TextUtils.isEmpty(lot_key)) {
                    Toast.makeText(getContext(), getString(R.string.not_empty), Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    if (!FrameUtils.checkHwid(hwid)) {
                        Toast.makeText(getContext(), getString(R.string.hint_hwid), Toast.LENGTH_SHORT).show();
                        dialogListener.handleItemEvent(ItemEvent.Dismiss_Dialog);
                        return;
                    }
                    if (!FrameUtils.checkVendorKey(vendor_key)) {
                        Toast.makeText(getContext(), getString(R.string.hint_vendorKey), Toast.LENGTH_SHORT).show();
                        dialogListener.handleItemEvent(ItemEvent.Dismiss_Dialog);
                        return;
                    }
                    if (!FrameUtils.checkLotKey(lot_key)) {
                        Toast.makeText(getContext(), getString(R.string.hint_lotKey), Toast.LENGTH_SHORT).show();
                        dialogListener.handleItemEvent(ItemEvent.Dismiss_Dialog);
                        return;
                    }

                    MTSlotHandler mtSlotHandler = DetailActivity.connectedPeripheral.mMTConnectionHandler.getMtSlotHandler();
                    LineBeaconModel model = new LineBeaconModel(hwid, vendor_key, lot_key);
                    lineBeaconFrame = new LineBeaconFrame();
                    lineBeaconFrame.setFrameType(frameType);
                    lineBeaconFrame.setRadiotxPower(txPowerSeekBar.getProgress() + minTxPower);
                    lineBeaconFrame.setAdvInterval(advSeekBarTouched || frame.getFrameType() == FrameType.FrameNone ? 100 + advSeekBar.getProgress() * 100 : frame.getAdvInterval());
                    lineBeaconFrame.setAdvtxPower(rssiSeekBar.getProgress() - 127);
                    // Final copy so the anonymous callbacks below can pass it to writeFrame.
                    final LineBeaconFrame lineFrame = lineBeaconFrame;
                    // Both key writes go out back to back, and the device answers them in order.
                    // The slot frame is written only once both keys are stored; a rejected key
                    // fails the save as a rejected slot write does.
                    final boolean[] hwidStored = {false};
                    mtSlotHandler.writeHWIDAndVendorKey(model, new MTCOperationCallback() {
                        @Override
                        public void onOperation(boolean success, MTException error) {
                            hwidStored[0] = success;
                        }
                    });
                    mtSlotHandler.writeLotKey(model, new MTCOperationCallback() {
                        @Override
                        public void onOperation(boolean success, MTException error) {
                            if (success && hwidStored[0]) {
                                writeFrame(lineFrame, curSlot);
                            } else {
                                // Reuses SlotWriteCallback's failure path, which dismisses the
                                // dialog and shows the write-failed toast.
                                new SlotWriteCallback(SlotConfigFragment.this, lineFrame).onOperation(false, error);
                            }
                        }
                    });
                }
                break;
            case FrameURL:
                String url = map.get("Url");
                UrlFrame urlFrame = new UrlFrame();
                urlFrame.setFrameType(FrameType.FrameURL);
                urlFrame.setUrlString(url);
                urlFrame.setRadiotxPower(minTxPower + txPowerSeekBar.getProgress());
                urlFrame.setAdvInterval(advSeekBarTouched || frame.getFrameType() == FrameType.FrameNone ? 100 + advSeekBar.getProgress() * 100 : frame.getAdvInterval());
                urlFrame.setAdvtxPower(rssiSeekBar.getProgress() - 127);
                if (!urlFrame.checkWriteData()) {
                    if (dialogListener != null) {
                        dialogListener.handleItemEvent(ItemEvent.Dismiss_Dialog);
                    }
                    Toast.makeText(getContext(), getString(R.string.dataformatincorrect), Toast.LENGTH_SHORT).show();
                    return;
                }
                writeFrame(urlFrame, curSlot);
                break;
            case FrameTLM:
            case FrameHTSensor:
            case FrameForceSensor:
            case FrameLightSensor:
            case FramePIRSensor:
            case FrameTVOCSensor:
            case FrameTempSensor:
            case FrameSixAxis:
            case FrameMAG:
            case FrameAP:
            case FrameVibration:
            case FramePhotoresistance:
            case FrameTamperProof:
            case FrameLeakage:
                MinewFrame tlmFrame = new MinewFrame();
                tlmFrame.setFrameType(frameType);
                tlmFrame.setRadiotxPower(minTxPower + txPowerSeekBar.getProgress());
                tlmFrame.setAdvInterval(advSeekBarTouched || frame.getFrameType() == FrameType.FrameNone ? 100 + advSeekBar.getProgress() * 100 : frame.getAdvInterval());
                // Leakage sends no calibrated RSSI, matching its hidden RSSI row; TLM and tamper
                // slots send the bar value even though their row is hidden.
                if (frameType != FrameType.FrameLeakage) {
                    tlmFrame.setAdvtxPower(rssiSeekBar.getProgress() - 127);
                }

                // Both checks look for the chosen type in some other slot; any match ends the
                // save, and checkDuplicateFrame has already reported it.
                boolean isDuplicate = checkDuplicateFrame();
                for (MinewFrame f : frames) {
                    if (f.getFrameType() == frameType && f.getCurSlot() != curSlot) {
                        isDuplicate = true;
                    }
                }
                if (isDuplicate) {
                    // checkDuplicateFrame has already dismissed the dialog and shown the toast.
                    return;
                }
                writeFrame(tlmFrame, curSlot);
                break;
            case FrameAccSensor:

                MinewFrame accFrame = new MinewFrame();
                accFrame.setFrameType(frameType);
                accFrame.setRadiotxPower(minTxPower + txPowerSeekBar.getProgress());
                accFrame.setAdvInterval(advSeekBarTouched || frame.getFrameType() == FrameType.FrameNone ? 100 + advSeekBar.getProgress() * 100 : frame.getAdvInterval());
                accFrame.setAdvtxPower(rssiSeekBar.getProgress() - 127);

                boolean isDuplicate2 = checkDuplicateFrame();
                for (MinewFrame f : frames) {
                    if (f.getFrameType() == frameType && f.getCurSlot() != curSlot) {
                        isDuplicate2 = true;
                    }
                }
                if (isDuplicate2) {
                    // checkDuplicateFrame has already dismissed the dialog and shown the toast.
                    return;
                }
                writeFrame(accFrame, curSlot);
                // Acc settings are sent right after the slot write starts, without waiting for its
                // result; at ODR index 0 the bar counts seconds, so 5 is sent as 5000.
                if (connectionHandler.haveAccSet) {
                    int threshold = thresholdSeekBar.getProgress();
                    int duration = durationSeekBar.getProgress();
                    int odr = odrIndex;
                    if (odr == 0) {
                        duration *= 1000;
                    }
                    int finalDuration = duration;
                    connectionHandler.setAccValue(new MTCOperationCallback() {
                        @Override
                        public void onOperation(boolean success, MTException error) {
                            // On success the cached model takes the sent values, so a later
                            // loadAccSettings treats them as the originals, and accChanged clears.
                            if (success) {
                                accModel.setOdr(odr);
                                accModel.setWakeupThreshold(threshold);
                                accModel.setWakeupDuration(finalDuration);
                                accChanged = false;
                            }
                        }
                    }, odr, threshold, duration);
                }
                break;
            case FrameDeviceInfo:
                DeviceInfoFrame deviceInfoFrame = new DeviceInfoFrame();
                deviceInfoFrame.setFrameType(FrameType.FrameDeviceInfo);
                deviceInfoFrame.setRadiotxPower(minTxPower + txPowerSeekBar.getProgress());
                deviceInfoFrame.setAdvInterval(advSeekBarTouched || frame.getFrameType() == FrameType.FrameNone ? 100 + advSeekBar.getProgress() * 100 : frame.getAdvInterval());
                deviceInfoFrame.setAdvtxPower(rssiSeekBar.getProgress() - 127);

                // Only one slot may hold device info; another slot with it ends the save.
                boolean hasDuplicate = false;
                for (MinewFrame f : frames) {
                    if (f.getFrameType() == FrameType.FrameDeviceInfo && f.getCurSlot() != curSlot) {
                        hasDuplicate = true;
                    }
                }
                if (hasDuplicate) {
                    if (dialogListener != null) {
                        dialogListener.handleItemEvent(ItemEvent.Dismiss_Dialog);
                    }
                    Toast.makeText(getContext(), getString(R.string.cantwritesamedynamicdata), Toast.LENGTH_SHORT).show();
                    return;
                }
                writeFrame(deviceInfoFrame, curSlot);
                break;
        }
        // Shown only when no check above returned, after the write has started. The text is stored
        // on the Show_Dialog enum constant, which is shared, so it is set again before each send.
        if (dialogListener != null) {
            ItemEvent eventDialog = ItemEvent.Show_Dialog;
            eventDialog.seteValue(getString(R.string.writingdata));
            dialogListener.handleItemEvent(eventDialog);

        }
    }

    /**
     * Reads the device's wake-up threshold, duration and ODR as the baseline, positions the bars
     * through applyOdrRange's restore branch, then attaches the listeners; without accModel
     * nothing is set up, listeners included.
     */
    public void loadAccSettings() {
        if (accModel == null) {
            return;
        }
        this.originalThreshold = accModel.getWakeupThreshold();
        this.originalDuration = accModel.getWakeupDuration();
        thresholdSeekBar.setProgress(originalThreshold);
        thresholdText.setText(originalThreshold + " mg");
        originalOdr = accModel.getOdr();
        odrIndex = originalOdr;
        applyOdrRange(originalOdr);
        bindListeners();
    }

    /**
     * Nine labels whose positions are the ODR values accModel stores, so setSelection can take
     * getOdr directly and position 0 is the one counted in seconds.
     */
    public void setupOdrSpinner() {
        if (accModel == null) {
            return;
        }
        odrList = new LinkedList<>();
        odrList.add("1Hz");
        odrList.add("10Hz");
        odrList.add("25Hz");
        odrList.add("50Hz");
        odrList.add("100Hz");
        odrList.add("200Hz");
        odrList.add("400Hz");
        odrList.add("1.6kHz");
        odrList.add("5.376kHz");

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getContextSafe(),
                android.R.layout.simple_spinner_item, odrList);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        odrSpinner.setAdapter(arrayAdapter);
        odrSpinner.setSelection(accModel.getOdr());
    }

    /**
     * Clears the flags hasUnsavedChanges reads from this fragment, plus the editors' data and
     * advertise flags. rateChanged is not among them; it clears when writeFrame's rate callback
     * makes oldBroadcastRate equal to the new rate.
     */
    public void resetChangeFlags() {
        frameChanged = false;
        if (multiTextsView != null) {
            multiTextsView.setMultitextsChanged(false);
        }
        seekBarTouched = false;
        if (triggerView != null) {
            triggerView.setAdvertiseChanged(false);
        }
        advSeekBarTouched = false;
        accChanged = false;
    }

}
