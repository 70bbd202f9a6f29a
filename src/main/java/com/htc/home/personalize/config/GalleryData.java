package com.htc.home.personalize.config;

import android.content.Context;

import com.htc.home.personalize.WallpaperLoader;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * Ordered list of wallpaper entries. Every index argument must be in 0..size()-1, or the list
 * throws IndexOutOfBoundsException.
 */
public class GalleryData 
{
	private List<WallpaperData> wallpaper;
	/**
	 * Only read and written through setFilepath/getFilepath; none of the path methods below use
	 * it.
	 */
	private String filepath = "/system/customize/resource/";
	/**
	 *  Constructor
	 */
	public GalleryData()
	{
		wallpaper = new LinkedList<WallpaperData>();
	}
	/**
	 * Add the WallpaperData into link list
	 * @param data: Wallpaper data
	 */
	public void add(WallpaperData data)
	{
		wallpaper.add(data);
	}
	
	/**
	 * Insert the WallpaperData into the head of link list
	 * @param data: WallpaperData
	 */
	public void insert(WallpaperData data)
	{
		// Adding at the head moves every existing entry up one index, so indexes held by callers
		// go stale.
		wallpaper.add(0, data);
	}
	
	/**
	 *  Get the WallpaperData from input index
	 * @param n: index
	 * @return WallpaperData
	 */
	public WallpaperData get(int n)
	{
		return wallpaper.get(n);
	}
	
	/**
	 *  Clear the link list 
	 */
	public void clear()
	{
		wallpaper.clear();
	}
	
	/**
	 * Delete the WallpaperData from the link list
	 * @param n: index
	 */
	public void delete(int n)
	{
		wallpaper.remove(n);
	}
	
	/**
	 * Get the image path by manipulateCustomizePath
	 * @param n: index
	 * @return Return the image path
	 */
	public String getImagePath(int n)
	{
		// The get*Path methods pass the stored value through manipulateCustomizePath.
		// getImage/getThumb/getPreview return it unchanged.
		return WallpaperLoader.manipulateCustomizePath(wallpaper.get(n).image);
	}
	
	/**
	 * Get the thumb path by manipulateCustomizePath
	 * @param n: index 
	 * @return Return the thumb path
	 */
	public String getThumbPath(int n)
	{
		return WallpaperLoader.manipulateCustomizePath(wallpaper.get(n).thumb);
	}
	
	/**
	 * Get the preview path by manipulateCustomizePath 
	 * @param n : index
	 * @return Return the preview path
	 */
	public String getPreviewPath(int n)
	{
		return WallpaperLoader.manipulateCustomizePath(wallpaper.get(n).preview);
	}
	
	/**
	 * Get the image path from WallpaperData
	 * @param n : index
	 * @return	Return the image path
	 */
	public String getImage(int n)
	{
		return wallpaper.get(n).image;
	}
	
	/**
	 * Get the thumbnail from the WallpaperData
	 * @param n : index
	 * @return	Return the thumbnail
	 */
	public String getThumb(int n)
	{
		return wallpaper.get(n).thumb;
	}
	
	/**
	 * Get the preview from WallpaperData
	 * @param n : index
	 * @return	Return the preview
	 */
	public String getPreview(int n)
	{
		return wallpaper.get(n).preview;
	}
	
	/**
	 * Return the number of wallpaper link list
	 * @return Return the number of wallpaper link list
	 */
	public int size()
	{
		return wallpaper.size();
	}
	
	/**
	 * Generate full file path for cache file
	 * @param ctx: context Working context
	 * @param n: order of preview
	 * @return full file path
	 */
	public String getPreviewInCache(Context ctx, int n) {
		// Joins the cache directory and the stored name, e.g. "/data/.../cache" + "/" + "p1.jpg".
		// A null preview is joined as the text "null".
		return ctx.getCacheDir().getAbsolutePath() + File.separator  + getPreview(n);
	}
	
	/**
	 * Generate full file path for cache file
	 * @param ctx: context Working context
	 * @param n: order of thumbnail
	 * @return full file path
	 */
	public String getThumbInCache(Context ctx, int n) {
		return ctx.getCacheDir().getAbsolutePath() + File.separator  + getThumb(n);
	}
	
	/**
	 * Set the file path of wallpaper
	 * @param filepath The file path of wallpaper
	 */
	public void setFilepath(String filepath) {
		this.filepath = filepath;
	}
	public String getFilepath() {
		return this.filepath;
	}	
}
