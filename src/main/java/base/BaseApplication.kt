package base

import android.app.Application

/**
 * Common parent of the app's Application class; it adds nothing to Application itself.
 */
open class BaseApplication : Application()
