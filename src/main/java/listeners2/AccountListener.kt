package listeners2

import dagger.BindsInstance
import dagger.Subcomponent
import evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.MainActivity

/**
 * Injector of MainActivity; ComponentProvider.mainActivityComponentBuilder returns its builder.
 */
@Subcomponent
interface AccountListener {
    fun inject(activity: MainActivity)

    @Subcomponent.Builder
    interface AccountListenerBuilder {
        // Binds this activity instance so objects the subcomponent builds can depend on it.
        @BindsInstance
        fun activity(activity: MainActivity): AccountListenerBuilder
        fun build(): AccountListener
    }
}
