/*
 * Handles two buttons on the help screen. Action 0 opens a web page whose query carries a key
 * saved in the activity's private preferences. Any other action opens a store search and falls
 * back to the web form of the same search when no app handles the store link.
 */
package app.callfilter.listeners;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import callfilter.app.HelpUsActivity;
import kotlin.jvm.internal.Intrinsics;

public final class HelpUsClickListener implements View.OnClickListener {
    public final int action;
    public final HelpUsActivity activity;

    public HelpUsClickListener(HelpUsActivity helpUsActivity, int i) {
        this.action = i;
        this.activity = helpUsActivity;
    }

    @Override
    public final void onClick(View view) {
        if (this.action == 0) {
            String string;
            HelpUsActivity helpUsActivity = this.activity;
            Intrinsics.checkNotNullParameter(helpUsActivity, "this$0");
            // The saved key is appended as the query value. If the preferences are missing or hold
            // no key, the empty default is used, so the page still opens with an empty parameter.
            SharedPreferences sharedPreferences = helpUsActivity.getSharedPreferences("Security", Context.MODE_PRIVATE);
            String str = "";
            if (!(sharedPreferences == null || (string = sharedPreferences.getString("key", str)) == null)) {
                str = string;
            }
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(Intrinsics.stringPlus("https://screener.example/store/ru?app_id=", str)));
            // This branch launches from the clicked view's context rather than from the activity.
            view.getContext().startActivity(intent);
        } else {
            HelpUsActivity helpUsActivity2 = this.activity;
            Intrinsics.checkNotNullParameter(helpUsActivity2, "this$0");
            try {
                helpUsActivity2.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:ScreenerLabs")));
            } catch (ActivityNotFoundException unused) {
                helpUsActivity2.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=pub:ScreenerLabs")));
            }
        }
    }
}
