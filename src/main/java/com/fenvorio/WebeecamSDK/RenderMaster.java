/*
 * Composites a camera stream, a second texture stream, an optional overlay bitmap and an optional
 * logo with OpenGL ES on one dedicated thread, then saves the result as a still frame or feeds it
 * to an MP4 recorder. RenderMaster keeps view sizes, output paths and the listener, and forwards
 * requests to RenderThread, which mostly posts numbered messages to RenderHandler so GL work runs
 * on the thread that owns the EGL context. startBitmapRender must come first: it creates the
 * thread and blocks until the context, textures and handler exist, and every other method
 * dereferences renderThread. drawFrame draws only while a capture is pending or a recording is
 * active.
 */
package com.fenvorio.WebeecamSDK;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import media.recording.encoder.AudioEncoder;
import media.recording.encoder.EncoderListener;
import media.recording.encoder.MediaEncoder;
import media.recording.encoder.Mp4Recorder;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Timer;

/**
 * RenderMaster will take care of rendering of Image frame on the surface
 * determined by the camera and view surfaces
 */

public class RenderMaster {


    private final String tag = "WCS-RenderMaster";
    /**
     * One listener slot shared by captureFrame, startRecording and stopRecording; each call
     * overwrites it, so results of an earlier request go to whichever listener was set last.
     */
    WCS.WcsListener callback;
    Surface surface=null;
    RenderThread renderThread=null;
    /**
     * Where the next still frame is written; set on the calling thread before message 5 is posted,
     * and read by drawFrame on the render thread.
     */
    private File outputDir;
    private String outputFileName;
    private File recordDir;
    private String recordFileName;
    /**
     * Output size in the corner view modes; while viewRect is in FULL_RECTANGLE_VIEW the render
     * thread uses fullRectWidth and fullRectHeight instead.
     */
    private int viewWidth;
    private int viewHeight;
    private int fullRectWidth;
    private int fullRectHeight;

    public RenderMaster() {
    }

    /**
     * Works only after startBitmapRender, whose wait makes sure run() has already wrapped the
     * camera SurfaceTexture in this Surface.
     */
    public Surface getInputSurface() {
        return renderThread.getInputSurface();
    }

    public void setFullRectSize(int width,int height) {
        this.fullRectWidth = width;
        this.fullRectHeight = height;
    }

    /**
     * The bitmap becomes the logo texture, and only when WCS.showLogo is set; the call returns
     * once run() has built the EGL context, textures and handler, so requests can be posted
     * straight afterwards.
     */
    public void startBitmapRender(Bitmap bitmap) {
        renderThread = new RenderThread(bitmap);
        renderThread.start();
        renderThread.waitUntilReady();
    }

    /**
     * Posts message 4; frames keep going to the encoder until the render thread handles it and
     * clears the recording flag.
     */
    public void stopRecording(WCS.WcsListener callback) {
        renderThread.requestStopRecording();
        this.callback = callback;
    }

    /**
     * Frames written into this texture are latched only inside drawFrame, so they appear at the
     * pace of camera frames and overlay uploads.
     */
    public SurfaceTexture getSurfaceTexture() {
        return renderThread.getSurfaceTexture();
    }

    public void setViewSize(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
    }

    /**
     * RenderHandler.sendBitmap replaces a null bitmap with a blank 1x1 bitmap before the upload.
     */
    public void setOverlayBitmap(Bitmap bitmap) {
        renderThread.setOverlayBitmap(bitmap);
    }

    /**
     * Applied on the render thread by setViewModeNow, which sends the mode to cameraRect instead
     * while viewRect holds FULL_RECTANGLE_VIEW.
     */
    public void setViewMode(ViewMode viewMode) {
        renderThread.requestViewMode(viewMode);
    }

    public void setAudioEnabled(boolean enabled) {
        renderThread.requestAudioEnabled(enabled);
    }

