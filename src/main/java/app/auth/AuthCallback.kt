package app.auth

/**
 * Base of the screen views; told when the first-run authentication error dialog is closed, and
 * when a reveal action starts and ends.
 */
interface AuthCallback {

    fun onAuthErrorClosed() {}

    fun onActionStart() {}

    fun onActionEnd() {}

}
