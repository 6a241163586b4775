/*
 * Binder proxy for a remote map fragment delegate that adds nothing to RemoteProxy's constructor.
 */
package maps.delegate;

import android.os.IBinder;

import ipc.RemoteProxy;

public final class MapFragmentDelegateProxy extends RemoteProxy {
    public MapFragmentDelegateProxy(IBinder iBinder, String str, int i) {
        super(iBinder, str, i);
    }
}