    /**
     * The output path is recordDir plus "/" plus recordFileName; for example, "/data/rec" and
     * "a.mp4" give "/data/rec/a.mp4".
     */
    public void startRecording(File recordDir,String recordFileName, WCS.WcsListener callback) {
        this.recordDir = recordDir;
        this.recordFileName = recordFileName;
        this.callback = callback;
        renderThread.requestStartRecording();
    }

    /**
     * No frame is taken here: message 5 only arms captureRequested, and the next drawFrame renders
     * and saves it.
     */
    public void captureFrame(File outputDir,String fileName, WCS.WcsListener callback) {
        this.outputDir = outputDir;
        this.outputFileName = fileName;
        this.callback = callback;
        renderThread.requestCapture();
    }

    /**
     * Unlike most setters, this writes the flag directly from the calling thread instead of
     * posting a message; drawFrame reads it on its next pass.
     */
    public void setOverlayEnabled(boolean enabled) {
        renderThread.setOverlayEnabled(enabled);
    }

    /**
     * Exchanges the view modes of the camera and secondary rectangles on the render thread.
     */
    public void swapViewMode() {
        renderThread.requestSwapViews();
    }

    /**
     * Applied through message 9; turning swap off while the secondary view is full-rectangle also
     * hands the full view back to the camera.
     */
    public void setSwapped(boolean sw) {
        renderThread.requestSwapped(sw);
    }


    /**
     * This is RenderThread that acts as a combiner and encoder for the OpenGL rendering
     * And encoding of a frame
     */

    class RenderThread extends Thread{

        /**
         ** Shared EGL state.
         */

        EglCore eglCore;
        /**
         * Default current surface, 640x480; drawFrame makes it current first because a capture
         * switches to a temporary surface.
         */
        private OffscreenSurface offscreenSurface;
        /**
         * lock and ready form the startup handshake between run() and waitUntilReady.
         */
        private Object lock = new Object();
        boolean ready = false;
        private SurfaceTexture cameraTexture;
        private SurfaceTexture secondaryTexture;
        private Surface inputSurface;
        RenderHandler handler;
        /**
         * GL names of the two external textures; releaseResources sets them to -1 after deleting
         * them.
         */
        private int cameraTextureId;
        private int secondTextureId;
        private FullFrameRect cameraRect;
        private FullFrameRect viewRect;
        private FullFrameRect logoRect;
        private int logoTextureId;
        /**
         * Texture transforms read from each SurfaceTexture after every updateTexImage and passed
         * to the draw calls.
         */
        private final float[] cameraMatrix = new float[16];
        private final float[] secondaryMatrix = new float[16];
        /**
         * run() sets this to an orthographic box of -1..1 on every axis, which leaves x and y
         * unchanged and flips z; the overlay and logo draws use it.
         */
        private float[] projectionMatrix = new float[16];
        private FullFrameRect bitmapRect=null;
        private int bitmapTextureId=0;
        private boolean recording=false;
        /**
         * Armed by captureFrame and cleared after one capture attempt.
         */
        boolean captureRequested=false;
        boolean overlayEnabled = false;
        private Mp4Recorder fileRecorder=null;

        /**
         * startRecording replaces this with a new RenderThreadCallback each time it runs.
         */
        private EncoderListener.EncoderListenerCallback encoderCallback = new RenderThreadCallback(this);

        /**
         * Returns the SurfaceTexture of the secondary view
         * @return SurfaceTexture of the secondary view
         */
        public SurfaceTexture getSurfaceTexture() {
            return secondaryTexture;
        }

        /**
         * Uploads the bitmap into the bitmap texture and draws a frame
         */
        public void uploadBitmap(Bitmap bitmap) {
            // run() already gives bitmapTextureId a 1x1 placeholder, so the else branch is the
            // usual one: texImage2D redefines the texture at the new bitmap's size and the mipmaps
            // are rebuilt to match.
            if(bitmapTextureId==0) {
                bitmapTextureId = bitmapRect.createBitmapTexture(bitmap);
                Log.d("WCS-RenderThread","Create new texture");
            }
            else{
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, bitmapTextureId);
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
                GLES20.glGenerateMipmap(GLES20.GL_TEXTURE_2D);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            }
            // Drawing at once lets a pending capture or an active recording include the new
            // overlay without waiting for a camera frame.
            drawFrame();

        }

