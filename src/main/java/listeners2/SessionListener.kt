package listeners2

import dagger.BindsInstance
import dagger.Subcomponent
import evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.develop.DevelopFileActivity

/**
 * Injector of DevelopFileActivity; ComponentProvider.developFileComponent returns its builder.
 */
@Subcomponent
interface SessionListener {
    fun inject(activity: DevelopFileActivity)

    @Subcomponent.Builder
    interface SessionListenerBuilder {
        // Binds this activity instance so objects the subcomponent builds can depend on it.
        @BindsInstance
        fun activity(activity: DevelopFileActivity): SessionListenerBuilder
        fun build(): SessionListener
    }
}
