// Stands in for Okio's BufferedSource under the name p7.z_2 uses; hands on to okio.BufferedSource.
package b8

typealias g_2 = okio.BufferedSource
