/*
 * Wraps one download request so it can run on its own thread or an executor. The constructor keeps
 * the URL, GUID, skin name, MIME type and context, and run passes them to the download utility
 * together with this package's download receiver class name.
 */
package com.htc.home.personalize.onlineskinmanager;

import android.content.Context;
import android.util.Log;

import com.htc.home.personalize.util.SkinDownloadUtils;

public class DownloadTask implements Runnable {
	private final String TAG = "SkinPicker.DownloadTask";

	/**
	 * Values meant for the strMIMEType argument: any image type, or an Android package archive.
	 */
	public static final String MIME_TYPE_IMAGE = "image/*";
	public static final String MIME_TYPE_APK = "application/vnd.android.package-archive";
	
	private String mstrTargetURL = null;
	private String mstrMIMEType = "";
	private String mFilePath = "";
	private String mSkinName = "";
	private Context mContext = null;
	private String mstrGUID = null;
	
    public DownloadTask(int nTaskid, String strGUID, String strURL, String strMIMEType, String strSkinName, Context context) {
    	mstrTargetURL = strURL;
    	mstrMIMEType = strMIMEType;
    	mSkinName = strSkinName;
    	mContext = context;
    	mstrGUID = strGUID;
    }

    public void run() {
		Log.d(TAG, "DownloadTask::run" + mstrTargetURL + "," + mFilePath);
		SkinDownloadUtils.DownloadFileFromURL(mstrTargetURL, mstrGUID, mSkinName, mstrMIMEType, mContext, DownloadReceiver.class.getName());
    }
}
