/*
 * Maps the application's server environment name to the host of the account service, with
 * production, development and test groups. Unknown names fall back to the production host.
 */
package app.connection2;

import com.fenvetra.android.alphalibrary.WolframAlphaApplication;

import common.BaseConfig;

public final class AccountEnvironment extends BaseConfig {

    /**
     * Read once at class initialization, so a later change to the instance field is not seen here.
     */
    public static final WolframAlphaApplication application = WolframAlphaApplication.instance;

    public static String getAccountHost() {
        // A null environment name makes this String switch throw NullPointerException.
        switch (application.serverEnvironment) {
            case "production":
            case "production2":
                return "account.service.example";
            case "devel":
            case "devel2":
                return "account.devel.service.example";
            case "test":
            case "current":
            case "test2":
                return "account.test.service.example";
            default:
                return "account.service.example";
        }
    }
}
