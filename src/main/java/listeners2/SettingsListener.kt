package listeners2

import dagger.BindsInstance
import dagger.Subcomponent
import evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.develop.DevelopActivity

/**
 * Injector of DevelopActivity; ComponentProvider.developComponent returns its builder.
 */
@Subcomponent
interface SettingsListener {
    fun inject(activity: DevelopActivity)

    @Subcomponent.Builder
    interface SettingsListenerBuilder {
        // Binds this activity instance so objects the subcomponent builds can depend on it.
        @BindsInstance
        fun activity(activity: DevelopActivity): SettingsListenerBuilder
        fun build(): SettingsListener
    }
}
