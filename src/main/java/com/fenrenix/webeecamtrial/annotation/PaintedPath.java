package com.fenrenix.webeecamtrial.annotation;

import android.graphics.Paint;
import android.graphics.Path;

/**
 * Holds a stroke path and the paint it is drawn with
 * 
 */
public class PaintedPath {

	private Paint paint;
	private Path path;

	/**
	 * Holds both by reference, so later changes to the path or paint show when it is drawn.
	 */
	public PaintedPath(Path path, Paint paint) {
		this.paint = paint;
		this.path = path;
	}

	public Paint getPaint() {
		return paint;
	}

	public Path getPath() {
		return path;
	}
}
