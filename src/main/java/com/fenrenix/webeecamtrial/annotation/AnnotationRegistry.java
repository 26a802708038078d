package com.fenrenix.webeecamtrial.annotation;

import android.graphics.Bitmap;

/**
 * Class to dispatch the annotation layer
 * 
 */
public class AnnotationRegistry {

	/**
	 * Receives the annotation updates
	 * 
	 */
	public interface AnnotationListener {

		public void onBitmapReady(Bitmap bitmap);

		public void onStrokeEnd();
	}

	private static AnnotationRegistry instance;

	/**
	 * Creates the shared registry on the first call and returns the same one afterwards.
	 */
	public static AnnotationRegistry getInstance() {
		if (instance == null) {
			instance = new AnnotationRegistry();
		}
		return instance;
	}

	/**
	 * Static, so every registry instance shares one listener; setting a new one replaces the old.
	 */
	static AnnotationListener listener;

	/**
	 * Notifies the listener; called when a stroke ends
	 */
	public void endStroke() {
		listener.onStrokeEnd();
	}

	/**
	 * Passes the annotation bitmap to the listener, if one is set
	 */
	public void dispatchBitmap(Bitmap bitmap) {
		if (this.listener != null) {
			this.listener.onBitmapReady(bitmap);
		}
	}

	/**
	 * Function to register for dispatch of bitmap
	 */
	public void setListener(AnnotationListener listener) {
		this.listener = listener;
	}

}
