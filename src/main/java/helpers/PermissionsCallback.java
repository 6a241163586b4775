package helpers;

/**
 * What waits for the permissions the activity asks through its permissionsLauncher: it runs once
 * both are granted (app/search/WolframAlphaCallback, kind 1).
 */
public interface PermissionsCallback {
    void onAllGranted();
}
