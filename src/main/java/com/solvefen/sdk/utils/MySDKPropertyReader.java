/*
 * Loads a properties file from the app's assets, such as game_info.properties.
 */
package com.solvefen.sdk.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Opens the file from the APK assets through the context, not from the file system. A missing file
 * throws IOException, and the stream is closed after loading either way.
 */
public class MySDKPropertyReader {

	private final Context context;

	public MySDKPropertyReader(Context context) {
		this.context = context;
	}

	public Properties getProperties(String fileName) throws IOException {
		Properties properties = new Properties();
		try (InputStream inputStream = context.getAssets().open(fileName)) {
			properties.load(inputStream);
		}
		return properties;
	}
}
