package downloader

import com.squareup.picasso.Downloader
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

/**
 * Picasso downloader that runs each image request on the given OkHttp client.
 */
class HttpDownloader(private val client: OkHttpClient) : Downloader {

    override fun load(request: Request): Response = client.newCall(request).execute()

    /**
     * Closes the client's disk cache, if it has one; the client itself stays usable.
     */
    override fun shutdown() {
        client.cache?.close()
    }
}
