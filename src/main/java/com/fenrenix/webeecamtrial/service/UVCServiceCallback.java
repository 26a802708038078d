/*
 * Binder interface through which the camera service reports events back to a client: connection
 * and permission state, loaded controls, opened-camera details, capture and recording completion,
 * errors and PIP command results. Stub unpacks incoming transactions on the receiving side and
 * calls the matching method. Proxy, which asInterface returns for a remote binder, packs each call
 * into a Parcel headed by the interface token and sends it one-way. Both sides share the
 * descriptor, the transaction codes and the field order, so any change to these must be made in
 * Stub.onTransact and Proxy together.
 */
package com.fenrenix.webeecamtrial.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/** For IPC */
public interface UVCServiceCallback extends IInterface {
    /**
     * The only method here that declares no RemoteException; its Proxy version catches and prints
     * that exception instead.
     */
    public void onConnected();
    public void onDisconnected() throws RemoteException;
    public void onPermissionRequired() throws RemoteException;
    public void onCameraAlreadyOpened() throws RemoteException;
    public void onRecordingChanged(boolean isRecording) throws RemoteException;
    public void onCameraControlsLoaded(PropertyMap propertyMap) throws RemoteException;
    public void onAutoControlsLoaded(PropertyMap propertyMap) throws RemoteException;
    /**
     * formats may be null; on the wire a presence flag comes before it.
     */
    public void onCameraOpened(int vendorId, int productId, FrameList formats, int deviceSpeed, String version) throws RemoteException;
    public void onAndroidCameraAvailability(boolean front, boolean back) throws RemoteException;
    public void onCaptureDone() throws RemoteException;
    public void onRecordingEnded() throws RemoteException;
    public void onDeviceClosed() throws RemoteException;
    public void onCameraError(int errorCode) throws RemoteException;
    public void onPipCommandDone(boolean success, int command) throws RemoteException;

    /**
     * Base for the receiving side: subclasses implement the callback methods, and this class
     * dispatches binder transactions to them.
     */
    public static abstract class Stub extends Binder implements UVCServiceCallback {
        /**
         * Interface token that every Proxy call writes first and that enforceInterface checks
         * before each dispatch; both processes must use the same string.
         */
        private static final String DESCRIPTOR = "com.fenrenix.webeecamtrial.service.IUVCServiceCallback";

        /**
         * Codes start at 1, the value of IBinder.FIRST_CALL_TRANSACTION, and each maps to one
         * method in both onTransact and Proxy. Renumbering only one side would route calls to the
         * wrong method.
         */
        static final int TRANSACTION_onConnected = 1;
        static final int TRANSACTION_onDisconnected = 2;
        static final int TRANSACTION_onPermissionRequired = 3;
        static final int TRANSACTION_onCameraAlreadyOpened = 4;
        static final int TRANSACTION_onRecordingChanged = 5;
        static final int TRANSACTION_onCameraControlsLoaded = 6;
        static final int TRANSACTION_onAutoControlsLoaded = 7;
        static final int TRANSACTION_onCameraOpened = 8;
        static final int TRANSACTION_onAndroidCameraAvailability = 9;
        static final int TRANSACTION_onCaptureDone = 10;
        static final int TRANSACTION_onRecordingEnded = 11;
        static final int TRANSACTION_onDeviceClosed = 12;
        static final int TRANSACTION_onCameraError = 13;
        static final int TRANSACTION_onPipCommandDone = 14;

