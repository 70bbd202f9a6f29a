/* Stand-in for HTC's com.htc.lib1.cc.widget.HtcAlertDialog (framework library not available here): an android.app.AlertDialog; its Builder records each setting and applies them to a new dialog in create(). */
package com.htc.lib1.cc.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class HtcAlertDialog extends AlertDialog {

    public HtcAlertDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context mContext;
        private final List<Consumer<HtcAlertDialog>> mSteps = new ArrayList<>();

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(CharSequence title) {
            mSteps.add(d -> d.setTitle(title));
            return this;
        }

        public Builder setTitle(int titleId) {
            return setTitle(mContext.getText(titleId));
        }

        public Builder setMessage(CharSequence message) {
            mSteps.add(d -> d.setMessage(message));
            return this;
        }

        public Builder setMessage(int messageId) {
            return setMessage(mContext.getText(messageId));
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mSteps.add(d -> d.setButton(BUTTON_POSITIVE, text, listener));
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(mContext.getText(textId), listener);
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            CharSequence text = mContext.getText(textId);
            mSteps.add(d -> d.setButton(BUTTON_NEGATIVE, text, listener));
            return this;
        }

        public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mSteps.add(d -> d.setButton(BUTTON_NEUTRAL, text, listener));
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener listener) {
            mSteps.add(d -> d.setOnDismissListener(listener));
            return this;
        }

        public Builder setOnKeyListener(DialogInterface.OnKeyListener listener) {
            mSteps.add(d -> d.setOnKeyListener(listener));
            return this;
        }

        public Builder setInverseBackgroundForced(boolean forced) {
            mSteps.add(d -> d.setInverseBackgroundForced(forced));
            return this;
        }

        /** A list of items; a click tells the listener and dismisses the dialog. */
        public Builder setAdapter(ListAdapter adapter, DialogInterface.OnClickListener listener) {
            mSteps.add(d -> d.setView(list(d, adapter, ListView.CHOICE_MODE_NONE, -1, listener, true)));
            return this;
        }

        /** A list with one checked item; a click tells the listener, the dialog stays open. */
        public Builder setSingleChoiceItems(ListAdapter adapter, int checkedItem,
                DialogInterface.OnClickListener listener) {
            mSteps.add(d -> d.setView(list(d, adapter, ListView.CHOICE_MODE_SINGLE, checkedItem, listener, false)));
            return this;
        }

        public HtcAlertDialog create() {
            HtcAlertDialog dialog = new HtcAlertDialog(mContext);
            for (Consumer<HtcAlertDialog> step : mSteps) {
                step.accept(dialog);
            }
            return dialog;
        }

        private ListView list(HtcAlertDialog dialog, ListAdapter adapter, int choiceMode, int checkedItem,
                DialogInterface.OnClickListener listener, boolean dismissOnClick) {
            ListView list = new ListView(dialog.getContext());
            list.setAdapter(adapter);
            list.setChoiceMode(choiceMode);
            if (checkedItem >= 0) {
                list.setItemChecked(checkedItem, true);
                list.setSelection(checkedItem);
            }
            list.setOnItemClickListener((parent, view, position, id) -> {
                if (listener != null) {
                    listener.onClick(dialog, position);
                }
                if (dismissOnClick) {
                    dialog.dismiss();
                }
            });
            return list;
        }
    }
}
