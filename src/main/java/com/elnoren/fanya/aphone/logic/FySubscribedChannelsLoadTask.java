/*
 * Binds the inherited subscribed-channel loading task to this app, passing the context upward and
 * adding nothing else.
 */
package com.elnoren.fanya.aphone.logic;

import android.content.Context;

import com.gartetor.logic.SubscribedChannelsLoadTask;

public class FySubscribedChannelsLoadTask extends SubscribedChannelsLoadTask {

    public FySubscribedChannelsLoadTask(Context context) {
        super(context);
    }
}
