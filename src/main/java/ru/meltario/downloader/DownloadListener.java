/*
 * Base callback class with empty methods, so a subclass overrides only the download events it
 * needs.
 */
package ru.meltario.downloader;

public class DownloadListener {

	public void onDownloaded(String url, String filePath) {

	};

	public void onDownloadingFailed(String url, String filePath) {

	};

	public void onProgress(String url, double progress) {

	};

}
