/*
 * Runs when the user confirms password removal. It shows a progress message through the fragment's
 * dialog listener when one is set, then asks the connection handler to remove the password, with
 * RemovePasswordCallback receiving the result.
 */
package app.sensor;

import android.content.DialogInterface;

import com.melrelix.beaconplus.R;
import com.melrelix.beaconplus.enums.ItemEvent;

class RemovePasswordListener implements DialogInterface.OnClickListener {
    final PasswordClickListener clickListener;

    RemovePasswordListener(PasswordClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Without a dialog listener the removal still runs, just with no progress message.
        if (clickListener.settingsFragment.dialogListener != null) {
            ItemEvent itemEvent = ItemEvent.Show_Dialog.seteValue(clickListener.settingsFragment.getString(R.string.deletepasswording));
            clickListener.settingsFragment.dialogListener.handleItemEvent(itemEvent);
        }
        SlotSettingsFragment.connectionHandler.removePassword(new RemovePasswordCallback(this));
    }
}
