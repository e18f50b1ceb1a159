// Stand-in for PRDownloader's priority.DownloadPriority (library not served).
package priority

/** A request's priority; every request gets its own worker, so it orders nothing. */
enum class DownloadPriority { DEFAULT }
