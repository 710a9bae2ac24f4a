/*
 * Holds style constants; 0 is the default.
 */
package com.gartetor.document;

/**
 * Reading styles of the resource channels.
 */
public class MyStyle {

    public static final int DEFAULT_STYLE = 0;
}
