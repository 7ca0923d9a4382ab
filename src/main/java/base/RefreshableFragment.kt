package base

/**
 * A screen that reloads its content when it is shown again (after the screen above it is popped,
 * or after an order changed).
 */
interface RefreshableFragment {
    fun refresh()
}
