package app.filterlist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import app.db.ListItem
import callfilter.app.R
import callfilter.app.ui.bwlist.addBWActivity

//Each viewHolder object represents a particular row, which is the type of row defined by the layout passed as a parameter, regardless of the row data.
class FilterRowHolder(inflater: LayoutInflater, parent: ViewGroup, val adapter: FilterListAdapter) :
    RecyclerView.ViewHolder(
        inflater.inflate(R.layout.bw_row, parent, false)
    ) {
    //Gets reference to the row views into the class variables for later set their model data
    var phoneView: TextView? = itemView.findViewById(R.id.textView_phone)
    /**
     * Each view is nullable because findViewById returns null when the id is missing from bw_row.
     * This is why every caller uses safe calls.
     */
    var nameView: TextView? = itemView.findViewById(R.id.textView_name)
    var statusIcon: ImageView? = itemView.findViewById(R.id.imageView_status)
    var menuButton: ImageButton? = itemView.findViewById(R.id.imageButton)
    var actionButton: Button? = itemView.findViewById(R.id.button)
    /**
     * Does nothing when menuButton is null, because its context builds the popup. The popup is
     * anchored to anchorView, not to the button.
     */
    fun showPopupMenu(anchorView: View?, item: ListItem?) {
        val context = menuButton?.context
        val popup = context?.let { PopupMenu(it, anchorView!!) } //creating the instance of PopupMenu
        if (popup != null) {
            popup.menuInflater.inflate(R.menu.bl_list_menu, popup.menu) //inflating menu from xml resource
        }
        if (popup != null) {
            // The listener receives the anchor view, this holder and the item so it can act on
            // that row.
            popup.setOnMenuItemClickListener(MenuItemClickListener(anchorView, this, item, 0))
        }
        if (popup != null) {
            // The popup is shown only after its menu is inflated and its listener is set.
            popup.show()
        }
    }

    fun onItemClick(view: View, item: ListItem) = view.context.startActivity(addBWActivity.editIntent(view.context, item))

}
