package com.fenrenix.webeecamtrial.service;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** For IPC */
public interface IUVCService extends IInterface {
    public int registerCallback(UVCServiceCallback callback) throws RemoteException;
    public void disconnect(int id) throws RemoteException;
    public void setOption(int id, int action) throws RemoteException;
    public void setParam(int id, int key, int value) throws RemoteException;
    public void sendPipCommand(int id, int command) throws RemoteException;
    public void setAnnotationBitmap(int id, Bitmap bitmap) throws RemoteException;
    public void setAudioMode(int id, boolean enabled) throws RemoteException;
    public void stopRecording(int id) throws RemoteException;
    public void setAnnotationMode(int id, boolean enabled) throws RemoteException;
    public void captureImage(int id) throws RemoteException;
    public void resetControls(int id) throws RemoteException;
    public void stopPreview(int id) throws RemoteException;
    public void requestPermission(int id) throws RemoteException;
    public void pause(int id) throws RemoteException;
    public void clearPendingControlValues(int id) throws RemoteException;
    public void openDevice(int id) throws RemoteException;
    public void checkAndroidCameras(int id) throws RemoteException;
    public void startRecording(int id) throws RemoteException;
    public void configurePreview(int id, String format, int width, int height, int fps) throws RemoteException;

    public static abstract class Stub extends Binder implements IUVCService {
        private static final String DESCRIPTOR = "com.fenrenix.webeecamtrial.service.IUVCService";

