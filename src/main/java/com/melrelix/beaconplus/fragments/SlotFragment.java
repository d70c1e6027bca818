/*
 * Edits one advertising slot of the beacon held in DetailActivity.selectedBeacon. The host passes
 * the slot with setSlotData before the view is created; onCreateView then reads the device's
 * supported frame types and tx powers, fills the type spinner and selects the stored type. Each
 * spinner choice rebuilds the data area through buildTypeViews: a text editor for iBeacon, UID,
 * URL and LineBeacon, then the interval, RSSI and tx power bars and, on capable devices, a trigger
 * view. Change flags set by the spinner, the bars and the child views feed hasChanges and are
 * cleared by resetChanged. saveSlot turns the current inputs into a new slot object, checks it,
 * writes it through the device with a WriteSlotCallback and asks the listener for a progress
 * dialog.
 */
package com.melrelix.beaconplus.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.melrelix.beaconplus.R;
import com.melrelix.beaconplus.activitys.DetailActivity;
import com.melrelix.beaconplus.enums.ItemEvent;
import com.melrelix.beaconplus.enums.ViewType;
import com.melrelix.beaconplus.sdk.enums.FrameType;
import com.melrelix.beaconplus.widgets.MultiTextsView;
import com.melrelix.beaconplus.widgets.TriggerView;
import com.melrelix.beaconplus.model.MultiTextsData;
import com.melrelix.beaconplus.listener.FragmentListener;
import com.melrelix.beaconplus.utils.TxPowerUtils;
import com.melrelix.beaconplus.sdk.BeaconDevice;
import com.melrelix.beaconplus.sdk.LineBeaconService;
import com.melrelix.beaconplus.sdk.utils.FrameValidator;
import com.melrelix.beaconplus.sdk.slots.BeaconSlot;
import com.melrelix.beaconplus.sdk.slots.iBeaconSlot;
import com.melrelix.beaconplus.sdk.slots.UidSlot;
import com.melrelix.beaconplus.sdk.slots.UrlSlot;
import com.melrelix.beaconplus.sdk.slots.LineBeaconSlot;
import com.melrelix.beaconplus.sdk.slots.DeviceInfoSlot;
import com.melrelix.beaconplus.sdk.linebeacon.model.LineBeaconConfig;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own listener for the type spinner and for all three seek bars, and tells the bars
 * apart by view id in onProgressChanged and onStopTrackingTouch.
 */
public class SlotFragment extends Fragment implements AdapterView.OnItemSelectedListener, SeekBar.OnSeekBarChangeListener {


    @BindView(R.id.title)
    TextView mTitle;

    @BindView(R.id.spinner)
    Spinner mSpinner;

    @BindView(R.id.header_card)
    CardView mHeaderCard;

    @BindView(R.id.ll_slotdata)
    LinearLayout mLlSlotdata;

    @BindView(R.id.ll_header)
    LinearLayout mLlHeader;

    /**
     * Set when the views are bound in onCreateView and released in onDestroyView.
     */
    Unbinder unbinder;
    /**
     * Type picked in the spinner, which may differ from slotData's stored type; loadSlot sets it
     * from the stored slot, onItemSelected overwrites it, and saveSlot builds the new slot from
     * it.
     */
    private FrameType slotType = FrameType.FrameUnknown;
    /**
     * Slot number on the device, taken from slotData in loadSlot and used to tell this slot apart
     * from the device's other slots.
     */
    private int slotIndex;
    /**
     * Slot as last read from the device. It must be set before onCreateView, because loadSlot
     * reads it straight away, and its type and interval are the reference against which changes
     * are judged.
     */
    BeaconSlot slotData;

    /**
     * Holds the editor of the last text type built; buildTypeViews replaces it only for the text
     * frame types.
     */
    private MultiTextsView multiTextsView;
    /**
     * Created only when the device supports triggers, so every use checks it for null.
     */
    private TriggerView triggerView;

    /**
     * Optional receiver of dialog show and dismiss events; most calls check it for null first.
     */
    FragmentListener eventListener;
    private List<FrameType> frameTypes;
    /**
     * Tx power levels the device supports, used to work out the bar range and to snap chosen
     * values.
     */
    private byte[] frameBytes;
    /**
     * Bounds of the tx power bar; bar position 0 stands for minTxPower.
     */
    private byte maxTxPower, minTxPower;
    private TextView advValueText, rssiValueText, txPowerValueText;
    private SeekBar advSeekBar, rssiSeekBar, txPowerSeekBar;

