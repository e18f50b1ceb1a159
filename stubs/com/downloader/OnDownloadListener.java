// Stand-in for PRDownloader's com.downloader.OnDownloadListener (library not served).
package com.downloader;

/** Told on the main looper that a download finished or failed; Java, so callers may take the error as nullable or not. */
public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}
