package com.fenvorio.WebeecamSDK;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.EGL14;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * An EGL surface of the render thread: off-screen or the encoder's input window
 */
public class EglSurfaceBase {
    protected EglCore eglCore;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    /**
     * -1 until a surface exists and again after release; saveFrame reads these as the pixel size.
     */
    private int width = -1;
    private int height = -1;

    protected EglSurfaceBase(EglCore eglCore) {
        this.eglCore = eglCore;
    }

    /**
     * Creates an off-screen surface of the given size
     */
    public void createOffscreenSurface(int width, int height) {
        // One surface per object: release the current one before creating another.
        if (eglSurface != EGL14.EGL_NO_SURFACE) {
            throw new IllegalStateException("surface already created");
        }
        eglSurface = eglCore.createOffscreenSurface(width, height);
        this.width = width;
        this.height = height;
    }

    /**
     * Creates a window surface drawing into the given Surface
     */
    public void createWindowSurface(Object surface, int width, int height) {
        if (eglSurface != EGL14.EGL_NO_SURFACE) {
            throw new IllegalStateException("surface already created");
        }
        // EGL is not given this size; only saveFrame reads the stored width and height.
        eglSurface = eglCore.createWindowSurface(surface);
        this.width = width;
        this.height = height;
    }

    public void releaseEglSurface() {
        eglCore.releaseSurface(eglSurface);
        // Back to no surface, so a create call is allowed again.
        eglSurface = EGL14.EGL_NO_SURFACE;
        width = height = -1;
    }

    public void makeCurrent() {
        eglCore.makeCurrent(eglSurface);
    }

    public boolean swapBuffers() {
        boolean result = eglCore.swapBuffers(eglSurface);
        if (!result && WCS.debugLogging) {
            Log.d("WCS-EglSurfaceBase", "WARNING: swapBuffers() failed");
        }
        return result;
    }

    public void setPresentationTime(long nsecs) {
        eglCore.setPresentationTime(eglSurface, nsecs);
    }

    /**
     * Writes the surface's pixels to a JPEG (or PNG) file and reports the file to the listener
     */
    public void saveFrame(File file, WCS.WcsListener callback) throws IOException {
        // Four bytes per RGBA pixel, so 640x480 needs 1,228,800 bytes. The pixels come from the
        // current surface, so call makeCurrent first.
        ByteBuffer buf = ByteBuffer.allocateDirect(width * height * 4);
        buf.order(ByteOrder.LITTLE_ENDIAN);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);
        GlUtil.checkGlError("glReadPixels");
        // copyPixelsFromBuffer reads from the buffer's position, so start again at zero.
        buf.rewind();

        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp.copyPixelsFromBuffer(buf);
        // GL rows start at the bottom
        Matrix flip = new Matrix();
        // Scaling y by -1 turns the image upside down.
        flip.preScale(1f, -1f);
        Bitmap image = Bitmap.createBitmap(bmp, 0, 0, width, height, flip, false);
        bmp.recycle();

        Bitmap.CompressFormat format = file.getName().toLowerCase().endsWith(".png") ?
                Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream(new FileOutputStream(file));
            // Quality 90 applies to JPEG; PNG ignores it.
            image.compress(format, 90, bos);
        } finally {
            if (bos != null) {
                bos.close();
            }
            // Recycled even when writing throws; the exception then reaches the caller and the
            // listener is not called.
            image.recycle();
        }
        if (WCS.debugLogging) {
            Log.d("WCS-EglSurfaceBase", "Saved " + width + "x" + height + " frame as " + file);
        }
        if (callback != null) {
            callback.onCaptureFinished(file.toString());
        }
    }
}