    /**
     * Set only when the user lets go of the interval bar; saveSlot then takes the interval from
     * the bar instead of keeping the stored one.
     */
    private boolean advIntervalChanged;
    /**
     * Set when the spinner choice differs from the stored type; it stays set until resetChanged,
     * even if the user picks the stored type again.
     */
    private boolean typeChanged;
    /**
     * Set when the user releases any of the three bars.
     */
    private boolean seekChanged;
    /**
     * Parent passed to onCreateView, kept as the parent for inflating the interval layout and as
     * the context source when the fragment has no activity.
     */
    private ViewGroup container;

    /**
     * Writes to the device of the selected beacon, not to slotData; the callback receives this
     * fragment and the slot that was sent.
     */
    private void writeData(BeaconSlot slotData, int slotIndex) {
        BeaconDevice beaconDevice = DetailActivity.selectedBeacon.beaconDevice;
        beaconDevice.writeSlot(slotData, slotIndex, new WriteSlotCallback(this, slotData));

    }

    /**
     * Needs the bound views and slotData. loadFrameInfo has to run before the frameTypes check
     * below, which would otherwise find the list unset; a stored type the device does not list is
     * then shown as unset.
     */
    final void loadSlot() {
        slotType = slotData.getFrameType();
        slotIndex = slotData.getSlotNumber();
        mHeaderCard.setVisibility(View.VISIBLE);

        loadFrameInfo();
        if (!frameTypes.contains(slotType)) {
            slotType = FrameType.FrameNone;
        }
        setupSpinner();

    }

    /**
     * Reports whether another slot of the device already has the type picked in the spinner,
     * skipping the current slot by its number. On a hit the listener's dialog is dismissed and a
     * toast is shown before returning true.
     */
    private boolean checkDuplicateSlot() {

        boolean duplicate = false;
        for (BeaconSlot beaconSlot : DetailActivity.selectedBeacon.beaconDevice
                .slots) {
            if (beaconSlot.getFrameType() == slotType && beaconSlot.getSlotNumber() != slotIndex) {
                duplicate = true;
            }
        }
        if (duplicate) {
            if (eventListener != null)
                eventListener.onItemEvent(ItemEvent.Dismiss_Dialog);
            Toast.makeText(getActivity(), getString(R.string.cantwritesamedynamicdata), Toast.LENGTH_SHORT).show();
        }
        return duplicate;

    }

    /**
     * Reads the device's features; the tx power list feeds both the bar bounds here and the
     * snapping in onProgressChanged.
     */
    private void loadFrameInfo() {
        frameBytes = DetailActivity.selectedBeacon.beaconDevice.features.getTxPowers();
        frameTypes = DetailActivity.selectedBeacon.beaconDevice.features.getFrameTypes();

        maxTxPower = TxPowerUtils.getMaxTxPower(frameBytes);
        minTxPower = TxPowerUtils.getMinTxPower(frameBytes);

    }

    private void selectCurrentType() {
        if (!frameTypes.contains(slotData.getFrameType())) {
            // The "not set" entry sits at index frameTypes.size(), after all the device's types.
            // An empty slot, or one whose type the device does not list, selects it, as loadSlot
            // treats it.
            mSpinner.setSelection(frameTypes.size());
        }
        // For a listed type the loop overrides any earlier selection with that type's position; it
        // relies on the spinner listing the frameTypes entries in the same order.
        for (int i = 0; i < frameTypes.size(); i++) {
            if (slotData.getFrameType() == frameTypes.get(i)) {
                mSpinner.setSelection(i);
                return;
            }
        }

    }

    /**
     * Falls back to the container's context when the fragment has no activity; container is only
     * set once onCreateView has run.
     */
    final Context getSafeContext() {
        return getActivity() == null ? container.getContext() : getActivity();

    }