        Bitmap overlayBitmap = null;
        private Bitmap bitmap;
        private boolean swapped;
        /**
         * For example, with viewWidth 1280 and fullRectWidth 640, this returns 640 while viewRect
         * is full-rectangle and 1280 otherwise.
         */
        private int getViewWidth() {
            if(viewRect.getViewMode()==ViewMode.FULL_RECTANGLE_VIEW){
                return fullRectWidth;
            } else {
                return viewWidth;
            }
        }
        private int getViewHeight() {
            if(viewRect.getViewMode()==ViewMode.FULL_RECTANGLE_VIEW){
                return fullRectHeight;
            } else {
                return viewHeight;
            }
        }

        /**
         * Returns whether recording began; on IOException the listener gets
         * onRecordingFinished(null) and the recording flag stays false.
         */
        private boolean startRecording() {
            try {
                String mFileName = recordDir.toString() + "/" + recordFileName;
                fileRecorder = new Mp4Recorder(mFileName);
                // each recording has its own callback, which keeps its own input surface
                encoderCallback = new RenderThreadCallback(this);
                // the encoders attach themselves to the recorder
                new MediaEncoder(fileRecorder,encoderCallback);
                new AudioEncoder(fileRecorder, encoderCallback);
                // The size comes from the view mode at start time, so a later mode change does not
                // resize the file.
                fileRecorder.setVideoSize(getViewWidth(),getViewHeight());
                fileRecorder.start();
                return true;
            } catch (IOException ex) {
                if (WCS.debugLogging) {
                    Log.e("WCS-RenderThread", "Start VideoRecord exception :", ex);
                }
                if (callback != null) {
                    callback.onRecordingFinished(null);
                }
                return false;
            }
        }

        /**
         * fileRecorder is kept after stop, so it stays non-null for setAudioEnabledNow.
         */
        private void stopRecording() {
            if(WCS.debugLogging) {
                Log.d("WCS-RenderThread", "stopEncoder Invoked");
            }
            if(fileRecorder != null) {
                fileRecorder.stop();
            }
        }

        FrameRenderer videoEncoder;
        MediaEncoder audioRecorder;
        /**
         * Timer for the capture timeout that captureFrame sets up.
         */
        Timer captureTimer;

