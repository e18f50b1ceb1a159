/*
 * Acts as one click handler shared by several unrelated screens. The action code fixed at
 * construction decides both the type target is cast to and what the click does. The actions open a
 * mail composer, start other activities, record an agreement and close with a result, navigate
 * inside a fragment, open a review step, or show an info dialog. Code and target must match,
 * because each case casts target without checking and a mismatch throws ClassCastException when
 * the button is pressed.
 */
package app.callfilter.listeners;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

import callfilter.app.CoinActivity;
import callfilter.app.DbUpdateSetActivity;
import callfilter.app.HelpDefaultApp10;
import callfilter.app.HelpPrivacy;
import callfilter.app.R;
import callfilter.app.Second4Fragment;
import callfilter.app.UnsafeSettings;
import callfilter.app.addReview_negative;
import callfilter.app.ui.CacheManagement;
import callfilter.app.ui.status.StatusFragment;
import kotlin.jvm.internal.Intrinsics;
import androidx.navigation.fragment.NavHostFragment;

public final class MultiActionClickListener implements View.OnClickListener {
    /**
     * Codes 0 to 6 each have their own case, and every other value is handled as the
     * status-fragment dialog.
     */
    public final int action;
    /**
     * Declared as Object because its real type depends on action, as the casts in onClick show.
     */
    public final Object target;

    public MultiActionClickListener(Object obj, int i) {
        this.action = i;
        this.target = obj;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        SharedPreferences.Editor editor = null;
        switch (this.action) {
            case 0:
                CoinActivity coinActivity = (CoinActivity) this.target;
                Intrinsics.checkNotNullParameter(coinActivity, "this$0");
                // Builds a SENDTO mail intent with a fixed recipient, a fixed subject and an empty
                // body. It is shown through a chooser with an empty title so the user picks the
                // mail app.
                Intent intent = new Intent("android.intent.action.SENDTO", Uri.parse(Intrinsics.stringPlus("mailto:", "info@screener.example")));
                intent.putExtra("android.intent.extra.SUBJECT", "[Android] Coin activation issue");
                intent.putExtra("android.intent.extra.TEXT", "");
                coinActivity.startActivity(Intent.createChooser(intent, ""));
                return;
            case 1:
                DbUpdateSetActivity dbUpdateSetActivity = (DbUpdateSetActivity) this.target;
                Intrinsics.checkNotNullParameter(dbUpdateSetActivity, "this$0");
                dbUpdateSetActivity.startActivity(new Intent(dbUpdateSetActivity.getApplicationContext(), CoinActivity.class));
                return;
            case 2:
                HelpDefaultApp10 helpDefaultApp10 = (HelpDefaultApp10) this.target;
                Intrinsics.checkNotNullParameter(helpDefaultApp10, "this$0");
                // Each step skips quietly when the preferences object or its editor is null. In
                // that case the flag is not saved, but the result is still set and the screen
                // still closes.
                SharedPreferences sharedPreferences = helpDefaultApp10.getSharedPreferences("agreement", Context.MODE_PRIVATE);
                if (sharedPreferences != null) {
                    editor = sharedPreferences.edit();
                }
                if (editor != null) {
                    editor.putBoolean("isAgreed", true);
                }
                if (editor != null) {
                    // apply updates the in-memory preferences at once and writes to disk in the
                    // background, so readers in the same process see isAgreed as true right away.
                    editor.apply();
                }
                Intent resultIntent = new Intent();
                resultIntent.putExtra("result", "ok");
                // The caller sees the agreement as accepted along with the "result" extra.
                helpDefaultApp10.setResult(Activity.RESULT_OK, resultIntent);
                // Calling finish after setResult hands RESULT_OK and the extra back to the
                // activity that started this one for a result.
                helpDefaultApp10.finish();
                return;
            case 3:
                HelpPrivacy helpPrivacy = (HelpPrivacy) this.target;
                Intrinsics.checkNotNullParameter(helpPrivacy, "this$0");
                // The page address comes from a string resource, so it can vary with the device's
                // resource configuration.
                helpPrivacy.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(helpPrivacy.getString(R.string.sHelpRulesUrl))));
                return;
            case 4:
                Second4Fragment second4Fragment = (Second4Fragment) this.target;
                Intrinsics.checkNotNullParameter(second4Fragment, "this$0");
                // Navigates with no arguments and no navigation options. findNavController throws
                // if the fragment is not hosted inside a navigation host.
                NavHostFragment.findNavController(second4Fragment).navigate(R.id.action_Second4Fragment_to_First5Fragment, null, null);
                return;
            case 5:
                UnsafeSettings unsafeSettings = (UnsafeSettings) this.target;
                Intrinsics.checkNotNullParameter(unsafeSettings, "this$0");
                unsafeSettings.startActivity(new Intent(unsafeSettings, CacheManagement.class));
                return;
            case 6:
                addReview_negative addreview_negative = (addReview_negative) this.target;
                Intrinsics.checkNotNullParameter(addreview_negative, "this$0");
                // Passes 5, whereas AddReviewClickListener passes 2 or 3 to the same method.
                addreview_negative.openFinalReview(5);
                return;
            default:
                // Default catches every code above 6 and every negative code, so target must be a
                // StatusFragment for all of them.
                StatusFragment statusFragment = (StatusFragment) this.target;
                Intrinsics.checkNotNullParameter(statusFragment, "this$0");
                // Shows an info dialog whose only button dismisses it. The fragment must be
                // attached, because the builder takes its context from the fragment.
                new AlertDialog.Builder(statusFragment.getContext()).setTitle(statusFragment.getString(R.string.data_saver_header)).setMessage(statusFragment.getString(R.string.data_saver_helptext)).setNegativeButton(android.R.string.ok, null).setIcon(android.R.drawable.ic_dialog_info).show();
                return;
        }
    }
}
