/*
 * Loads the list of extra wallpapers into a GalleryData, either from a settings content provider
 * or from an XML file. The ContentResolver constructors store their inputs and then call
 * fromContent, which runs queryExtraWallpaper. The path constructor calls fromXML, which streams
 * the file and hands each start tag to parseInfo and then parseWallpaper. Callers read the result
 * through getGalleryData and should check isFileExist first. The content path also writes static
 * ImageAdjuster settings, which are shared by every other user of that class.
 */
package com.htc.home.personalize.config;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.htc.home.personalize.ImageAdjuster;
import com.htc.home.personalize.util.Utilities;
import com.htc.htcjavaflag.HtcBuildFlag;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class GalleryReader 
{

	public static final boolean GENERATE_PREVIEW_IMAGES = false;
	
	private static final String TAG = "GalleryReader";
	private GalleryData mGalleryData = null; 
	/**
	 * Starts true, and only fromXML sets it false, when the file cannot be opened; fromContent
	 * sets it true even when the query fails.
	 */
	private boolean mboolFileExist = true;
	private ContentResolver mContentResolver = null;
	/**
	 * Defaults to portrait. Only landscape changes anything: it switches preview names to their
	 * "_land" variant.
	 */
	private int mOrientation = Configuration.ORIENTATION_PORTRAIT;
	
	/**
	 * The table name "application_Launcher" is appended to this in queryExtraWallpaper.
	 */
	private static final String URI_STRING = "content://customization_settings/SettingTable/";
	// If context is given, it supplies the device density for the image adjuster
	private Context ctx = null;
	/**
	 * No orientation is given, so previews keep their portrait names; no context is given, so
	 * ImageAdjuster.targetDensity is left unchanged.
	 */
	public GalleryReader(ContentResolver cr)
	{
        mGalleryData = new GalleryData(); 
        mContentResolver = cr;
		this.fromContent();	
	}
	
	public GalleryReader(ContentResolver cr, int orientation)
	{
		mGalleryData = new GalleryData(); 
		mContentResolver = cr;
		mOrientation = orientation;
		this.fromContent();	
	}
	
	// Context ctx is used to read the device density
	public GalleryReader(ContentResolver cr, int orientation, Context ctx)
	{
		// note the difference between this constructor and the others
		this.ctx = ctx.getApplicationContext();
		// ctx must be assigned before fromContent runs, because queryExtraWallpaper reads it to
		// set the target density.
		mGalleryData = new GalleryData(); 
		mContentResolver = cr;
		mOrientation = orientation;
		this.fromContent();	
	}
	/**
	 * The two strings are joined as they are, so path must end with a separator: "/data/" plus
	 * "gallery.xml" opens "/data/gallery.xml".
	 */
	public GalleryReader(String path, String filename)
	{
	    
        mGalleryData = new GalleryData(); 
		this.fromXML(path + filename);	
	}
	public GalleryData getGalleryData()
	{
		return mGalleryData;
	}
	
	/* Program must check this API before get gallery data set*/
	public boolean isFileExist()
	{
		return mboolFileExist;
	}

	/**
	 * Any exception from the query is only logged. Entries already added before the failure stay
	 * in mGalleryData.
	 */
	private void fromContent() {
		try {
			queryExtraWallpaper();
		} catch (Exception e) {
			Log.e(TAG, "Launcher customization Query database fail, " + e.toString());
		}
		mboolFileExist = true;
	}
	
	/**
	 * Reads the first row's "value" blob and turns it into a Bundle. It then takes the
	 * "extra_wallpapers" sub-bundle and builds one WallpaperData from each numbered set inside it.
	 */
	private void queryExtraWallpaper() {
		ContentResolver cr = mContentResolver;
		Uri uri = Uri.parse(URI_STRING + "application_Launcher");
		Cursor c = cr.query(uri, null, null, null, null);
		// This flag decides below whether a preview is required for an entry to be kept.
		boolean isSense20 = HtcBuildFlag.Htc_Sense_Version.equals("2.0");
		if (c != null) {
			try {
				// Throws IllegalArgumentException when the column is absent; fromContent catches
				// it and logs it.
				int valueIndex = c.getColumnIndexOrThrow("value");
				// we only query out 1 row
				c.moveToFirst();
				
				// If the cursor has no row, this read fails, and the exception reaches
				// fromContent, leaving the gallery empty.
				byte[] value = c.getBlob(valueIndex);
				Bundle b = Utilities.byteArrayToBundle(value);
				String key = "extra_wallpapers";
				Bundle extraWallpapers = b.getBundle(key);
				// Use the device density when a context is available
				if (ctx != null) {
					// These are static fields, so the values set here apply to every later
					// ImageAdjuster use in the process.
					ImageAdjuster.targetDensity  =
							ctx.getResources().getDisplayMetrics().densityDpi;
				}
				ImageAdjuster.compressQuality = 95;
				ImageAdjuster.downSampling = false;
				ImageAdjuster.dither = false;
				ImageAdjuster.format = Bitmap.CompressFormat.JPEG;

				// The sets are read as plenty_set1 through plenty_setN, where N is the number of
				// keys in the bundle, so they must be numbered consecutively from 1.
				int count = extraWallpapers.size();
				Log.i(TAG,"size=" + count);
				
				for (int index = 0; index < count; ++index) {
					Log.i(TAG, "Cust_CustWallpaper: Order> " + (index+1));
					WallpaperData wallpaperData = new WallpaperData();

					key = "plenty_set" + (index + 1);
					Log.i(TAG, key);				
					Bundle setData = extraWallpapers.getBundle(key);
				
					String data = setData.getString("thumb");
					if (data != null) {
						// this is thumbnail
						wallpaperData.thumb = data;
						Log.i(TAG, "Cust_CustWallpaper: Grid> " + data);
					}
					Log.i(TAG, "data.thumb = " + wallpaperData.thumb);
				
					data = setData.getString("image");				
					if (data != null) {
						// this is normal resolution image
						wallpaperData.image = data;
						Log.i(TAG, "Cust_CustWallpaper: Normal> " + data);
					}
					Log.i(TAG, "data.image = " + wallpaperData.image);
				
					data = setData.getString("preview");
					if (data != null) {
						// this is the preview image
						wallpaperData.preview = data;
						Log.i(TAG, "Cust_CustWallpaper: Panel> " + data);
						
						// In landscape, "_land" is inserted before the last four characters, so
						// "bg.jpg" becomes "bg_land.jpg". Names shorter than four characters stay
						// unchanged.
						if(mOrientation == Configuration.ORIENTATION_LANDSCAPE)
						{
							int pathLength = wallpaperData.preview.length();
							if(pathLength >= 4)
							{
								wallpaperData.preview = wallpaperData.preview.substring(0, pathLength - 4) 
									+ "_land" + wallpaperData.preview.substring(pathLength - 4, pathLength);
							}
						}
					}
					Log.i(TAG, "data.preview = " + wallpaperData.preview);
					
					// When the version flag is "2.0", image, thumb and preview are all required;
					// otherwise only image and thumb are. Entries that fall short are dropped
					// without a log line.
					if (isSense20) {
						if (wallpaperData.image != null &&
								wallpaperData.thumb != null &&
								wallpaperData.preview != null) {
							mGalleryData.add(wallpaperData);
						}
					} else {
						if (wallpaperData.image != null &&
								wallpaperData.thumb != null) {
							mGalleryData.add(wallpaperData);
						}
					}
				}
			} finally {
				// The cursor is closed even when an exception leaves the try block.
				if ((c != null) && !c.isClosed()) {
					c.close();
				}
			}
		}

	}

	/**
	 * A missing file sets the exist flag false and returns with an empty gallery. An IO or parse
	 * error is logged, and the wallpapers parsed before it are kept.
	 */
	private void fromXML(String filename)
	{
		XmlPullParserFactory factory = null;
		XmlPullParser xpp ;
		int eventType = -1;
		FileReader inputstream = null;
		try 
		{
			factory = XmlPullParserFactory.newInstance();
			xpp = factory.newPullParser();   
			
            mboolFileExist = true;
			try {
			    inputstream = new FileReader(filename);
			}catch (FileNotFoundException e) {
			    mboolFileExist = false;
			    return;
			}
			mboolFileExist = true;
			xpp.setInput( inputstream );
			
			// The do-while first handles the START_DOCUMENT event, then advances until
			// END_DOCUMENT. Every start tag, at any depth, goes to parseInfo.
			eventType = xpp.getEventType();			
			do {
				switch (eventType) {
					case XmlPullParser.START_TAG:
						parseInfo(xpp);
						break;
				}
				eventType = xpp.next();
			} while (eventType != XmlPullParser.END_DOCUMENT); 
		}catch (IOException e) {
			Log.d(TAG, "Exception reading XML data: " + e, e);
		} catch (XmlPullParserException e) {
			Log.e(TAG, "Exception reading XML data: " + e, e);
		} finally {
		    if(inputstream != null) {
		        try {
		            inputstream.close();
		        } catch (IOException e) {
		            e.printStackTrace();
		        }
		    }
			
		}
		Log.i(TAG, "wallpaper size = " + mGalleryData.size());
	}
	
	/**
	 * Only elements named "wallpaper" produce entries; all other tags are skipped.
	 */
	private void parseInfo(XmlPullParser xpp)
	{
		String name = xpp.getName();
		Log.i(TAG, "tag name = " + name);
		if(name.equals("wallpaper"))
			parseWallpaper(xpp);	
	}
	
	/**
	 * Attributes are matched by name, and unknown ones are ignored. Missing ones stay null, and
	 * the entry is added without the completeness check that the content path applies.
	 */
	private void parseWallpaper(XmlPullParser xpp)
	{
		WallpaperData wallpaperData = new WallpaperData();
		for(int i =0;i<xpp.getAttributeCount();i++)
		{
			if(xpp.getAttributeName(i).equals("thumb"))
				wallpaperData.thumb = xpp.getAttributeValue(i);
			else if(xpp.getAttributeName(i).equals("image"))
				wallpaperData.image = xpp.getAttributeValue(i);
			else if(xpp.getAttributeName(i).equals("preview"))
				wallpaperData.preview = xpp.getAttributeValue(i);
		}
		mGalleryData.add(wallpaperData);		
	}	
}
