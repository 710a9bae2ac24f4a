/*
 * A Runnable that also carries the thread settings it wants.
 */
package com.elnoren.core.util;

/**
 * A task that chooses the daemon flag and priority of the pool thread that runs it (HttpModule).
 */
public interface HBRunnable extends Runnable {
	boolean isDaemon();

	int getPriority();
}
