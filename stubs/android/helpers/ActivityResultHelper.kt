// Stand-in for the social sign-in SDK's session helper (initialise once, log out): a sign-in service is not rebuilt here.
package helpers

import android.app.Application
import android.webkit.CookieManager

/**
 * App-wide helper for the social sign-in session. init is called once from the Application;
 * logout ends the session by dropping the cookies the sign-in pages left behind.
 */
object ActivityResultHelper {

    private var application: Application? = null

    @JvmStatic
    fun init(application: Application) {
        this.application = application
    }

    /**
     * Does nothing before init.
     */
    @JvmStatic
    fun logout() {
        application ?: return
        CookieManager.getInstance().removeAllCookies(null)
    }
}
