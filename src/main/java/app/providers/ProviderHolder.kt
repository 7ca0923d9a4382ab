package app.providers

import dagger.BindsInstance
import dagger.Subcomponent
import app.artist.SongAllFragment

/**
 * Injector of SongAllFragment; ComponentProvider.songComponentBuilder returns its builder.
 */
@Subcomponent
interface ProviderHolder {
    fun inject(fragment: SongAllFragment)

    @Subcomponent.Builder
    interface ProviderHolderBuilder {
        // Binds this fragment instance so objects the subcomponent builds can depend on it.
        @BindsInstance
        fun fragment(fragment: SongAllFragment): ProviderHolderBuilder
        fun build(): ProviderHolder
    }
}
