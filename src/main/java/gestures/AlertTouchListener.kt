/*
 * Moves the alert window with the finger. A press records the window's position and the finger's
 * screen position. Each move sets the window to its start plus the finger's offset and relays it
 * out. Release stores the final x and y.
 */
package gestures

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import kotlin.jvm.internal.Ref

/** Drags the caller alert window; on release saves its position as alertX/alertY in "Settings". */
class AlertTouchListener(
    private val params: WindowManager.LayoutParams,
    private val windowManager: WindowManager,
    private val frame: Ref.ObjectRef<View>,
    private val context: Context
) : View.OnTouchListener {
    private var startX = 0
    private var startY = 0
    private var touchX = 0f
    private var touchY = 0f

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                startX = params.x
                startY = params.y
                touchX = event.rawX
                touchY = event.rawY
            }
            MotionEvent.ACTION_MOVE -> {
                // rawX and rawY are screen coordinates, so moving the window under the finger does
                // not shift them. For example, start 100, touch 50, now 80 gives x = 130.
                params.x = startX + (event.rawX - touchX).toInt()
                params.y = startY + (event.rawY - touchY).toInt()
                windowManager.updateViewLayout(frame.element, params)
            }
            MotionEvent.ACTION_UP -> context.getSharedPreferences("Settings", Context.MODE_PRIVATE).edit()
                .putInt("alertX", params.x).putInt("alertY", params.y).apply()
        }
        // Returning true consumes every event, so the view keeps receiving the whole gesture.
        return true
    }
}
