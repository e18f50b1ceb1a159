package app.filterlist

import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.PopupMenu
import app.db.ListItem
import callfilter.app.R

/** Items of the black/white list row menu (kind 0, the only one): edit, or delete through the row's delete action. */
class MenuItemClickListener(val anchorView: View?, val holder: FilterRowHolder, val item: ListItem?, val kind: Int) :
    PopupMenu.OnMenuItemClickListener {
    override fun onMenuItemClick(menuItem: MenuItem): Boolean {
        // Without an anchor, the row's view stands in.
        val view = anchorView ?: holder.itemView
        when (menuItem.itemId) {
            // Edit and delete need an item. A null item throws here.
            R.id.editEntry -> ItemClickListener(holder, item!!, 0).onClick(view)
            R.id.deleteEntry -> ItemClickListener(holder, item!!, 1).onClick(view)
        }
        // True consumes every click, an unknown item id too.
        return true
    }
}
