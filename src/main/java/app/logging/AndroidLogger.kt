package app.logging

import android.util.Log

/**
 * A [Logger2] that logs messages using Android's standard library [Log] class.
 * @param logLevel The minimum log level.
 * @param tag The log tag.
 */
open class AndroidLogger(
        override val logLevel: Lazy<Logger2.Level>,
        open val tag: String
) : Logger2 {
    /**
     * True when level ranks below the minimum. With minimum WARNING (ordinal 2), DEBUG (1) is
     * filtered and ERROR (3) passes.
     */
    private fun isFiltered(level: Logger2.Level): Boolean {
        return (logLevel.value.ordinal) > level.ordinal
    }

    override fun log(level: Logger2.Level, message: String?, throwable: Throwable?) {
        // logLevel.value is read on every call, so the lazy minimum is first computed on the first
        // log.
        if (isFiltered(level)) return
        // NONE never reaches Log. A minimum of NONE filters every other level.
        when (level) {
            Logger2.Level.ERROR -> android.util.Log.e(tag, message, throwable)
            Logger2.Level.WARNING -> android.util.Log.w(tag, message, throwable)
            Logger2.Level.DEBUG -> android.util.Log.d(tag, message, throwable)
            Logger2.Level.VERBOSE -> android.util.Log.v(tag, message, throwable)
            else -> {}
        }
    }
}
