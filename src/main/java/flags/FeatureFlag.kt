package flags

/**
 * Whether the debug-only features are on; the splash screen sets it from BuildConfig.DEBUG.
 */
class FeatureFlag private constructor() {

    private var enabled = false

    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    fun isEnabled(): Boolean = enabled

    companion object {
        private val instance = FeatureFlag()

        @JvmStatic
        fun getInstance(): FeatureFlag = instance
    }
}
