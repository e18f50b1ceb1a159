package app.entry

import app.network.UpdateState
import java.io.IOException

interface Dns {
    @Throws(IOException::class)
    fun lookup(route: Route, request: Request): HttpRequest

    companion object {
        /**
         * Default instance.
         */
        @JvmField
        val DEFAULT: Dns = UpdateState()
    }
}
