// Stands in for OkHttp internals (p7.*) that p7.z_2 extends; u_2 hands on to okhttp3.MediaType.
package p7

typealias u_2 = okhttp3.MediaType

/** A response body: [b] its length, [e] its source. */
abstract class a0_2 {
    abstract fun b(): Long

    abstract fun e(): b8.g_2
}
