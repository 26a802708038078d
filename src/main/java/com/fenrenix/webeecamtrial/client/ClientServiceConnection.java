/*
 * Feeds binding results into CameraClient: each callback updates client.service under client.lock
 * and wakes threads waiting in getService.
 */
package com.fenrenix.webeecamtrial.client;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.fenrenix.webeecamtrial.service.IUVCService;

class ClientServiceConnection implements ServiceConnection {

    final CameraClient client;

    ClientServiceConnection(final CameraClient client) {
        this.client = client;
    }
    @Override
    public void onServiceConnected(final ComponentName name, final IBinder service)  {
        synchronized (client.lock) {
            // asInterface returns the local object when in-process, or a proxy across processes.
            client.service = IUVCService.Stub.asInterface(service);
            client.lock.notifyAll();
        }
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
        synchronized (client.lock) {
            // Disconnection also notifies, so a waiting getService returns null.
            client.service = null; client.lock.notifyAll();
        }
    }
}
