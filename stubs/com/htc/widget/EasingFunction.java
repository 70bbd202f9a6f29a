/* Stand-in for HTC's com.htc.widget.EasingFunction (framework library not available here): an easing curve, the value at time now of a change by diff from start over millisDuration. */
package com.htc.widget;

public interface EasingFunction {
    float currentResult(float animationPercent, float now, float start, float diff, float millisDuration);
}
