/*
 * Keeps the latest scan and the subset the RecyclerView shows. updatePeripherals copies a new scan
 * into peripherals and calls applyFilter. applyFilter rebuilds shownPeripherals from the keyword
 * and RSSI settings, redraws, and reports the count to the CountListener. setRssiFilter and
 * setKeywordFilter only store values, which act on the next applyFilter. Binding fills each row
 * from the peripheral's MTFrameHandler, and clicks report positions in the shown list to the
 * ItemListener.
 */
package app.core.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.melrelix.beaconplus.R;
import com.melrelix.beaconplus.sdk.MTFrameHandler;
import com.melrelix.beaconplus.sdk.MTPeripheral;
import com.melrelix.beaconplus.sdk.frames.MinewFrame;

import java.util.ArrayList;
import java.util.List;

/**
 * The scan list. It shows the peripherals that pass the keyword and RSSI filters; positions
 * always refer to that filtered list.
 */
public class DeviceAdapter extends RecyclerView.Adapter<DeviceAdapter.DeviceHolder> {
    /**
     * Used only to resolve the connectable string resources while binding.
     */
    private Context context;
    /**
     * Full, unfiltered copy of the last scan; shownPeripherals is always rebuilt from it.
     */
    private List<MTPeripheral> peripherals = new ArrayList<>();
    /**
     * Replaced whole by applyFilter, never edited in place; every position this adapter hands out
     * indexes this list.
     */
    private List<MTPeripheral> shownPeripherals = new ArrayList<>();
    /**
     * Empty means no keyword filter; it must not be null, since applyFilter lowercases it.
     */
    private String keyword = "";
    /**
     * Seek bar progress 0..70 of the scan screen: the threshold is -progress - 30 dBm, and 70
     * (-100 dBm) means no RSSI filter.
     */
    private int rssiProgress = 70;
    private CountListener countListener;
    private ItemListener itemListener;

    public DeviceAdapter(Context context) {
        this.context = context;
    }

    /**
     * Takes a copy of the scanned list, since the scanner keeps changing its own list, and shows
     * it through the current filters.
     */
    public void updatePeripherals(List<MTPeripheral> list) {
        peripherals = new ArrayList<>(list);
        applyFilter();
    }

    /**
     * Empties both lists, but neither redraws the view nor reports a count.
     */
    public void clearPeripherals() {
        peripherals.clear();
        shownPeripherals.clear();
    }

    /**
     * Only stored; the shown list changes on the next applyFilter.
     */
    public void setRssiFilter(int progress) {
        rssiProgress = progress;
    }

    /**
     * Only stored like the RSSI setting; a null keyword would make the next applyFilter throw.
     */
    public void setKeywordFilter(String keyword) {
        this.keyword = keyword;
    }

    /**
     * Rebuilds the shown list from the filters set so far, case-insensitive on name and MAC, and
     * reports the new count.
     */
    public void applyFilter() {
        String lowerKeyword = keyword.toLowerCase();
        // Progress 40 gives -40 - 30 = -70 dBm as the lowest RSSI shown.
        int minRssi = -rssiProgress - 30;
        List<MTPeripheral> shown = new ArrayList<>();
        for (MTPeripheral peripheral : peripherals) {
            MTFrameHandler frameHandler = peripheral.mMTFrameHandler;
            // At progress 40 a peripheral at -75 dBm is hidden and one at -65 dBm is shown; at 70
            // the check is skipped, so even readings below -100 dBm appear.
            if (rssiProgress != 70 && frameHandler.getRssi() < minRssi) {
                continue;
            }
            // A peripheral passes when either its name or its MAC contains the keyword. Both sides
            // are lowercased, so "a1:b2" matches a MAC starting "A1:B2".
            if (!lowerKeyword.isEmpty()
                    && !frameHandler.getName().toLowerCase().contains(lowerKeyword)
                    && !frameHandler.getMac().toLowerCase().contains(lowerKeyword)) {
                continue;
            }
            shown.add(peripheral);
        }
        // The list is swapped whole and the view fully redrawn, since filtering can add or drop
        // rows anywhere.
        shownPeripherals = shown;
        notifyDataSetChanged();
        if (countListener != null) {
            countListener.onDeviceCountChanged(shownPeripherals.size());
        }
    }

    /**
     * Takes a position in the shown list, as reported to the ItemListener.
     */
    public MTPeripheral getPeripheral(int position) {
        return shownPeripherals.get(position);
    }

    public void setOnCountChangedListener(CountListener listener) {
        countListener = listener;
    }

    public void setOnItemClickListener(ItemListener listener) {
        itemListener = listener;
    }

    @Override
    public DeviceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_device, parent, false);
        return new DeviceHolder(view);
    }

    @Override
    public void onBindViewHolder(final DeviceHolder holder, int position) {
        MTFrameHandler frameHandler = shownPeripherals.get(position).mMTFrameHandler;
        holder.name.setText(frameHandler.getName());
        holder.mac.setText(frameHandler.getMac());
        // Shows, for example, "-65dBm", and the battery line "87%".
        holder.rssi.setText(frameHandler.getRssi() + "dBm");
        holder.battery.setText(frameHandler.getBattery() + "%");
        holder.connectable.setText(context.getString(frameHandler.isConnectable() ? R.string.connectable : R.string.notconnectable));
        StringBuilder frames = new StringBuilder();
        for (MinewFrame frame : frameHandler.getAdvFrames()) {
            // The separator goes only between names, never before the first.
            if (frames.length() > 0) {
                frames.append(", ");
            }
            // FrameiBeacon shows as iBeacon, FrameTLM as TLM.
            frames.append(frame.getFrameType().name().replaceFirst("^Frame", ""));
        }
        holder.frames.setText(frames);

        // Listeners are set again on every bind. Each reads the holder's position at click time,
        // so a click still points at the right peripheral after the list changes.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (itemListener != null) {
                    itemListener.onItemLongClick(v, holder.getAdapterPosition());
                }
                // Returning true consumes the long press, so the click listener does not fire as
                // well.
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        return shownPeripherals.size();
    }

    /**
     * Caches the row's six text views, so binding does not search the view tree each time.
     */
    static class DeviceHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView mac;
        TextView rssi;
        TextView battery;
        TextView connectable;
        TextView frames;

        DeviceHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.device_name);
            mac = itemView.findViewById(R.id.device_mac);
            rssi = itemView.findViewById(R.id.device_rssi);
            battery = itemView.findViewById(R.id.device_battery);
            connectable = itemView.findViewById(R.id.device_connectable);
            frames = itemView.findViewById(R.id.device_frames);
        }
    }

    public interface CountListener {
        void onDeviceCountChanged(int count);
    }

    public interface ItemListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }
}
