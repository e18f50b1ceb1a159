/*
 * Shows a floating window over other apps that describes an incoming call, and removes it when the
 * call is over. onStartCommand reads the "CALL" extra: "CALL" builds the alert from the text, type
 * and who extras, and "EXIT" dismisses it. Each handled start first puts the service in the
 * foreground. alertView holds the shown window and AlertState.isAlertShowing records that an alert
 * is up, so dismissAlert can remove the window and stop the service.
 */
package callfilter.app.services

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.os.Build
import android.os.IBinder
import android.provider.Settings
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.NotificationCompat
import androidx.constraintlayout.widget.ConstraintLayout
import callfilter.app.R
import com.google.firebase.crashlytics.FirebaseCrashlytics
import gestures.AlertTouchListener
import kotlin.jvm.internal.Ref
import app.callfilter.listeners.ActivityClickListener
import state.AlertState

class AlertService : Service() {
    companion object{
        const val ALERT_NONE_TYPE = 0
    }

    override fun onBind(intent: Intent?): IBinder? {
        TODO("Not yet implemented")
    }

    /**
     * Replaced on each call alert; dismissAlert detaches it but leaves the reference set.
     */
    var alertView:View? = null

    /**
     * On Android 8+ it creates the quiet service channel, then posts an ongoing low-priority
     * notification with id 1 through startForeground. Tapping the notification starts this service
     * again with CALL=NOTE, which draws nothing.
     */
    fun startForegroundNotification(){
        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        val intent = Intent(this, AlertService::class.java)
        intent.putExtra("CALL", "NOTE")

        val pendingIntent = PendingIntent.getService(
            this,
            3,
            intent,
            PendingIntent.FLAG_IMMUTABLE
        )

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                val importance = NotificationManager.IMPORTANCE_DEFAULT
                // The channel has no lights, badge, vibration or sound. If creating it fails, the
                // error is only reported and the notification is still built.
                val channel = NotificationChannel("CallFilter_service",
                    getString(R.string.pas_ServiceName), importance)
                channel.enableLights(false)
                channel.setShowBadge(false)
                channel.enableVibration(false)
                channel.setSound(null,null)
                channel.lockscreenVisibility = NotificationCompat.VISIBILITY_PUBLIC

                notificationManager.createNotificationChannel(channel)
            }
            catch (e:Exception){
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }

        //Showing background service notification
        val builder: NotificationCompat.Builder =
            NotificationCompat.Builder(this, "CallFilter_service")


        builder.setTicker(null)
        builder.setContentTitle(getString(R.string.app_name))
        builder.setContentText(getString(R.string.pas_ServiceName))
        builder.setAutoCancel(false)
        builder.setOngoing(true)
        builder.setWhen(System.currentTimeMillis())
        builder.setSmallIcon(R.drawable.ic_launcher_foreground)
        builder.setPriority(NotificationCompat.PRIORITY_LOW)
        builder.setContentIntent(pendingIntent)


