package di.component

import app.catalog.ChatFragment

/**
 * Injects into ChatFragment, which is passed to the builder via setModule before build().
 */
interface ScreenComponent {
    fun inject(fragment: ChatFragment)

    interface Builder {
        fun setModule(module: ChatFragment): Builder
        fun build(): ScreenComponent
    }
}
