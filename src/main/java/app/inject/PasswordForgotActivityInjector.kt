/*
 * Dagger subcomponent for PasswordForgotActivity. The builder puts the activity into the graph and
 * requires it before build, and inject fills its @Inject members.
 */
package app.inject

import dagger.BindsInstance
import dagger.Subcomponent
import evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.login.PasswordForgotActivity

@Subcomponent
interface PasswordForgotActivityInjector {
    fun inject(activity: PasswordForgotActivity)

    @Subcomponent.Builder
    interface Builder {
        @BindsInstance
        fun activity(activity: PasswordForgotActivity): Builder
        fun build(): PasswordForgotActivityInjector
    }
}
