package errors

/**
 * Hooks uncaught exceptions: each one is reported first and then handed on to the handler that was
 * installed before, so the default crash behaviour stays.
 */
object ErrorReporter {

    fun install(report: (Throwable) -> Unit) {
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, throwable ->
            try {
                report(throwable)
            } finally {
                previous?.uncaughtException(thread, throwable)
            }
        }
    }
}
