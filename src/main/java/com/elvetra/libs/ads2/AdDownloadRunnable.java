/*
 * Wraps a single AdLoadTask.downloadFile call so a URL can be downloaded into a named ads cache
 * file on another thread.
 */
package com.elvetra.libs.ads2;

class AdDownloadRunnable implements Runnable {
    final AdLoadTask task;
    final String url;
    final String fileName;

    AdDownloadRunnable(AdLoadTask task, String url, String fileName) {
        this.task = task;
        this.url = url;
        this.fileName = fileName;
    }

    @Override
    public void run() {
        task.downloadFile(url, fileName);
    }
}
