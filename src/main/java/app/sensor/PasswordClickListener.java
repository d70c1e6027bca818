/*
 * Handles taps on the password row by branching on the connection handler's current password
 * state. With no password it opens the fragment's set-password dialog; with one it asks for
 * confirmation before removal. It holds the fragment and the two views so that the later listeners
 * in the removal chain can reach them.
 */
package app.sensor;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;

import com.melrelix.beaconplus.R;
import com.melrelix.beaconplus.sdk.enums.PasswordState;

class PasswordClickListener implements View.OnClickListener {
    final SlotSettingsFragment settingsFragment;
    final TextView passwordText;
    final CardView modifyPasswordView;

    PasswordClickListener(SlotSettingsFragment settingsFragment, TextView passwordText, CardView modifyPasswordView) {
        this.settingsFragment = settingsFragment;
        this.passwordText = passwordText;
        this.modifyPasswordView = modifyPasswordView;
    }

    @Override
    public void onClick(View v) {
        // The state is read on every tap rather than cached, so it reflects whatever the result
        // runnables last set.
        PasswordState passwordstate = SlotSettingsFragment.connectionHandler.getPasswordState();
        // The switch has no default branch, so any other state makes the tap do nothing.
        switch (passwordstate) {
            case PASSWORD_NO:
            case PASSWORD_NONE:
                settingsFragment.showPasswordDialog(passwordText, modifyPasswordView);
                break;
            case PASSWORD_REQUIRE:
                AlertDialog.Builder builder = new AlertDialog.Builder(settingsFragment.getContext());
                builder.setMessage(settingsFragment.getString(R.string.deletepassword));
                // Confirming hands this listener to RemovePasswordListener, which reaches the
                // fragment and both views through it.
                builder.setPositiveButton(R.string.ok, new RemovePasswordListener(this));
                // Cancel only closes the confirmation; nothing is written to the device.
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
                break;
        }
    }
}
