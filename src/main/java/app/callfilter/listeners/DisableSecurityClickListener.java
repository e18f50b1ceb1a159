/*
 * Forwards a click to disableSecurityFor on the activity given at construction. The action code
 * chosen when the listener was built picks one of two fixed values.
 */
package app.callfilter.listeners;

import android.view.View;

import callfilter.app.DisableSecurityActivity;
import kotlin.jvm.internal.Intrinsics;

public final class DisableSecurityClickListener implements View.OnClickListener {
    public final int action;
    public final DisableSecurityActivity activity;

    public DisableSecurityClickListener(DisableSecurityActivity disableSecurityActivity, int i) {
        this.action = i;
        this.activity = disableSecurityActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Code 0 passes 3600000. Every other code reaches default and passes 172800000, which is
        // 48 times as large. An unexpected code therefore gets the larger value instead of
        // failing.
        switch (this.action) {
            case 0:
                DisableSecurityActivity disableSecurityActivity = this.activity;
                Intrinsics.checkNotNullParameter(disableSecurityActivity, "this$0");
                disableSecurityActivity.disableSecurityFor(3600000L);
                return;
            default:
                DisableSecurityActivity disableSecurityActivity2 = this.activity;
                Intrinsics.checkNotNullParameter(disableSecurityActivity2, "this$0");
                disableSecurityActivity2.disableSecurityFor(172800000L);
                return;
        }
    }
}
