package callfilter.app

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The app's start in its host here (README): starts the manifest's launcher activity as Android would and prints
 * what its first screen shows. Not a test; surefire runs it only when asked with -Dtest=Launch.
 */
@RunWith(RobolectricTestRunner::class)
class Launch {
    @Test fun start() {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // first() throws when the manifest has no launcher activity, and takes the first one when
        // there are several.
        val launcher = app.packageManager.queryIntentActivities(intent, 0).first().activityInfo.name
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(launcher) as Class<Activity>, intent.setClassName(app, launcher)).setup().get()
        println("== ${activity.title} ($launcher)")
        print(activity.window.decorView)
        // This shows any screen the launcher opens by itself, such as the agreement on first run.
        shadowOf(activity).nextStartedActivity?.let { println("== then opens ${it.component?.className}") }
    }

    /** Prints the text of every shown text view, buttons and switches included, in layout order. */
    private fun print(view: View) {
        // A hidden or gone view is skipped together with all its children.
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println("  ${view.javaClass.simpleName}: ${view.text}")
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i))
    }
}
