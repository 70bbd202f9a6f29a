package com.htc.home.personalize.abstractresource;

import android.content.Context;
import android.net.http.AndroidHttpClient;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

/**
 * <h1>Introduction</h1>
 * Simple implement of getting http content. This class uses android builtin implements of HttpClient
 *   to get http content.
 * <h1>Note</h1>
 * A null return from {@link #download} means the whole downloading or writing task failed.
 * <h1>Dependency</h1>
 * No any other dependency excepts java io package and android http client
 * <h1>How to use</h1>
 * 1. Call {@link #download} with file to be saved as.<br />
 * 2. Wait the return from {@link #download}.<br />
 * 3. Check the returned path.<br />
 */
public class HttpDownloader implements Runnable {
	/**
	 * Budget about 212 words for this file; comments follow.
	 */
	private static final String TAG = HttpDownloader.class.getSimpleName();
	private static final String USER_AGENT = "android";
	
	// -- static members
	private static final String DEFAULT_POSTFIX = ".tmp";
	private static final String DEFAULT_PREFIX = HttpDownloader.class.getSimpleName();

	/** 3 minutes. Default soft timeout of the download process. */
	public static final int DEFAULT_TIMEOUT = 3 * 60 * 1000;

	/**
	 * Counts running secondary threads, changed only inside run() under the class lock. A thread
	 * left behind by a timeout keeps counting until its run() ends.
	 */
	private static int threadCount = 0;
	private static final int THREAD_LIMIT = 5;
	
	/** Used to determine should start to remove garbage temp file. */
	private static volatile boolean isDirty = true;
	
	/**
	 * Synchronous download.<br />
	 * Download an http file to local.<br />
	 * In order to support timeout, a secondary thread will actually do the download job.
	 *   This thread starts the secondary thread and waits for it to exit, at most for
	 *   softTimeout milliseconds.<br />
	 * The secondary thread writes the downloaded content to a temp file in
	 *   {@link Context#getCacheDir}.<br />
	 * For synchronize reason, each {@link #download} method has its own downloader object,
	 *   it means the method will only cancel its secondary thread and delete the temp file
	 *   created by that secondary thread if any error happens.<br />
	 * A secondary thread may not exit immediately even after the canceled flag is set.
	 *   Cause all temp files start with certain name format, the first call
	 *   will scan and delete all temp files remaining from previous download request.<br />
	 * @param targetUrl The file that will be downloaded.
	 * @param uri The path the downloaded file is moved to. If the file existed,
	 *   it is replaced.
	 *   It can be null, then return path will point to a temp file in {@link Context#getCacheDir}.
	 * @param softTimeout A wacth dog. When passed this amount of time, it will just return
	 *   or return when the secondary thread exits. It is the best the method won't ANR.
	 *   Just in case this is an very big file, pass a negative number here will apply a default value.
	 * @param context
	 * @return The file path that keeps the downloaded content.
	 *   It could be the same as uri or different.
	 *   If failed to download the file, it returns null, 
	 *     but it doesn't guarantee there is no corrupted file lying in
	 *     the file system.
	 */
	public static String download(URI targetUrl, String uri, int softTimeout, Context context) {
		// Runs before this call's temp file exists. A concurrent caller blocks on the lock until
		// the scan ends, so no in-flight temp file of this process is removed.
		cleanUpTheMess(context);
		// New work is refused once more than THREAD_LIMIT threads run, i.e. from the sixth
		// onwards.
		if (threadCount > THREAD_LIMIT) {
			Logger.w(TAG, "download: exceed thread limit, return failed");
			return null;
		}
		// Zero is not replaced: join(0) waits without limit.
		if (softTimeout < 0) softTimeout = DEFAULT_TIMEOUT;

		File tmp = null;
		HttpDownloader dl = null;
		Thread thread = null;

		try {
			// The prefix and suffix match the pattern that cleanUpTheMess deletes.
			tmp = File.createTempFile(DEFAULT_PREFIX, DEFAULT_POSTFIX, context.getCacheDir());				
			dl = new HttpDownloader(targetUrl, tmp);
			
			thread = new Thread(dl);
			thread.start();
			// An interrupt ends the wait early; a still-alive thread then takes the failure path.
			try { thread.join(softTimeout); } catch (InterruptedException ex) { /** intended */ }// soft timeout
			// finished is also set after a cancel or a non-200 response, so those cases reach the
			// length check below.
			if (!thread.isAlive() && dl.count >= 0 && dl.finished) { // finished in time
				// This covers empty bodies and non-200 responses, which leave the temp file empty.
				// It also covers canceled runs that deleted it, since File.length() is 0 for a
				// missing file.
				if (tmp.length() == 0) {
					Logger.w(TAG, "The downloaded file size = 0");
					return null;
				}
				// With no uri, the temp file is handed to the caller and stays in the cache dir.
				if (uri == null) { // temp file only.
					Logger.d(TAG, "Return tmp file path: " + tmp.getPath());
					return tmp.getPath();
				}
				
				File to = new File(uri);
				// If deleting the target or renaming fails, control falls to the failure path. An
				// existing target may already be gone by then.
				if (to.exists()) to.delete();
				if (!to.exists() && tmp.renameTo(to)) return uri;
			}
		} catch (IOException ex) {
			Logger.e(TAG, "download: failed to create temp file in cache dir. saveAs=" + uri + " target=" + targetUrl);
			ex.printStackTrace();
		}
		
		// failed procedure
		if (tmp != null && tmp.exists() && !tmp.delete()) Logger.w(TAG, "download: failed to delete tmp=" + tmp.getAbsolutePath());
		// The flag stops a still-running copy loop, which then deletes its own file.
		if (dl != null) dl.canceled = true;
		if (thread != null && thread.isAlive()) thread.interrupt();
		return null;
	}

