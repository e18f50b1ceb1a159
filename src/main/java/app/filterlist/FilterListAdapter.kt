package app.filterlist

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.cache.CacheButtonListener
import app.callfilter.listeners.MultiClickListener
import app.db.ListItem
import callfilter.app.R

//Creating Adapter with viewHolder
class FilterListAdapter(var items: List<ListItem>) :
    RecyclerView.Adapter<FilterRowHolder>() {
    /**
     * The count always follows the current items list, because it is a var that can be replaced.
     */
    override fun getItemCount(): Int = items.size
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterRowHolder {
        val inflater = LayoutInflater.from(parent.context)
        //inflate(R.layout.bw_row, parent, false) предполагает, что должен быть создан новый View
        // и привязан к существующей ViewGroup (параметр parent), но без немедленной привязки к ней.
        // Таким образом, создание view верстки происходит немедленно, а вот добавление к parent - нет.
        return FilterRowHolder(inflater, parent, this)
    }

    //called every time that a row in the RecyclerView must show data. "listItem" represents an item of the items list
    override fun onBindViewHolder(holder: FilterRowHolder, position: Int) {
        val listItem: ListItem = items[position]
        holder.phoneView?.text = listItem.phone
        val context = holder.phoneView?.context
        // An empty name is overwritten in the ListItem itself with the "not defined" text. This
        // only happens when phoneView exists, since its context supplies the string.
        if (listItem.name.equals("") && context != null) listItem.name =
            context.getString(R.string.sBwNameNotDef)
        holder.nameView?.text = listItem.name
        // Only types 1 and 2 set an icon. Any other type leaves the image the view already shows.
        when (listItem.type) {
            1 -> holder.statusIcon?.setImageResource(R.drawable.ic_negative)
            2 -> holder.statusIcon?.setImageResource(R.drawable.ic_positive)
        }
        //adding onclick listener to items
        holder.itemView.setOnClickListener(ItemClickListener(holder, listItem, 0))
        holder.menuButton?.setOnClickListener(MenuButtonListener(holder, listItem))
        holder.phoneView?.setOnClickListener(CacheButtonListener(holder, listItem, 1))
        holder.nameView?.setOnClickListener(MultiClickListener(holder, listItem, 2))
        holder.actionButton?.setOnClickListener(ItemClickListener(holder, listItem, 1))
        // The context passed here is null when phoneView is absent.
        holder.itemView.setOnLongClickListener(
            ClipboardLongClickListener(
                holder,
                context
            )
        )
    }
}
