/*
 * Sends requests over a binder to a remote maps factory and turns each returned binder into a
 * typed proxy. Each getter obtains a request parcel, calls transactForReply with its own code,
 * reads one strong binder from the reply and recycles the reply before returning. A null binder
 * yields null. Otherwise queryLocalInterface is tried first so that an object in the same process
 * is returned directly, and only a foreign binder is wrapped in a new proxy that carries the
 * interface descriptor.
 */
package maps.delegate;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import ipc.RemoteProxy;
import mapmodel.BitmapDescriptorFactoryDelegate;
import mapmodel.BitmapDescriptorFactoryProxy;
import mapmodel.BitmapDescriptorFactoryStub;
import mapmodel.ParcelWriter;
import wrapping.WrappedObject;

/**
 * Client-side proxy for the remote maps factory binder interface.
 */
public final class MapFactoryProxy extends RemoteProxy {
    public MapFactoryProxy(IBinder iBinder, String str, int i) {
        super(iBinder, str, i);
    }

    public final CameraUpdateFactoryProxy getCameraUpdateFactory() throws RemoteException {
        CameraUpdateFactoryProxy cameraUpdateFactory;
        // No arguments are written to the request here.
        Parcel reply = transactForReply(obtainRequest(), 4);
        IBinder readStrongBinder = reply.readStrongBinder();
        if (readStrongBinder == null) {
            cameraUpdateFactory = null;
        } else {
            // queryLocalInterface returns an object only when the binder is local and was attached
            // under this same descriptor string.
            IInterface queryLocalInterface = readStrongBinder.queryLocalInterface("com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate");
            if (queryLocalInterface instanceof CameraUpdateFactoryProxy) {
                cameraUpdateFactory = (CameraUpdateFactoryProxy) queryLocalInterface;
            } else {
                cameraUpdateFactory = new CameraUpdateFactoryProxy(readStrongBinder, "com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate", 1);
            }
        }
        // The binder has already been read, so the parcel can return to the pool, and it must not
        // be read after this.
        reply.recycle();
        return cameraUpdateFactory;
    }

    public final MapFragmentDelegateProxy getMapFragment(WrappedObject wrappedObject) throws RemoteException {
        Parcel request = obtainRequest();
        // The wrapped object is written into the request as an interface binder before the
        // transaction.
        ParcelWriter.writeInterface(request, wrappedObject);
        Parcel reply = transactForReply(request, 2);
        IBinder readStrongBinder = reply.readStrongBinder();
        MapFragmentDelegateProxy mapFragment = null;
        if (readStrongBinder != null) {
            IInterface queryLocalInterface = readStrongBinder.queryLocalInterface("com.google.android.gms.maps.internal.IMapFragmentDelegate");
            if (queryLocalInterface instanceof MapFragmentDelegateProxy) {
                mapFragment = (MapFragmentDelegateProxy) queryLocalInterface;
            } else {
                mapFragment = new MapFragmentDelegateProxy(readStrongBinder, "com.google.android.gms.maps.internal.IMapFragmentDelegate", 1);
            }
        }
        reply.recycle();
        return mapFragment;
    }

    public final BitmapDescriptorFactoryDelegate getBitmapDescriptorFactory() throws RemoteException {
        BitmapDescriptorFactoryDelegate bitmapDescriptorFactory;
        Parcel reply = transactForReply(obtainRequest(), 5);
        IBinder readStrongBinder = reply.readStrongBinder();
        int i = BitmapDescriptorFactoryStub.classInitMarker;
        if (readStrongBinder == null) {
            bitmapDescriptorFactory = null;
        } else {
            IInterface queryLocalInterface = readStrongBinder.queryLocalInterface("com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate");
            // A local object is accepted when it implements BitmapDescriptorFactoryDelegate, and
            // only a remote one becomes a BitmapDescriptorFactoryProxy.
            if (queryLocalInterface instanceof BitmapDescriptorFactoryDelegate) {
                bitmapDescriptorFactory = (BitmapDescriptorFactoryDelegate) queryLocalInterface;
            } else {
                bitmapDescriptorFactory = new BitmapDescriptorFactoryProxy(readStrongBinder, "com.google.android.gms.maps.model.internal.IBitmapDescriptorFactoryDelegate", 1);
            }
        }
        reply.recycle();
        return bitmapDescriptorFactory;
    }
}
