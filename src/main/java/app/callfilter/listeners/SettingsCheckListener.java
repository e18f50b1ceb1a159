/*
 * Relays a switch's checked state to one of three setters chosen by kind. Kind 0 calls
 * setCompactMode and kind 1 calls setBlockHiddenSet, both on the unsafe-settings screen. Every
 * other kind calls setShowContacts on the settings fragment.
 */
package app.callfilter.listeners;

import android.widget.CompoundButton;

import callfilter.app.UnsafeSettings;
import callfilter.app.ui.settings.SettingsFragment;
import kotlin.jvm.internal.Intrinsics;

public final class SettingsCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    /**
     * Cast according to kind. Kinds 0 and 1 need an UnsafeSettings and every other kind needs a
     * SettingsFragment, otherwise the cast throws ClassCastException.
     */
    public final Object target;

    public SettingsCheckListener(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Both branches of each case return, so no case falls into the next. The branches only
        // forward isChecked unchanged.
        switch (this.kind) {
            case 0:
                UnsafeSettings unsafeSettings = (UnsafeSettings) this.target;
                Intrinsics.checkNotNullParameter(unsafeSettings, "this$0");
                if (isChecked) {
                    unsafeSettings.setCompactMode(true);
                    return;
                } else {
                    unsafeSettings.setCompactMode(false);
                    return;
                }
            case 1:
                UnsafeSettings unsafeSettings2 = (UnsafeSettings) this.target;
                Intrinsics.checkNotNullParameter(unsafeSettings2, "this$0");
                if (isChecked) {
                    unsafeSettings2.setBlockHiddenSet(true);
                    return;
                } else {
                    unsafeSettings2.setBlockHiddenSet(false);
                    return;
                }
            default:
                // Every kind other than 0 and 1, negatives included, ends up here.
                SettingsFragment settingsFragment = (SettingsFragment) this.target;
                Intrinsics.checkNotNullParameter(settingsFragment, "this$0");
                if (isChecked) {
                    settingsFragment.setShowContacts(true);
                    return;
                } else {
                    settingsFragment.setShowContacts(false);
                    return;
                }
        }
    }
}
