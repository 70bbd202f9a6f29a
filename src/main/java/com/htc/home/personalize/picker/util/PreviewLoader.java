/*
 * Loads previews for a range of positions on a background HandlerThread so callers do not block.
 * setLoadRangePreview packs the first position and count into a message. The handler calls the
 * proxy's loadPreview for each position in order and then notifyLoadComplete. The constructor
 * starts the thread, and uninit clears queued requests and stops it, after which new requests are
 * ignored.
 */
package com.htc.home.personalize.picker.util;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.htc.home.personalize.picker.datamanager.DataManager;
import com.htc.home.personalize.util.Logger;

public class PreviewLoader {
    private Context m_Context;
    private Handler m_Handler;
    private HandlerThread m_HandlerThread;
    private DataManager.LoadPreviewProxy m_LoadPreviewProxy;

    private static final String LOG_TAG = Logger.getLogTag(PreviewLoader.class);

    private static final int MSG_LOAD_RANGE_PREVIEW = 8806;

    public PreviewLoader(Context context, DataManager.LoadPreviewProxy proxy) {

        m_Context = context;
        m_LoadPreviewProxy = proxy;
        init();
    }

    private void init() {
        // Runs at background priority so loading competes less with the UI thread.
        m_HandlerThread = new HandlerThread(LOG_TAG, Process.THREAD_PRIORITY_BACKGROUND);
        m_HandlerThread.start();
        Looper looper = m_HandlerThread.getLooper();

        m_Handler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                case MSG_LOAD_RANGE_PREVIEW:
                    triggerLoadRangePreview(msg.arg1, msg.arg2);
                    break;
                default:
                    break;
                }

            }
        };
    }

    public void uninit() {
        if (m_Handler != null) {
            // Only queued requests are removed; a range already being loaded runs to its end.
            m_Handler.removeMessages(MSG_LOAD_RANGE_PREVIEW);
            m_Handler = null;
        }

        m_HandlerThread.quit();
    }

    public void setLoadRangePreview(int nFirstPosition, int nLoadCount) {
        Logger.d(LOG_TAG, "setLoadRangePreview nFirstPosition: " + nFirstPosition
                + ", nVisibleCount: " + nLoadCount);
        if (m_Handler != null) {
            // arg1 carries the first position and arg2 the count.
            Message message = m_Handler.obtainMessage(MSG_LOAD_RANGE_PREVIEW, nFirstPosition,
                    nLoadCount);
            m_Handler.sendMessage(message);
        }
    }

    private void triggerLoadRangePreview(int nFirstPosition, int nLoadCount) {
        Logger.d(LOG_TAG, "triggerLoadRangePreview+: " + nFirstPosition + ", " + nLoadCount);
        if (m_LoadPreviewProxy != null) {
            // Example: first 10 and count 3 load 10, 11 and 12, then notify. A count of 0 loads
            // nothing but still notifies.
            for (int i = 0; i < nLoadCount; i++) {
                m_LoadPreviewProxy.loadPreview(m_Context, nFirstPosition + i);
            }
            m_LoadPreviewProxy.notifyLoadComplete();
        }
    }
}
