/*
 * Copies the phone number shown in a recent-call row to the clipboard on a long press and shows a
 * short toast. The holder supplies the number, and the nullable context supplies only the clip
 * label and the toast text.
 */
package app.recent.ui

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.Toast
import callfilter.app.R

class CopyNumberListener constructor(val holder: RecentViewHolder, val context: Context?) : View.OnLongClickListener {

    override fun onLongClick(v: View): Boolean {

        val clipboard = holder.itemView.context
            .getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

        val clip = ClipData.newPlainText(
            context?.getString(R.string.sRecentPhone),
            holder.phoneView?.text
        )

        clipboard.setPrimaryClip(clip)

        Toast.makeText(v.context, context?.getString(R.string.sBwNumCopied), Toast.LENGTH_SHORT)
            .show()

        // Returning true consumes the long press.
        return true
    }
}
