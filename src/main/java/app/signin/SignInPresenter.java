package app.signin;

/**
 * The sign-in half of LicensePresenter, split from it: Google Play services sign-in callbacks
 * (GoogleApiManager internals under renamed names). Nothing outside app/signin calls it; it stays
 * out of the build with the other renamed Play services internals here.
 */
public final class SignInPresenter {

    public final Object app;
    public final Object view;
    public final Object activity;

    public SignInPresenter(c_2 manager, com.google.android.gms.common.api.a_2 client, a_2 apiKey) {
        this.app = manager;
        this.activity = client;
        this.view = apiKey;
    }

    /**
     * Runs k_2 on the looper of handler m, not on the caller's thread.
     */
    public void postResult(a3.a_2 result) {
        ((c_2) this.app).m.post(new k_2(this, 0, result));
    }

    /**
     * Acts only when a connection is registered for this view; otherwise the failure is dropped.
     */
    public void handleSignInFailure(a3.a_2 result) {
        i_2 connection = (i_2) ((c_2) this.app).j.get((a_2) this.view);
        if (connection != null) {
            c3.p_2.a(connection.k.m);
            com.google.android.gms.common.api.a_2 client = connection.b;
            client.e("onSignInFailed for " + client.getClass().getName() + " with " + result);
            connection.o(result, null);
        }
    }
}
