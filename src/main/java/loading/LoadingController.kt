package loading

/**
 * One app-wide switch: false while a screen changes or waits for its data, true once the screen takes
 * user actions again. Screens reach it as get(), getInstance(), instance() or instance.
 */
class LoadingController private constructor() {

    @set:JvmName("assignLoading")
    var isLoading: Boolean = false

    fun setLoading(value: Boolean) {
        isLoading = value
    }

    fun setEnabled(value: Boolean) = setLoading(value)

    fun setLoaded(value: Boolean) = setLoading(value)

    fun setVisible(value: Boolean) = setLoading(value)

    fun setActive(value: Boolean) = setLoading(value)

    fun refreshLandscape(value: Boolean) = setLoading(value)

    companion object {
        @get:JvmName("instanceValue")
        val instance = LoadingController()

        fun get() = instance

        fun getInstance() = instance

        fun instance() = instance

        fun setLoading(value: Boolean) = instance.setLoading(value)
    }
}
