package com.am.ammob.helper;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * A JSON POST to one URL, sent off the calling thread; subclasses build the request and handle its
 * answer, and a failed request can be retried a fixed number of times.
 */
public abstract class AMHttpRequest {

	public enum Error {
		UNKNOWN,		// the answer could not be handled
		CONNECTION,		// the server could not be reached or read
		HTTP_STATUS		// the server answered with a status other than 200
	}

	private static final int MAX_ATTEMPTS = 3;
	/**
	 * Milliseconds, applied separately to connecting and to reading.
	 */
	private static final int TIMEOUT = 30000;

	protected Context context;
	protected String url;

	/**
	 * Counts the first request, so MAX_ATTEMPTS 3 allows the first try plus two retries.
	 */
	private int attempts = 1;

	public AMHttpRequest(Context context, String url) {
		this.context = context;
		this.url = url;
	}

	public abstract void request();

	protected abstract void onSuccess(String response);

	protected abstract void onError(Error error, Exception exception);

	protected abstract void onRetryAttemptsFinished();

	/**
	 * Runs request() again while attempts are left, else reports that they are spent.
	 */
	protected void retry() {
		// Subclasses decide when to call retry(); sendPost never calls it.
		if (attempts < MAX_ATTEMPTS) {
			attempts++;
			request();
		} else {
			onRetryAttemptsFinished();
		}
	}

	/**
	 * POSTs data as a JSON body on a new thread; onSuccess gets the body of a 200 answer, onError
	 * gets anything else. Both run on that thread.
	 */
	protected void sendPost(final String data) {
		// One new thread per call. Callbacks that touch views must post to the main thread
		// themselves.
		new Thread(new Runnable() {
			@Override
			public void run() {
				StringBuilder response = new StringBuilder();
				HttpURLConnection connection = null;
				try {
					connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setConnectTimeout(TIMEOUT);
					connection.setReadTimeout(TIMEOUT);
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
					OutputStream out = connection.getOutputStream();
					out.write(data.getBytes(StandardCharsets.UTF_8));
					out.close();
					int status = connection.getResponseCode();
					if (status != HttpURLConnection.HTTP_OK) {
						// Returns before reading the body; the finally block still disconnects.
						onError(Error.HTTP_STATUS, new IOException("HTTP status " + status + " from " + url));
						return;
					}
					BufferedReader reader = new BufferedReader(new InputStreamReader(
							connection.getInputStream(), StandardCharsets.UTF_8));
					String line;
					while ((line = reader.readLine()) != null) {
						// Lines are joined without their line breaks.
						response.append(line);
					}
					reader.close();
				} catch (IOException e) {
					onError(Error.CONNECTION, e);
					return;
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
				// Runs after disconnect and outside the try, so an exception thrown here does not
				// reach onError.
				onSuccess(response.toString());
			}
		}, "AMHttpRequest").start();
	}
}
