/*
 * Downloads urls into a "FileDownloader" folder under the app's files directory, storing each url
 * as one file whose name is the url with slashes replaced by underscores. Queued urls are drained
 * by a single worker thread, started by the constructor and started again by addInQueue after the
 * previous worker has exited on an empty queue; downloadFileNow downloads on the caller's thread
 * instead. For queued downloads, progress and the final success or failure are posted through a
 * Handler to the registered DownloadListeners. Files older than the live time are deleted when
 * setFileLiveTime is called, and stop ends the worker after its current download.
 */
package ru.meltario.downloader;

import android.content.Context;
import android.os.Handler;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import ru.meltario.Log;

public class FileDownloader implements Serializable {

	private static final long						serialVersionUID						= 1L;

	/**
	 * Bytes requested per read call, 16 KiB.
	 */
	public static final int							DEFAULT_BUFFER_SIZE						= 16384;

	/**
	 * Loop condition of the worker; stop clears it and nothing sets it back, so a worker started
	 * afterwards exits at once and leaves the queue untouched.
	 */
	private boolean									started									= false;

	private File									workDir;

	/**
	 * The current worker; it sets this to null under the queue lock when it finds the queue empty,
	 * which lets internalStart start a new one.
	 */
	private Thread									thread;

	/**
	 * Maximum file age in milliseconds; null turns expiry off.
	 */
	private Long									fileLiveTime							= null;

	private int										bufferSize								= DEFAULT_BUFFER_SIZE;

	private List<DownloadListener>					listeners								= new ArrayList<DownloadListener>();

	/**
	 * Pending urls in FIFO order, guarded by synchronizing on the list itself.
	 */
	public LinkedList<String>						list									= new LinkedList<String>();

	/**
	 * Created on the constructing thread and bound to its Looper, so every listener callback runs
	 * on that thread, which therefore needs a Looper.
	 */
	private Handler									handler									= new Handler();

	public FileDownloader(Context context) {
		workDir = new File(context.getFilesDir(), "FileDownloader");
		started = true;
		workDir.mkdirs();
		// fileLiveTime is still null here, so this call deletes nothing; setFileLiveTime removes
		// the expired files once the live time is known.
		removeFiles();
		internalStart();
	}

	public void addListener(DownloadListener listener) {
		listeners.add(listener);
	}

	public void removeListener(DownloadListener listener) {
		listeners.remove(listener);
	}

	private void internalStart() {
		// A new worker starts when there has never been one, or when the previous one has
		// finished.
		if (thread == null || thread != null && !thread.isAlive()) {
			thread = new Thread(new DownloadingTask());
			thread.start();
		}
	}

	public boolean hasFileFor(String url) {
		return new File(getFileName(url)).exists();
	}

	public void deleteFileFor(String url) {
		new File(getFileName(url)).delete();
	}

	public String getFileName(String url) {
		return new File(workDir.getAbsolutePath(), url.toString().replace("/", "_")).getAbsolutePath();
	}

	public void removeFile(String url) {
		new File(getFileName(url)).delete();
	}

	/**
	 * Blocks the calling thread and notifies no listeners; it returns the existing path at once if
	 * the file is already there, and null on failure.
	 */
	public String downloadFileNow(String url) {
		if (download(url)) {
			return getFileName(url);
		} else {
			return null;
		}
	}

	public void addInQueue(String url) {
		synchronized (list) {
			list.add(url);
			// Under the lock, so a worker that has just found the queue empty has already cleared
			// thread and a new worker starts.
			internalStart();
		}
	}

	public void removeFromQueue(String url) {
		synchronized (list) {
			list.remove(url);
		}
	}

	/**
	 * The worker calls this while holding the list lock.
	 */
	public String popFromQueue() {
		if (list.size() == 0) {
			return null;
		} else {
			return list.removeFirst();
		}
	}

