/*
 * Relays a switch's new checked state to one of two targets chosen by kind. Kind 0 calls
 * setPassiveMode on the passive-mode activity, and any other kind calls setNotifyIfBlocking on the
 * settings fragment.
 */
package app.callfilter.listeners;

import android.widget.CompoundButton;

import callfilter.app.PassiveModeActivity;
import callfilter.app.ui.settings.SettingsFragment;
import kotlin.jvm.internal.Intrinsics;

public final class PassiveModeCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    /**
     * onCheckedChanged casts this to the type that matches kind, so the two must agree or the cast
     * throws.
     */
    public final Object target;

    public PassiveModeCheckListener(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (this.kind == 0) {
            PassiveModeActivity passiveModeActivity = (PassiveModeActivity) this.target;
            Intrinsics.checkNotNullParameter(passiveModeActivity, "this$0");
            // Both branches pass isChecked through unchanged. The listener also fires when code
            // calls setChecked and the state actually changes, not only when the user taps.
            if (isChecked) {
                passiveModeActivity.setPassiveMode(true);
            } else {
                passiveModeActivity.setPassiveMode(false);
            }
        } else {
            SettingsFragment settingsFragment = (SettingsFragment) this.target;
            Intrinsics.checkNotNullParameter(settingsFragment, "this$0");
            if (isChecked) {
                settingsFragment.setNotifyIfBlocking(true);
            } else {
                settingsFragment.setNotifyIfBlocking(false);
            }
        }
    }
}
