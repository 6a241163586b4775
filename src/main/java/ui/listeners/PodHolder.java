/*
 * Holds one Delegate, set once in the constructor and never changed.
 */
package ui.listeners;

import delegates.Delegate;

public final class PodHolder {
	
    public final Delegate delegate;
	
    public PodHolder(Delegate delegate) {
        this.delegate = delegate;
    }
}
