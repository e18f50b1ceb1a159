/*
 * Long-click handler for a filter row: copies the row's phone text to the system clipboard as
 * plain text, then shows a short toast confirming the copy.
 */
package app.filterlist

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.Toast
import callfilter.app.R

class ClipboardLongClickListener(val holder: FilterRowHolder, val context: Context?) : View.OnLongClickListener {
    override fun onLongClick(v: View): Boolean {
        val clipboard =
            holder.itemView.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // Label and toast text come from the listener's own context and are null when it is null;
        // the clipboard service comes from the row view's context.
        val clip = ClipData.newPlainText(
            context?.getString(R.string.sBwPhone),
            holder.phoneView?.text
        )
        clipboard.setPrimaryClip(clip)
        Toast.makeText(
            v.context,
            context?.getString(R.string.sBwNumCopied),
            Toast.LENGTH_SHORT
        ).show()
        // Returning true consumes the long press, so the row's ordinary click listener does not
        // also run.
        return true

    }
}
