/* Stand-in for HTC's older com.htc.widget.AdapterView (framework library not available here): only its listener interfaces, which the stand-in lists report to. */
package com.htc.widget;

import android.view.View;

public interface AdapterView<T> {
    interface OnItemClickListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }

    interface OnItemSelectedListener {
        void onItemSelected(AdapterView<?> parent, View view, int position, long id);

        void onNothingSelected(AdapterView<?> parent);
    }
}
