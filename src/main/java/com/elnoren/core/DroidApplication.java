/*
 * Services register their class names with addService; exit stops each one by an explicit intent
 * and then forgets them all.
 */
package com.elnoren.core;

import android.content.Intent;

import com.elnoren.fanya.aphone.MyApplication;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Keeps the class names of the services the app has started, so that exit() can stop them.
 */
public class DroidApplication extends MyApplication {

    /**
     * A LinkedHashSet stops services in the order they were added, and stops a name that was added
     * twice only once.
     */
    private final Set<String> services = new LinkedHashSet<String>();

    public void addService(String serviceClassName) {
        services.add(serviceClassName);
    }

    public void exit() {
        for (String name : services) {
            stopService(new Intent().setClassName(this, name));
        }
        services.clear();
    }
}
