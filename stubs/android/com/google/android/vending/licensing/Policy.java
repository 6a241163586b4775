// Stand-in for the Google Play licensing library (com.google.android.vending.licensing), written
// for this project from its callers; it is not the library.
package com.google.android.vending.licensing;

/**
 * The policy type the checker takes. It decides nothing here: the stand-in checker refuses.
 */
public interface Policy {

    /**
     * The reason given with a refusal: the user holds no licence.
     */
    int NOT_LICENSED = 0x0231;

    /** The reason given when the licence server could not be reached: the check may be retried. */
    int RETRY = 0x0123;
}
