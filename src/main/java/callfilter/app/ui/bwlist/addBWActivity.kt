package callfilter.app.ui.bwlist

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import app.callfilter.PhoneNumberWatcher
import app.db.ListItem
import app.filterlist.SaveEntryClickListener
import callfilter.app.R
import kotlin.jvm.internal.Ref

/** Adds a number (or mask) to the black (type 1) or white list, or edits an entry when started by [editIntent]; Add stays off until the number is valid. */
class addBWActivity : AppCompatActivity() {

    /** Checks the number field and switches the Add button; the checks are PhoneNumberWatcher's. */
    class PhoneInputWatcher(val activity: addBWActivity) :
        PhoneNumberWatcher(activity.findViewById<EditText>(R.id.editTextPhone))

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_bw)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        /**
         * Refs are shared mutable cells. The click listener reads the current edit flag and old
         * number through them, not copies made at bind time.
         */
        val editMode = Ref.BooleanRef()
        editMode.element = intent.getBooleanExtra("edit", false)
        val oldPhone = Ref.ObjectRef<String>()
        /**
         * A missing number becomes "", so a new entry starts with an empty field and an empty old
         * number.
         */
        oldPhone.element = intent.getStringExtra("phone") ?: ""
        val phoneText = findViewById<EditText>(R.id.editTextPhone)
        phoneText.setText(oldPhone.element)
        findViewById<EditText>(R.id.editTextName).setText(intent.getStringExtra("name") ?: "")
        /**
         * The watcher runs once on the prefilled text before it is attached, so Add is already on
         * or off to match an edited number.
         */
        val watcher = PhoneInputWatcher(this)
        watcher.afterTextChanged(phoneText.text)
        phoneText.addTextChangedListener(watcher)
        /**
         * The type defaults to 1, the black list, when the intent has none.
         */
        findViewById<Button>(R.id.buttonAdd).setOnClickListener(
            SaveEntryClickListener(this, intent.getIntExtra("type", 1), editMode, oldPhone))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home closes the screen, and super still runs for the default handling.
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }

    companion object {
        /** Opens [item] for editing. */
        fun editIntent(context: Context, item: ListItem): Intent = Intent(context, addBWActivity::class.java)
            .putExtra("edit", true).putExtra("type", item.type).putExtra("phone", item.phone).putExtra("name", item.name)
    }
}
