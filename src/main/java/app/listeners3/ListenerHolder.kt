package app.listeners3

import dagger.BindsInstance
import dagger.Subcomponent
import app.catalog.GenreFragment

/**
 * Injector of GenreFragment; ComponentProvider.genreComponent returns its builder.
 */
@Subcomponent
interface ListenerHolder {
    fun inject(fragment: GenreFragment)

    @Subcomponent.Builder
    interface ListenerHolderBuilder {
        // Binds this fragment instance so objects the subcomponent builds can depend on it.
        @BindsInstance
        fun view(fragment: GenreFragment): ListenerHolderBuilder
        fun build(): ListenerHolder
    }
}
