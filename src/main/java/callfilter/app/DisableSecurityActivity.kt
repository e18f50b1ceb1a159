/*
 * Lets the user turn security off until a stored end time. The two DisableSecurityClickListener
 * instances differ only in their integer code, and the other buttons hand this activity to shared
 * listeners with their own codes. disableSecurityFor computes the end time, saves it under
 * "disable" in the "Settings" preferences, shows a toast and opens MainActivity.
 */
package callfilter.app

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import app.callfilter.listeners.ActivityClickListener
import app.callfilter.listeners.ButtonClickListener2
import app.callfilter.listeners.DisableSecurityClickListener
import app.callfilter.listeners.MainClickListener
import java.util.Date

class DisableSecurityActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_disable_security)
        setSupportActionBar(findViewById(R.id.toolbar))
        val toolBar = findViewById<Toolbar>(R.id.toolbar)
        delegate.setSupportActionBar(toolBar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        findViewById<Button>(R.id.button27).setOnClickListener(DisableSecurityClickListener(this, 0))
        findViewById<Button>(R.id.button28).setOnClickListener(ButtonClickListener2(this, 3))
        findViewById<Button>(R.id.button29).setOnClickListener(MainClickListener(this, 3))
        findViewById<Button>(R.id.button30).setOnClickListener(ActivityClickListener(this, 3))
        findViewById<Button>(R.id.button31).setOnClickListener(DisableSecurityClickListener(this, 1))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Each call replaces the earlier end time instead of extending it. For example, 3,600,000 ms
     * requested at time T stores T + 3,600,000 in epoch milliseconds.
     */
    fun disableSecurityFor(milliseconds: Long) {
        // Date(System.currentTimeMillis()).time is just the current epoch time in milliseconds.
        val disableEndTime = Date(System.currentTimeMillis()).time + milliseconds
        val sharedPref = applicationContext.getSharedPreferences("Settings", Context.MODE_PRIVATE)
        val sharedEditor = sharedPref?.edit()
        sharedEditor?.putLong("disable", disableEndTime)
        // apply() updates the in-memory preferences at once and writes to disk later, so
        // MainActivity, started just below, already sees the new value.
        sharedEditor?.apply()
        Toast.makeText(
            applicationContext,
            getString(R.string.sDisableSecurityToast),
            Toast.LENGTH_SHORT
        ).show()
        startActivity(Intent(applicationContext, MainActivity::class.java))
    }

    companion object {
        const val ZERO: Int = 0
    }
}
