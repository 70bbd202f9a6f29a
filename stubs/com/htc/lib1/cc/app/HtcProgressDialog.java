/* Stand-in for HTC's com.htc.lib1.cc.app.HtcProgressDialog (framework library not available here): a plain android.app.ProgressDialog. */
package com.htc.lib1.cc.app;

import android.app.ProgressDialog;
import android.content.Context;

public class HtcProgressDialog extends ProgressDialog {

    public HtcProgressDialog(Context context) {
        super(context);
    }
}
