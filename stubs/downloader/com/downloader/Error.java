// Stand-in for PRDownloader (no registry reached here serves it): see PRDownloader.java.
package com.downloader;

/** A failed download: a bad URL, a connection or server error, or a file that can't be written. */
public class Error {
}
