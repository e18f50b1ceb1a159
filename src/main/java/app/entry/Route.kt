package app.entry

import java.net.InetSocketAddress
import okhttp3.Address
import java.net.Proxy

class Route constructor(address: Address, proxy: Proxy, socketAddress: InetSocketAddress) {
    /**
     * Returns the target server address.
     */
    val address: Address

    /**
     * Returns the [java.net.Proxy] of this route.
     */
    val proxy: Proxy

    /**
     * Returns the socket address to connect to, and its port.
     */
    val socketAddress: InetSocketAddress
    /**
     * Equality needs all three fields to match, and hashCode combines the same three fields so the
     * two stay consistent.
     */
    override fun equals(`object`: Any?): Boolean {
        return `object` is Route && `object`.address == address && `object`.proxy == proxy && `object`.socketAddress == socketAddress
    }

    override fun hashCode(): Int {
        var result = 17
        result = 31 * result + address.hashCode()
        result = 31 * result + proxy.hashCode()
        result = 31 * result + socketAddress.hashCode()
        return result
    }

    override fun toString(): String {
        // Only the socket address is shown.
        return "Route{$socketAddress}"
    }

    /**
     * Returns true if this route tunnels HTTPS through an HTTP proxy.
     */
    fun usesHttpProxy(): Boolean {
        // True only when the address has an SSL socket factory and the proxy type is HTTP.
        return address.sslSocketFactory != null && proxy.type() == Proxy.Type.HTTP
    }

    /**
     * The vals are declared without initializers, so they are assigned here from the constructor
     * parameters.
     */
    init {
        this.address = address
        this.proxy = proxy
        this.socketAddress = socketAddress
    }
}
