// Stand-in for PRDownloader's proxy.ProxyConfig (library not served).
package proxy

import java.net.Proxy

/** The proxy connections go through; the no-argument form is a direct connection. */
class ProxyConfig(val proxy: Proxy = Proxy.NO_PROXY)
