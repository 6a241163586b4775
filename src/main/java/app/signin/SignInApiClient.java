/*
 * Final subclass of com.google.android.gms.common.api.f_2 that adds no members.
 */
package app.signin;

public final class SignInApiClient extends com.google.android.gms.common.api.f_2 {
}
