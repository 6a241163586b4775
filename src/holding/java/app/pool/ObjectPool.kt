/*
 * Keeps up to maxSize objects in a fixed array used as a stack: c takes the most recently added
 * object off the top and returns null when empty, while b and store push onto the top until the
 * array is full.
 */
package app.pool

import app.pool.b_2

open class ObjectPool @JvmOverloads constructor(maxSize: Int = 256) :
        b_2 {

    private var size = 0

    private val items: Array<Any?>

    init {
        // Zero or negative sizes are rejected before the array is allocated.
        if (maxSize <= 0) throw IllegalArgumentException("The max pool size must be > 0")

        items = arrayOfNulls<Any>(maxSize)
    }

    override fun c(): Any? {
        if (size > 0) {
            val item = items[size - 1]
            items[size - 1] = null
            size--
            return item
        }
        return null
    }

    override fun b(instance: Any): Boolean {
        for (i in 0 until size) {
            // The check is by identity, so an equal but distinct object is accepted.
            if (items[i] === instance) throw IllegalStateException("Already in the pool!")
        }

        if (size < items.size) {
            items[size] = instance
            size++
            return true
        }
        return false
    }

    fun store(instance: t.b_2) {
        if (size < items.size) {
            items[size] = instance
            size++
        }
    }

}