    /**
     * Binds the three bars of a freshly inflated interval layout, sets their ranges, starting
     * positions and labels from slotData, and attaches the listeners last.
     */
    private void bindSeekBars(View view) {
        advSeekBar = (SeekBar) view.findViewById(R.id.sb_adv);
        rssiSeekBar = (SeekBar) view.findViewById(R.id.sb_rssiat);
        txPowerSeekBar = (SeekBar) view.findViewById(R.id.sb_txpower);
        TextView tvRssiAt = (TextView) view.findViewById(R.id.rssiat);
        advValueText = (TextView) view.findViewById(R.id.advvalue);
        rssiValueText = (TextView) view.findViewById(R.id.rssivalue);
        txPowerValueText = (TextView) view.findViewById(R.id.txpowervalue);

        // The label follows the type picked in the spinner at build time: the iBeacon and
        // LineBeacon choices measure RSSI at 1 m, all others at 0 m.
        tvRssiAt.setText((slotType == FrameType.FrameiBeacon || slotType == FrameType.FrameLineBeacon) ? "Rssi @ 1m" : "Rssi @ 0m");

        // the interval bar runs in 100 ms steps starting at 100 ms
        advSeekBar.setMax(49);
        int advtemp = slotData.getAdvInterval();
        // Rounds the stored interval to the nearest 100 ms by adding its remainder before the
        // division: 250 becomes 300 and maps to position 2, while 230 becomes 260 and maps to
        // position 1 (200 ms). Positions run 0 to 49, so only 100 to 5000 ms fall inside the bar.
        int advinterval = slotData.getAdvInterval() % 100 != 0 ? advtemp + (slotData.getAdvInterval() % 100) : advtemp;
        advSeekBar.setProgress(advinterval / 100 - 1);
        // An unset slot shows the bar's value; any other slot shows the exact stored interval, so
        // 250 ms reads 250ms even though the bar sits at 300.
        advValueText.setText((slotData.getFrameType() == FrameType.FrameNone ? (advSeekBar.getProgress() * 100 + 100) : (slotData.getAdvInterval())) + "ms");

        // The RSSI bar covers -127 to 0 dBm with position = rssiAt + 127, so -59 dBm sits at 68.
        rssiSeekBar.setMax(127);
        rssiSeekBar.setProgress(slotData.getRssiAt() + 127);
        rssiValueText.setText(slotData.getRssiAt() + "dBm");

        // The tx power bar spans minTxPower to maxTxPower; with a range of -20 to 4 dBm it has 24
        // steps and 0 dBm sits at position 20.
        txPowerSeekBar.setMax(maxTxPower - minTxPower);
        txPowerSeekBar.setProgress(slotData.getTxPower() - minTxPower);
        txPowerValueText.setText(slotData.getTxPower() + "dBm");


        // Attaching the listeners after the setProgress calls above keeps those calls from
        // reaching onProgressChanged.
        advSeekBar.setOnSeekBarChangeListener(this);
        rssiSeekBar.setOnSeekBarChangeListener(this);
        txPowerSeekBar.setOnSeekBarChangeListener(this);


    }

