/*
 * Inflates the first help page and wires its next button in onViewCreated, once the layout exists
 * and findViewById can reach the button.
 */
package callfilter.app

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import app.callfilter.listeners.ButtonClickListener2

/** First help page (why the app must screen calls); "next" goes to [Second4Fragment]. */
class First5Fragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_first5, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // If the layout lacks this button id, this call fails with a NullPointerException.
        view.findViewById<Button>(R.id.buttonHelpPageNext).setOnClickListener(ButtonClickListener2(this, 4))
    }
}
