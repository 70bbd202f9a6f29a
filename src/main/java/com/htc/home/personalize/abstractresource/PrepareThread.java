package com.htc.home.personalize.abstractresource;

import com.htc.home.personalize.olrespicker.UIHandler;

/**
 * PrepareThread is a utility thread dedicates to prepare resource before user
 *   starts to use it.<br />
 * This class is designed to be re-usable and start/stop friendly. Thus its
 *   constructor is private and a single static method is provided to retrive an
 *   instance to reduce the complexity of managing its status.
 */
public class PrepareThread extends Thread {
	/**
	 * Budget about 186 words for this file; comments follow.
	 */
	private static final String TAG = PrepareThread.class.getSimpleName();

	// Doze time after preparing an item occurs an exception (milliseconds).
	private static final int FAIL_DOZE_THRESHOLD = 500; // 0.5 s
	
	// Doze time after the state is changed to pause (milliseconds).
	private static final int PAUSE_DOZE_TIME = 1000; // 1 s
	
	// status of this thread.
	private volatile ThreadStatus nextStatus = ThreadStatus.NORMAL;

	// Guards exiting and wakeRequested.
	private final Object statusLock = new Object();
	// Set once the worker has committed to leaving its loop.
	private boolean exiting = false;
	// Set when startToPrepare asks a live thread for more work.
	private boolean wakeRequested = false;

	// Debugging use. Number of running PrepareThread instances.
	private static volatile int threadCount = 0;

	public interface Preparable {
		/**
		 * Prepare resource of status. It may take some background task to parse the
		 *   raw data and provide a accessable path for caller.<br />
		 * It doesn't guarantee after this method exits the preparation is done. For
		 *   example, it may create its own preparing thread and asynchronouslly
		 *   preparing process so this method will always quick to exit.
		 * @param status Resource status.
		 */
		public void prepare(Resource.Const status);
		
		/**
		 * Whether an status of a preparable is ready.
		 * @param status Resource status.
		 * @return True if it is ready to offer to the caller.
		 */
		public boolean isReady(Resource.Const status);
	}

	public interface Container {
		/**
		 * Gives the item that is going to be prepared.
		 * @param i Index of the item.
		 */
		public Preparable getItem(int i);
	}

	public interface NextEvaluater {
		/**
		 * Determine which resource should be prepared.
		 * @param prev Holds the status to prepare in its first element; the evaluater may set it.
		 * @return The index of the {@link Container} representing the resource that should be prepared,
		 *   or a negative number if there is nothing left to prepare.
		 */
		public int whoIsNext(Resource.Const[] prev);
	}

	private final NextEvaluater evaluater;
	private final Container container;
	private final UIHandler uiHandler;

	/**
	 * Stop preparing.<br />
	 * A flag will be set for a new or a running preparing thread to stop next
	 *   time it attemps to prepare the next resource.<br />
	 * This method won't block calling thread nor waiting target's exiting.
	 * @param thread Instance to stop preparing. If null or not running, this
	 *  method always do nothing.
	 * @return True means that thread has exit. False means the thread is still
	 *   running, but will exit later after current item preparation is done.
	 */
	public static boolean askToStopPreparing(PrepareThread thread) {
		// A null or dead thread counts as already stopped.
		if (null == thread || !thread.isAlive()) return true;

		// Setting the flag before interrupting lets a dozing thread wake and see TO_EXIT at once.
		// A prepare() already running is not cut short.
		thread.nextStatus = ThreadStatus.TO_EXIT;
		thread.interrupt();
		return false;
	}

	/**
	 * Pause current working thread. A thread will attemp to sleep before it does
	 *   next prepare() operation. So if user pauses PrepareThread, doesn't mean
	 *   it will pause immediately, it may take few mseconds. Use
	 *   {@link #startToPrepare} to wake it up and continue working if there is
	 *   Next.
	 * @param thread P.T.
	 * @return fasle : always return false.
	 */
	public static boolean askToPausePreparing(PrepareThread thread) {
		// Returns false in every case.
		if (null == thread || !thread.isAlive()) return false;

		thread.nextStatus = ThreadStatus.TO_PAUSE;
		thread.interrupt();
		return false;
	}

