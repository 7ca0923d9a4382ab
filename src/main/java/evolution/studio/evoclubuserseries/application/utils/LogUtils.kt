/*
 * Writes tagged Android log entries only while ToggleState.isEnabled is false, reading the flag
 * again on every call.
 */
package evolution.studio.evoclubuserseries.application.utils

import android.util.Log

object LogUtils {
@JvmStatic
fun logConsole(message: String) {
    if (!ToggleState.isEnabled) Log.e("user.series.console", message)
}

@JvmStatic
fun logError(message: String) {
    if (!ToggleState.isEnabled) Log.e("user.series.error", message)
}

@JvmStatic
fun logThrowable(throwable: Throwable?) {
    if (ToggleState.isEnabled) return
    // A null throwable is dropped with no log entry.
    throwable ?: return
    // The stack trace goes both to logcat through Log.e and to standard error through
    // printStackTrace.
    Log.e("user.series.error", "Throwable = ", throwable)
    throwable.printStackTrace()
}

@JvmStatic
fun logThrowableWithMessage(throwable: Throwable?, message: String) {
    if (ToggleState.isEnabled) return
    throwable ?: return
    Log.e("user.series.error", "$message | Throwable = ", throwable)
    throwable.printStackTrace()
}

@JvmStatic
fun logInfo(message: String) {
    // Logged at info level but under the error tag, so these lines appear alongside logError
    // output.
    if (!ToggleState.isEnabled) Log.i("user.series.error", message)
}
}
