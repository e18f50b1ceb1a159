package app.filterlist

import android.view.View
import app.db.ListItem

/** The row's menu button of a black/white list row: opens the row menu at the button. */
class MenuButtonListener(val holder: FilterRowHolder, val item: ListItem) : View.OnClickListener {
    override fun onClick(v: View) {
        // The menu is anchored at the clicked button, not the whole row.
        holder.showPopupMenu(v, item)
    }
}
