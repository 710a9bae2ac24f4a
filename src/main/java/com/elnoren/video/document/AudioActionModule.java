/*
 * Broadcast action strings that pause and resume the background audio player; sender and receiver
 * must use the same values.
 */
package com.elnoren.video.document;

/**
 * Broadcast actions that pause and resume the background audio player.
 */
public class AudioActionModule {

    public static final String PAUSE_ACTION = "com.elnoren.video.audio.PAUSE";
    public static final String PLAY_ACTION = "com.elnoren.video.audio.PLAY";
}
