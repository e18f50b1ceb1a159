/*
 * Inflates the second help page's layout and, once the view exists, gives its back button a
 * MultiActionClickListener with action 4; the listener is set in onViewCreated because the button
 * only exists after inflation.
 */
package callfilter.app

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import app.callfilter.listeners.MultiActionClickListener

/** Second help page (how to turn protection on); "back" returns to [First5Fragment]. */
class Second4Fragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_second4, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<Button>(R.id.buttonHelpPageBack).setOnClickListener(MultiActionClickListener(this, 4))
    }
}
