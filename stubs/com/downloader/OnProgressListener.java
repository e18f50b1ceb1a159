// Stand-in for PRDownloader's com.downloader.OnProgressListener (library not served).
package com.downloader;

/** Told on the main looper how far a download has got; Java, so callers may take the progress as nullable or not. */
public interface OnProgressListener {
    void onProgress(Progress progress);
}
