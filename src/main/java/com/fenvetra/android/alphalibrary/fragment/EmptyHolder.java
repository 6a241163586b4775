/*
 * Declares an empty final class with no fields, constructors or methods.
 */
package com.fenvetra.android.alphalibrary.fragment;

public final class EmptyHolder {
}
