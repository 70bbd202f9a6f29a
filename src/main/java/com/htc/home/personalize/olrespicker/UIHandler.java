/*
 * Turns integer message codes into UI work for one activity: header-bar progress, an animated
 * loading label, modal error alerts, and list refreshes through the adapter and the picker
 * callbacks. Background code posts codes, directly or through handleNotifyDataSetChanged and
 * handleUpdateStatus, and handleMessage runs them on the Looper thread this handler was built on.
 * Only one alert is tracked at a time in progressDialog, and every alert code dismisses the
 * tracked one before showing its own. The progress indicator is reference-counted, so nested show
 * and hide pairs keep it visible until the last hide.
 */
package com.htc.home.personalize.olrespicker;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.htc.home.personalize.R;
import com.htc.home.personalize.abstractresource.Resource;
import com.htc.widget.HeaderBar;
import com.htc.widget.HtcAlertDialog;

public class UIHandler extends Handler {
	/**
	 * Callbacks into the picker screen, invoked from handleMessage and from alert buttons.
	 */
	public interface OnlineResourcePicker {
		public void updateStatus();
		public void change2NoDataView();
		public void reloadList();
	}
	/**
	 * Set true when the user leaves for wireless settings from the network alert; volatile so a
	 * read from another thread sees the change.
	 */
	volatile public boolean waitForWireless = false;
	/**
	 * Cleared by every exit of the network alert and never set true in this class.
	 */
	public boolean showNetworkSetting = false;
	/**
	 * Must be set through setAdapter before NOTIFY_DATA_SET_CHANGED or UPDATE_STATUS is handled,
	 * since both dereference it.
	 */
	private BaseAdapter adapter = null;
	private final Activity activity;
	private final OnlineResourcePicker olrespicker;
	/**
	 * The alert currently on screen, kept so dismiss_alert can close it; null when none is shown.
	 */
	private Dialog progressDialog = null;
	private static final String TAG = UIHandler.class.getSimpleName();
	/**
	 * Codes are grouped by tens: loading 1x, alerts 2x, list refresh 3x and 4x, empty view 5x,
	 * label animation 6x.
	 */
	public static final int HIDE_LOADING_CURSOR = 10;
	public static final int SHOW_LOADING_CURSOR = 11;
	public static final int DISMISS_ALERT = 20;
	public static final int ALERT_UNKNOWN_ERROR = 21;
	public static final int ALERT_NETWORK_PROBLEM = 22;
	public static final int ALERT_SERVER_UNAVAILABLE = 23;
	public static final int ALERT_SD_NOT_READY = 24;
	public static final int ALERT_NO_ENOUGH_STORAGE = 25;
	public static final int ALERT_LIMIT_REACHED = 26;
	private static final int NOTIFY_DATA_SET_CHANGED = 31;
	private static final int UPDATE_STATUS = 41;
	public static final int CHANGE_TO_NO_DATA_VIEW = 51;
	private static final int ANIMATE_LOADING_VIEW = 61;

	/**
	 * Interval between loading-label animation steps.
	 */
	private static final long DEFAULT_ANIMATE_TIME = DateUtils.SECOND_IN_MILLIS;

