/*
 * A single callback: the page passes an ItemEvent and the implementer returns an Object for it.
 */
package app.beacon.ui.listener;

import com.melrelix.beaconplus.enums.ItemEvent;

/**
 * Lets the settings pages ask their activity to show or dismiss the progress dialog, or to
 * refresh the slot tabs.
 */
public interface DialogEventListener {
    Object handleItemEvent(ItemEvent event);
}
