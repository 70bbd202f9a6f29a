/*
 * Placeholder list entry with a generated guid and no content, added to its parent list on
 * creation. An entry flagged DUMMY_NEXT_NEW asks the picker to load more rows the first time
 * loadNextPage is called.
 */
package com.htc.home.personalize.onlineresource;

import android.util.Log;

import com.htc.home.personalize.olrespicker.OnlineResPicker;

public class DummyResource extends OnlineResource {
	public static final int DUMMY_FAKE = 0;
	public static final int DUMMY_NEXT_NEW = 1;
	public static final int DUMMY_NEXT_REQUESTED = 2;
	/**
	 * Pre-incremented per instance, so the first guid is Integer.MIN_VALUE + 1 and each later one
	 * is distinct.
	 */
	private static int dummyId = Integer.MIN_VALUE;
	private static final String TAG = DummyResource.class.getSimpleName();
	private OnlineResPicker picker;
	public int flag;

	public DummyResource(OnlineResourceList parent, String srcURL, OnlineResPicker context, int type, int flag) {
		super(String.valueOf(++dummyId) /* guid */, null /* url */, srcURL /* strCateID */, null /* name */, null /* NavigateTo */, -1 /* order */, null /* appType */, null /* appId */, null /* appPkgName */, null /* appSrc */, null /* version */, null /* pubDate */, null /* price */, null /* size */, null /* prevL */, null /* prevP */, type, context, null /* previewBase */, parent);
		this.picker = context;
		this.flag = flag;
		if(parent != null){
			parent.add(this);
		}
	}

	@Override
	public synchronized String getPreviewPath(Const aspect) {
		// A placeholder has no preview file, so every aspect maps to an empty path.
		return "";
	}

	public void loadNextPage() {
		if (DUMMY_NEXT_NEW==flag) {
			Log.d(TAG, "load next page");
			// Flipping to REQUESTED before asking means repeated calls trigger only one load.
			this.flag = DUMMY_NEXT_REQUESTED;
			picker.askDB2load();
		}
	}
}