        static final int TRANSACTION_registerCallback = 1;
        static final int TRANSACTION_disconnect = 2;
        static final int TRANSACTION_setOption = 3;
        static final int TRANSACTION_setParam = 4;
        static final int TRANSACTION_sendPipCommand = 5;
        static final int TRANSACTION_setAnnotationBitmap = 6;
        static final int TRANSACTION_setAudioMode = 7;
        static final int TRANSACTION_stopRecording = 8;
        static final int TRANSACTION_setAnnotationMode = 9;
        static final int TRANSACTION_captureImage = 10;
        static final int TRANSACTION_resetControls = 11;
        static final int TRANSACTION_stopPreview = 12;
        static final int TRANSACTION_requestPermission = 13;
        static final int TRANSACTION_pause = 14;
        static final int TRANSACTION_clearPendingControlValues = 15;
        static final int TRANSACTION_openDevice = 16;
        static final int TRANSACTION_checkAndroidCameras = 17;
        static final int TRANSACTION_startRecording = 18;
        static final int TRANSACTION_configurePreview = 19;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IUVCService asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof IUVCService) {
                return (IUVCService) iInterface;
            }
            return new Proxy(binder);
        }

        @Override public IBinder asBinder() {
            return this;
        }

        @Override public boolean onTransact(int code, Parcel in, Parcel out, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: { out.writeString(DESCRIPTOR); return true; }
                case TRANSACTION_registerCallback: { in.enforceInterface(DESCRIPTOR);
                    final int id = this.registerCallback(UVCServiceCallback.Stub.asInterface(in.readStrongBinder()));
                    out.writeNoException();
                    out.writeInt(id);
                    return true; }
                case TRANSACTION_disconnect: { in.enforceInterface(DESCRIPTOR); this.disconnect(in.readInt()); out.writeNoException(); return true; }
                case TRANSACTION_setOption: { in.enforceInterface(DESCRIPTOR); this.setOption(in.readInt(), in.readInt()); out.writeNoException(); return true; }
                case TRANSACTION_setParam: { in.enforceInterface(DESCRIPTOR); this.setParam(in.readInt(), in.readInt(), in.readInt()); out.writeNoException(); return true; }
                case TRANSACTION_sendPipCommand: { in.enforceInterface(DESCRIPTOR); this.sendPipCommand(in.readInt(), in.readInt()); out.writeNoException(); return true; }
                case TRANSACTION_setAnnotationBitmap: { in.enforceInterface(DESCRIPTOR);
                    final int id = in.readInt();
                    this.setAnnotationBitmap(id, in.readInt() != 0 ? Bitmap.CREATOR.createFromParcel(in) : null);
                    out.writeNoException();
                    return true; }
                case TRANSACTION_setAudioMode: { in.enforceInterface(DESCRIPTOR); this.setAudioMode(in.readInt(), in.readInt() != 0); out.writeNoException(); return true; }
                case TRANSACTION_stopRecording: { in.enforceInterface(DESCRIPTOR); this.stopRecording(in.readInt()); out.writeNoException(); return true; }
                case TRANSACTION_setAnnotationMode: { in.enforceInterface(DESCRIPTOR); this.setAnnotationMode(in.readInt(), in.readInt() != 0); out.writeNoException(); return true; }
                case TRANSACTION_captureImage: { in.enforceInterface(DESCRIPTOR); this.captureImage(in.readInt()); out.writeNoException(); return true; }
                case TRANSACTION_resetControls: { in.enforceInterface(DESCRIPTOR); this.resetControls(in.readInt()); out.writeNoException(); return true; }
                case TRANSACTION_stopPreview: { in.enforceInterface(DESCRIPTOR); this.stopPreview(in.readInt()); out.writeNoException(); return true; }
                case TRANSACTION_requestPermission: { in.enforceInterface(DESCRIPTOR); this.requestPermission(in.readInt()); out.writeNoException(); return true; }
                case TRANSACTION_pause: { in.enforceInterface(DESCRIPTOR); this.pause(in.readInt()); out.writeNoException(); return true; }
                case TRANSACTION_clearPendingControlValues: { in.enforceInterface(DESCRIPTOR); this.clearPendingControlValues(in.readInt()); out.writeNoException(); return true; }
                case TRANSACTION_openDevice: { in.enforceInterface(DESCRIPTOR); this.openDevice(in.readInt()); out.writeNoException(); return true; }
                case TRANSACTION_checkAndroidCameras: { in.enforceInterface(DESCRIPTOR); this.checkAndroidCameras(in.readInt()); out.writeNoException(); return true; }
                case TRANSACTION_startRecording: { in.enforceInterface(DESCRIPTOR); this.startRecording(in.readInt()); out.writeNoException(); return true; }
                case TRANSACTION_configurePreview: { in.enforceInterface(DESCRIPTOR);
                    this.configurePreview(in.readInt(), in.readString(), in.readInt(), in.readInt(), in.readInt());
                    out.writeNoException();
                    return true; }
            }
            return super.onTransact(code, in, out, flags);
        }

        private static class Proxy implements IUVCService {
            private IBinder remote;

            Proxy(IBinder remote) { this.remote = remote; }

            @Override public IBinder asBinder() {
                return this.remote;
            }

            /** Starts a call: the interface token followed by the given ints. */
            private Parcel obtain(int... values) {
                final Parcel in = Parcel.obtain();
                in.writeInterfaceToken(DESCRIPTOR);
                for (int value : values) in.writeInt(value);
                return in;
            }

            /** Sends a call that returns nothing and waits until the service has run it. */
            private void send(int code, Parcel in) throws RemoteException {
                final Parcel out = Parcel.obtain();
                try {
                    this.remote.transact(code, in, out, 0);
                    out.readException();
                } finally {
                    out.recycle();
                    in.recycle();
                }
            }

            @Override public int registerCallback(UVCServiceCallback callback) throws RemoteException {
                final Parcel in = obtain();
                final Parcel out = Parcel.obtain();
                try {
                    in.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.remote.transact(TRANSACTION_registerCallback, in, out, 0);
                    out.readException();
                    return out.readInt();
                } finally {
                    out.recycle();
                    in.recycle();
                }
            }

            @Override public void disconnect(int id) throws RemoteException {
                send(TRANSACTION_disconnect, obtain(id));
            }

            @Override public void setOption(int id, int action) throws RemoteException {
                send(TRANSACTION_setOption, obtain(id, action));
            }

            @Override public void setParam(int id, int key, int value) throws RemoteException {
                send(TRANSACTION_setParam, obtain(id, key, value));
            }

            @Override public void sendPipCommand(int id, int command) throws RemoteException {
                send(TRANSACTION_sendPipCommand, obtain(id, command));
            }

            @Override public void setAnnotationBitmap(int id, Bitmap bitmap) throws RemoteException {
                final Parcel in = obtain(id);
                if (bitmap != null) {
                    in.writeInt(1);
                    bitmap.writeToParcel(in, 0);
                } else {
                    in.writeInt(0);
                }
                send(TRANSACTION_setAnnotationBitmap, in);
            }

            @Override public void setAudioMode(int id, boolean enabled) throws RemoteException {
                send(TRANSACTION_setAudioMode, obtain(id, enabled ? 1 : 0));
            }

            @Override public void stopRecording(int id) throws RemoteException {
                send(TRANSACTION_stopRecording, obtain(id));
            }

            @Override public void setAnnotationMode(int id, boolean enabled) throws RemoteException {
                send(TRANSACTION_setAnnotationMode, obtain(id, enabled ? 1 : 0));
            }

            @Override public void captureImage(int id) throws RemoteException {
                send(TRANSACTION_captureImage, obtain(id));
            }

            @Override public void resetControls(int id) throws RemoteException {
                send(TRANSACTION_resetControls, obtain(id));
            }

            @Override public void stopPreview(int id) throws RemoteException {
                send(TRANSACTION_stopPreview, obtain(id));
            }

            @Override public void requestPermission(int id) throws RemoteException {
                send(TRANSACTION_requestPermission, obtain(id));
            }

            @Override public void pause(int id) throws RemoteException {
                send(TRANSACTION_pause, obtain(id));
            }

            @Override public void clearPendingControlValues(int id) throws RemoteException {
                send(TRANSACTION_clearPendingControlValues, obtain(id));
            }

            @Override public void openDevice(int id) throws RemoteException {
                send(TRANSACTION_openDevice, obtain(id));
            }

            @Override public void checkAndroidCameras(int id) throws RemoteException {
                send(TRANSACTION_checkAndroidCameras, obtain(id));
            }

            @Override public void startRecording(int id) throws RemoteException {
                send(TRANSACTION_startRecording, obtain(id));
            }

            @Override public void configurePreview(int id, String format, int width, int height, int fps) throws RemoteException {
                final Parcel in = obtain(id);
                in.writeString(format);
                in.writeInt(width);
                in.writeInt(height);
                in.writeInt(fps);
                send(TRANSACTION_configurePreview, in);
            }
        }
    }
}
