/*
 * Turns the outcome of a synchronous path request into one of two subclass calls: a response goes
 * to proccesPathResponse, anything else to onException with an error class. Callers set the
 * context, AsynPathRequest and alert flag through the chained setters, then call blockRequest,
 * which passes this object as the callback.
 */
package com.elnoren.pathserver;

import android.content.Context;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Resolves a book protocol through AsynPathRequest on the caller's thread and hands the outcome to
 * proccesPathResponse, or to onException with 400 (the server refused), 500 (server error) or 900
 * (no connection).
 */
public abstract class AsynPathRequestHelper implements AsynPathRequest.PathRequestCallback {
	/** AsynPathRequest reports a reply's HTTP status as "(status)..." in its IOException. */
	private static final Pattern STATUS = Pattern.compile("^\\((\\d+)\\)");
	protected Context context;
	protected AsynPathRequest pathClient;
	/** Whether the helper should alert the user itself; callers that show their own errors pass false. */
	protected boolean alert = true;

	public AsynPathRequestHelper setContext(Context context) {
		this.context = context;
		return this;
	}

	public AsynPathRequestHelper setPathClient(AsynPathRequest pathClient) {
		this.pathClient = pathClient;
		return this;
	}

	public AsynPathRequestHelper setAlert(boolean alert) {
		this.alert = alert;
		return this;
	}

	public void blockRequest(String bookProtocol) {
		pathClient.blockRequest(bookProtocol, this);
	}

	@Override
	public void callback(String bookProtocol, PathResponse response, AsynPathRequest asynPathRequest, IOException e) {
		if (e == null && response != null) {
			proccesPathResponse(bookProtocol, response);
		} else if (e == null) {
			// No exception but no response is treated as a refusal.
			onException(400, null);
		} else {
			Matcher status = STATUS.matcher(String.valueOf(e.getMessage()));
			// The code comes from the message: "(404) Not Found" gives 404 and so 400, "(503)..."
			// gives 500, and a message with no leading status, or a null one (read as "null"),
			// gives 900.
			onException(!status.find() ? 900 : Integer.parseInt(status.group(1)) >= 500 ? 500 : 400, response);
		}
	}

	protected abstract void proccesPathResponse(String bookProtocol, PathResponse response);

	protected abstract void onException(int errorCode, PathResponse response);
}
