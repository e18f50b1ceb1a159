package app.callfilter.listeners

import android.view.View
import android.widget.Toast
import app.db.BlockListHelper
import app.db.ListItem
import callfilter.app.AskActivity
import callfilter.app.R
import callfilter.app.addReview_negative

/**
 * The ask screen's buttons: kind 0 opens the negative review for the number, kind 1 puts it on the black list.
 * Kind 0 mirrors MainClickListener 0 (positive review), kind 1 mirrors ButtonClickListener2 0 (white list).
 */
class ButtonClickListener(private val activity: AskActivity, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        if (kind == 0) {
            // The return keeps kind 0 from ever writing to the black list.
            activity.openActivityWithPhone(addReview_negative())
            return
        }
        // A missing extra gives an empty number.
        val phone = activity.intent?.getStringExtra("phone") ?: ""
        // Type 1 is the black list. When addBlockEntry returns false, no toast shows and the
        // screen stays open.
        if (BlockListHelper(activity).addBlockEntry(ListItem(phone, 1, ""), activity)) {
            Toast.makeText(activity, activity.getString(R.string.sRecentAddedBlack), Toast.LENGTH_SHORT).show()
            activity.finish()
        }
    }
}
