/*
 * Runs ObjectPool's c and b under one private lock, so concurrent callers never interleave stack
 * updates.
 */
package app.pool

class SynchronizedObjectPool(maxSize: Int) :
        ObjectPool(maxSize) {

    private val lock = Any()

    override fun c(): Any? {
        synchronized(lock) {
            return super.c()
        }
    }

    override fun b(instance: Any): Boolean {
        synchronized(lock) {
            return super.b(instance)
        }
    }
}
