/*
 * Fixed-capacity LIFO pool: release pushes an object onto an array stack and acquire pops the most
 * recently released one, or null when empty. When kind is nonzero, release scans the stack and
 * throws if the same instance is already there.
 */
package app.pool

open class ObjectPool(maxSize: Int, val kind: Int) {
    val pool: Array<Any?>
    var size: Int = 0

    init {
        if (maxSize <= 0) {
            throw IllegalArgumentException("The max pool size must be > 0")
        }

        pool = arrayOfNulls(maxSize)
    }

    fun acquire(): Any? {
        if (size > 0) {
            val lastIndex = size - 1
            val last = pool[lastIndex]
            // Clearing the slot drops the pool's reference to the handed-out object.
            pool[lastIndex] = null
            size = lastIndex
            return last
        }
        return null
    }

    fun release(instance: Any?): Boolean {
        if (kind != 0) {
            // Already in the pool?
            for (i in 0..size - 1) {
                if (pool[i] === instance) {
                    throw IllegalStateException("Already in the pool!")
                }
            }
        }

        // When the pool is full the instance is not kept and false is returned.
        if (size < pool.size) {
            pool[size] = instance
            size += 1
            return true
        }
        return false
    }
}
