/*
 * Plain JavaProxy implementation that stores the identifier in a public field; the no-argument
 * constructor starts it at zero.
 */
package com.fenvetra.nblite.wcore;

public class JavaProxyObject implements JavaProxy {
    public long objectID_;

    public JavaProxyObject() {
        objectID_ = 0;
    }

    @Override
    public long getObjectID() {
        return objectID_;
    }

    @Override
    public void setObjectID(long objectID) {
        objectID_ = objectID;
    }

    public JavaProxyObject(long objectID) {
        objectID_ = objectID;
    }
}
