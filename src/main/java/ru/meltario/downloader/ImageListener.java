/*
 * Per-url callbacks that ImageDownloader calls with one download's progress and outcome.
 */
package ru.meltario.downloader;

public interface ImageListener {

	public void onDownloaded(String url);

	void onProgress(String url, double progress);

	void onDownloadingFailed(String url);

}
