/*
 * Abstract k3.a_2 subclass that also implements the two api callback interfaces and keeps a
 * mutable SignInPresenter reference.
 */
package app.signin;

public abstract class BaseClientCallbacks extends k3.a_2
        implements com.google.android.gms.common.api.d_2,
        com.google.android.gms.common.api.e_2 {

    public SignInPresenter client;
}
