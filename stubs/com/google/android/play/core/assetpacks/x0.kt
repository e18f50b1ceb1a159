// Stands in for Play Core's asset-pack holder read by app.flags.FlagCache (not served).
package com.google.android.play.core.assetpacks

/** Holder whose [b] (the context flags are read for) stays null until set, so flags give their defaults. */
object x0 {
    @JvmField
    var b: Any? = null
}
