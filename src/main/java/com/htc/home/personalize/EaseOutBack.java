/*
 * Maps elapsed time onto a quintic path from start to start+diff that passes the end slightly,
 * with t=0.9 giving about start+1.008·diff.
 */
package com.htc.home.personalize;

import com.htc.widget.EasingFunction;

public class EaseOutBack implements EasingFunction {
	@Override
	public float currentResult(float animationPercent, float now, float start, float diff, float millisDuration) {
		float t = (now / millisDuration);      
		return diff * ( (0.5f) * t * t * t * t * t + (-2.0f) * t * t * t * t + (+5.0f) * t * t * t + (-7.0f) * t * t + (+4.5f) * t) + start;    
	}
}
