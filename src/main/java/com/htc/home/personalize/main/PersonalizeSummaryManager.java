/*
 * Runs listener "load" callbacks on a dedicated background thread, then reports completion on the
 * thread that built the manager. notifyUpdatePersonalizeSummary and notifyUpdatePersonalizeItem
 * post a message to the background handler. That handler calls the matching onLoad method, then
 * posts a notify message to a second handler bound to the constructing thread's looper, which
 * calls the matching "updated" callback. Both handlers read the same listener field, which can be
 * replaced or cleared between the two steps. A missing listener only logs a warning; the
 * completion message is still posted. stopThread ends the background looper.
 */
package com.htc.home.personalize.main;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.htc.home.personalize.util.AutoProfPerformanceLog;
import com.htc.home.personalize.util.Logger;

public class PersonalizeSummaryManager
{
	private static final String LOG_TAG = Logger.getLogTag(PersonalizeSummaryManager.class);

	/**
	 * Codes handled by the background handler; the 4000/5000 codes below go only to the
	 * constructing-thread handler.
	 */
	private static final int MSG_UPDATE_PERSONALIZE_SUMMARY = 2011;
	private static final int MSG_UPDATE_PERSONALIZE_ITEM = 3011;

	private static final int MSG_NOTIFY_PERSONALIZE_SUMMARY_CHANGED = 4000;
	private static final int MSG_NOTIFY_PERSONALIZE_ITEM_CHANGED = 5000;

	private HandlerThread m_HandlerThread = null;
	private Handler m_UpdatePersonalizeSummaryHandler = null;
    /**
     * Shared by both handlers, so it is read on the background thread and on the constructing
     * thread.
     */
    private UpdatePersonalizeSummaryListener m_UpdatePersonalizeSummaryListener = null;

	/**
	 * onLoad callbacks run on the background thread; the Updated callbacks run later on the thread
	 * that constructed the manager.
	 */
	public static interface UpdatePersonalizeSummaryListener
	{
		public void onLoadPersonalizeSummary();
		public void onLoadPersonalizeItem();

		public void onPersonalizeSummaryUpdated();
		public void onPersonalizeItemUpdated();
	}

	public PersonalizeSummaryManager()
	{
		m_HandlerThread = new HandlerThread("HomePersonalize.PersonalizeSummaryManager");
		m_HandlerThread.start();

		// HandlerThread.getLooper blocks until the started thread has prepared its looper, so the
		// handler below never gets a null looper.
		Looper l = m_HandlerThread.getLooper();

		m_UpdatePersonalizeSummaryHandler = new Handler(l){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what)
				{
					case MSG_UPDATE_PERSONALIZE_SUMMARY:
                        // Copied to a local so a reset from another thread between the null check
                        // and the call cannot cause a NullPointerException.
                        UpdatePersonalizeSummaryListener summaryListener = m_UpdatePersonalizeSummaryListener;
                        if (summaryListener != null)
                        {
                            summaryListener.onLoadPersonalizeSummary();

                            AutoProfPerformanceLog.printDataReadyFinishLog();
                        }
                        else
                        {
                            // Even without a listener, the summary-changed message is still sent,
                            // so the UI side always receives one notice per request.
                            Logger.w(LOG_TAG, "m_UpdatePersonalizeSummaryListener is null for handling MSG_UPDATE_PERSONALIZE_SUMMARY");
                        }

						// notify the update
						m_notifyPersonalizeSummaryChangedHandler.sendEmptyMessage(MSG_NOTIFY_PERSONALIZE_SUMMARY_CHANGED);
						break;

					case MSG_UPDATE_PERSONALIZE_ITEM:
                        // Same local copy as above, for the item request.
                        UpdatePersonalizeSummaryListener itemListener = m_UpdatePersonalizeSummaryListener;
                        if (itemListener != null)
                        {
                            itemListener.onLoadPersonalizeItem();
                        }
                        else
                        {
                            // The item-changed message is still sent after this warning.
                            Logger.w(LOG_TAG, "m_UpdatePersonalizeSummaryListener is null for handling MSG_UPDATE_PERSONALIZE_ITEM");
                        }

						// notify the update
						m_notifyPersonalizeSummaryChangedHandler.sendEmptyMessage(MSG_NOTIFY_PERSONALIZE_ITEM_CHANGED);
						break;

				}// switch
			}// handleMessage
		};
	}

	/**
	 * Quitting drops messages still queued, so pending update requests are never loaded or
	 * reported; the handler is not recreated, so later notify calls are not processed.
	 */
	public void stopThread()
	{
		m_HandlerThread.quit();
	}

	public void setUpdatePersonalizeSummaryListener(UpdatePersonalizeSummaryListener listener)
	{
	    m_UpdatePersonalizeSummaryListener = listener;
	}

	/**
	 * After this, queued requests and notices still run, but each only logs a warning instead of
	 * calling back.
	 */
	public void resetUpdatePersonalizeSummaryListener()
    {
	    m_UpdatePersonalizeSummaryListener = null;
    }

	/**
	 * Returns at once; the load runs later on the background thread, followed by
	 * onPersonalizeSummaryUpdated on the constructing thread.
	 */
	public void notifyUpdatePersonalizeSummary()
	{
		m_UpdatePersonalizeSummaryHandler.sendEmptyMessage(MSG_UPDATE_PERSONALIZE_SUMMARY);
	}

	public void notifyUpdatePersonalizeItem()
	{
		m_UpdatePersonalizeSummaryHandler.sendEmptyMessage(MSG_UPDATE_PERSONALIZE_ITEM);
	}

	/**
	 * Created without a looper argument, so it binds to the looper of the thread running the
	 * constructor; that thread must have a looper, as Handler requires.
	 */
	private Handler m_notifyPersonalizeSummaryChangedHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what)
			{
				case MSG_NOTIFY_PERSONALIZE_SUMMARY_CHANGED:
                    // Runs on the constructing thread, after the background load for this request
                    // has finished.
                    if (m_UpdatePersonalizeSummaryListener != null)
                    {
                        m_UpdatePersonalizeSummaryListener.onPersonalizeSummaryUpdated();
                    }
                    else
                    {
                        Logger.w(LOG_TAG, "m_UpdatePersonalizeSummaryListener is null for handling MSG_NOTIFY_PERSONALIZE_SUMMARY_CHANGED");
                    }
					break;

				case MSG_NOTIFY_PERSONALIZE_ITEM_CHANGED:
                    if (m_UpdatePersonalizeSummaryListener != null)
                    {
                        m_UpdatePersonalizeSummaryListener.onPersonalizeItemUpdated();
                    }
                    else
                    {
                        Logger.w(LOG_TAG, "m_UpdatePersonalizeSummaryListener is null for handling MSG_NOTIFY_PERSONALIZE_ITEM_CHANGED");
                    }
					break;
			}
		}
	};
}