	public UIHandler(Activity context, OnlineResourcePicker olrespicker) {
		this.activity = context;
		this.olrespicker = olrespicker;
	}
	public void setAdapter(BaseAdapter adapter) {
		this.adapter = adapter;
	}
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case SHOW_LOADING_CURSOR:
			showLoadingCursor();
			break;
		case HIDE_LOADING_CURSOR:
			hideLoadingCursor();
			break;
		case DISMISS_ALERT:
			dismiss_alert();
			break;
		case ANIMATE_LOADING_VIEW:
			animateLoadingView();
			break;
		// Dismissing first keeps only one alert referenced; otherwise the older dialog would stay
		// up with no reference left to close it.
		case ALERT_UNKNOWN_ERROR:
			dismiss_alert();
			alertUnknownError();
			break;
		case ALERT_SERVER_UNAVAILABLE:
			dismiss_alert();
			alertServerUnavailable();
			break;
		case ALERT_NETWORK_PROBLEM:
			dismiss_alert();
			alertNetworkProblem();
			break;
		case ALERT_SD_NOT_READY:
			dismiss_alert();
			alertSdNotReady();
			break;
		case ALERT_NO_ENOUGH_STORAGE:
			dismiss_alert();
			alertNoEnoughStorage();
			break;
		case ALERT_LIMIT_REACHED:
			dismiss_alert();
			alertLimitReached();
			break;
		case NOTIFY_DATA_SET_CHANGED:
			if (adapter instanceof OnlineResourceListAdapter) {
				final OnlineResourceListAdapter olresAdapter =
						(OnlineResourceListAdapter)adapter;
				// In thumbnail aspect a real row position in arg1 refreshes only that row; for
				// example arg1 5 updates item 5, while arg1 -1 or another aspect redraws the whole
				// list.
				if (olresAdapter.getAspect() == Resource.Const.THUMBNAIL
					&& msg.arg1 != -1) {
					olresAdapter.notifyUpdateItem(msg.arg1);
				} else {
					adapter.notifyDataSetChanged();
				}
			} else {
				adapter.notifyDataSetChanged();
			}
			break;
		case UPDATE_STATUS:
			// Status is refreshed before the list so rows redraw against the updated picker state.
			olrespicker.updateStatus();
			if (adapter instanceof OnlineResourceListAdapter) {
				final OnlineResourceListAdapter olresAdapter =
						(OnlineResourceListAdapter)adapter;
				if (olresAdapter.getAspect() == Resource.Const.THUMBNAIL
					&& msg.arg1 != -1) {
					olresAdapter.notifyUpdateItem(msg.arg1);
				} else {
					adapter.notifyDataSetChanged();
				}
			} else {
				adapter.notifyDataSetChanged();
			}
			break;
		case CHANGE_TO_NO_DATA_VIEW:
			olrespicker.change2NoDataView();
			break;
		default:
			break;
		}
	}
	public void handleNotifyDataSetChanged(int pos){
		// The position travels in arg1; arg2 is always -1 and is not read.
		this.sendMessage(this.obtainMessage(NOTIFY_DATA_SET_CHANGED, pos, -1));
	}
	public void handleUpdateStatus(int pos){
		this.sendMessage(this.obtainMessage(UPDATE_STATUS, pos, -1));
	}
	/**
	 * Cycles the label's last three characters "   ", ".  ", ".. ", "..." once per second and
	 * reposts itself; "Loading" first becomes "Loading.  ", then "Loading.. ", "Loading...",
	 * "Loading   ". It stops when the view is missing or hideLoadingCursor removes the pending
	 * message.
	 */
	private void animateLoadingView(){
		TextView loadingView = (TextView) activity.findViewById(R.id.loading_text);
		if(loadingView != null){
			String loadingText = String.valueOf(loadingView.getText());
			if(loadingText.endsWith("...")){
				loadingText = loadingText.substring(0, loadingText.length()-3)+"   ";
			}else if(loadingText.endsWith(".. ")){
				loadingText = loadingText.substring(0, loadingText.length()-3)+"...";
			}else if(loadingText.endsWith(".  ")){
				loadingText = loadingText.substring(0, loadingText.length()-3)+".. ";
			}else if(loadingText.endsWith("   ")){
				loadingText = loadingText.substring(0, loadingText.length()-3)+".  ";
			}else{
				loadingText = loadingText +".  ";
			}
			loadingView.setText(loadingText);
			this.sendEmptyMessageDelayed(ANIMATE_LOADING_VIEW, DEFAULT_ANIMATE_TIME);
		}
	}

	/**
	 * An IllegalArgumentException from dismiss is only logged, and the reference is cleared either
	 * way so the next alert starts clean.
	 */
	private void dismiss_alert() {
		if (progressDialog != null) {
			try{
				progressDialog.dismiss();
			}catch(IllegalArgumentException e){
				Log.w(TAG, "dismiss_alert: IllegalArgumentException");
			}
			progressDialog = null;
		}
	}
	/**
	 * Settings opens the system package-storage screen; Cancel posts DISMISS_ALERT so the
	 * reference is cleared through the queue like every other dismissal.
	 */
	private void alertNoEnoughStorage() {
		HtcAlertDialog.Builder tmp = new HtcAlertDialog.Builder(activity);
		tmp.setTitle(R.string.olrespicker_storagefull_title);
		tmp.setMessage(R.string.olrespicker_storgaefull_mesg);
		tmp.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent("android.intent.action.MANAGE_PACKAGE_STORAGE");
				activity.startActivity(intent);
			}
		});
		tmp.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Posting rather than calling dismiss_alert directly keeps all progressDialog
				// changes on the handler's message path.
				UIHandler.this.sendEmptyMessage(DISMISS_ALERT);
			}
		});
		progressDialog = tmp.show();
	}
	private void alertSdNotReady() {
		HtcAlertDialog.Builder tmp = new HtcAlertDialog.Builder(activity);
		tmp.setTitle(R.string.olrespicker_sdnotready_title);
		tmp.setMessage(R.string.olrespicker_sdnotready_mesg);
		tmp.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				UIHandler.this.sendEmptyMessage(DISMISS_ALERT);
			}
		});
		progressDialog = tmp.show();
	}
	private void alertLimitReached(){
		HtcAlertDialog.Builder tmp = new HtcAlertDialog.Builder(activity);
		tmp.setTitle(R.string.dialog_title_maximun_scene);
		tmp.setMessage(R.string.dialog_content_maximun_scene);
		tmp.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				UIHandler.this.sendEmptyMessage(DISMISS_ALERT);
			}
		});
		progressDialog = tmp.show();
	}
	/**
	 * OK asks the picker to reload; backing out of the dialog finishes the whole activity.
	 */
	private void alertServerUnavailable() {
		HtcAlertDialog.Builder tmp = new HtcAlertDialog.Builder(activity);
		tmp.setTitle(R.string.olrespicker_servererror_title);
		tmp.setMessage(R.string.olrespicker_servererror_mesg);
		tmp.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				olrespicker.reloadList();
			}
		});
		tmp.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				activity.finish();
			}
		});
		progressDialog = tmp.show();
	}
	/**
	 * Settings opens wireless settings and sets waitForWireless so the picker can react on return;
	 * Cancel reloads; backing out finishes the activity.
	 */
	private void alertNetworkProblem() {
		HtcAlertDialog.Builder tmp = new HtcAlertDialog.Builder(activity);
		tmp.setTitle(R.string.olrespicker_networkerror_title);
		tmp.setMessage(R.string.olrespicker_networkerror_mesg);
		tmp.setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
				activity.startActivity(intent);
				waitForWireless = true;
				showNetworkSetting = false;
			}
		});
		tmp.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				olrespicker.reloadList();
				showNetworkSetting = false;
			}
		});
		tmp.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				activity.finish();
				showNetworkSetting = false;
			}
		});
		progressDialog = tmp.show();
	}
	/**
	 * Same choices as the server alert: OK reloads the list, backing out finishes the activity.
	 */
	private void alertUnknownError() {
		HtcAlertDialog.Builder tmp = new HtcAlertDialog.Builder(activity);
		tmp.setTitle(R.string.olrespicker_othererror_title);
		tmp.setMessage(R.string.olrespicker_othererror_mesg);
		tmp.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				olrespicker.reloadList();
			}
		});
		tmp.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				activity.finish();
			}
		});
		progressDialog = tmp.show();
	}

	/**
	 * Number of show requests not yet matched by a hide; only touched from handleMessage, so it
	 * needs no locking.
	 */
	private int loadingCursorCount = 0;
	/**
	 * Only the 0 to 1 transition shows the header progress and starts the label animation; later
	 * shows just count.
	 */
	private void showLoadingCursor() {
		if (loadingCursorCount == 0){
			HeaderBar headerBar = (HeaderBar) activity.findViewById(R.id.headerBar);
			if(headerBar != null){
				headerBar.setProgressVisibility(View.VISIBLE);
			}
			this.sendEmptyMessage(ANIMATE_LOADING_VIEW);
 		}
		++loadingCursorCount;
	}
	private void hideLoadingCursor() {
		// Reaching 0 hides progress and drops pending animation steps; for example show, show,
		// hide leaves it visible and the second hide hides it.
		--loadingCursorCount;
		if (loadingCursorCount == 0){
			HeaderBar headerBar = (HeaderBar) activity.findViewById(R.id.headerBar);
			if(headerBar != null){
				headerBar.setProgressVisibility(View.GONE);
			}
			this.removeMessages(ANIMATE_LOADING_VIEW);
		}
		// An unmatched hide takes the count to -1; resetting to 0 keeps the next show able to turn
		// progress on.
		if (loadingCursorCount < 0) {
			loadingCursorCount = 0;
		}
	}

}
