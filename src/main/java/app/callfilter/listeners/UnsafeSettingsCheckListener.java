/*
 * Passes a switch's checked state to the unsafe-settings screen. Kind 0 calls setHideContacts, and
 * any other kind calls setExpectContacts.
 */
package app.callfilter.listeners;

import android.widget.CompoundButton;

import callfilter.app.UnsafeSettings;
import kotlin.jvm.internal.Intrinsics;

public final class UnsafeSettingsCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    /**
     * Typed as the settings screen, so no cast is needed. The check below still throws if it was
     * built with null.
     */
    public final UnsafeSettings settings;

    public UnsafeSettingsCheckListener(UnsafeSettings unsafeSettings, int i) {
        this.kind = i;
        this.settings = unsafeSettings;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Kind 0 chooses the first setter and every other value chooses the second. The new state
        // is forwarded unchanged in both cases.
        if (this.kind == 0) {
            UnsafeSettings unsafeSettings = this.settings;
            Intrinsics.checkNotNullParameter(unsafeSettings, "this$0");
            if (isChecked) {
                unsafeSettings.setHideContacts(true);
            } else {
                unsafeSettings.setHideContacts(false);
            }
        } else {
            UnsafeSettings unsafeSettings2 = this.settings;
            Intrinsics.checkNotNullParameter(unsafeSettings2, "this$0");
            if (isChecked) {
                unsafeSettings2.setExpectContacts(true);
            } else {
                unsafeSettings2.setExpectContacts(false);
            }
        }
    }
}
