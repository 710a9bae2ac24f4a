/*
 * Enumerates the easing ends that ElasticInterpolator switches on.
 */
package com.elnoren.widget;

/**
 * Which end of an easing curve the motion is eased at.
 */
public class EasingType {
    public enum Type {
        IN, OUT, INOUT
    }
}
