/*
 * Two mutable statics that are null until assigned, so readers rely on them being set first.
 */
package com.elnoren.core.util;

/**
 * Broadcast actions for a screen of the app starting and stopping, named by the app.
 */
public class AppGlobalConfig {

    public static String STARTACTIVITY;
    public static String STOPACTIVITY;
}
