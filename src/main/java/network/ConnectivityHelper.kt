package network

import android.content.Context
import android.net.ConnectivityManager

/**
 * App-wide view of the network state, built once from the application context.
 */
class ConnectivityHelper private constructor(context: Context) {

    private val connectivityManager =
        context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    /** True while the active network is connected or still connecting. */
    fun isConnectedOrWaitConnected(): Boolean =
        connectivityManager.activeNetworkInfo?.isConnectedOrConnecting == true

    companion object {
        @Volatile
        private var instance: ConnectivityHelper? = null

        fun getInstance(context: Context): ConnectivityHelper = instance ?: synchronized(this) {
            instance ?: ConnectivityHelper(context.applicationContext).also { instance = it }
        }
    }
}
