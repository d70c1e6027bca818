/*
 * Receives the result of the password removal started by RemovePasswordListener. It closes the
 * progress dialog that the listener opened, then forwards the outcome to
 * RemovePasswordResultRunnable on the UI thread.
 */
package app.sensor;

import com.melrelix.beaconplus.enums.ItemEvent;
import com.melrelix.beaconplus.sdk.exception.MTException;
import com.melrelix.beaconplus.sdk.interfaces.MTCOperationCallback;

class RemovePasswordCallback implements MTCOperationCallback {
    final RemovePasswordListener removeListener;

    RemovePasswordCallback(RemovePasswordListener removeListener) {
        this.removeListener = removeListener;
    }

    @Override
    public void onOperation(boolean success, MTException e) {
        // The dismiss event is sent before the activity check, so the progress dialog is told to
        // close even when the result itself is dropped.
        if (removeListener.clickListener.settingsFragment.dialogListener != null) {
            removeListener.clickListener.settingsFragment.dialogListener.handleItemEvent(ItemEvent.Dismiss_Dialog);
        }
        if (removeListener.clickListener.settingsFragment.getActivity() == null) {
            return;
        }
        removeListener.clickListener.settingsFragment.getActivity().runOnUiThread(new RemovePasswordResultRunnable(this, success));
    }
}
