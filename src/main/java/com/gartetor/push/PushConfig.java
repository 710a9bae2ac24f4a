package com.gartetor.push;

/**
 * Whether the app uses push messages; set in the Application.
 */
public class PushConfig {

    public static boolean OPEN_PUSH;
}
