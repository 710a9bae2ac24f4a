/*
 * Stub gives an implementation a Binder to return from a service while it implements this
 * interface.
 */
package com.elnoren.video.player;

import android.os.Binder;

/**
 * The control interface of the background audio player; its binder is used in this process only.
 */
public interface IMediaPlayerControler {

    abstract class Stub extends Binder implements IMediaPlayerControler {
    }
}
