/*
 * Applies the outcome of a password removal on the UI thread. On success it reverts the password
 * row to its no-password form; on failure it only shows a toast.
 */
package app.sensor;

import android.view.View;
import android.widget.Toast;

import com.melrelix.beaconplus.R;
import com.melrelix.beaconplus.sdk.enums.PasswordState;

class RemovePasswordResultRunnable implements Runnable {
    final RemovePasswordCallback callback;
    final boolean success;

    RemovePasswordResultRunnable(RemovePasswordCallback callback, boolean success) {
        this.callback = callback;
        this.success = success;
    }

    @Override
    public void run() {
        if (success) {
            Toast.makeText(callback.removeListener.clickListener.settingsFragment.getContext(), callback.removeListener.clickListener.settingsFragment.getString(R.string.writesus), Toast.LENGTH_SHORT).show();
            // Setting PASSWORD_NO makes the next tap on the password row open the set-password
            // dialog again.
            SlotSettingsFragment.connectionHandler.setPasswordState(PasswordState.PASSWORD_NO);
            callback.removeListener.clickListener.passwordText.setText(callback.removeListener.clickListener.settingsFragment.getString(R.string.addpassword));
            // INVISIBLE rather than GONE keeps the card's space in the layout. This matches how
            // setupSettingItems hides the card for the no-password states.
            callback.removeListener.clickListener.modifyPasswordView.setVisibility(View.INVISIBLE);
        } else {
            Toast.makeText(callback.removeListener.clickListener.settingsFragment.getContext(), callback.removeListener.clickListener.settingsFragment.getString(R.string.writefail), Toast.LENGTH_SHORT).show();
        }
    }
}
