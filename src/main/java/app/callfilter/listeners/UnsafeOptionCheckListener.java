/*
 * Passes a switch's checked state to a setter on the unsafe-settings screen. Kind 0 calls
 * setUseMasks, and any other kind calls setMuteCalls.
 */
package app.callfilter.listeners;

import android.widget.CompoundButton;

import callfilter.app.UnsafeSettings;
import kotlin.jvm.internal.Intrinsics;

public final class UnsafeOptionCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    /**
     * Typed as the settings screen itself, so no cast is needed, but it is still checked for null
     * on every change.
     */
    public final UnsafeSettings settings;

    public UnsafeOptionCheckListener(UnsafeSettings unsafeSettings, int i) {
        this.kind = i;
        this.settings = unsafeSettings;
    }

    @Override // android.widget.CompoundButton.OnCheckedChangeListener
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // Only kind 0 takes this branch. Both branches forward isChecked unchanged.
        if (this.kind == 0) {
            UnsafeSettings unsafeSettings = this.settings;
            Intrinsics.checkNotNullParameter(unsafeSettings, "this$0");
            if (isChecked) {
                unsafeSettings.setUseMasks(true);
            } else {
                unsafeSettings.setUseMasks(false);
            }
        } else {
            UnsafeSettings unsafeSettings2 = this.settings;
            Intrinsics.checkNotNullParameter(unsafeSettings2, "this$0");
            if (isChecked) {
                unsafeSettings2.setMuteCalls(true);
            } else {
                unsafeSettings2.setMuteCalls(false);
            }
        }
    }
}
