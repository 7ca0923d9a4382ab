package app.logging

/**
 * Writes log messages at a given [Level].
 */
interface Logger2 {
    /**
     * Order matters: AndroidLogger filters by ordinal, so levels run from most to least verbose,
     * with NONE last.
     */
    enum class Level {
        VERBOSE,
        DEBUG,
        WARNING,
        ERROR,
        NONE
    }

    /**
     * Logs a message.
     * @param level The log level.
     * @param message The message to be logged.
     * @param throwable Any associated throwable.
     */
    fun log(level: Level, message: String? = null, throwable: Throwable? = null)

    /** The log level. */
    val logLevel: Lazy<Level>
}
