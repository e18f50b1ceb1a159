/*
 * Handles a long press on the database-update screen. It reads a saved token and order from the
 * activity's private settings preferences and passes both to ServiceSettings.checkServer with 2 as
 * the third argument. It then shows a toast saying verification was requested.
 */
package app.callfilter.listeners;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.Toast;

import callfilter.app.DbUpdateSetActivity;
import callfilter.app.R;
import kotlin.jvm.internal.Intrinsics;
import app.callfilter.ServiceSettings;

public final class VerificationLongClickListener implements View.OnLongClickListener {
    public final DbUpdateSetActivity activity;

    public VerificationLongClickListener(DbUpdateSetActivity dbUpdateSetActivity) {
        this.activity = dbUpdateSetActivity;
    }

    @Override // android.view.View.OnLongClickListener
    public final boolean onLongClick(View view) {
        DbUpdateSetActivity dbUpdateSetActivity = this.activity;
        int i = DbUpdateSetActivity.ZERO;
        Intrinsics.checkNotNullParameter(dbUpdateSetActivity, "this$0");
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences sharedPreferences = dbUpdateSetActivity.getSharedPreferences("Settings", 0);
        String str = "";
        String order;
        String token;
        // Both values fall back to an empty string when the preferences are missing or the key is
        // absent, so checkServer always receives non-null strings.
        String string = (sharedPreferences == null || (token = sharedPreferences.getString("token", str)) == null) ? str : token;
        if (sharedPreferences != null && (order = sharedPreferences.getString("order", str)) != null) {
            str = order;
        }
        new ServiceSettings(dbUpdateSetActivity).checkServer(string, str, 2);
        // The toast length 0 is Toast.LENGTH_SHORT. The toast only confirms that the request was
        // issued.
        Toast.makeText(view.getContext(), dbUpdateSetActivity.getString(R.string.db_toast_verification_requested), 0).show();
        // Returning true consumes the long press, so no ordinary click is delivered after it.
        return true;
    }
}
