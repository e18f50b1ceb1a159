/*
 * Validates the phone field of the addBWActivity screen after every edit and enables its add
 * button only for acceptable input. The watcher must actually be an
 * addBWActivity.PhoneInputWatcher, because each step casts this to reach that activity's views.
 */
package app.callfilter

import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import callfilter.app.R
import callfilter.app.ui.bwlist.addBWActivity

import kotlin.text.Regex

/** Watcher and validator für eine Nummer */

abstract class PhoneNumberWatcher(val textView : TextView) : TextWatcher
{
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) { }
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) { }
    override fun afterTextChanged(s: Editable) {
        val text = textView.text.toString()
        // Fewer than two characters only disables the button and sets no error.
        if ((this as addBWActivity.PhoneInputWatcher).activity.findViewById<EditText>(R.id.editTextPhone).length() < 2)
            (this as addBWActivity.PhoneInputWatcher).activity.findViewById<Button>(R.id.buttonAdd).isEnabled = false
        else
        {
            // Allows an optional leading plus, one or more digits, then any number of asterisks.
            // The whole text must fit, so "+4930*" passes and "49 30" fails.
            val regex = Regex("""\+?[0-9]+\**""")
            if (regex.matches((this as addBWActivity.PhoneInputWatcher).activity.findViewById<EditText>(R.id.editTextPhone).text)) {
                (this as addBWActivity.PhoneInputWatcher).activity.findViewById<Button>(R.id.buttonAdd).isEnabled = true
            } else {
                (this as addBWActivity.PhoneInputWatcher).activity.findViewById<Button>(R.id.buttonAdd).isEnabled = false
                (this as addBWActivity.PhoneInputWatcher).activity.findViewById<EditText>(R.id.editTextPhone)
                    .error = (this as addBWActivity.PhoneInputWatcher).activity.getString(R.string.sBwNumberError)
            }
        }
    }
}
