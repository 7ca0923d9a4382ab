package app.providers

import dagger.BindsInstance
import dagger.Subcomponent
import app.artist.ArtistAllFragment

/**
 * Injector of ArtistAllFragment; ComponentProvider.artistAllBuilder returns its builder.
 */
@Subcomponent
interface ProviderSource {
    fun inject(fragment: ArtistAllFragment)

    @Subcomponent.Builder
    interface ProviderSourceBuilder {
        // Binds this fragment instance so objects the subcomponent builds can depend on it.
        @BindsInstance
        fun getParent(fragment: ArtistAllFragment): ProviderSourceBuilder
        fun build(): ProviderSource
    }
}