        Log.d("Callfilter","startForeground called!")
        startForeground(1, builder.build())
    }

    /**
     * Запуск сервиса вывода информации об определенном звонке
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent or a missing extra becomes the empty string, which matches neither "EXIT"
        // nor "CALL".
        val action = intent?.getStringExtra("CALL")?:""

        if(action == "EXIT") {
            // The foreground notification is posted before dismissing so that a start made through
            // startForegroundService still calls startForeground.
            startForegroundNotification()
            dismissAlert()
            return START_NOT_STICKY
        }
        // Only a call alert shows a window: the notification's "NOTE" and a restart without an
        // intent leave the shown alert as it is.
        if (intent == null || action != "CALL") return START_NOT_STICKY

        val number = intent.getStringExtra("text")?:""
        // type defaults to 1, so an alert without it shows as unwanted.
        val type = intent.getIntExtra("type", 1)
        val whoIs = intent.getStringExtra("who") ?: ""

        startForegroundNotification()

        // Android 8+ requires TYPE_APPLICATION_OVERLAY for windows over other apps, while older
        // versions use TYPE_SYSTEM_ERROR. Both windows are full width and not focusable, so the
        // call screen keeps input. Both also show over the lock screen and dim what lies behind.
        var mParams :WindowManager.LayoutParams = when (Build.VERSION.SDK_INT){
            in Build.VERSION_CODES.O .. Int.MAX_VALUE ->
                WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                PixelFormat.TRANSLUCENT
            )
            else -> WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                PixelFormat.TRANSLUCENT
            )
        }


        // The saved offset is read on every alert. With the defaults x=0 and y=-300 and gravity
        // START|CENTER_VERTICAL, the window sits at the left edge, 300 px above the vertical
        // centre.
        val positionX = applicationContext?.getSharedPreferences("Settings", Context.MODE_PRIVATE)?.getInt("alertX",0)?:0
        val positionY = applicationContext?.getSharedPreferences("Settings", Context.MODE_PRIVATE)?.getInt("alertY",-300)?:-300


        mParams.gravity = Gravity.START or Gravity.CENTER_VERTICAL
        mParams.x = positionX
        mParams.y = positionY
        mParams.dimAmount = 0.1F

        var inflater = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater?
        var mWindowManager = getSystemService(WINDOW_SERVICE) as WindowManager

        // A new call alert replaces the one shown before.
        try {
            alertView?.let { mWindowManager.removeView(it) }
        } catch (e: IllegalArgumentException) {
            // removeView throws IllegalArgumentException for a view that is no longer attached,
            // and here that is only reported.
            FirebaseCrashlytics.getInstance().recordException(e)
        }

        //Add alert
        val frame = Ref.ObjectRef<View>()
        // Without overlay permission, or when inflation fails, frame.element stays null. Every
        // lookup below then yields null, so texts, icons and listeners are skipped.
        if(inflater!= null && Settings.canDrawOverlays(this)) {
            try {
                frame.element = inflater!!.inflate(R.layout.alert_frame, null)
                mWindowManager!!.addView(frame.element, mParams)

            }catch (e:Exception){
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }

        //Handle view creation
        val titleTextView = frame.element?.findViewById<TextView>(R.id.textView21)
        val titleTextViewName = frame.element?.findViewById<TextView>(R.id.textView_name)
        titleTextViewName?.text = number


        val statusImage : ImageView?  = frame.element?.findViewById(R.id.imageView_status) as ImageView?
        when(type){
            // Type 1 gives the negative icon and unwanted text, type 5 the positive icon and
            // allowed text, and any other value the question icon and undefined text.
            1 -> {
                statusImage?.setImageResource(R.drawable.ic_negative)
                titleTextView?.text = getString(R.string.pas_UnwantedCall)
            }
            5 -> {
                statusImage?.setImageResource(R.drawable.ic_positive)
                titleTextView?.text = getString(R.string.pas_AllowedCall)
            }
            else -> {
                statusImage?.setImageResource(R.drawable.ic_question)
                titleTextView?.text = getString(R.string.pas_NotDefCall)
            }
        }

        // A non-empty who extra replaces the title chosen by type; the icon stays.
        if(whoIs != "") titleTextView?.text = whoIs

        val imgButtonClose : ImageButton? = frame.element?.findViewById(R.id.imageButtonClose) as ImageButton?

        imgButtonClose?.setImageResource(R.drawable.ic_window_close)
        imgButtonClose?.setBackgroundColor(getColor(R.color.alertBack))
        imgButtonClose?.setColorFilter(getColor(R.color.alertText))

        //Close button listener
        imgButtonClose?.setOnClickListener(ActivityClickListener(this,7))



        //Touch handles listener
        val container : ViewGroup? = frame.element?.findViewById<ConstraintLayout>(R.id.root_container)
        // The listener gets the same params, window manager and frame holder that were used to add
        // the window.
        container?.setOnTouchListener(
            AlertTouchListener(mParams,mWindowManager,frame,this)
        )

        alertView = frame.element
        // The flag is set even when no window was added, so a later EXIT still stops the service.
        AlertState.isAlertShowing = true
        // START_STICKY lets the system restart the service with a null intent, which the check
        // near the top turns away without drawing.
        return START_STICKY
    }


    fun dismissAlert(){
        // stopForeground(true) also removes the service notification before the window is
        // detached.
        stopForeground(true)
        val mWindowManager = getSystemService(WINDOW_SERVICE) as WindowManager
        if(alertView != null) {
            try {
                mWindowManager!!.removeView(alertView)
            }
           catch (e: IllegalArgumentException){
                FirebaseCrashlytics.getInstance().recordException(e)
            }

        }

        // The service stops itself only if an alert was marked as showing; otherwise it keeps
        // running outside the foreground.
        if(AlertState.isAlertShowing) {
            AlertState.isAlertShowing = false
            stopSelf()
        }
    }
}
