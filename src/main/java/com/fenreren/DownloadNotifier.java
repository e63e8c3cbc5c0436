/*
 * Streams one offered app's file into the download folder under external storage while a
 * notification shows its progress. A caller builds one instance per download and calls prepare to
 * post the notification before download, because download reuses that builder. cancel may be
 * called from another thread to stop the copy loop. A static map shared by every instance records
 * each download's notification id under the file name without its .apk ending, and a static
 * counter hands out ids from 1 upward.
 */
package com.fenreren;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/** Downloads one offered app into <storage>/download, showing its progress in a notification. */
public class DownloadNotifier {
	/**
	 * Filled by download; nothing in this class removes entries, so a name keeps the id of its
	 * latest download.
	 */
	private static final Map<String, Integer> notificationIds = new ConcurrentHashMap<String, Integer>();
	private static final AtomicInteger nextId = new AtomicInteger(1);

	private final Context context;
	private final String url;
	private final String title;
	private final int notificationId;
	private final NotificationManager manager;
	private Notification.Builder builder;
	/**
	 * volatile so that a cancel from another thread is seen by the read loop of the thread running
	 * download.
	 */
	private volatile boolean cancelled;
	public long startTime;

	public DownloadNotifier(Context context, String url, String title) {
		this.context = context;
		this.url = url;
		this.title = title;
		notificationId = nextId.getAndIncrement();
		manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** The notification id of each download, by package name. */
	public static Map<String, Integer> getNotificationIds() {
		return notificationIds;
	}

	public void prepare(String notifyData) {
		builder = new Notification.Builder(context)
				.setSmallIcon(android.R.drawable.stat_sys_download)
				.setContentTitle(title).setContentText(notifyData)
				.setProgress(100, 0, false);
		manager.notify(notificationId, builder.build());
	}

	/** Fetches the url into <storage>/download/fileName; true when the whole file arrived. */
	public boolean download(String fileName, String title) throws IOException {
		// Keyed by fileName without a trailing .apk: com.example.offer.apk gives
		// com.example.offer, so a package name finds this notification.
		notificationIds.put(fileName.replaceFirst("\\.apk$", ""), notificationId);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		long length = conn.getContentLengthLong();
		long done = 0;
		int percent = 0;
		File dest = new File(StorageHelper.getStoragePath() + "/download", fileName);
		try (InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(dest)) {
			byte[] buffer = new byte[8192];
			int n;
			while (!cancelled && (n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				done += n;
				// getContentLengthLong gives -1 when the server sends no length, and progress is
				// then never posted. Otherwise an update goes out only when the whole percent
				// changes: 8192 of 100000 bytes gives 8, posted once.
				if (length > 0 && done * 100 / length != percent) {
					percent = (int) (done * 100 / length);
					manager.notify(notificationId, builder.setProgress(100, percent, false).build());
				}
			}
		} finally {
			conn.disconnect();
		}
		// A cancelled download removes its notification and reports failure; the partial file
		// stays where it was written.
		if (cancelled) {
			manager.cancel(notificationId);
			return false;
		}
		// With an unknown length, any stream read to its end counts as complete; otherwise the
		// byte count must match the header exactly.
		return length < 0 || done == length;
	}

	public void cancel() {
		cancelled = true;
	}
}