        /**
         * Registering the descriptor lets queryLocalInterface return this object, which
         * asInterface relies on for callers in the same process.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Wraps a binder as a callback. Null stays null; a binder owned by this process yields the
         * local object, so calls skip parcelling; any other binder gets a Proxy.
         */
        public static UVCServiceCallback asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof UVCServiceCallback) {
                return (UVCServiceCallback) iInterface;
            }
            return new Proxy(binder);
        }

        @Override public IBinder asBinder() {
            return this;
        }

        /**
         * Unpacks a transaction, calls the matching method and returns true for a known code;
         * every read must follow the order in which Proxy writes.
         */
        @Override public boolean onTransact(int code, Parcel in, Parcel out, int flags) throws RemoteException {
            switch (code) {
                // The descriptor query is the only case that writes to out; all the callback calls
                // are one-way and send no reply.
                case INTERFACE_TRANSACTION: { out.writeString(DESCRIPTOR); return true; }
                case TRANSACTION_onConnected: { in.enforceInterface(DESCRIPTOR); this.onConnected(); return true; }
                case TRANSACTION_onDisconnected: { in.enforceInterface(DESCRIPTOR); this.onDisconnected(); return true; }
                case TRANSACTION_onPermissionRequired: { in.enforceInterface(DESCRIPTOR); this.onPermissionRequired(); return true; }
                case TRANSACTION_onCameraAlreadyOpened: { in.enforceInterface(DESCRIPTOR); this.onCameraAlreadyOpened(); return true; }
                // Booleans travel as ints, with any non-zero value read as true.
                case TRANSACTION_onRecordingChanged: { in.enforceInterface(DESCRIPTOR); this.onRecordingChanged(in.readInt() != 0); return true; }
                case TRANSACTION_onCameraControlsLoaded: { in.enforceInterface(DESCRIPTOR);
                    // A leading int flags whether a PropertyMap follows; 0 delivers null without
                    // reading any further.
                    this.onCameraControlsLoaded(in.readInt() != 0 ? PropertyMap.CREATOR.createFromParcel(in) : null);
                    return true; }
                case TRANSACTION_onAutoControlsLoaded: { in.enforceInterface(DESCRIPTOR);
                    this.onAutoControlsLoaded(in.readInt() != 0 ? PropertyMap.CREATOR.createFromParcel(in) : null);
                    return true; }
                // Reads vendorId, productId, the presence flag, the frame list, deviceSpeed and
                // then version, matching Proxy.onCameraOpened. For example, a call with a null
                // list carries vendor, product, 0, speed, version.
                case TRANSACTION_onCameraOpened: { in.enforceInterface(DESCRIPTOR);
                    final int vendorId = in.readInt();
                    final int productId = in.readInt();
                    final FrameList frameList = in.readInt() != 0 ? FrameList.CREATOR.createFromParcel(in) : null;
                    final int deviceSpeed = in.readInt();
                    final String version = in.readString();
                    this.onCameraOpened(vendorId, productId, frameList, deviceSpeed, version);
                    return true; }
                case TRANSACTION_onAndroidCameraAvailability: { in.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the first int read is front and
                    // the second is back.
                    this.onAndroidCameraAvailability(in.readInt() != 0, in.readInt() != 0);
                    return true; }
                case TRANSACTION_onCaptureDone: { in.enforceInterface(DESCRIPTOR); this.onCaptureDone(); return true; }
                case TRANSACTION_onRecordingEnded: { in.enforceInterface(DESCRIPTOR); this.onRecordingEnded(); return true; }
                case TRANSACTION_onDeviceClosed: { in.enforceInterface(DESCRIPTOR); this.onDeviceClosed(); return true; }
                case TRANSACTION_onCameraError: { in.enforceInterface(DESCRIPTOR); this.onCameraError(in.readInt()); return true; }
                case TRANSACTION_onPipCommandDone: { in.enforceInterface(DESCRIPTOR);
                    this.onPipCommandDone(in.readInt() != 0, in.readInt());
                    return true; }
            }
            // Unknown codes go to Binder.onTransact, which handles the standard system
            // transactions and returns false for anything else.
            return super.onTransact(code, in, out, flags);
        }

        /**
         * Sending side, used when the callback lives in another process; each method builds a
         * request parcel, transacts and then recycles the parcel.
         */
        private static class Proxy implements UVCServiceCallback {
            /**
             * Binder of the remote callback; asBinder returns it so the proxy can be passed back
             * over binder.
             */
            private IBinder remote;

            Proxy(IBinder remote) { this.remote = remote; }

            @Override public IBinder asBinder() {
                return this.remote;
            }

            /**
             * Catches and prints a RemoteException because onConnected declares none, so the
             * caller is never told that the remote has died.
             */
            @Override public void onConnected() {
                final Parcel in = Parcel.obtain();
                try {
                    in.writeInterfaceToken(DESCRIPTOR);
                    // FLAG_ONEWAY sends without waiting for the receiver to run the method, so no
                    // reply parcel is passed and the call returns before it is handled.
                    this.remote.transact(TRANSACTION_onConnected, in, null, IBinder.FLAG_ONEWAY);
                } catch (RemoteException e) {
                    e.printStackTrace();
                } finally {
                    // The request parcel goes back to the pool in finally, even when transact
                    // throws.
                    in.recycle();
                }
            }

            /**
             * Unlike onConnected, this method and the remaining ones let RemoteException reach the
             * caller.
             */
            @Override public void onDisconnected() throws RemoteException {
                final Parcel in = Parcel.obtain();
                try {
                    in.writeInterfaceToken(DESCRIPTOR);
                    this.remote.transact(TRANSACTION_onDisconnected, in, null, IBinder.FLAG_ONEWAY);
                } finally {
                    in.recycle();
                }
            }

            @Override public void onPermissionRequired() throws RemoteException {
                final Parcel in = Parcel.obtain();
                try {
                    in.writeInterfaceToken(DESCRIPTOR);
                    this.remote.transact(TRANSACTION_onPermissionRequired, in, null, IBinder.FLAG_ONEWAY);
                } finally {
                    in.recycle();
                }
            }

            @Override public void onCameraAlreadyOpened() throws RemoteException {
                final Parcel in = Parcel.obtain();
                try {
                    in.writeInterfaceToken(DESCRIPTOR);
                    this.remote.transact(TRANSACTION_onCameraAlreadyOpened, in, null, IBinder.FLAG_ONEWAY);
                } finally {
                    in.recycle();
                }
            }

            @Override public void onRecordingChanged(boolean isRecording) throws RemoteException {
                final Parcel in = Parcel.obtain();
                try {
                    in.writeInterfaceToken(DESCRIPTOR);
                    // Encoded as 1 or 0 to match the readInt() != 0 decoding in onTransact.
                    in.writeInt(isRecording ? 1 : 0);
                    this.remote.transact(TRANSACTION_onRecordingChanged, in, null, IBinder.FLAG_ONEWAY);
                } finally {
                    in.recycle();
                }
            }

            @Override public void onCameraControlsLoaded(PropertyMap propertyMap) throws RemoteException {
                final Parcel in = Parcel.obtain();
                try {
                    in.writeInterfaceToken(DESCRIPTOR);
                    // Writes presence flag 1 followed by the map's own fields, or flag 0 alone for
                    // null.
                    if (propertyMap != null) {
                        in.writeInt(1);
                        propertyMap.writeToParcel(in, 0);
                    } else {
                        in.writeInt(0);
                    }
                    this.remote.transact(TRANSACTION_onCameraControlsLoaded, in, null, IBinder.FLAG_ONEWAY);
                } finally {
                    in.recycle();
                }
            }

            @Override public void onAutoControlsLoaded(PropertyMap propertyMap) throws RemoteException {
                final Parcel in = Parcel.obtain();
                try {
                    in.writeInterfaceToken(DESCRIPTOR);
                    if (propertyMap != null) {
                        in.writeInt(1);
                        propertyMap.writeToParcel(in, 0);
                    } else {
                        in.writeInt(0);
                    }
                    this.remote.transact(TRANSACTION_onAutoControlsLoaded, in, null, IBinder.FLAG_ONEWAY);
                } finally {
                    in.recycle();
                }
            }

            /**
             * The field order must stay in step with the onCameraOpened case in onTransact.
             */
            @Override public void onCameraOpened(int vendorId, int productId, FrameList frameList, int deviceSpeed, String version) throws RemoteException {
                final Parcel in = Parcel.obtain();
                try {
                    in.writeInterfaceToken(DESCRIPTOR);
                    in.writeInt(vendorId);
                    in.writeInt(productId);
                    if (frameList != null) {
                        in.writeInt(1);
                        frameList.writeToParcel(in, 0);
                    } else {
                        in.writeInt(0);
                    }
                    in.writeInt(deviceSpeed);
                    // writeString accepts null, and readString on the receiving side returns null
                    // again.
                    in.writeString(version);
                    this.remote.transact(TRANSACTION_onCameraOpened, in, null, IBinder.FLAG_ONEWAY);
                } finally {
                    in.recycle();
                }
            }

            @Override public void onAndroidCameraAvailability(boolean front, boolean back) throws RemoteException {
                final Parcel in = Parcel.obtain();
                try {
                    in.writeInterfaceToken(DESCRIPTOR);
                    // front is written before back, which is the order onTransact reads them in.
                    in.writeInt(front ? 1 : 0);
                    in.writeInt(back ? 1 : 0);
                    this.remote.transact(TRANSACTION_onAndroidCameraAvailability, in, null, IBinder.FLAG_ONEWAY);
                } finally {
                    in.recycle();
                }
            }

            @Override public void onCaptureDone() throws RemoteException {
                final Parcel in = Parcel.obtain();
                try {
                    in.writeInterfaceToken(DESCRIPTOR);
                    this.remote.transact(TRANSACTION_onCaptureDone, in, null, IBinder.FLAG_ONEWAY);
                } finally {
                    in.recycle();
                }
            }

            @Override public void onRecordingEnded() throws RemoteException {
                final Parcel in = Parcel.obtain();
                try {
                    in.writeInterfaceToken(DESCRIPTOR);
                    this.remote.transact(TRANSACTION_onRecordingEnded, in, null, IBinder.FLAG_ONEWAY);
                } finally {
                    in.recycle();
                }
            }

            @Override public void onDeviceClosed() throws RemoteException {
                final Parcel in = Parcel.obtain();
                try {
                    in.writeInterfaceToken(DESCRIPTOR);
                    this.remote.transact(TRANSACTION_onDeviceClosed, in, null, IBinder.FLAG_ONEWAY);
                } finally {
                    in.recycle();
                }
            }

            @Override public void onCameraError(int errorCode) throws RemoteException {
                final Parcel in = Parcel.obtain();
                try {
                    in.writeInterfaceToken(DESCRIPTOR);
                    in.writeInt(errorCode);
                    this.remote.transact(TRANSACTION_onCameraError, in, null, IBinder.FLAG_ONEWAY);
                } finally {
                    in.recycle();
                }
            }

            @Override public void onPipCommandDone(boolean success, int command) throws RemoteException {
                final Parcel in = Parcel.obtain();
                try {
                    in.writeInterfaceToken(DESCRIPTOR);
                    // success comes before command, matching the read order in onTransact.
                    in.writeInt(success ? 1 : 0);
                    in.writeInt(command);
                    this.remote.transact(TRANSACTION_onPipCommandDone, in, null, IBinder.FLAG_ONEWAY);
                } finally {
                    in.recycle();
                }
            }
        }
    }
}
