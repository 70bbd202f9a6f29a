/*
 * Maps elapsed time onto a quintic path from start to start+diff that first dips backwards, with
 * t=0.1 giving about start-0.056·diff.
 */
package com.htc.home.personalize;

import com.htc.widget.EasingFunction;

public class EaseInBack implements EasingFunction {
	@Override
	public float currentResult(float animationPercent, float now, float start, float diff, float millisDuration) {
		float t = (now / millisDuration);
        return diff * ((-3.0f) * t * t * t * t * t + (+11.5f) * t * t * t * t + (-17.0f) * t * t * t + (+11.0f) * t * t + (-1.5f) * t) + start;    
	}
}