        public RenderThread(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public Surface getInputSurface(){
            return inputSurface;
        }

        WCS.WcsListener getCallback() {
            return callback;
        }

        /**
         * Only positive ids are deleted, and each is then set to -1, so a repeated call deletes
         * nothing twice; the EGL core is released last.
         */
        public void releaseResources() {
            int[] resources=new int[1];
            if (cameraTextureId > 0) {
                resources[0] = cameraTextureId;
                GLES20.glDeleteTextures(1, resources, 0);
                cameraTextureId = -1;
            }
            if (secondTextureId > 0) {
                resources[0] = secondTextureId;
                GLES20.glDeleteTextures(1, resources, 0);
                secondTextureId = -1;
            }
            eglCore.release();
        }
        /**
         * While the secondary view is full-rectangle, the new mode goes to the camera rectangle's
         * primary mode and the full view stays in place.
         */
        public void setViewModeNow(ViewMode viewMode) {
            if (viewRect.getViewMode() == ViewMode.FULL_RECTANGLE_VIEW){
                cameraRect.setPrimaryViewMode(viewMode);
            }else{
                viewRect.setViewMode(viewMode);
            }
        }
        public void setAudioEnabledNow(boolean b) {
            // Mp4Recorder.setAudioEnabled is static; fileRecorder only gates the call on a
            // recorder having been created at least once.
            if (fileRecorder!=null) {
                Mp4Recorder.setAudioEnabled(b);
            }
        }
        public void requestCapture() {
            handler.sendFrameCapture();
        }

        /**
         * The field is set on the calling thread; the upload itself runs on the render thread
         * through message 11.
         */
        public void setOverlayBitmap(Bitmap bitmap) {
            overlayBitmap = bitmap;
            handler.sendBitmap(overlayBitmap);
        }

        public void requestViewMode(ViewMode viewMode) {
            handler.sendViewMode(viewMode);
        }

        /**
         * For example, with viewRect in FULL_RECTANGLE_VIEW and cameraRect in TOP_LEFT_CORNER,
         * turning swap off calls swapViews, which leaves cameraRect full and viewRect at
         * TOP_LEFT_CORNER.
         */
        public void setSwapped(boolean sw) {
            swapped = sw;
            if(!swapped && viewRect.getViewMode()==ViewMode.FULL_RECTANGLE_VIEW){
                swapViews();
            }
        }

        public void drawFrame() {
            // Both SurfaceTextures belong to this context, so it must be current before
            // updateTexImage; an earlier capture may have switched surfaces.
            offscreenSurface.makeCurrent();
            cameraTexture.updateTexImage();
            secondaryTexture.updateTexImage();
            // The matrices are read after updateTexImage because each one describes the image just
            // latched.
            cameraTexture.getTransformMatrix(cameraMatrix);
            secondaryTexture.getTransformMatrix(secondaryMatrix);
            // A capture draws into a fresh offscreen surface sized to the output, so the saved
            // frame matches the view size rather than 640x480.
            if(captureRequested){
                int w=getViewWidth();
                int h=getViewHeight();
                EglSurfaceBase eglSurfaceBase = new OffscreenSurface(eglCore, w, h);
                eglSurfaceBase.makeCurrent();
                GLES20.glViewport(0, 0, w, h);
                // In corner modes the camera is drawn first and the secondary inset after it; with
                // a full-rectangle secondary the order flips, so the camera is drawn after the
                // secondary.
                if(swapped) {
                    if (viewRect.getViewMode()!=ViewMode.FULL_RECTANGLE_VIEW) {
                        // Only this path resizes viewRect to the capture size before drawing.
                        viewRect.setSize(w, h);
                        cameraRect.draw(cameraTextureId, cameraMatrix);
                        viewRect.drawSecondary(secondTextureId, secondaryMatrix);
                    } else {
                        viewRect.drawSecondary(secondTextureId, secondaryMatrix);
                        cameraRect.draw(cameraTextureId, cameraMatrix);
                    }
                }else{
                    cameraRect.draw(cameraTextureId, cameraMatrix);
                }
                if (overlayEnabled) {
                    bitmapRect.draw(bitmapTextureId, projectionMatrix);
                }
                if(WCS.showLogo) {
                    logoRect.drawLogo(logoTextureId, projectionMatrix);
                }
                // The buffers are swapped before saveFrame reads the frame, and finally releases
                // the temporary surface whether saving succeeds or throws.
                eglSurfaceBase.swapBuffers();
                try {
                    eglSurfaceBase.saveFrame(new File(outputDir, outputFileName),callback);
                }catch(IOException ex){
                    // The flag is cleared on both paths, so one request gives at most one capture
                    // attempt.
                    captureRequested=false;
                    throw new RuntimeException(ex);
                }finally{
                    eglSurfaceBase.releaseEglSurface();
                }
                captureRequested=false;
            }
            // With neither a capture nor a recording, drawFrame only latches images and matrices
            // and draws nothing.
            if(recording) {
                GLES20.glViewport(0, 0, getViewWidth(), getViewHeight());
                audioRecorder.setMode(MediaEncoder.MODE_FRAME_AVAILABLE);
                videoEncoder.beginFrame();
                if(swapped) {
                    if (viewRect.getViewMode()!=ViewMode.FULL_RECTANGLE_VIEW) {
                        cameraRect.draw(cameraTextureId, cameraMatrix);
                        viewRect.drawSecondary(secondTextureId, secondaryMatrix);
                    } else {
                        viewRect.drawSecondary(secondTextureId, secondaryMatrix);
                        cameraRect.draw(cameraTextureId, cameraMatrix);
                    }
                }else{
                    cameraRect.draw(cameraTextureId, cameraMatrix);
                }
                if (overlayEnabled) {
                    bitmapRect.draw(bitmapTextureId, projectionMatrix);
                }
                if(WCS.showLogo) {
                    logoRect.drawLogo(logoTextureId, projectionMatrix);
                }
                // The frame time is the camera image's timestamp in nanoseconds, so recorded
                // timing follows the camera frames.
                videoEncoder.setFrameTime(cameraTexture.getTimestamp());
                videoEncoder.endFrame();
            }
        }

        public void setOverlayEnabled(boolean b) {
            overlayEnabled = b;
        }

        public void requestAudioEnabled(boolean b) {
            handler.sendAudioEnabled(b);
        }

        public void requestSwapped(boolean sw) {
            handler.sendSwapped(sw);
        }

        public void captureFrame() {
            if(WCS.debugLogging) {
                Log.d("WCS-RenderThread", "Frame capture handler Invoked");
            }
            captureRequested=true;
            // CaptureTimerTask runs on the Timer's own background thread after 12000 ms, which is
            // 12 seconds.
            captureTimer=new Timer();
            // capture timeout in milliseconds
            captureTimer.schedule(new CaptureTimerTask(this), 12000L);
        }

        public void quitLooper() {
            if(WCS.debugLogging) {
                Log.d("WCS-RenderThread", "ShutDown handler Invoked");
            }
            // Ending the loop makes Looper.loop() in run() return; run() then deletes the textures
            // and releases the EGL context.
            Looper.myLooper().quit();
        }

        public void handleStartRecording() {
            if(WCS.debugLogging) {
                Log.d("WCS-RenderThread", "Start Recording handler Invoked");
            }
            // recording becomes true only if the recorder started, so a failed start never drives
            // encoder frames.
            recording = startRecording();
            if(swapped) {
                if (viewRect != null) {
                    viewRect.setSize(getViewWidth(), getViewHeight());
                }
            }
        }

        public void handleStopRecording() {
            if(WCS.debugLogging) {
                Log.d("WCS-RenderThread", "Stop Recording handler Invoked");
            }
            recording = false;
            stopRecording();
        }

        public void swapViews() {
            // For example, cameraRect in FULL_RECTANGLE_VIEW and viewRect in BOTTOM_RIGHT_CORNER
            // become BOTTOM_RIGHT_CORNER and FULL_RECTANGLE_VIEW.
            ViewMode viewMode = viewRect.getViewMode();
            ViewMode cameraMode = cameraRect.getPrimaryViewMode();
            cameraRect.setPrimaryViewMode(viewMode);
            viewRect.setViewMode(cameraMode);
        }

        public void requestStartRecording() {
            handler.sendStartRecording();
        }

        public void requestStopRecording() {
            handler.sendStopRecording();
        }

        public void requestSwapViews() {
            handler.sendSwapView();
        }

        /**
         * The loop guards against spurious wake-ups; an interrupt is only logged and the wait
         * continues, so this returns only after run() sets ready.
         */
        public void waitUntilReady() {
            synchronized (lock) {
                while (!ready) {
                    try {
                        lock.wait();
                    } catch (InterruptedException ie) {
                        if (WCS.debugLogging) {
                            Log.d("WCS-RenderThread", "Wait interrupted");
                        }
                    }
                }
            }
        }


        @Override
        public void run(){
            // The looper must exist before the handler is built on this thread, and the EGL
            // context must be current before any texture is created.
            Looper.prepare();
            handler=new RenderHandler(this);

            eglCore=new EglCore(null,EglCore.FLAG_RECORDABLE);
            // A fixed 640x480 surface that only holds a current context; output sizes come from
            // the view fields.
            offscreenSurface=new OffscreenSurface(eglCore, 640, 480);
            offscreenSurface.makeCurrent();

            cameraRect=new FullFrameRect(new TextureSource(TextureSource.TextureType.TEXTURE_EXT));
            viewRect=new FullFrameRect(new TextureSource(TextureSource.TextureType.TEXTURE_EXT));
            cameraTextureId=cameraRect.createTexture();
            secondTextureId=viewRect.createTexture();
            cameraTexture=new SurfaceTexture(cameraTextureId);
            secondaryTexture=new SurfaceTexture(secondTextureId);
            // A producer delivers camera frames to inputSurface, and each new frame triggers
            // FrameAvailableListener.
            inputSurface=new Surface(cameraTexture);
            cameraTexture.setOnFrameAvailableListener(new FrameAvailableListener(this));
            if(WCS.showLogo){
                logoRect=new FullFrameRect(new TextureSource(TextureSource.TextureType.TEXTURE_2D));
                logoTextureId=logoRect.createBitmapTexture(bitmap);
            }
            bitmapRect=new FullFrameRect(new TextureSource(TextureSource.TextureType.TEXTURE_2D));
            // A 1x1 placeholder keeps a valid overlay texture in place before any overlay bitmap
            // arrives.
            bitmapTextureId=bitmapRect.createBitmapTexture(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
            Matrix.orthoM(projectionMatrix,0,-1f,1f,-1f,1f,-1f,1f);
            // ready is raised only after every object above exists, so waiting callers can use the
            // handler and the surfaces at once.
            synchronized(lock){
                ready=true;
                lock.notifyAll();
            }
            Looper.loop();
            releaseResources();
            eglCore.releaseContext();
            synchronized(lock){
                ready=false;
            }
        }

    }


    /**
     * Main handler for the communication purpose
     */
    static class RenderHandler extends Handler {
        /**
         * A weak reference, so the handler alone does not keep the thread object reachable.
         */
        private WeakReference<RenderThread> renderThread;

        public RenderHandler(RenderThread renderThread) {
            this.renderThread = new WeakReference<>(renderThread);
        }

        public void sendFrameCapture() {
            sendMessage(obtainMessage(5));
        }

        /**
         * Null becomes a blank 1x1 ARGB bitmap, so the upload always has a bitmap.
         */
        public void sendBitmap(Bitmap overlayBitmap) {
            if (overlayBitmap == null){
                overlayBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            }
            sendMessage(obtainMessage(11, overlayBitmap));
        }

        public void sendViewMode(ViewMode viewMode) {
            sendMessage(obtainMessage(8, viewMode));
        }

        public void sendAudioEnabled(boolean b) {
            // The boolean is boxed into obj and unboxed by the cast in handleMessage.
            sendMessage(obtainMessage(12, b));
        }

        public void sendRender() {
            sendMessage(obtainMessage(2));
        }

        public void sendSwapped(boolean sw) {
            sendMessage(obtainMessage(9, sw));
        }

        public void sendStartRecording() {
            sendMessage(obtainMessage(3));
        }

        public void sendStopRecording() {
            sendMessage(obtainMessage(4));
        }

        public void sendSwapView() {
            sendMessage(obtainMessage(10));
        }

        @Override
        public void handleMessage(Message inputMessage) {
            RenderThread renderThread = this.renderThread.get();
            // The codes match the send methods above; 1 quits the looper and unknown codes are
            // ignored.
            switch (inputMessage.what) {
                case 1:
                    renderThread.quitLooper();
                    break;
                case 2:
                    renderThread.drawFrame();
                    break;
                case 3:
                    renderThread.handleStartRecording();
                    break;
                case 4:
                    renderThread.handleStopRecording();
                    break;
                case 5:
                    renderThread.captureFrame();
                    break;
                case 8:
                    renderThread.setViewModeNow((ViewMode) inputMessage.obj);
                    break;
                case 9:
                    renderThread.setSwapped((boolean) inputMessage.obj);
                    break;
                case 10:
                    renderThread.swapViews();
                    break;
                case 11:
                    renderThread.uploadBitmap((Bitmap) inputMessage.obj);
                    break;
                case 12:
                    renderThread.setAudioEnabledNow((boolean) inputMessage.obj);
                    break;
                default:
                    break;
            }
        }
    }

}
