/*
 * Wraps an ActivityInfo and its ComponentName so an app entry can be labelled, drawn, launched and
 * sent in a Parcel. Instances come from the two static getApplicationInfo factories, which return
 * null instead of throwing when there is nothing to wrap. They also come from CREATOR when read
 * back from a Parcel.
 */
package com.htc.home.personalize.idlescreen.shortcut;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.htc.home.personalize.abstractresource.Logger;

public class ApplicationInfo implements Parcelable {
	private ActivityInfo mInfo;
	private static final String LOG_PREFIX="ApplicationInfo";
	public static final Parcelable.Creator<ApplicationInfo> CREATOR = new Parcelable.Creator<ApplicationInfo>() {
        public ApplicationInfo createFromParcel(Parcel in) {
            return new ApplicationInfo(in);
        }

        public ApplicationInfo[] newArray(int size) {
            return new ApplicationInfo[size];
        }
    };
    private ComponentName mCompName;
    /**
     * Resolves the activity with PackageManager.getActivityInfo. A null name or a component that
     * is not found is logged and yields null.
     */
    public static ApplicationInfo getApplicationInfo(Context ctx, String packageName, String className){
    	if(packageName == null || className == null){
			Logger.e(LOG_PREFIX, "getApplicationInfo null packageName:"+packageName+" className:"+className);
			return null;
		}
		PackageManager pm = ctx.getPackageManager();
		
		ApplicationInfo mApplicationInfo = null;
		ComponentName cn = new ComponentName(packageName, className);
		ActivityInfo info = null;
		try{
			info = pm.getActivityInfo(cn, 0);
		}catch (PackageManager.NameNotFoundException e) {
			Logger.e(LOG_PREFIX, "getApplicationInfo exception:"+e.getMessage());
		}
		
		if(info == null){
			Logger.e(LOG_PREFIX,"getApplicationInfo null");
		}else{
			mApplicationInfo = new ApplicationInfo(ctx, info);
		}
		return mApplicationInfo;
    }
    
    public static ApplicationInfo getApplicationInfo(Context ctx, ActivityInfo info){
        if(info == null){
			return null;
		}
		return new ApplicationInfo(ctx, info);
    }
    
    /**
     * Reads the ActivityInfo first and the ComponentName second, the same order writeToParcel
     * uses. Changing one side without the other breaks unparcelling.
     */
    public ApplicationInfo(Parcel parcel){
    	mInfo = ActivityInfo.CREATOR.createFromParcel(parcel);
    	mCompName = ComponentName.CREATOR.createFromParcel(parcel);
    }
    
    private ApplicationInfo(Context ctx, ResolveInfo info){
    	mInfo = info.activityInfo;
    	mCompName = new ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name);
    }
    private ApplicationInfo(Context ctx, ActivityInfo info){
    	mInfo = info;
    	// Built from the owning application's package and the activity's class name;
    	// startApplication targets this component.
    	mCompName = new ComponentName(info.applicationInfo.packageName, info.name);
    }

	@Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flag) {
    	mInfo.writeToParcel(parcel, flag);
    	mCompName.writeToParcel(parcel, flag);
    }
    
	public String getLabel(PackageManager pkgMng){
		return mInfo.loadLabel(pkgMng).toString();
	}
	
	public Drawable getIcon(PackageManager pkgMng){
		return mInfo.loadIcon(pkgMng);
	}
	
	/**
	 * Launches exactly the stored component as a launcher main activity. FLAG_ACTIVITY_NEW_TASK
	 * lets a Context that is not an Activity start it.
	 */
	public void startApplication(Context context){
    	Intent intent = new Intent();
    	intent.setAction(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setComponent(mCompName);
		intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		context.startActivity(intent);
    }
	/**
	 * Get the application package name.
	 * @return the application package name.
	 */
	public String getPackageName(){
		// Package of the owning application, the same package as mCompName.
		return mInfo.applicationInfo.packageName;
	}
	
	/**
	 * Get the application class name.
	 * @return the application class name.
	 */
	public String getClassName(){
		return mInfo.name;
	}
	/**
	 * Get the ActivityInfo of the application.
	 * @return the ActivityInfo of the application.
	 */
	public ActivityInfo getActivityInfo(){
		return mInfo;
	}
	
}
