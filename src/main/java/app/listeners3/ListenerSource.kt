package app.listeners3

import dagger.BindsInstance
import dagger.Subcomponent
import app.catalog.LanguageFragment

/**
 * Injector of LanguageFragment; ComponentProvider.languageBuilder returns its builder.
 */
@Subcomponent
interface ListenerSource {
    fun inject(fragment: LanguageFragment)

    @Subcomponent.Builder
    interface ListenerSourceBuilder {
        // Binds this fragment instance so objects the subcomponent builds can depend on it.
        @BindsInstance
        fun fragment(fragment: LanguageFragment): ListenerSourceBuilder
        fun build(): ListenerSource
    }
}
