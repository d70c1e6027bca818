/*
 * Validates the text entered in the password dialog. Only an 8-character alphanumeric value is
 * sent to the connection handler, with ModifyPasswordCallback receiving the result. Every rejected
 * input ends in a toast that explains the reason.
 */
package app.sensor;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import app.sensor.chart.RegexUtils;

import com.melrelix.beaconplus.R;

class PasswordInputListener implements DialogInterface.OnClickListener {
    final SlotSettingsFragment settingsFragment;
    final EditText passwordInput;
    final TextView passwordText;
    final CardView modifyPasswordView;

    PasswordInputListener(SlotSettingsFragment settingsFragment, EditText passwordInput, TextView passwordText, CardView modifyPasswordView) {
        this.settingsFragment = settingsFragment;
        this.passwordInput = passwordInput;
        this.passwordText = passwordText;
        this.modifyPasswordView = modifyPasswordView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog closes before validation runs, so a rejected password has to be typed again
        // in a new dialog.
        dialog.dismiss();
        String password = passwordInput.getText().toString().trim();
        String message;
        // Checks run in order: empty, then wrong length, then character set. For example, "abc123"
        // fails the length check, and "abcd-123" passes the length check but fails the pattern.
        if ("".equals(password.trim())) {
            message = settingsFragment.getString(R.string.writepasswordtipnull);
        } else if (password.length() != 8) {
            message = settingsFragment.getString(R.string.writepasswordtip);
        } else if (RegexUtils.matches("^[0-9a-zA-Z]{8}$", password)) {
            SlotSettingsFragment.connectionHandler.modifyPassword(password, new ModifyPasswordCallback(this, password));
            // Returning here skips the toast below; feedback for a valid password comes later from
            // the callback.
            return;
        } else {
            message = settingsFragment.getString(R.string.password_matcher);
        }
        Toast.makeText(settingsFragment.getContext(), message, Toast.LENGTH_SHORT).show();
    }
}
