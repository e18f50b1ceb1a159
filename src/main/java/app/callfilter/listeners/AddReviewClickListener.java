/*
 * Routes a click on the review screen to openFinalReview on the activity given at construction.
 * The action code picks the argument: 0 passes 2, and any other code passes 3.
 */
package app.callfilter.listeners;

import android.view.View;

import callfilter.app.addReview_negative;
import kotlin.jvm.internal.Intrinsics;

public final class AddReviewClickListener implements View.OnClickListener {
    public final int action;
    public final addReview_negative activity;

    public AddReviewClickListener(addReview_negative addreview_negative, int i) {
        this.action = i;
        this.activity = addreview_negative;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // Only code 0 takes this branch, so every other value, negatives included, ends at
        // openFinalReview(3). Each branch throws before calling anything if no activity was
        // supplied.
        if (this.action == 0) {
            addReview_negative addreview_negative = this.activity;
            Intrinsics.checkNotNullParameter(addreview_negative, "this$0");
            addreview_negative.openFinalReview(2);
            return;
        }
        addReview_negative addreview_negative2 = this.activity;
        Intrinsics.checkNotNullParameter(addreview_negative2, "this$0");
        addreview_negative2.openFinalReview(3);
    }
}
