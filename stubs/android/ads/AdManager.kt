// Stand-in for the ad service's banner manager (one instance, ads shown or hidden): no ad network is reached here.
package ads

/**
 * Holds whether ads may be shown; screens that cover the catalog hide them.
 */
class AdManager private constructor() {

    var isVisible: Boolean = false
        private set

    fun setVisible(visible: Boolean) {
        isVisible = visible
    }

    companion object {
        private val instance = AdManager()

        @JvmStatic
        fun getInstance(): AdManager = instance
    }
}
