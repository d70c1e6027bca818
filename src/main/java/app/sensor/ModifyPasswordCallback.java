/*
 * Receives the result of the password write started by PasswordInputListener. If the fragment
 * still has an activity, it hands the outcome to ModifyPasswordResultRunnable on that activity's
 * UI thread.
 */
package app.sensor;

import com.melrelix.beaconplus.sdk.exception.MTException;
import com.melrelix.beaconplus.sdk.interfaces.MTCOperationCallback;

class ModifyPasswordCallback implements MTCOperationCallback {
    final PasswordInputListener inputListener;
    final String password;

    ModifyPasswordCallback(PasswordInputListener inputListener, String password) {
        this.inputListener = inputListener;
        this.password = password;
    }

    @Override
    public void onOperation(boolean success, MTException e) {
        // The SDK result can arrive after the fragment has left its activity; with no activity
        // there is nothing to post to, so the result is dropped.
        if (inputListener.settingsFragment.getActivity() == null) {
            return;
        }
        inputListener.settingsFragment.getActivity().runOnUiThread(new ModifyPasswordResultRunnable(this, success));
    }
}
