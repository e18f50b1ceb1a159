/*
 * Shows a coin ID saved in the "Settings" preferences, under a toolbar with an up button. On
 * creation it fills the text field from the "coinOrder" value. A status line then tells whether
 * that ID counts as verified, based on "isSubscribed". The two buttons, the text link and
 * pull-to-refresh each hand this activity to a listener along with its own integer code.
 */
package callfilter.app

import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.callfilter.listeners.ActivityClickListener
import app.callfilter.listeners.ButtonClickListener2
import app.callfilter.listeners.MultiActionClickListener
import app.callfilter.refresh.RefreshListener

class CoinActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coin)
        setSupportActionBar(findViewById(R.id.toolbar))
        val toolBar = findViewById<Toolbar>(R.id.toolbar)
        delegate.setSupportActionBar(toolBar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)
        showSavedCoin()

        val swipeLayer = findViewById<SwipeRefreshLayout>(R.id.swipeContainer)
        swipeLayer.setOnRefreshListener(RefreshListener(this, 1))

        findViewById<Button>(R.id.button45).setOnClickListener(ActivityClickListener(this, 1))
        findViewById<TextView>(R.id.textView34).setOnClickListener(MultiActionClickListener(this, 0))
        findViewById<Button>(R.id.button46).setOnClickListener(ButtonClickListener2(this, 2))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Does nothing when no ID is saved, leaving the field and status text as the layout set them.
     * Otherwise the status reads as saved and verified only when isSubscribed is true, and as not
     * verified in every other case.
     */
    fun showSavedCoin() {
        val sharedPref = getSharedPreferences("Settings", Context.MODE_PRIVATE)
        // A missing key and a null result both become "", so the single empty check below covers
        // both.
        val userCoinID = sharedPref?.getString("coinOrder", "")?:""
        if (userCoinID != "") {
            findViewById<EditText>(R.id.editTextTextPersonName).setText(userCoinID)
            if (sharedPref?.getBoolean("isSubscribed", false)?:false) {
                findViewById<TextView>(R.id.textView33).text = getString(R.string.coin_id_enteres_and_saved)
            } else {
                findViewById<TextView>(R.id.textView33).text = getString(R.string.coin_not_verified)
            }
        }
    }

    companion object {
        const val ZERO: Int = 0
    }
}
