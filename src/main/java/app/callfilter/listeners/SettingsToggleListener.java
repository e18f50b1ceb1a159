/*
 * Passes a switch's new checked state to one of three setters chosen by the kind fixed at
 * construction. Kind 0 calls setHybridMode on the passive-mode activity, kind 1 calls setNotAsk on
 * the unsafe-settings screen, and any other kind calls setIgnoreContacts on the settings fragment.
 */
package app.callfilter.listeners;

import android.widget.CompoundButton;

import callfilter.app.PassiveModeActivity;
import callfilter.app.UnsafeSettings;
import callfilter.app.ui.settings.SettingsFragment;
import kotlin.jvm.internal.Intrinsics;

public final class SettingsToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    /**
     * Must be a PassiveModeActivity for kind 0, an UnsafeSettings for kind 1 and a
     * SettingsFragment for any other kind. A mismatch throws ClassCastException on the first
     * toggle.
     */
    public final Object target;

    public SettingsToggleListener(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Each case returns from both its branches, so there is no fall-through. The change is
        // applied whether the user tapped the switch or code changed its state.
        switch (this.kind) {
            case 0:
                PassiveModeActivity passiveModeActivity = (PassiveModeActivity) this.target;
                Intrinsics.checkNotNullParameter(passiveModeActivity, "this$0");
                if (isChecked) {
                    passiveModeActivity.setHybridMode(true);
                    return;
                } else {
                    passiveModeActivity.setHybridMode(false);
                    return;
                }
            case 1:
                UnsafeSettings unsafeSettings = (UnsafeSettings) this.target;
                Intrinsics.checkNotNullParameter(unsafeSettings, "this$0");
                if (isChecked) {
                    unsafeSettings.setNotAsk(true);
                    return;
                } else {
                    unsafeSettings.setNotAsk(false);
                    return;
                }
            default:
                // This default serves every kind except 0 and 1, negative values included.
                SettingsFragment settingsFragment = (SettingsFragment) this.target;
                Intrinsics.checkNotNullParameter(settingsFragment, "this$0");
                if (isChecked) {
                    settingsFragment.setIgnoreContacts(true);
                    return;
                } else {
                    settingsFragment.setIgnoreContacts(false);
                    return;
                }
        }
    }
}
