/*
 * Binder proxy for a remote map view delegate, built only through RemoteProxy's constructor.
 */
package maps.delegate;

import android.os.IBinder;

import ipc.RemoteProxy;

public final class MapViewDelegateProxy extends RemoteProxy {
	
	public MapViewDelegateProxy(IBinder iBinder, String str, int i) {
        super(iBinder, str, i);
    }

}
