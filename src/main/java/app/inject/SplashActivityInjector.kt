/*
 * Dagger subcomponent for SplashActivity. Its builder binds the activity before build, and inject
 * then populates the activity's @Inject members.
 */
package app.inject

import dagger.BindsInstance
import dagger.Subcomponent
import evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.SplashActivity

@Subcomponent
interface SplashActivityInjector {
    fun inject(activity: SplashActivity)

    @Subcomponent.Builder
    interface Builder {
        @BindsInstance
        fun activity(splashActivity: SplashActivity): Builder
        fun build(): SplashActivityInjector
    }
}
