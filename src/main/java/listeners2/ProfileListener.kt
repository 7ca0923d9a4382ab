package listeners2

import dagger.BindsInstance
import dagger.Subcomponent
import app.catalog.CatalogFragment

/**
 * Injector of CatalogFragment; ComponentProvider.catalogComponentBuilder returns its builder.
 */
@Subcomponent
interface ProfileListener {
    fun inject(fragment: CatalogFragment)

    @Subcomponent.Builder
    interface ProfileListenerBuilder {
        // Binds this fragment instance so objects the subcomponent builds can depend on it.
        @BindsInstance
        fun view(fragment: CatalogFragment): ProfileListenerBuilder
        fun build(): ProfileListener
    }
}
