package com.htc.home.personalize.config;

/**
 * Any field may be null, since the readers set only the values they find.
 */
public class WallpaperData {
    /**
     * image data = normal resolution
     * thumb data = grid resolution used in wallpaper picker
     * preview data = for wallpaper preview
     */
    public String image, thumb, preview;
	public Object obj = null;
}
