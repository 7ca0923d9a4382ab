package app.di

import android.content.Context
import okhttp3.Cache
import okhttp3.OkHttpClient
import java.io.File
import java.util.concurrent.TimeUnit

class NetworkModule {

    /**
     * Builds an image client whose connect and read timeouts are [timeoutMillis] (0 means no
     * timeout) with its own disk cache under the app's cache directory. Null when that directory
     * cannot be created.
     */
    fun createHttpClient(context: Context, timeoutMillis: Int): OkHttpClient? {
        val cacheDir = File(context.cacheDir, "image-cache-$timeoutMillis")
        if (!cacheDir.isDirectory && !cacheDir.mkdirs()) return null
        return OkHttpClient.Builder()
            .cache(Cache(cacheDir, DISK_CACHE_SIZE))
            .connectTimeout(timeoutMillis.toLong(), TimeUnit.MILLISECONDS)
            .readTimeout(timeoutMillis.toLong(), TimeUnit.MILLISECONDS)
            .build()
    }

    private companion object {
        const val DISK_CACHE_SIZE = 50L * 1024 * 1024
    }
}
