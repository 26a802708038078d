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
    public void setRange(int id, int value) throws RemoteException;
    public void setPreview(int id, Bitmap frame) throws RemoteException;
    public void setAutoFocus(int id, boolean autoFocus) throws RemoteException;
    public void setMode(int id) throws RemoteException;
    public void setEnabled(int id, boolean enabled) throws RemoteException;
    public void cancel(int id) throws RemoteException;
    public void release(int id) throws RemoteException;
    public void start(int id) throws RemoteException;
    public void stop(int id) throws RemoteException;
    public void pause(int id) throws RemoteException;
    public void resume(int id) throws RemoteException;
    public void connect(int id) throws RemoteException;
    public void reset(int id) throws RemoteException;
    public void select(int id) throws RemoteException;
    public void startStream(int id, String file, int orientation, int size, int rate) throws RemoteException;

    public static abstract class Stub extends Binder implements IUVCService {
        private static final String DESCRIPTOR = "com.fenrenix.webeecamtrial.service.IUVCService";

        static final int TRANSACTION_registerCallback = 1;
        static final int TRANSACTION_disconnect = 2;
        static final int TRANSACTION_setOption = 3;
        static final int TRANSACTION_setParam = 4;
        static final int TRANSACTION_setRange = 5;
        static final int TRANSACTION_setPreview = 6;
        static final int TRANSACTION_setAutoFocus = 7;
        static final int TRANSACTION_setMode = 8;
        static final int TRANSACTION_setEnabled = 9;
        static final int TRANSACTION_cancel = 10;
        static final int TRANSACTION_release = 11;
        static final int TRANSACTION_start = 12;
        static final int TRANSACTION_stop = 13;
        static final int TRANSACTION_pause = 14;
        static final int TRANSACTION_resume = 15;
        static final int TRANSACTION_connect = 16;
        static final int TRANSACTION_reset = 17;
        static final int TRANSACTION_select = 18;
        static final int TRANSACTION_startStream = 19;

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
                case TRANSACTION_setRange: { in.enforceInterface(DESCRIPTOR); this.setRange(in.readInt(), in.readInt()); out.writeNoException(); return true; }
                case TRANSACTION_setPreview: { in.enforceInterface(DESCRIPTOR);
                    final int id = in.readInt();
                    this.setPreview(id, in.readInt() != 0 ? Bitmap.CREATOR.createFromParcel(in) : null);
                    out.writeNoException();
                    return true; }
                case TRANSACTION_setAutoFocus: { in.enforceInterface(DESCRIPTOR); this.setAutoFocus(in.readInt(), in.readInt() != 0); out.writeNoException(); return true; }
                case TRANSACTION_setMode: { in.enforceInterface(DESCRIPTOR); this.setMode(in.readInt()); out.writeNoException(); return true; }
                case TRANSACTION_setEnabled: { in.enforceInterface(DESCRIPTOR); this.setEnabled(in.readInt(), in.readInt() != 0); out.writeNoException(); return true; }
                case TRANSACTION_cancel: { in.enforceInterface(DESCRIPTOR); this.cancel(in.readInt()); out.writeNoException(); return true; }
                case TRANSACTION_release: { in.enforceInterface(DESCRIPTOR); this.release(in.readInt()); out.writeNoException(); return true; }
                case TRANSACTION_start: { in.enforceInterface(DESCRIPTOR); this.start(in.readInt()); out.writeNoException(); return true; }
                case TRANSACTION_stop: { in.enforceInterface(DESCRIPTOR); this.stop(in.readInt()); out.writeNoException(); return true; }
                case TRANSACTION_pause: { in.enforceInterface(DESCRIPTOR); this.pause(in.readInt()); out.writeNoException(); return true; }
                case TRANSACTION_resume: { in.enforceInterface(DESCRIPTOR); this.resume(in.readInt()); out.writeNoException(); return true; }
                case TRANSACTION_connect: { in.enforceInterface(DESCRIPTOR); this.connect(in.readInt()); out.writeNoException(); return true; }
                case TRANSACTION_reset: { in.enforceInterface(DESCRIPTOR); this.reset(in.readInt()); out.writeNoException(); return true; }
                case TRANSACTION_select: { in.enforceInterface(DESCRIPTOR); this.select(in.readInt()); out.writeNoException(); return true; }
                case TRANSACTION_startStream: { in.enforceInterface(DESCRIPTOR);
                    this.startStream(in.readInt(), in.readString(), in.readInt(), in.readInt(), in.readInt());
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

            @Override public void setRange(int id, int value) throws RemoteException {
                send(TRANSACTION_setRange, obtain(id, value));
            }

            @Override public void setPreview(int id, Bitmap frame) throws RemoteException {
                final Parcel in = obtain(id);
                if (frame != null) {
                    in.writeInt(1);
                    frame.writeToParcel(in, 0);
                } else {
                    in.writeInt(0);
                }
                send(TRANSACTION_setPreview, in);
            }

            @Override public void setAutoFocus(int id, boolean autoFocus) throws RemoteException {
                send(TRANSACTION_setAutoFocus, obtain(id, autoFocus ? 1 : 0));
            }

            @Override public void setMode(int id) throws RemoteException {
                send(TRANSACTION_setMode, obtain(id));
            }

            @Override public void setEnabled(int id, boolean enabled) throws RemoteException {
                send(TRANSACTION_setEnabled, obtain(id, enabled ? 1 : 0));
            }

            @Override public void cancel(int id) throws RemoteException {
                send(TRANSACTION_cancel, obtain(id));
            }

            @Override public void release(int id) throws RemoteException {
                send(TRANSACTION_release, obtain(id));
            }

            @Override public void start(int id) throws RemoteException {
                send(TRANSACTION_start, obtain(id));
            }

            @Override public void stop(int id) throws RemoteException {
                send(TRANSACTION_stop, obtain(id));
            }

            @Override public void pause(int id) throws RemoteException {
                send(TRANSACTION_pause, obtain(id));
            }

            @Override public void resume(int id) throws RemoteException {
                send(TRANSACTION_resume, obtain(id));
            }

            @Override public void connect(int id) throws RemoteException {
                send(TRANSACTION_connect, obtain(id));
            }

            @Override public void reset(int id) throws RemoteException {
                send(TRANSACTION_reset, obtain(id));
            }

            @Override public void select(int id) throws RemoteException {
                send(TRANSACTION_select, obtain(id));
            }

            @Override public void startStream(int id, String file, int orientation, int size, int rate) throws RemoteException {
                final Parcel in = obtain(id);
                in.writeString(file);
                in.writeInt(orientation);
                in.writeInt(size);
                in.writeInt(rate);
                send(TRANSACTION_startStream, in);
            }
        }
    }
}