	public boolean isInQueue(String url) {
		synchronized (list) {
			for (String itemUrl : list) {
				if (itemUrl.equals(url)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * For example 60000 deletes, right away, every file in workDir last modified more than one
	 * minute ago; null disables expiry.
	 */
	public void setFileLiveTime(Long fileLiveTime) {
		this.fileLiveTime = fileLiveTime;
		removeFiles();
	}

	private void removeFiles() {
		if (fileLiveTime == null)
			return;

		if (workDir.exists()) {
			File[] files = workDir.listFiles(new FileFilter() {

				@Override
				public boolean accept(File file) {
					// A file is expired only when its age is strictly greater than the live time.
					return System.currentTimeMillis() - file.lastModified() > fileLiveTime;
				}
			});

			for (File file : files)
				file.delete();
		}
	}

	/**
	 * Returns true without any network access when the url's file already exists.
	 */
	private boolean download(String url) {
		Log.log("Dowloading url: " + url);

		// A null or empty url counts as a failure, so a queued one is reported through
		// onDownloadingFailed.
		if (url == null || "".equals(url)) {
			return false;
		}

		if (new File(getFileName(url)).exists()) {
			return true;
		}

		if (!workDir.exists()) {
			workDir.mkdirs();
		}

		// Data is written to a temp file first and renamed only after the stream ends, so a
		// partial download never appears under the final name that hasFileFor checks. The thread id
		// keeps a download started by downloadFileNow in the same millisecond apart.
		File temp = new File(workDir, "temp_" + System.currentTimeMillis() + "_" + Thread.currentThread().getId());

		InputStream input = null;
		OutputStream output = null;

		try {
			temp.createNewFile();
			output = new BufferedOutputStream(new FileOutputStream(temp));

			URL urlt = new URL(url);

			URLConnection connection = urlt.openConnection();

			int lengthOfFile = connection.getContentLength();

			// download the file
			input = connection.getInputStream();

			byte data[] = new byte[bufferSize];

			int total = 0;
			int count;
			while ((count = input.read(data, 0, data.length)) != -1) {
				total += count;

				output.write(data, 0, count);

				// getContentLength returns -1 when the length is unknown, and then no progress is
				// reported; for 5000 of 10000 bytes it is 0.5.
				double progress = (double) total / (double) lengthOfFile;

				if (lengthOfFile > 0)
					imageProgress(url, progress);
			}

			temp.renameTo(new File(getFileName(url)));

			return true;
		} catch (Exception e) {
			Log.log("Downloading failed: " + url, e);
			temp.delete();
		} finally {
			if (output != null)
				try {
					output.close();
				} catch (Exception e) {
					e.printStackTrace();
				}

			if (input != null)
				try {
					input.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
		}

		return false;
	}

	/**
	 * The listener list is read later on the handler's thread, not on the worker.
	 */
	private void imageProgress(final String url, final double progress) {
		Log.log("Image progress: " + (int) (100 * progress) + "% " + url);

		handler.post(new Runnable() {

			@Override
			public void run() {
				for (DownloadListener listener : listeners) {
					listener.onProgress(url, progress);
				}
			}
		});

	}

	/**
	 * filePath is recomputed from the url when the callback runs.
	 */
	private void imageDownloaded(final String url) {
		Log.log("Image downloaded: " + url);
		handler.post(new Runnable() {

			@Override
			public void run() {
				for (DownloadListener listener : listeners) {
					listener.onDownloaded(url, getFileName(url));
				}
			}
		});
	}

	private void imageDownloadingFailed(final String url) {
		Log.log("Image downloading failed: " + url);
		handler.post(new Runnable() {

			@Override
			public void run() {
				for (DownloadListener listener : listeners) {
					listener.onDownloadingFailed(url, getFileName(url));
				}
			}
		});
	}

	public void setBufferSize(int bufferSize) {
		this.bufferSize = bufferSize;
	}

	/**
	 * Worker loop: pops one url at a time under the lock, downloads it outside the lock so
	 * addInQueue is not blocked, and reports the outcome.
	 */
	private class DownloadingTask implements Runnable {

		@Override
		public void run() {
			Log.log("Dowloading started");
			// Checked before each pop, so stop takes effect only after the download in progress
			// ends.
			while (started) {
				String imageUrl = null;
				synchronized (list) {
					imageUrl = popFromQueue();
					if (imageUrl == null) {
						thread = null;
					}
				}

				if (imageUrl != null) {
					if (download(imageUrl)) {
						imageDownloaded(imageUrl);
					} else {
						imageDownloadingFailed(imageUrl);
					}
				} else {
					break;
				}
			}
			Log.log("Dowloading ended");
		}

	}

	public void stop() {
		started = false;
	}

}
