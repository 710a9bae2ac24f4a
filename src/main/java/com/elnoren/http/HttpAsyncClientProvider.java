/*
 * Lets a screen send requests through a client it does not own. bridge binds once per context.
 * onServiceConnected stores the client and opens the latch that awaitForReady waits on. destroy
 * unbinds, clears the client and also opens the latch, so waiting threads do not hang. The execute
 * methods use client directly, so callers must check isReady or wait until it is connected first.
 */
package com.elnoren.http;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.elnoren.core.HttpAsyncClient;
import com.elnoren.util.ConstantModule;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * One screen's HttpAsyncClient: bridge(context) binds it to HttpAsyncService, whose client then
 * runs the requests; destroy() unbinds it. It is ready while bound.
 */
public class HttpAsyncClientProvider implements HttpAsyncClient, ServiceConnection {
	private Context context;
	/**
	 * volatile because the service callbacks write it on the main thread, while requests may read
	 * it from any thread.
	 */
	private volatile HttpAsyncClient client;
	private CountDownLatch connected = new CountDownLatch(1);

	public synchronized void bridge(Context context) {
		// A second bridge before destroy is ignored. After destroy, bridge binds again with a
		// fresh latch.
		if (this.context == null) {
			this.context = context;
			connected = new CountDownLatch(1);
			context.bindService(new Intent(ConstantModule.HttpServerAction).setPackage(context.getPackageName()),
					this, Context.BIND_AUTO_CREATE);
		}
	}

	public synchronized void destroy() {
		if (context != null) {
			context.unbindService(this);
			context = null;
		}
		client = null;
		// Releases any thread blocked in awaitForReady, which then finds isReady false.
		connected.countDown();
	}

	/** Blocks until the service is connected or the provider is destroyed. */
	public void awaitForReady() {
		try {
			connected.await();
		} catch (InterruptedException e) {
			// Restores the interrupt flag for the caller, and returns without the client being
			// ready.
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public boolean isReady() {
		return client != null;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		client = ((HttpAsyncService.LocalBinder) service).getClient();
		connected.countDown();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		// A disconnect clears the client but leaves the latch open, so later waits return at once
		// with isReady false.
		client = null;
	}

	@Override
	public void execute(HttpUriRequest request, CompletedCallback callback) {
		client.execute(request, callback);
	}

	@Override
	public void execute(HttpUriRequest request, Object attachment, CompletedCallback callback) {
		client.execute(request, attachment, callback);
	}

	@Override
	public Future<HttpResponse> execute(HttpUriRequest request) {
		return client.execute(request);
	}
}