	private static synchronized void cleanUpTheMess(Context context) {
		if (!isDirty) return;
		isDirty = false;
		for (File tmp : context.getCacheDir().listFiles()) {
			String name = tmp.getName();
			if (name.startsWith(DEFAULT_PREFIX) && name.endsWith(DEFAULT_POSTFIX)) {
				tmp.delete();
			}
		}
	}

	// -- member objects and methods
	private volatile boolean canceled = false;// Can be used to cancel downloading.
	
	/** A flag indicates the downloading policy executed to final step. */
	private volatile boolean finished = false;
	private int count = 0;// number of bytes written.

	private final URI target;// to be downloaded
	private final File saveAs;// to keep the downloaded result
	
	private HttpDownloader(URI targetUrl, File saveAs) {
		this.target = targetUrl;
		this.saveAs = saveAs;
	}

	/**
	 * Use http get to load a remote http resource.<br />
	 * On a successful response, the content is written to the file referred by
	 *   the saveAs field, replacing its previous content.<br />
	 * If the download is canceled or fails, the file is deleted.
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public void run() {
		synchronized (HttpDownloader.class) { threadCount++; }
		InputStream is  = null;
		OutputStream os = null;
		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;
		
		AndroidHttpClient client = null;		
		try {
			client = AndroidHttpClient.newInstance(USER_AGENT);
			HttpGet request = new HttpGet(target);
			HttpResponse response = client.execute(request);
			int code = response.getStatusLine().getStatusCode();
			if (code == HttpStatus.SC_OK) {
				is = response.getEntity().getContent();
				bis = new BufferedInputStream(is);
				
				os = new FileOutputStream(saveAs);
				bos = new BufferedOutputStream(os);
				
				// Cancel is checked before each byte is written, so the loop stops within one
				// byte.
				for (int tmp = bis.read(); -1 != tmp; tmp = bis.read()) {
					if (canceled) break;
					count++;
					bos.write(tmp);
				}
			}
		} catch (FileNotFoundException ex) {
			Logger.e(TAG, this + ".run: FileNotFoundException saveAs=" + saveAs + " saveAs.exists=" + saveAs.exists());
			ex.printStackTrace();
			canceled = true;
		} catch (IOException ex) {
			Logger.e(TAG, this + ".run: IOException");
			ex.printStackTrace();
			canceled = true;
		} finally {
			// Wrappers close before their underlying streams so buffered bytes reach the file. The
			// later closes cover a wrapper that was never created.
			if (null != bis) try { bis.close(); } catch (IOException ex) { /** Do nothing */ }
			if (null != bos) try { bos.close(); } catch (IOException ex) { canceled = true; }
			if (null != is)  try {  is.close(); } catch (IOException ex) { /** Do nothing */ }
			if (null != os)  try {  os.close(); } catch (IOException ex) { /** Do nothing */ }
			if (null != client) client.close();
		}
		
		// canceled means either a caller cancel or an I/O failure; the partial file is removed in
		// both cases.
		if (canceled) {
			boolean deleted = saveAs.exists() ? saveAs.delete() : true;
			Logger.w(TAG, this + ".run: canceled and deleted=" + deleted);
		}
		finished = true;
		synchronized (HttpDownloader.class) { threadCount--; }
	}
}
