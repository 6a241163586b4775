/*
 * Contract for objects that expose a settable long identifier.
 */
package com.fenvetra.nblite.wcore;

public interface JavaProxy {
    long getObjectID();
    void setObjectID(long objectID);
}
