/*
 * Binds callers in the same process to one injected HttpAsyncClient: onBind hands out a new
 * LocalBinder each time, and its getClient returns the service's single field, so every bound
 * caller shares that client.
 */
package com.elnoren.http;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.elnoren.core.HttpAsyncClient;
import com.google.inject.Inject;

import roboguice.service.RoboService;

/**
 * The app's HTTP service (action ConstantModule.HttpServerAction): the screens bind to it through
 * HttpAsyncClientProvider and run their requests on its client.
 */
public class HttpAsyncService extends RoboService {
	@Inject
	private HttpAsyncClient client;

	public class LocalBinder extends Binder {
		public HttpAsyncClient getClient() {
			return client;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new LocalBinder();
	}
}
