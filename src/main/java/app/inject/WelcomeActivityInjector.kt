/*
 * Dagger subcomponent for WelcomeActivity. The activity is bound through the builder before build,
 * and inject then sets its @Inject members.
 */
package app.inject

import dagger.BindsInstance
import dagger.Subcomponent
import evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.WelcomeActivity

@Subcomponent
interface WelcomeActivityInjector {
    fun inject(activity: WelcomeActivity)

    @Subcomponent.Builder
    interface Builder {
        @BindsInstance
        fun activity(activity: WelcomeActivity): Builder
        fun build(): WelcomeActivityInjector
    }
}
