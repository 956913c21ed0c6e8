package com.ralsazo.cbyshare.offline;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 多线程断点下载: each thread fetches one block of the file by an HTTP Range request; the bytes
 * each has downloaded are logged through FileService's DBOpenHelper, so a new FileDownloader for
 * the same URL resumes where the last one stopped.
 */
public class FileDownloader {
	private static final int CONNECT_TIMEOUT = 5000;
	private static final int READ_TIMEOUT = 30000;

	private final FileService fileService;
	private final String downloadUrl;
	private final File saveFile;
	private final int fileSize;
	private final int block;
	private final DownloadThread[] threads;
	private volatile boolean exit;

	/** Thread id (from 1) to the bytes that thread has downloaded. */
	public Map<Integer, Integer> data = new ConcurrentHashMap<Integer, Integer>();

	/** Asks the server for the file's size and reads the progress logged for url. */
	public FileDownloader(Context context, String downloadUrl, File fileSaveDir, int threadNum) throws IOException {
		this.fileService = new FileService(context);
		this.downloadUrl = downloadUrl;
		this.threads = new DownloadThread[threadNum];
		HttpURLConnection conn = open();
		try {
			// A status other than 200, or a length of 0 or -1, throws, since the file must split
			// into positive blocks. getContentLength also returns -1 for sizes beyond int range.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK || conn.getContentLength() <= 0) {
				throw new IOException("server response " + conn.getResponseCode() + ", size " + conn.getContentLength());
			}
			fileSize = conn.getContentLength();
		} finally {
			conn.disconnect();
		}
		if (!fileSaveDir.exists()) {
			fileSaveDir.mkdirs();
		}
		String path = new URL(downloadUrl).getPath();
		saveFile = new File(fileSaveDir, path.substring(path.lastIndexOf('/') + 1));
		// Ceiling division. For 10 bytes and 3 threads the block is 4, covering bytes 0-3, 4-7 and
		// 8-9.
		block = (fileSize + threadNum - 1) / threadNum;
		Map<Integer, Integer> logged = fileService.openHelper.getData(downloadUrl);
		// Logged progress is used only if every thread has an entry and the file on disk already
		// has the full length; otherwise download starts from zero.
		if (logged.size() == threadNum && saveFile.length() == fileSize) {
			data.putAll(logged);
		}
	}

	public int getFileSize() {
		return fileSize;
	}

	/** Stops the threads; what they have downloaded stays logged. */
	public void exit() {
		exit = true;
	}

	/**
	 * Downloads what is left, telling listener the total bytes downloaded about every second;
	 * returns that total. Throws when a thread fails (its progress stays logged).
	 */
	public int download(DownloadProgressListener listener) throws Exception {
		RandomAccessFile raf = new RandomAccessFile(saveFile, "rw");
		// Pre-sizing the file lets each thread write at its own offset. It also makes the length
		// check in the constructor pass on a later resume.
		raf.setLength(fileSize);
		raf.close();
		if (data.size() != threads.length) {
			data.clear();
			for (int i = 1; i <= threads.length; i++) {
				data.put(i, 0);
			}
		}
		for (int i = 0; i < threads.length; i++) {
			// Thread ids start at 1, matching the keys of data and the log.
			threads[i] = new DownloadThread(i + 1, data.get(i + 1));
			threads[i].start();
		}
		boolean running = true;
		while (running) {
			Thread.sleep(900);
			running = false;
			for (DownloadThread thread : threads) {
				// The loop ends only once every thread has stopped, and progress is saved on that
				// last round too.
				running |= thread.isAlive();
				data.put(thread.threadId, thread.length);
			}
			fileService.openHelper.save(downloadUrl, data);
			int size = getDownloadSize();
			// The full size is told once, after the last thread has closed the file.
			if (listener != null && (!running || size < fileSize)) {
				listener.onDownloadSize(size);
			}
		}
		// Errors are read only after every thread has ended. Only the first failing thread's error
		// is thrown.
		for (DownloadThread thread : threads) {
			if (thread.error != null) {
				throw thread.error;
			}
		}
		return getDownloadSize();
	}

	private int getDownloadSize() {
		int size = 0;
		for (int length : data.values()) {
			size += length;
		}
		return size;
	}

	private HttpURLConnection open() throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		return conn;
	}

	/** Downloads the rest of block threadId into its place in the file. */
	private class DownloadThread extends Thread {
		private final int threadId;
		private volatile int length;
		/**
		 * Written by this thread and read by download after isAlive returns false. Detecting
		 * thread termination makes this write visible.
		 */
		private IOException error;

		DownloadThread(int threadId, int length) {
			this.threadId = threadId;
			this.length = length;
		}

		@Override
		public void run() {
			// With block 4, thread 2 having already downloaded 1 byte starts at byte 5 and ends at
			// byte 7.
			int start = block * (threadId - 1) + length;
			int end = Math.min(block * threadId, fileSize) - 1;
			// The block is already complete, or is empty when there are more threads than bytes.
			// With 2 bytes and 3 threads, thread 3 has start 2 and end 1.
			if (start > end) {
				return;
			}
			try {
				HttpURLConnection conn = open();
				conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
				// Only a 206 answer honours the Range. A full 200 body would be written at this
				// block's offset.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
					throw new IOException("no partial content: " + conn.getResponseCode());
				}
				InputStream in = conn.getInputStream();
				RandomAccessFile out = new RandomAccessFile(saveFile, "rw");
				try {
					out.seek(start);
					byte[] buffer = new byte[8192];
					int n;
					// exit is checked between reads, so a stop takes effect after the current
					// buffer or a read timeout.
					while (!exit && (n = in.read(buffer)) != -1) {
						out.write(buffer, 0, n);
						length += n;
					}
				} finally {
					out.close();
					in.close();
					conn.disconnect();
				}
			} catch (IOException e) {
				error = e;
			}
		}
	}
}