    /**
     * Appends the interval and power bars below any editor already added, then a TriggerView for
     * this slot when the device's feature version is 4 or more and it has at least one trigger.
     * The layout is inflated against container only for its layout parameters and is attached to
     * mLlSlotdata instead.
     */
    private void addSlotViews(FrameType slotType) {
        LayoutInflater inflater = (LayoutInflater) getSafeContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View advInterval = inflater.inflate(R.layout.advinterval, container, false);
        bindSeekBars(advInterval);
        mLlSlotdata.addView(advInterval);

        if (DetailActivity.selectedBeacon.beaconDevice.features.getVersion().getValue() >= 4 && DetailActivity.selectedBeacon.beaconDevice.triggers.size() > 0) {
            triggerView = new TriggerView(getActivity(), container, slotIndex, DetailActivity.selectedBeacon.beaconDevice);
            mLlSlotdata.addView(triggerView);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Stored before loadSlot, because getSafeContext and addSlotViews rely on it.
        this.container = container;
        View view = inflater.inflate(R.layout.fragment_frame_slot, container, false);

        // Binding must come before loadSlot, which uses the header card and the spinner.
        unbinder = ButterKnife.bind(this, view);
        loadSlot();
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Called only because onCreate enabled the options menu; the menu holds the save item
        // handled in onOptionsItemSelected.
        inflater.inflate(R.menu.menu_beacon_config, menu);
    }

    public void setEventListener(FragmentListener eventListener) {
        this.eventListener = eventListener;

    }

    /**
     * Must be called before the view is created.
     */
    public void setSlotData(BeaconSlot slotData) {
        this.slotData = slotData;

    }

    /**
     * Clears the data area and rebuilds it for the given type. Each text type gets a
     * MultiTextsView; sensor, TLM, AP and DeviceInfo types get no editor, only the bars. Any other
     * type, FrameNone included, returns early and leaves the area empty.
     */
    public void buildTypeViews(FrameType slotType) {
        mLlSlotdata.removeAllViews();
        MultiTextsData multiTextsData = null;
        HashMap<String, String> hasmap;
        switch (slotType) {


            case FrameiBeacon:
                multiTextsView = new MultiTextsView(getActivity());
                multiTextsData = new MultiTextsData();
                multiTextsData.setTitle(getString(R.string.advData));
                multiTextsData.setEditable(true);
                multiTextsData.setViewType(ViewType.TYPE_MULTITEXTS);
                multiTextsData.setFrameType(FrameType.FrameiBeacon);
                // The stored values are shown only when the type matches the stored slot: a stored
                // UID slot switched to iBeacon shows a new iBeaconSlot's defaults, and switching
                // back to UID shows the stored UID values again.
                hasmap = slotType == slotData.getFrameType() ? slotData.getDisplayData() : new iBeaconSlot().getDisplayData();
                multiTextsData.setDataMap(hasmap);
                multiTextsView.setData(multiTextsData);
                mLlSlotdata.addView(multiTextsView);
                break;


            case FrameTVOCSensor:
            case FrameAccSensor:
            case FrameLightSensor:
            case FrameTempSensor:
            case FrameHTSensor:
            case FrameForceSensor:
            case FrameSixAxis:
            case FrameMAG:
            case FramePIRSensor:
            case FrameAP:
            case FrameDeviceInfo:
            case FrameTLM:
                break;
            case FrameUID:
                multiTextsView = new MultiTextsView(getActivity());
                multiTextsData = new MultiTextsData();
                multiTextsData.setTitle(getString(R.string.advData));
                multiTextsData.setEditable(true);
                multiTextsData.setViewType(ViewType.TYPE_MULTITEXTS);
                multiTextsData.setFrameType(FrameType.FrameUID);
                hasmap = slotType == slotData.getFrameType() ? slotData.getDisplayData() : new UidSlot().getDisplayData();
                multiTextsData.setDataMap(hasmap);
                multiTextsView.setData(multiTextsData);
                mLlSlotdata.addView(multiTextsView);
                break;

            case FrameURL:
                multiTextsView = new MultiTextsView(getActivity());
                multiTextsData = new MultiTextsData();
                multiTextsData.setTitle(getString(R.string.advData));
                multiTextsData.setEditable(true);
                // URL uses its own view type, unlike the other text frames.
                multiTextsData.setViewType(ViewType.TYPE_MULTIURL);
                multiTextsData.setFrameType(FrameType.FrameURL);
                hasmap = slotType == slotData.getFrameType() ? slotData.getDisplayData() : new UrlSlot().getDisplayData();
                multiTextsData.setDataMap(hasmap);
                multiTextsView.setData(multiTextsData);
                mLlSlotdata.addView(multiTextsView);
                break;

            case FrameLineBeacon:
                multiTextsView = new MultiTextsView(getActivity());
                multiTextsData = new MultiTextsData();
                multiTextsData.setTitle(getString(R.string.advData));
                multiTextsData.setEditable(true);
                multiTextsData.setViewType(ViewType.TYPE_MULTITEXTS);
                multiTextsData.setFrameType(FrameType.FrameLineBeacon);
                slotData.getFrameType();
                // LineBeacon data always comes from the device's stored configuration
                hasmap = ((LineBeaconConfig) DetailActivity.selectedBeacon.beaconDevice.getLineBeaconService().getLineBeaconConfigs()
                        .get(FrameType.FrameLineBeacon)).toMap();
                multiTextsData.setDataMap(hasmap);
                multiTextsView.setData(multiTextsData);
                mLlSlotdata.addView(multiTextsView);
                break;

            default:
                return;

        }

        // Uses the field, which onItemSelected has just set to the same value as the argument.
        addSlotViews(this.slotType);


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Save runs saveSlot; the item is still passed on to the superclass afterwards.
        if (item.getItemId() == R.id.save_changes) {
            saveSlot();


        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears every change flag, including those held by the child views, so hasChanges reports
     * false until the user edits again.
     */
    public void resetChanged() {
        typeChanged = false;
        if (multiTextsView != null)
            multiTextsView.setMultitextsChanged(false);
        seekChanged = false;
        if (triggerView != null) {
            triggerView.setAdvertiseChanged(false);
        }
        advIntervalChanged = false;
    }

    /**
     * Builds one label per supported type plus a final "not set" entry, so the unset choice sits
     * at index frameTypes.size(), the index that selectCurrentType and onItemSelected use for
     * FrameNone. Types outside the switch get no label, and the selection is made before the
     * listener is attached.
     */
    public void setupSpinner() {
        List<String> frameList = new LinkedList<>();
        for (FrameType frameType : frameTypes) {
            String frame = null;
            switch (frameType) {
                case FrameiBeacon:
                    frame = "iBeacon";
                    break;
                case FrameUID:
                    frame = "UID";
                    break;
                case FrameURL:
                    frame = "URL";
                    break;
                case FrameTLM:
                    frame = "TLM";
                    break;
                case FrameAccSensor:
                    frame = "ACC";
                    break;
                case FrameHTSensor:
                    frame = "HT";
                    break;
                case FrameForceSensor:
                    frame = "FORCE";
                    break;
                case FrameLightSensor:
                    frame = "LIGHT";
                    break;
                case FramePIRSensor:
                    frame = "PIR";
                    break;
                case FrameTVOCSensor:
                    frame = "TVOC";
                    break;
                case FrameTempSensor:
                    frame = "Temp";
                    break;
                case FrameSixAxis:
                    frame = "SixAxis";
                    break;
                case FrameMAG:
                    frame = "MAG";
                    break;
                case FrameAP:
                    frame = "AP";
                    break;
                case FrameDeviceInfo:
                    frame = "DeviceInfo";
                    break;
                case FrameLineBeacon:
                    frame = "LineBeacon";
                    break;
                default:
                    continue;
            }
            frameList.add(frame);
        }
        // the last entry stands for an unset slot (FrameNone)
        frameList.add(getString(R.string.notset));
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(getSafeContext(), android.R.layout.simple_spinner_item, frameList);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinner.setAdapter(spinnerAdapter);
        selectCurrentType();
        mSpinner.setOnItemSelectedListener(this);
        // A click on the header row is handled by a HeaderClickListener that holds this fragment.
        mLlHeader.setOnClickListener(new HeaderClickListener(this));

    }

    public boolean hasChanges() {
        boolean temp;
        // This switches on the stored type, not the one chosen in the spinner; a type the device
        // does not list counts as unset. For the text frames it needs multiTextsView to have been
        // built already. The single | evaluates every flag getter, without short-circuit.
        switch (frameTypes.contains(slotData.getFrameType()) ? slotData.getFrameType() : FrameType.FrameNone) {
            case FrameiBeacon:
            case FrameUID:
            case FrameURL:
            case FrameLineBeacon:
                temp = multiTextsView.isMultitextsChanged();
                if (triggerView != null) {
                    temp = temp | seekChanged | typeChanged | triggerView.isTriggerChanged() | triggerView.isAdvertiseChanged();
                } else {
                    temp = temp | seekChanged | typeChanged;
                }
                break;
            case FrameNone:
                // An unset slot has no editor or bars to compare, so only a type change counts.
                return typeChanged;
            case FrameLightSensor:
            case FramePIRSensor:
            case FrameMAG:
            case FrameHTSensor:
            case FrameAP:
            case FrameAccSensor:
            case FrameDeviceInfo:
            case FrameForceSensor:
            case FrameSixAxis:
            case FrameTVOCSensor:
            case FrameTLM:
            case FrameTempSensor:
                // These types have no text editor, so only the bar, type and trigger flags count.
                if (triggerView != null) {
                    temp = seekChanged | typeChanged | triggerView.isTriggerChanged() | triggerView.isAdvertiseChanged();
                } else {
                    temp = seekChanged | typeChanged;
                }
                break;
            default:
                // Types outside both lists report no change.
                return false;


        }
        return temp;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu and onOptionsItemSelected to be called at all.
        setHasOptionsMenu(true);
    }

    /**
     * First refuses a write that would leave every slot unset, then builds a slot of the type
     * picked in the spinner from the editor, the bars and the stored interval, validates it,
     * writes it and asks the listener for a progress dialog. Each validation failure returns
     * before that dialog request.
     */
    public void saveSlot() {
        // This slot is counted as the type about to be written: on a device whose other slots are
        // all unset, choosing "not set" here keeps isAllFrameNone true and shows the dialog
        // instead of writing.
        boolean isAllFrameNone = true;
        for (BeaconSlot beaconSlot : DetailActivity.selectedBeacon.beaconDevice.slots) {
            int i = beaconSlot.getSlotNumber();
            FrameType frameType = beaconSlot.getFrameType();
            if (slotIndex == i) {
                frameType = slotType;
            }
            if (frameType != FrameType.FrameNone) {
                isAllFrameNone = false;
            }
        }
        if (isAllFrameNone) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getSafeContext())
                    .setMessage(getString(R.string.allframenone_tip))
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, new AllNoneDialogOkListener(this));
            builder.show();

        } else {
            // Only the text types read frameInfo; their editor is built by buildTypeViews for the
            // same type.
            Map<String, String> frameInfo = null;
            if (multiTextsView != null)
                frameInfo = multiTextsView.getTextsMap();
            if (triggerView != null)
                triggerView.saveTrigger();

            BeaconSlot newSlot;
            switch (slotType) {
                case FrameiBeacon:
                    String beaconuuid = frameInfo.get("UUID");
                    String beaconmajor = frameInfo.get("Major");
                    String beacinminor = frameInfo.get("Minor");
                    iBeaconSlot beaconSlot = new iBeaconSlot();
                    beaconSlot.setFrameType(FrameType.FrameiBeacon);
                    beaconSlot.setUuid(beaconuuid);
                    // Parsing is reached only for major and minor values FrameValidator accepts as
                    // numeric; anything else goes to the invalid-data message.
                    if (FrameValidator.isNumeric(beaconmajor)
                            && FrameValidator.isNumeric(beacinminor)) {


                        beaconSlot.setMajor(Integer.parseInt(beaconmajor));
                        beaconSlot.setMinor(Integer.parseInt(beacinminor));
                        // Tx power is the bar position plus minTxPower and RSSI the position minus
                        // 127, undoing the mappings in bindSeekBars.
                        beaconSlot.setTxPower(txPowerSeekBar.getProgress() + minTxPower);
                        // The bar value (position * 100 + 100) is used only when the user moved
                        // the interval bar or the slot was unset; otherwise the exact stored
                        // interval is kept, so an untouched 250 ms is not rounded to 300.
                        beaconSlot.setAdvInterval(advIntervalChanged || slotData.getFrameType() == FrameType.FrameNone ? (advSeekBar.getProgress() * 100 + 100) : slotData.getAdvInterval());
                        beaconSlot.setRssiAt(rssiSeekBar.getProgress() - 127);
                        // isValid checks the whole slot; a failure dismisses the dialog and shows
                        // a format message without writing.
                        if (!beaconSlot.isValid()) {
                            if (eventListener != null)
                                eventListener.onItemEvent(ItemEvent.Dismiss_Dialog);
                            Toast.makeText(getActivity(), getString(R.string.dataformatincorrect), Toast.LENGTH_SHORT).show();
                            return;

                        }
                        writeData(beaconSlot, slotIndex);
                    } else {
                        // The invalid-data message is posted to the UI thread through the safe
                        // context, cast to Activity.
                        if (eventListener != null)
                            eventListener.onItemEvent(ItemEvent.Dismiss_Dialog);
                        ((Activity) getSafeContext())
                                .runOnUiThread(new ShowInvalidDataRunnable(this));

                        return;
                    }
                    break;
                case FrameUID:
                    String namspaceid = frameInfo.get("NameSpace ID");
                    String instanceid = frameInfo.get("Instance ID");
                    UidSlot uidSlot = new UidSlot();
                    uidSlot.setFrameType(FrameType.FrameUID);
                    uidSlot.setNamespaceId(namspaceid);
                    uidSlot.setInstanceId(instanceid);
                    uidSlot.setSlotNumber(slotIndex);
                    uidSlot.setTxPower(txPowerSeekBar.getProgress() + minTxPower);
                    uidSlot.setAdvInterval(advIntervalChanged || slotData.getFrameType() == FrameType.FrameNone ? (advSeekBar.getProgress() * 100 + 100) : slotData.getAdvInterval());
                    uidSlot.setRssiAt(rssiSeekBar.getProgress() - 127);
                    if (!uidSlot.isValid()) {
                        if (eventListener != null)
                            eventListener.onItemEvent(ItemEvent.Dismiss_Dialog);
                        Toast.makeText(getActivity(), getString(R.string.dataformatincorrect), Toast.LENGTH_SHORT).show();
                        return;

                    }
                    writeData(uidSlot, slotIndex);
                    break;
                case FrameURL:
                    String url = frameInfo.get("Url");
                    UrlSlot urlSlot = new UrlSlot();
                    urlSlot.setFrameType(FrameType.FrameURL);
                    urlSlot.setUrl(url);
                    urlSlot.setTxPower(txPowerSeekBar.getProgress() + minTxPower);
                    urlSlot.setAdvInterval(advIntervalChanged || slotData.getFrameType() == FrameType.FrameNone ? (advSeekBar.getProgress() * 100 + 100) : slotData.getAdvInterval());
                    urlSlot.setRssiAt(rssiSeekBar.getProgress() - 127);
                    if (!urlSlot.isValid()) {
                        if (eventListener != null)
                            eventListener.onItemEvent(ItemEvent.Dismiss_Dialog);
                        Toast.makeText(getActivity(), getString(R.string.dataformatincorrect), Toast.LENGTH_SHORT).show();
                        return;

                    }
                    writeData(urlSlot, slotIndex);

                    break;
                case FrameTVOCSensor:
                case FrameAccSensor:
                case FrameLightSensor:
                case FrameTempSensor:
                case FrameHTSensor:
                case FrameForceSensor:
                case FrameSixAxis:
                case FrameMAG:
                case FramePIRSensor:
                case FrameAP:
                case FrameTLM:
                    newSlot = new BeaconSlot();
                    newSlot.setFrameType(slotType);
                    newSlot.setTxPower(txPowerSeekBar.getProgress() + minTxPower);
                    newSlot.setAdvInterval(advIntervalChanged || slotData.getFrameType() == FrameType.FrameNone ? (advSeekBar.getProgress() * 100 + 100) : slotData.getAdvInterval());
                    newSlot.setRssiAt(rssiSeekBar.getProgress() - 127);
                    // The write is refused when any other slot already carries this type, so each
                    // of these types can occupy one slot only.
                    boolean duplicate = false;
                    for (BeaconSlot beaconSlot1 : DetailActivity.selectedBeacon.beaconDevice
                            .slots) {
                        if (beaconSlot1.getFrameType() == slotType && beaconSlot1.getSlotNumber() != slotIndex) {
                            duplicate = true;
                        }
                    }
                    if (duplicate) {
                        if (eventListener != null)
                            eventListener.onItemEvent(ItemEvent.Dismiss_Dialog);
                        Toast.makeText(getActivity(), getString(R.string.cantwritesamedynamicdata), Toast.LENGTH_SHORT).show();
                        return;

                    }
                    writeData(newSlot, slotIndex);
                    break;


                case FrameDeviceInfo:
                    // DeviceInfo uses its own slot class but follows the same one-slot rule as the
                    // sensor types.
                    newSlot = new DeviceInfoSlot();

                    newSlot.setFrameType(FrameType.FrameDeviceInfo);
                    newSlot.setTxPower(txPowerSeekBar.getProgress() + minTxPower);
                    newSlot.setAdvInterval(advIntervalChanged || slotData.getFrameType() == FrameType.FrameNone ? (advSeekBar.getProgress() * 100 + 100) : slotData.getAdvInterval());
                    newSlot.setRssiAt(rssiSeekBar.getProgress() - 127);
                    duplicate = false;
                    for (BeaconSlot beaconSlot1 : DetailActivity.selectedBeacon.beaconDevice
                            .slots) {
                        if (beaconSlot1.getFrameType() == FrameType.FrameDeviceInfo && beaconSlot1.getSlotNumber() != slotIndex) {
                            duplicate = true;
                        }
                    }
                    if (duplicate) {
                        if (eventListener != null)
                            eventListener.onItemEvent(ItemEvent.Dismiss_Dialog);
                        Toast.makeText(getActivity(), getString(R.string.cantwritesamedynamicdata), Toast.LENGTH_SHORT).show();
                        return;

                    }
                    writeData(newSlot, slotIndex);
                    break;


                case FrameNone:
                    // An unset slot is written with just its type; the bars are not read.
                    newSlot = new BeaconSlot();
                    newSlot.setFrameType(FrameType.FrameNone);
                    writeData(newSlot, slotIndex);
                    break;
                case FrameLineBeacon:
                    // LineBeacon checks run in order: no other LineBeacon slot, all three fields
                    // filled, then the format of hwid, vendor key and lot key. Each failure shows
                    // a message and returns before anything is sent.
                    boolean duplicateLine = false;
                    for (BeaconSlot beaconSlot1 : DetailActivity.selectedBeacon.beaconDevice
                            .slots) {
                        if (beaconSlot1.getFrameType() == slotType && beaconSlot1.getSlotNumber() != slotIndex) {
                            duplicateLine = true;
                        }
                    }
                    if (duplicateLine) {
                        if (eventListener != null)
                            eventListener.onItemEvent(ItemEvent.Dismiss_Dialog);
                        Toast.makeText(getActivity(), getString(R.string.cantwritesamedynamicdata), Toast.LENGTH_SHORT).show();
                        return;

                    }

                    String hwid = frameInfo.get("Hwid");
                    String vendor_key = frameInfo.get("Vendor_Key");
                    String lot_key = frameInfo.get("Lot_Key");
                    if (TextUtils.isEmpty(hwid) || TextUtils.isEmpty(vendor_key) || TextUtils.isEmpty(lot_key)) {
                        Toast.makeText(getActivity(), getString(R.string.not_empty), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (!FrameValidator.isValidHwid(hwid)) {
                        Toast.makeText(getActivity(), getString(R.string.hint_hwid), Toast.LENGTH_SHORT).show();
                        eventListener.onItemEvent(ItemEvent.Dismiss_Dialog);
                        return;
                    }
                    if (!FrameValidator.isValidVendorKey(vendor_key)) {
                        Toast.makeText(getActivity(), getString(R.string.hint_vendorKey), Toast.LENGTH_SHORT).show();
                        eventListener.onItemEvent(ItemEvent.Dismiss_Dialog);
                        return;
                    }
                    if (!FrameValidator.isValidLotKey(lot_key)) {
                        Toast.makeText(getActivity(), getString(R.string.hint_lotKey), Toast.LENGTH_SHORT).show();
                        eventListener.onItemEvent(ItemEvent.Dismiss_Dialog);
                        return;
                    }
                    // The config is saved through the service and written to the device, each with
                    // its own callback, and the slot write follows straight after; no step here
                    // depends on an earlier callback's result.
                    LineBeaconService lineBeaconService = DetailActivity.selectedBeacon.beaconDevice.getLineBeaconService();
                    LineBeaconConfig lineBeaconConfig = new LineBeaconConfig(hwid, vendor_key, lot_key);
                    lineBeaconService.saveLineBeaconConfig(lineBeaconConfig, new LineBeaconSuccessCallback(this));
                    lineBeaconService.writeLineBeaconConfig(lineBeaconConfig, new LineBeaconErrorCallback(this));

                    newSlot = new LineBeaconSlot();
                    newSlot.setFrameType(slotType);
                    newSlot.setTxPower(txPowerSeekBar.getProgress() + minTxPower);
                    newSlot.setAdvInterval(advIntervalChanged || slotData.getFrameType() == FrameType.FrameNone ? (advSeekBar.getProgress() * 100 + 100) : slotData.getAdvInterval());
                    newSlot.setRssiAt(rssiSeekBar.getProgress() - 127);
                    writeData(newSlot, slotIndex);
                    break;
            }
            // Reached only when no check returned early. ItemEvent is an enum, so the text is
            // stored on the shared Show_Dialog constant itself and stays there for later users of
            // it.
            if (eventListener != null) {
                ItemEvent event = ItemEvent.Show_Dialog;
                event.seteValue(getString(R.string.writingdata));
                eventListener.onItemEvent(event);
            }
        }


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bound views; the bound fields must not be used after this.
        unbinder.unbind();
    }

    /**
     * Index frameTypes.size() is the "not set" entry, which marks a type change only when the
     * stored type is one the device lists, since an unlisted type already shows as unset. Any
     * other index marks a change when it differs from the stored type: with types [iBeacon, UID,
     * URL] and a stored UID, picking 2 or 3 sets the flag and picking 1 does not.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int i, long l) {
        if (i == frameTypes.size() ? frameTypes.contains(slotData.getFrameType()) : slotData.getFrameType() != frameTypes.get(i)) {
            typeChanged = true;

        }
        // The data area is rebuilt on each selection, so unsaved edits made for the previous type
        // are dropped.
        this.slotType = i == frameTypes.size() ? FrameType.FrameNone : frameTypes.get(i);
        buildTypeViews(this.slotType);

    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    /**
     * Keeps each bar's label in step with its position using the same mappings as bindSeekBars:
     * interval position 4 shows 500ms and RSSI position 68 shows -59dBm.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        TextView partnerText;
        String unit;
        int progress = i;
        switch (seekBar.getId()) {
            case R.id.sb_adv:
                partnerText = advValueText;
                progress = progress * 100 + 100;
                unit = "ms";
                break;
            case R.id.sb_rssiat:
                partnerText = rssiValueText;
                progress = progress - 127;
                unit = "dBm";
                break;
            case R.id.sb_txpower:
                partnerText = txPowerValueText;
                // snap the bar to a tx power the device supports
                int exceptedTxPower = progress + minTxPower;
                // TxPowerUtils matches the requested level against the device's list; setProgress
                // then moves the bar to the returned level, which may call this method again for
                // the new position.
                int validValue = TxPowerUtils.getValidTxPower(exceptedTxPower, frameBytes);
                seekBar.setProgress(validValue - minTxPower);
                progress = validValue;
                unit = "dBm";
                break;
            default:
                // Other seek bars leave every label unchanged.
                return;
        }
        partnerText.setText(progress + unit);


    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Only a finished touch counts as a change, so progress set in code never raises seekChanged.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        seekChanged = true;
        if (seekBar.getId() == R.id.sb_adv) {
            advIntervalChanged = true;

        }
    }


}
