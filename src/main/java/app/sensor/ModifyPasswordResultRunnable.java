/*
 * Applies the outcome of a password write on the UI thread. On success it shows a toast, records
 * the new password state, switches the password row to its remove form, stores the password and
 * reveals the modify card; on failure it only shows a toast.
 */
package app.sensor;

import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Toast;

import com.melrelix.beaconplus.R;
import com.melrelix.beaconplus.sdk.enums.PasswordState;

class ModifyPasswordResultRunnable implements Runnable {
    final ModifyPasswordCallback callback;
    final boolean success;

    ModifyPasswordResultRunnable(ModifyPasswordCallback callback, boolean success) {
        this.callback = callback;
        this.success = success;
    }

    @Override
    public void run() {
        if (success) {
            Toast.makeText(callback.inputListener.settingsFragment.getContext(), callback.inputListener.settingsFragment.getString(R.string.writesus), Toast.LENGTH_SHORT).show();
            // Marking the shared handler as PASSWORD_REQUIRE is what makes the next tap on the
            // password row offer removal instead of opening the set-password dialog.
            SlotSettingsFragment.connectionHandler.setPasswordState(PasswordState.PASSWORD_REQUIRE);
            callback.inputListener.passwordText.setText(callback.inputListener.settingsFragment.getString(R.string.removepassword));
            // The validated password is stored under the key "password" in the default shared
            // preferences; apply() writes it asynchronously.
            PreferenceManager.getDefaultSharedPreferences(callback.inputListener.settingsFragment.getContext()).edit().putString("password", callback.password).apply();
            callback.inputListener.modifyPasswordView.setVisibility(View.VISIBLE);
        } else {
            Toast.makeText(callback.inputListener.settingsFragment.getContext(), callback.inputListener.settingsFragment.getString(R.string.writefail), Toast.LENGTH_SHORT).show();
        }
    }
}
