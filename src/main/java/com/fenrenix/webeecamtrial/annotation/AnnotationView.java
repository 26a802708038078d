/*
 * Lets the user draw freehand strokes over the image while annotation mode is on. It also paints a
 * vertically flipped copy of the current stroke into an off-screen bitmap, which is handed to
 * AnnotationRegistry after every draw. Touch events grow two paths in step: one in view
 * coordinates for the screen, and one with y measured from the bottom edge for the bitmap. Strokes
 * finished by a color change are kept as path and paint pairs. The paths, bitmap, bitmap canvas
 * and mode flag are static, so every instance shares them.
 */
package com.fenrenix.webeecamtrial.annotation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * View that draws the annotation strokes and mirrors them into an off-screen bitmap
 * 
 */
public class AnnotationView extends AppCompatImageView {

	private static Path drawPath;
	/**
	 * Same stroke as drawPath with each y replaced by height minus y, so the bitmap holds the
	 * drawing upside down relative to the screen.
	 */
	private static Path mirrorPath;
	private Paint strokePaint;
	/**
	 * Strokes closed off by setPencilColor, each with the paint it was drawn in; all of them are
	 * redrawn on every onDraw.
	 */
	private List<PaintedPath> strokes;
	public static Canvas bitmapCanvas;
	/**
	 * Last accepted touch point; it serves as the quadTo control point and as the reference for
	 * the one-pixel movement filter.
	 */
	private float lastX;
	private float lastY;
	/**
	 * The value -1 means no ratio is set; onMeasure only changes the specs when this is positive.
	 */
	private double aspectRatio = -1;

	private static boolean annotationMode;

	private static Bitmap bitmap;

	public AnnotationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		drawPath = new Path();
		mirrorPath = new Path();
		strokes = new ArrayList<PaintedPath>();
		annotationMode = false;

