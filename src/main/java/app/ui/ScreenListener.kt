package app.ui

/**
 * BaseScreenFragment implements this as a no-op. BaseFragment overrides it to start the delayed
 * enable.
 */
interface ScreenListener {

    fun onScreenReady()

    /** A screen the host activity can report as its current one. */
    interface Screen
}
