package com.melsatra.application;

import android.app.Application;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's Application.
 */
public class NVApp extends Application {
	private static final ExecutorService taskThreadPool = Executors.newCachedThreadPool();

	/** The shared pool for background tasks. */
	public static ExecutorService getTaskThreadPool() {
		return taskThreadPool;
	}
}
