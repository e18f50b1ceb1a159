// Stands in for the flag configuration holders read by app.flags.IntFlagSupplier and ProxyFlagSupplier.
package support

import java.util.function.Supplier

/** Holder of the built-in integer flag: its value is 0, as no remote config exists here. */
class FlagsConfig(private val flag: Flag) {
    fun flag() = flag

    /** A flag value. */
    class Flag(private val value: Long) {
        fun value() = value
    }

    companion object {
        @JvmField
        val HOLDER = FlagsConfig(Flag(0))
    }
}

/** A proxy setting as read at one time: the proxy host, or null. */
class ProxyConfig(private val host: String?) {
    fun value(): String? = host
}

/** Supplies the current proxy setting on every call: the JVM's http.proxyHost. */
class ProxyFlags(@JvmField val provider: Supplier<ProxyConfig>) {
    companion object {
        @JvmField
        val HOLDER = ProxyFlags(Supplier { ProxyConfig(System.getProperty("http.proxyHost")) })
    }
}
