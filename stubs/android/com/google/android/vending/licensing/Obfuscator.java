// Stand-in for the Google Play licensing library (com.google.android.vending.licensing), written
// for this project from its callers; it is not the library.
package com.google.android.vending.licensing;

/**
 * The obfuscator type the policy takes. Nothing is cached, so nothing is obfuscated.
 */
public interface Obfuscator {
}
