/*
 * Application subclass that stores itself in a static field in onCreate, so all three static
 * getters return that same object, and null before onCreate has run.
 */
package com.velrizo.epubreadera;

import android.app.Application;

/**
 * The application object; its static instance is the context of the helpers that have no other.
 */
public class MyApplication extends Application {

	private static MyApplication instance;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public static MyApplication getInstance() { return instance; }
	public static MyApplication getContext() { return instance; }
	public static MyApplication Instance() { return instance; }
}
