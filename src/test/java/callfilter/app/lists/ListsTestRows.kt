package callfilter.app.lists

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Lays the list out on a phone-sized screen and returns the row at [position]. */
fun rowOf(list: RecyclerView, position: Int = 0): View {
    val spec = { size: Int -> View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY) }
    // The rows have no view holders until the list is measured and laid out. Only rows that fit in
    // 1920 pixels exist, and a position beyond them fails the !! check.
    list.measure(spec(1080), spec(1920))
    list.layout(0, 0, 1080, 1920)
    return list.findViewHolderForAdapterPosition(position)!!.itemView
}
