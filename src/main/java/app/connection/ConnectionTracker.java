/*
 * Binds and unbinds service connections on a Context. Binding first refuses a target package
 * marked stopped, then picks the executor-based bind overload on Android 10 and later when an
 * executor is given. Unbinding swallows the exceptions raised when the connection is not bound.
 */
package app.connection;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import common.ContextWrappers;

import service.ManagedServiceConnection;

import java.util.NoSuchElementException;
import java.util.concurrent.Executor;

public final class ConnectionTracker {
    public static volatile ConnectionTracker instance;
    public static final Object lock = new Object();

    /**
     * Errors from unbinding are ignored so callers can unbind unconditionally, even twice.
     */
    public final void unbindService(Context context, ManagedServiceConnection connection) {
        try {
            context.unbindService(connection);
        } catch (IllegalArgumentException | IllegalStateException | NoSuchElementException unused) {
            // The connection was not bound or is already gone.
        }
    }

    /**
     * Returns the framework's bind result, or false without binding when the explicit target
     * package is stopped; intentClassName is not read.
     */
    public final boolean bindService(Context context, String intentClassName, Intent implicitIntent, ManagedServiceConnection connection, Executor executor) {
        ComponentName componentName = implicitIntent.getComponent();
        // Only explicit intents get the stopped-package check; implicit ones go straight to
        // binding.
        if (componentName != null) {
            String packageName = componentName.getPackageName();
            "com.google.android.gms".equals(packageName);
            // The package manager comes from the wrapped context returned by ContextWrappers.of.
            try {
                // 2097152 is ApplicationInfo.FLAG_STOPPED.
                if ((ContextWrappers.of(context).context.getPackageManager().getApplicationInfo(packageName, 0).flags & 2097152) != 0) {
                    Log.w("ConnectionTracker", "Attempted to bind to a service in a STOPPED package.");
                    return false;
                }
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        if (executor == null) executor = null;
        // Both overloads receive the same flags; the executor overload exists only from API 29.
        return Build.VERSION.SDK_INT >= 29 && executor != null ?
                context.bindService(implicitIntent, 4225, executor, connection):
                context.bindService(implicitIntent, connection, 4225);
    }
}
