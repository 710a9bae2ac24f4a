/*
 * Maps animation progress t onto an elastic curve. out computes the decaying sine, and
 * getInterpolation mirrors it for IN or splits it in halves for INOUT.
 */
package com.elnoren.widget;

import android.view.animation.Interpolator;

/**
 * Elastic easing: the motion overshoots and springs back (amplitude, period).
 */
public class ElasticInterpolator implements Interpolator {

    private final EasingType.Type type;
    private final float amplitude, period;

    public ElasticInterpolator(EasingType.Type type, float amplitude, float period) {
        this.type = type;
        this.amplitude = amplitude;
        this.period = period;
    }

    @Override
    public float getInterpolation(float t) {
        if (type == EasingType.Type.IN) {
            return 1 - out(1 - t);
        }
        if (type == EasingType.Type.INOUT) {
            // INOUT runs a compressed IN on the first half and OUT on the second, each scaled to
            // half the range; at t = 0.5 both branches give 0.5.
            return t < 0.5f ? (1 - out(1 - 2 * t)) / 2 : (1 + out(2 * t - 1)) / 2;
        }
        return out(t);
    }

    private float out(float t) {
        if (t <= 0 || t >= 1) {
            return t <= 0 ? 0 : 1;
        }
        // An amplitude below 1 is raised to 1, so asin(1/a) stays defined.
        float a = Math.max(amplitude, 1);
        double s = period / (2 * Math.PI) * Math.asin(1 / a);
        return (float) (a * Math.pow(2, -10 * t) * Math.sin((t - s) * 2 * Math.PI / period) + 1);
    }
}
