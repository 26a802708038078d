/*
 * Bound service that returns the ServiceBinder-backed binder to clients and keeps a process-wide
 * static table from index to CameraServer.
 */
package com.fenrenix.webeecamtrial.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;
import android.util.SparseArray;

public class UVCService extends Service {

    static final SparseArray<CameraServer> servers = new SparseArray<CameraServer>();
    static final Object lock = new Object();

    IUVCService.Stub binder = new ServiceBinder(this);

    /**
     * Index 0 returns the first entry when any exist. Otherwise a missing server causes a single
     * wait on lock and a re-read, which can still return null.
     */
    static CameraServer getCameraServer(int index) {
        synchronized (lock) {
            CameraServer server;
            if (index == 0 && servers.size() > 0) {
                server = servers.valueAt(0);
            } else {
                server = servers.get(index);
                if (server == null) {
                    // wait once for the server to be registered
                    try {
                        lock.wait();
                    } catch (final InterruptedException e) {}
                }
                server = servers.get(index);
            }
            return server;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d("UVCService","On bind");
        return binder;
    }

}