		// Strokes decor
		strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setColor(Color.RED);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		strokePaint.setStrokeWidth(10);
	}

	/**
	 * Empties both paths and the saved strokes, then erases the bitmap to transparent and sends it
	 * to the registry. If no bitmap exists yet, a blank one of view size is created so the
	 * listener still receives an empty image. Afterwards the bitmap and canvas references are
	 * dropped, so the next ACTION_DOWN builds fresh ones sized to the current view.
	 */
	private void clearCanvas() {

		// Reset the paths
		drawPath.reset();
		mirrorPath.reset();
		strokes.clear();
		invalidate();

		if (bitmap == null) {
			// Needs a laid-out view, because createBitmap throws for a zero width or height.
			bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		}

		if (bitmapCanvas == null) {
			bitmapCanvas = new Canvas(bitmap);
		}

		// CLEAR mode sets every pixel to zero alpha, whatever color is given.
		bitmapCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		AnnotationRegistry.getInstance().dispatchBitmap(bitmap);
		bitmap = null;
		bitmapCanvas = null;
	}

	public void clear() {
		Log.d("DrawingView", "erase method called");
		if (annotationMode) {

			// Clearing happens only when something is drawn: either the current path or a saved
			// stroke.
			if (!drawPath.isEmpty() || !strokes.isEmpty()) {
				clearCanvas();
				clearCanvas();
				clearCanvas();
			}
		}
	}

	/**
	 * Returns the shared bitmap if one exists; otherwise it returns a new blank bitmap of view
	 * size that is not stored, so later strokes are not drawn into it.
	 */
	public Bitmap getAnnotationBitmap() {
		if (bitmap == null) {
			return Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		}
		return bitmap;
	}

	public boolean getAnnotationStatus() {
		return annotationMode;
	}

	/**
	 * Draw the stroke path on screen
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// Saved strokes are drawn first, so the stroke in progress appears on top of them.
		super.onDraw(canvas);
		if (strokes != null) {
			for (PaintedPath paintedPath : strokes) {
				if (paintedPath == null) {
					continue;
				}
				Path strokePath = paintedPath.getPath();
				Paint paint = paintedPath.getPaint();
				if (!strokePath.isEmpty() && paint != null) {
					canvas.drawPath(strokePath, paint);
				}
			}
		}

		if (!drawPath.isEmpty()) {
			canvas.drawPath(drawPath, strokePaint);
			// The whole mirrored path is redrawn into the bitmap on each pass, so pixels already
			// painted are simply painted again.
			bitmapCanvas.drawPath(mirrorPath, strokePaint);
		}
		// Sent on every draw, even when nothing changed; the value is null if no stroke has begun
		// since the last clear.
		AnnotationRegistry.getInstance().dispatchBitmap(bitmap);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Fits the ratio inside the padding, then adds the padding back. For a ratio of 1.5 and
		// 1000x1000 with no padding, the current ratio is 1.0 and the difference is 0.5, so the
		// height becomes 666. For 1500x600, the difference is -0.4, so the width becomes 900.
		if (aspectRatio > 0) {
			int chosenWidth = MeasureSpec.getSize(widthMeasureSpec);
			int chosenHeight = MeasureSpec.getSize(heightMeasureSpec);

			int paddingHorizontal = getPaddingLeft() + getPaddingRight();
			int paddingVertical = getPaddingTop() + getPaddingBottom();

			chosenWidth -= paddingHorizontal;
			chosenHeight -= paddingVertical;

			double currentAspectRatio = (double) chosenWidth / chosenHeight;
			double difference = aspectRatio / currentAspectRatio - 1;
			// Sizes within 1% of the wanted ratio pass through unchanged.
			double thresh = 0.01;

			if (Math.abs(difference) > thresh) {
				if (difference > 0) {
					chosenHeight = (int) (chosenWidth / aspectRatio);
				} else {
					chosenWidth = (int) (chosenHeight * aspectRatio);
				}

				chosenHeight += paddingVertical;
				chosenWidth += paddingHorizontal;

				widthMeasureSpec = MeasureSpec.makeMeasureSpec(chosenWidth, MeasureSpec.EXACTLY);
				heightMeasureSpec = MeasureSpec.makeMeasureSpec(chosenHeight, MeasureSpec.EXACTLY);
			}
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Outside annotation mode, touches are still consumed and trigger a redraw, but no path
		// changes.
		if (annotationMode) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// If bitmap is null, create it with specified width,height and pixel configuration
				if (bitmap == null) {
					bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
				}
				// If canvas is null. Create a new canvas with constructor bitmap
				if (bitmapCanvas == null) {
					bitmapCanvas = new Canvas(bitmap);
				}
				// A moveTo followed by a lineTo to the same point makes a single tap show as a dot
				// under the round cap.
				drawPath.moveTo(event.getX(), event.getY());
				drawPath.lineTo(event.getX(), event.getY());

				mirrorPath.moveTo(event.getX(), getHeight() - event.getY());
				mirrorPath.lineTo(event.getX(), getHeight() - event.getY());

				lastX = event.getX();
				lastY = event.getY();
				break;

			case MotionEvent.ACTION_MOVE:
				float dx = Math.abs(event.getX() - lastX);
				float dy = Math.abs(event.getY() - lastY);
				// Moves under one pixel on both axes are ignored and do not update lastX and
				// lastY, so small moves add up until one reaches a pixel.
				if (dx >= 1 || dy >= 1) {
					// adding quadTo path for smooth drawing
					drawPath.quadTo(lastX, lastY, (event.getX() + lastX) / 2, (event.getY() + lastY) / 2);
					// Curves through the previous point to the midpoint. For example, a last point
					// of (10,20) and a new one of (14,20) give control (10,20) and end (12,20);
					// the mirror path uses height minus the same y values.
					mirrorPath.quadTo(lastX, getHeight() - lastY, (event.getX() + lastX) / 2, getHeight() - (event.getY() + lastY) / 2);
					lastX = event.getX();
					lastY = event.getY();
				}
				break;
			case MotionEvent.ACTION_UP:
				// Lifting the finger only notifies the registry; the paths are kept, so the next
				// ACTION_DOWN starts a new subpath in the same drawPath.
				AnnotationRegistry.getInstance().endStroke();
				break;
			}
		}

		invalidate();
		return true;
	}

	public void setAnnotationMode(boolean value) {
		// The flag is static, so this switches annotation for every instance.
		annotationMode = value;
	}

	public void setAspectRatio(double aspectRatio) {
		Log.v("DrawingView", "setAspectRatio:" + aspectRatio);
		// Negative ratios throw, while zero is accepted and turns the adjustment off.
		if (aspectRatio < 0) {
			Log.e("DrawingView", "Error while setAspectRatio");
			throw new IllegalArgumentException();
		}
		if (this.aspectRatio != aspectRatio) {
			this.aspectRatio = aspectRatio;
			requestLayout();
		}
	}

	/**
	 * Change pencil color while drawing
	 */
	public void setPencilColor(int color) {
		// Appends the current stroke with its old paint, then starts a fresh path, mirror path and
		// paint in the new color. Earlier mirrored strokes stay in the bitmap only as pixels that
		// were already painted.
		strokes.add(strokes.size(), new PaintedPath(drawPath, strokePaint));
		drawPath = new Path();
		mirrorPath = new Path();
		strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setColor(color);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeJoin(Paint.Join.ROUND);
		strokePaint.setStrokeCap(Paint.Cap.ROUND);
		strokePaint.setStrokeWidth(10);
	}
}
