package callfilter.app.ui.settings

import android.content.Context
import android.view.View
import android.widget.Toast

/** Long press on the version shows this install's key ("Security" "key"), which support asks for. */
class VersionLongClickListener(private val fragment: SettingsFragment) : View.OnLongClickListener {
    override fun onLongClick(v: View): Boolean {
        // Before any key is stored the toast shows the empty default after "app_id: ".
        val key = fragment.requireContext().getSharedPreferences("Security", Context.MODE_PRIVATE).getString("key", "")
        Toast.makeText(v.context, "app_id: $key", Toast.LENGTH_LONG).show()
        // Returning true consumes the long press, so no click follows it.
        return true
    }
}
