/*
 * Server side of the IUVCService binder interface. A client registers a callback and gets back an
 * integer id, which it passes to every later command. Each command is forwarded to the
 * CameraServer stored under that id in UVCService.servers. Registration creates the server on
 * first use, disconnect removes and destroys it once its callback is unregistered, and commands
 * carrying an id with no server are dropped.
 */
package com.fenrenix.webeecamtrial.service;

import android.graphics.Bitmap;
import android.util.Log;

// For IPC: Binder class
class ServiceBinder extends IUVCService.Stub {

    /**
     * Owning service, handed to CameraServer.create whenever a server has to be built.
     */
    final UVCService service;
    /**
     * Most recently registered client callback; disconnect uses it to unregister and then clears
     * it.
     */
    private UVCServiceCallback callback;

    ServiceBinder(UVCService service) {
        this.service = service;
    }
    @Override public int registerCallback(UVCServiceCallback _callback) {
        this.callback = _callback;
        CameraServer server;
        // The id is this binder's hashCode, so every registration through one ServiceBinder
        // instance maps to the same server entry.
        final var clientId = this.hashCode();

        // Lookup, creation and the re-check all run under UVCService.lock. The inner block on the
        // same lock simply re-enters it, because Java monitors are reentrant.
        synchronized (UVCService.lock) {
            server = UVCService.servers.get(clientId);
            if (server == null) {
                final var id = this.hashCode();
                synchronized (UVCService.lock) {
                    server = UVCService.servers.get(id);
                    if (server == null) {
                        server = CameraServer.create(service);
                        UVCService.servers.append(id, server);
                    } else
                        Log.w("UVCService", "service already exist before connection");
                    // Wakes any thread that is waiting on the lock.
                    UVCService.lock.notifyAll();
                }
                // Re-reads the entry; a null here makes registration return -1 instead of an id.
                server = UVCService.servers.get(clientId);
                if (server == null) {
                    Log.e("UVCService", "failed to open USB device(has no permission) and notify to cameraclient");
                    return -1;
                }
            }
        }
        // The callback is attached outside the lock, to whichever server was found or newly
        // created.
        if (server != null)
            server.registerCallback(this.callback);
        return clientId;
    }

    @Override public void disconnect(int id) {
        synchronized (UVCService.lock) {
            CameraServer server = UVCService.servers.get(id);
            // The server is removed and destroyed only when unregisterCallback reports true;
            // otherwise it stays mapped under the id.
            if (server != null && server.unregisterCallback(this.callback)) {
                UVCService.servers.remove(id);
                if (server != null) server.destroy();
            }
        }
        this.callback = null;
    }

    /**
     * This method and every command below fetch the server through UVCService.getCameraServer and
     * do nothing when the id has no server.
     */
    @Override public void setOption(int id, int action) {
        final CameraServer server = UVCService.getCameraServer(id);
        if (server != null) server.selectCamera(action);
    }

    @Override public void setParam(int id, int key, int value) {
        final CameraServer server = UVCService.getCameraServer(id);
        if (server != null) server.setControlValue(key, value);
    }

    @Override public void sendPipCommand(int id, int command) {
        final CameraServer server = UVCService.getCameraServer(id);
        if (server != null) server.sendPipCommand(command);
    }

    @Override public void setAnnotationBitmap(int id, Bitmap bitmap) {
        final CameraServer server = UVCService.getCameraServer(id);
        if (server != null) server.sendBitmap(bitmap);
    }

    @Override public void setAudioMode(int id, boolean enabled) {
        final CameraServer server = UVCService.getCameraServer(id);
        if (server != null) server.setAudioMode(enabled);
    }

    @Override public void stopRecording(int id) {
        final CameraServer server = UVCService.getCameraServer(id);
        if (server != null) server.stopRecording();
    }

    @Override public void setAnnotationMode(int id, boolean enabled) {
        final CameraServer server = UVCService.getCameraServer(id);
        if (server != null) server.setAnnotationMode(enabled);
    }

    @Override public void captureImage(int id) {
        final CameraServer server = UVCService.getCameraServer(id);
        if (server != null) server.sendStillCaptureRequest();
    }

    @Override public void resetControls(int id) {
        final CameraServer server = UVCService.getCameraServer(id);
        if (server != null) server.resetControls();
    }

    @Override public void stopPreview(int id) {
        final CameraServer server = UVCService.getCameraServer(id);
        if (server != null) server.requestCameraStop();
    }

    @Override public void requestPermission(int id) {
        final CameraServer server = UVCService.getCameraServer(id);
        if (server != null) server.requestPermission();
    }

    @Override public void pause(int id) {
        final CameraServer server = UVCService.getCameraServer(id);
        if (server != null) server.pause();
    }

    @Override public void clearPendingControlValues(int id) {
        final CameraServer server = UVCService.getCameraServer(id);
        if (server != null) server.clearPendingControlValues();
    }

    @Override public void openDevice(int id) {
        final CameraServer server = UVCService.getCameraServer(id);
        if (server != null) server.openDevice();
    }

    @Override public void checkAndroidCameras(int id) {
        final CameraServer server = UVCService.getCameraServer(id);
        if (server != null) server.checkAndroidCameras();
    }

    @Override public void startRecording(int id) {
        final CameraServer server = UVCService.getCameraServer(id);
        if (server != null) server.startRecording();
    }

    /**
     * Format, size and rate are passed through without any checks here.
     */
    @Override public void configurePreview(int id, String format, int width, int height, int fps) {
        final CameraServer server = UVCService.getCameraServer(id);
        if (server != null) server.configurePreview(format, width, height, fps);
    }
}
