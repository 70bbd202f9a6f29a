/*
 * Scales a view about a fixed pivot point and fades it at the same time. Scale moves linearly from
 * scaleFrom to scaleTo and alpha from transFrom to transTo, both following the eased time. When
 * directionIn is false, the same path plays backwards.
 */
package com.htc.home.personalize;

import android.view.animation.Animation;
import android.view.animation.Transformation;

public class DeleteAnimation extends Animation {

	private float scaleFrom;
	private float scaleTo;
	private float transFrom;
	private float transTo;
	private boolean direction;
	private int mCenterX;
	private int mCenterY;
	
	/**
	 * reserve1 and reserve2 set fill-after and fill-before, which decide whether the end or start
	 * transformation persists outside the run.
	 */
	public DeleteAnimation(float sFrom,float sTO,float tFrom,float tTO,int centerX,int centerY,boolean directionIn,int duration,boolean reserve1,boolean reserve2)
	{
		scaleFrom=sFrom;
		scaleTo=sTO;
		transFrom=tFrom;
		transTo=tTO;
		mCenterX = centerX;
		mCenterY = centerY;
		direction=directionIn;
		setDuration(duration);
		
		setFillAfter(reserve1);
		setFillBefore(reserve2);
		setInterpolator(new MyInterpolator(3));
	}
	
	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		// Flipping time lets one set of endpoints serve both directions: at eased time 0.25, a
		// reversed run uses 0.75.
		if(!direction)
		{
			interpolatedTime = 1f - interpolatedTime;
		}
		final float factorX = scaleFrom + ((scaleTo - scaleFrom) * interpolatedTime);
		final float factorY = scaleFrom + ((scaleTo - scaleFrom) * interpolatedTime);
		t.getMatrix().setScale(factorX, factorY, mCenterX, mCenterY);
		t.setAlpha(transFrom + ((transTo - transFrom) * interpolatedTime));
	}
	
}
