/*
 * Image view for full-screen animations that draws its bitmap through ScaleFastBitmapDrawble and
 * consumes every touch event. The static start and end hooks switch fast drawing for a given type
 * on and off around an animation.
 */
package com.htc.home.personalize.opensense;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

public class FullScreenAnimationView extends ImageView{

	private Bitmap bmp=null;
	
	public static void OnAnimationStart(ScaleFastBitmapDrawble.ScaleFastType sctype)
	{
		Log.i("HtcAlbum","[OnAnimationStart+]"+sctype);
		ScaleFastBitmapDrawble.EnableUsingFastDrawble(sctype, true);// set fast drawble to true
	}
	
	public static void OnAnimationEnd(ScaleFastBitmapDrawble.ScaleFastType sctype)
	{
		Log.i("HtcAlbum","[OnAnimationEnd+]"+sctype);
		ScaleFastBitmapDrawble.EnableUsingFastDrawble(sctype, false);// set fast drawble to false

	}
	
	public FullScreenAnimationView(Context context) {
		super(context);
	}
	
	@Override
	public void setImageBitmap(Bitmap bm) {
		// Without a context or with a null bitmap it falls back to the plain ImageView path; bmp
		// is recorded either way so onDraw can check it.
		if (mContext!=null && bm!=null)
		{
			bmp = bm;
			ScaleFastBitmapDrawble d = new ScaleFastBitmapDrawble(mContext.getResources(),bm);
			super.setImageDrawable(d); // use ScaleFastBitmapDrawble to draw bitmap directly
		}
		else
		{
			bmp = bm;
			super.setImageBitmap(bm);
		}
	}
	
	@Override
	public void onDraw(Canvas canvas)  {
		// Drawing is skipped when the bitmap is null or recycled, since a recycled bitmap cannot
		// be drawn.
		if(bmp!=null && !bmp.isRecycled())
		{
			super.onDraw(canvas);
		}
	}

	// consume all touch events
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return true;
	}
}
