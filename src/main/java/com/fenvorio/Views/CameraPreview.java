package com.fenvorio.Views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;
import android.view.View;

/**
 * The USB camera's preview view: keeps the aspect ratio of the preview size and knows whether
 * the phone's camera is shown in it as picture-in-picture
 */
public class CameraPreview extends SurfaceView {
    /**
     * The preview view of the SDK, the one laid out last, until it leaves its window
     */
    public static CameraPreview instance = null;

    private int previewWidth = 0;
    private int previewHeight = 0;
    private boolean androidCameraActive = false;
    private int androidCameraType = -1;

    public CameraPreview(Context context) {
        this(context, null);
    }

    public CameraPreview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraPreview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        instance = this;
    }

    /**
     * Sets the size of the frames shown, so that the view keeps their aspect ratio
     */
    public void setPreviewSize(int width, int height) {
        if (width <= 0 || height <= 0) {
            return;
        }
        previewWidth = width;
        previewHeight = height;
        post(new Runnable() {
            @Override
            public void run() {
                requestLayout();
            }
        });
    }

    /**
     * Tells the view whether the phone's camera (of the given type) is shown
     */
    public void setAndroidCameraState(boolean active, int cameraType) {
        androidCameraActive = active;
        androidCameraType = active ? cameraType : -1;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        if (previewWidth == 0 || previewHeight == 0 || width == 0 || height == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        if (width * previewHeight > height * previewWidth) {
            width = height * previewWidth / previewHeight;
        } else {
            height = width * previewHeight / previewWidth;
        }
        setMeasuredDimension(width, height);
    }
}
