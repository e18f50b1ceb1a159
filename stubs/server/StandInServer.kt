// Stand-in for the app's servers api.service.example, api.phonebook.example and
// api.licence-server.example (https, port 61980), which cannot be reached here.
package server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.KeyStore
import java.util.concurrent.CopyOnWriteArrayList
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

/**
 * The three app servers in one, on 127.0.0.1:61980 over https: any file of [folder] by name, review and
 * block-report posts (200 and recorded in [received] and `folder/received.txt`, 406 without a `num`),
 * every licence check 204 (refused). Its key is `standin.p12` beside this class, made by keytool in the build.
 */
class StandInServer(private val folder: File, port: Int = 61980) {
    /** Accepted posts: the path and the decoded form fields. */
    val received = CopyOnWriteArrayList<Pair<String, Map<String, String>>>()

    private val server = HttpsServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    init {
        val keys = KeyStore.getInstance("PKCS12")
        javaClass.getResourceAsStream("standin.p12")!!.use { keys.load(it, PASSWORD) }
        val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm()).apply { init(keys, PASSWORD) }
        server.httpsConfigurator = HttpsConfigurator(SSLContext.getInstance("TLS").apply { init(kmf.keyManagers, null, null) })
        server.createContext("/") { send(it, 200, File(folder, File(it.requestURI.path).name)) }
        server.createContext("/secureReceiver2v1.php", ::record)
        server.createContext("/secureRecieverv1.php", ::record)
        server.createContext("/secureReceiver3v1.php") { send(it, 204, null) }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun record(ex: HttpExchange) {
        val body = ex.requestBody.readBytes().decodeToString()
        val form = body.split('&').filter { '=' in it }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8")
        }
        if (form["num"].isNullOrEmpty()) return send(ex, 406, null)
        received += ex.requestURI.path to form
        synchronized(this) { File(folder, "received.txt").appendText("${ex.requestURI.path} $body\n") }
        send(ex, 200, null)
    }

    private fun send(ex: HttpExchange, code: Int, file: File?) {
        if (file != null && !file.isFile) return send(ex, 404, null)
        ex.sendResponseHeaders(code, if (file == null) -1 else file.length())
        file?.inputStream()?.use { it.copyTo(ex.responseBody) }
        ex.close()
    }

    companion object {
        private val PASSWORD = "standin".toCharArray()

        /** Serves the folder given as the one argument until the process is stopped. */
        @JvmStatic
        fun main(args: Array<String>) {
            StandInServer(File(args[0])).start()
            println("Stand-in server on https://127.0.0.1:61980 serving ${File(args[0]).absolutePath}")
        }
    }
}
