package com.solvefen.sdk.asyntasks;

/**
 * Answers of a server call made by MyApiClient, on the main thread.
 */
public interface AsyncTaskEntryDelegate {

	void onStart(int statusCode);

	void onSuccess(int statusCode, String content);

	void onFailure(int statusCode, String content);
}
