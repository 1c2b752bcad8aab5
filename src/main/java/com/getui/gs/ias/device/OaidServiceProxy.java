/*
 * Calls a remote identifier service directly through its IBinder, writing the interface token that
 * service expects and issuing one raw transaction per method. Remote exceptions carried in the
 * reply are rethrown by readException, and both parcels are recycled in finally.
 */
package com.getui.gs.ias.device;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public class OaidServiceProxy {

    public IBinder binder;

    public OaidServiceProxy(IBinder binder) {
        this.binder = binder;
    }

    public String getOaid() throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
            binder.transact(1, data, reply, 0);
            reply.readException();
            return reply.readString();
        } finally {
            reply.recycle();
            data.recycle();
        }
    }

    public boolean isOaidTrackLimited() throws RemoteException {
        // Defaults to true; only a reply value of 0 yields false, so any nonzero value means
        // limited.
        boolean result = true;
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.uodis.opendevice.aidl.OpenDeviceIdentifierService");
            binder.transact(2, data, reply, 0);
            reply.readException();
            int value = reply.readInt();
            if (value == 0) {
                result = false;
            }
        } finally {
            reply.recycle();
            data.recycle();
        }
        return result;
    }
}
