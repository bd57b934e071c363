/*
 * Calls of the account, payment and tracking server. Each call posts its form to the server off
 * the main thread and answers the delegate on the main thread: onSuccess with the body for HTTP
 * 200, onFailure otherwise and on I/O errors. The server's base address is the system property
 * gamo.api.url, by default the SDK's own host.
 */
package com.solvefen.sdk.models;

import android.os.Handler;
import android.os.Looper;

import com.solvefen.sdk.asyntasks.AsyncTaskEntryDelegate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Instances hold no state. A static cached pool runs the requests and a main-looper handler
 * delivers the answers, so delegates run on the main thread whichever thread made the call.
 */
public class MyApiClient {

	/**
	 * Read on every post, so changing this property redirects later calls at once; the tests point
	 * it at their local server this way.
	 */
	public static final String BASE_URL_PROPERTY = "gamo.api.url";
	private static final String DEFAULT_BASE_URL = "https://sdk.studio.example";
	private static final ExecutorService executor = Executors.newCachedThreadPool();
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Unlike the other calls, this form sends platform in place of signature.
	 */
	public void callLoadConfig(String data, String clientId, String platform, AsyncTaskEntryDelegate delegate) {
		post("/api/config", "data=" + encode(data) + "&clientid=" + encode(clientId) + "&platform=" + encode(platform), delegate);
	}

	public void callLogin(String data, String clientId, String signature, AsyncTaskEntryDelegate delegate) {
		post("/api/login", form(data, clientId, signature), delegate);
	}

	public void callRegister(String data, String clientId, String signature, AsyncTaskEntryDelegate delegate) {
		post("/api/register", form(data, clientId, signature), delegate);
	}

	public void callLogout(String data, String clientId, String signature, AsyncTaskEntryDelegate delegate) {
		post("/api/logout", form(data, clientId, signature), delegate);
	}

	public void callInitIAP(String data, String clientId, String signature, AsyncTaskEntryDelegate delegate) {
		post("/api/payment/init", form(data, clientId, signature), delegate);
	}

	public void callVerifyIAP(String data, String clientId, String signature, AsyncTaskEntryDelegate delegate) {
		post("/api/payment/verify", form(data, clientId, signature), delegate);
	}

	public void callTrackingInstall(String data, String clientId, String signature, AsyncTaskEntryDelegate delegate) {
		post("/api/tracking/install", form(data, clientId, signature), delegate);
	}

	public void callTrackingAppOpen(String data, String clientId, String signature, AsyncTaskEntryDelegate delegate) {
		post("/api/tracking/appopen", form(data, clientId, signature), delegate);
	}

	/**
	 * Each value is URL-encoded on its own: data "a b&c" becomes data=a+b%26c, so it can't break
	 * the form.
	 */
	private static String form(String data, String clientId, String signature) {
		return "data=" + encode(data) + "&clientid=" + encode(clientId) + "&signature=" + encode(signature);
	}

	private static String encode(String value) {
		try {
			// A null value is sent as an empty value, not as the text "null".
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this branch isn't expected to run.
			throw new IllegalStateException(e);
		}
	}

	private void post(String path, String form, AsyncTaskEntryDelegate delegate) {
		// Runs synchronously on the caller's thread, always with 0, before the request is queued.
		delegate.onStart(0);
		String url = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL) + path;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Stays -1 when the request throws before a status is read. The delegate then gets
				// -1 and the exception message.
				int status = -1;
				String body;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setRequestMethod("POST");
					connection.setConnectTimeout(15000);
					connection.setReadTimeout(30000);
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					try (OutputStream out = connection.getOutputStream()) {
						out.write(form.getBytes(StandardCharsets.UTF_8));
					}
					status = connection.getResponseCode();
					// For 4xx and 5xx statuses the body comes from the error stream; if that
					// stream is null, the content is "".
					InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
					body = in == null ? "" : read(in);
					connection.disconnect();
				} catch (IOException e) {
					// String.valueOf turns a null message into "null".
					body = String.valueOf(e.getMessage());
				}
				final int statusCode = status;
				final String content = body;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// Only exactly 200 counts as success. Other 2xx and 3xx statuses go to
						// onFailure with their body.
						if (statusCode == HttpURLConnection.HTTP_OK) {
							delegate.onSuccess(statusCode, content);
						} else {
							delegate.onFailure(statusCode, content);
						}
					}
				});
			}
		});
	}

	/**
	 * Closes the stream it is given and decodes the whole body as UTF-8.
	 */
	private static String read(InputStream in) throws IOException {
		try (InputStream input = in) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = input.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		}
	}
}
