package contract

/**
 * A screen that names itself for analytics; an empty name is not reported.
 */
interface ScreenReporter {
    fun getScreenName(): String
}
