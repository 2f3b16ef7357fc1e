// Stand-in for PRDownloader (no registry reached here serves it): see PRDownloader.java.
package com.downloader;

public interface OnDownloadListener {
    void onDownloadComplete();

    void onError(Error error);
}
