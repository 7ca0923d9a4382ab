package host

/**
 * The drawer of the host activity (MainActivity), as screens with a drawer button or a drawer of
 * their own (chat, club chooser) reach it.
 */
interface HostPresenter {
    fun openDrawer()

    /** Locked closed, or unlocked again. */
    fun setDrawerLocked(locked: Boolean)

    /** A screen's own drawer is being dragged; the host has nothing to do by default. */
    fun onDrawerSlide() {}
}
