/*
 * Runs HttpAsyncClient requests on an injected HttpClient and ExecutorService, both filled by
 * Guice after construction. The callback form reports a send failure with a null response and the
 * exception. Otherwise it passes the response, and an IOException thrown by the callback leads to
 * a second call with a null response and that error. The entity is consumed afterwards in every
 * case. isReady is always true, since nothing has to connect first.
 */
package com.elnoren.http;

import android.util.Log;

import com.elnoren.core.HttpAsyncClient;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * Runs requests on HttpModule's shared HttpClient and thread pool. HttpAsyncService hands it to
 * the screens; RESTFileCacheImpl uses it directly.
 */
@Singleton
public class HttpAsyncClientImpl implements HttpAsyncClient {
	private static final String TAG = "HttpAsyncClientImpl";
	@Inject
	private HttpClient httpClient;
	@Inject
	private ExecutorService executorService;

	@Override
	public boolean isReady() {
		return true;
	}

	@Override
	public void execute(HttpUriRequest request, CompletedCallback callback) {
		execute(request, null, callback);
	}

	@Override
	public void execute(final HttpUriRequest request, final Object attachment, final CompletedCallback callback) {
		// Nothing runs on the caller's thread. Callbacks run on a pool thread, so they must not
		// touch views directly.
		executorService.execute(new Runnable() {
			public void run() {
				try {
					HttpResponse response;
					try {
						response = httpClient.execute(request);
					} catch (IOException e) {
						callback.callback(request, null, attachment, e);
						return;
					}
					try {
						callback.callback(request, response, attachment, null);
					} catch (IOException e) {
						// a failure while the response is handled is reported as the request's error
						callback.callback(request, null, attachment, e);
					} finally {
						// releases the connection whatever the callback left unread
						if (response.getEntity() != null) {
							response.getEntity().consumeContent();
						}
					}
				} catch (IOException e) {
					// An IOException from an error callback or from consumeContent ends here and
					// is only logged with the URL.
					Log.e(TAG, request.getURI().toString(), e);
				}
			}
		});
	}

	@Override
	public Future<HttpResponse> execute(final HttpUriRequest request) {
		// The Future form leaves reading and releasing the response to the caller. An IOException
		// surfaces as an ExecutionException from get().
		return executorService.submit(new Callable<HttpResponse>() {
			public HttpResponse call() throws IOException {
				return httpClient.execute(request);
			}
		});
	}
}
