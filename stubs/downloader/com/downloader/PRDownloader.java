// Stand-in for PRDownloader (package com.downloader), which no registry reached here serves:
// just the members MainActivity calls. It downloads for real with HttpURLConnection off the
// main thread, using the config's timeouts and making the folder when missing, and reports
// progress, completion or error on the main thread.
package com.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class PRDownloader {
    private static PRDownloaderConfig config = PRDownloaderConfig.newBuilder().build();

    private PRDownloader() {
    }

    public static void initialize(Context context, PRDownloaderConfig downloaderConfig) {
        config = downloaderConfig;
    }

    public static DownloadRequest download(String url, String dirPath, String fileName) {
        return new DownloadRequest(url, dirPath, fileName);
    }

    public interface OnStartOrResumeListener {
        void onStartOrResume();
    }

    public interface OnPauseListener {
        void onPause();
    }

    public interface OnCancelListener {
        void onCancel();
    }

    public interface OnProgressListener {
        void onProgress(Progress progress);
    }

    public static class Progress {
        public final long currentBytes;
        public final long totalBytes;

        Progress(long currentBytes, long totalBytes) {
            this.currentBytes = currentBytes;
            this.totalBytes = totalBytes;
        }
    }

    public static class DownloadRequest {
        private final String url;
        private final String dirPath;
        private final String fileName;
        private OnStartOrResumeListener onStartOrResumeListener = () -> { };
        private OnProgressListener onProgressListener = progress -> { };

        DownloadRequest(String url, String dirPath, String fileName) {
            this.url = url;
            this.dirPath = dirPath;
            this.fileName = fileName;
        }

        public DownloadRequest build() {
            return this;
        }

        public DownloadRequest setOnStartOrResumeListener(OnStartOrResumeListener listener) {
            onStartOrResumeListener = listener;
            return this;
        }

        /** Downloads run to their end: they are never paused or cancelled. */
        public DownloadRequest setOnPauseListener(OnPauseListener listener) {
            return this;
        }

        public DownloadRequest setOnCancelListener(OnCancelListener listener) {
            return this;
        }

        public DownloadRequest setOnProgressListener(OnProgressListener listener) {
            onProgressListener = listener;
            return this;
        }

        public int start(OnDownloadListener listener) {
            Handler mainHandler = new Handler(Looper.getMainLooper());
            mainHandler.post(onStartOrResumeListener::onStartOrResume);
            new Thread(() -> {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(config.connectTimeout);
                    connection.setReadTimeout(config.readTimeout);
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
                    }
                    long totalBytes = connection.getContentLengthLong();
                    File dir = new File(dirPath);
                    dir.mkdirs();
                    try (InputStream in = connection.getInputStream();
                         OutputStream out = new FileOutputStream(new File(dir, fileName))) {
                        byte[] buffer = new byte[8192];
                        long currentBytes = 0;
                        for (int read; (read = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, read);
                            currentBytes += read;
                            Progress progress = new Progress(currentBytes, totalBytes);
                            mainHandler.post(() -> onProgressListener.onProgress(progress));
                        }
                    }
                    mainHandler.post(listener::onDownloadComplete);
                } catch (Exception e) {
                    // Every failure here gives an empty Error, whereas the library's Error reports
                    // whether it was a server or connection error.
                    mainHandler.post(() -> listener.onError(new Error()));
                }
            }).start();
            // The id here is only the URL's hash, so two downloads of one URL into different files
            // get the same id; the library's id also depends on the folder and the file name.
            return url.hashCode();
        }
    }
}