	/**
	 * Starts new preparing thread or assign new target to a existed one.<br />
	 * @param thread You can pass a instance of PrepareThread to later compare
	 *   it to the return value to determine if assinging new target or
	 *   creating a new instance is done. You can pass null to indicate you
	 *   already know it has finished or just haven't create PrepareThread yet.
	 * @param evaluater Should not be null.
	 * @param container Should not be null.
	 * @return the instance preparing now. You can compare it to parameter thread
	 *   to check whether is reusing or creating a new thread. It replys on the
	 *   weak thread status report that cannot guarantee the something has done
	 *   for you.
	 */
	public static PrepareThread startToPrepare(
			PrepareThread thread,
			NextEvaluater evaluater,
			Container container,
			UIHandler uiHandler) {
		// A live thread keeps its original evaluater, container and uiHandler; the arguments
		// passed here are ignored.
		if (null != thread && thread.isAlive()) {
			synchronized (thread.statusLock) {
				if (!thread.exiting) {
					thread.nextStatus = ThreadStatus.NORMAL;
					thread.wakeRequested = true;
					thread.interrupt();// wake it up if it is sleeping.
					return thread;
				}
			}
		}

		thread = new PrepareThread(evaluater, container, uiHandler);
		// A new thread inherits the creating thread's priority; this runs it one level lower.
		thread.setPriority(thread.getPriority() - 1);// decrease its priority
		thread.start();
		return thread;
	}

	@Override
	public void run() {
		synchronized (PrepareThread.class) { threadCount++; }
		Logger.d(TAG, this + ": run. threadCount=" + threadCount);
		// Sent once when work begins; message 10 is sent once after the loop ends.
		if (null != uiHandler) uiHandler.sendEmptyMessage(UIHandler.SHOW_LOADING_CURSOR);
		
		// One element, reused every round, so the status set by whoIsNext carries into the next
		// call. It is null on the first call.
		final Resource.Const[] prev = new Resource.Const[1];// accept caller to modify value.
		while (!commitExit()) {
			// Pausing is polling: sleep 1 s, then recheck. An interrupt from startToPrepare or
			// askToStopPreparing ends the sleep early.
			if (ThreadStatus.TO_PAUSE == nextStatus) {
				try {
					sleep(PAUSE_DOZE_TIME);
					continue;
				} catch (InterruptedException ex) { continue; }
			}
			try {
				// ask for who is next
				final int who = evaluater.whoIsNext(prev);
				// The thread ends itself here; a later startToPrepare creates a new instance.
				if (who < 0) { // exits
					synchronized (statusLock) {
						if (!wakeRequested) nextStatus = ThreadStatus.TO_EXIT;// no where to go. just exit.
						wakeRequested = false;
					}
					continue;
				}

				// start to prepare
				container.getItem(who).prepare(prev[0]);
				
				// check if need to sleep after each prepare() attempt
				if (!container.getItem(who).isReady(prev[0])) {
					try {
						Logger.w(TAG, this + ": failed to prepare, wait for a while. doze=" + FAIL_DOZE_THRESHOLD + " i=" + who + " badPractice[0]=" + prev[0] + " nextStatus=" + nextStatus + " item=" + container.getItem(who));
						sleep(FAIL_DOZE_THRESHOLD);
					} catch (InterruptedException ex) { /** intended */ }
				}
			} catch (RuntimeException ex) {
				try {
					Logger.e(TAG, this + ": exception doze=" + FAIL_DOZE_THRESHOLD + " e=" + ex + " badPractice[0]=" + prev[0] + " nextStatus=" + nextStatus);
					ex.printStackTrace();
					sleep(FAIL_DOZE_THRESHOLD);
				} catch (InterruptedException e) {/*intended*/}
			}
		}
		if (null != uiHandler) uiHandler.sendEmptyMessage(UIHandler.HIDE_LOADING_CURSOR);
		Logger.d(TAG, this + ": stopping threadCount=" + threadCount);
		
		synchronized (PrepareThread.class) { threadCount--; }
	}

	// -- member objects and methods --
	private boolean commitExit() {
		synchronized (statusLock) {
			if (ThreadStatus.TO_EXIT != nextStatus) return false;
			exiting = true;
			return true;
		}
	}

	private PrepareThread(NextEvaluater evaluater, Container container, UIHandler uiHandler) {
		this.evaluater = evaluater;
		this.container = container;
		this.uiHandler = uiHandler;
	}

	public enum ThreadStatus {
		NORMAL, TO_PAUSE, TO_EXIT;
	}
}
