/*
 * Dagger subcomponent for RegistrationEndActivity. The builder binds the activity, build fails if
 * it is unset, and inject fills its @Inject members.
 */
package app.inject

import dagger.BindsInstance
import dagger.Subcomponent
import evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.login.RegistrationEndActivity

@Subcomponent
interface RegistrationEndActivityInjector {
    fun inject(activity: RegistrationEndActivity)

    @Subcomponent.Builder
    interface Builder {
        @BindsInstance
        fun activity(activity: RegistrationEndActivity): Builder
        fun build(): RegistrationEndActivityInjector
    }
}
