package app.license

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * One background thread for writing the face image cache.
 */
object ExecutorHolder {
    private val single: ExecutorService by lazy { Executors.newSingleThreadExecutor() }

    @JvmStatic
    fun getExecutor(): ExecutorService = single
}
