/*
 * Dagger subcomponent for RegistrationActivity. It binds the activity instance through the
 * builder, which is required before build, then injects the activity's @Inject members.
 */
package app.inject

import dagger.BindsInstance
import dagger.Subcomponent
import evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.login.RegistrationActivity

@Subcomponent
interface RegistrationActivityInjector {
    fun inject(activity: RegistrationActivity)

    @Subcomponent.Builder
    interface Builder {
        @BindsInstance
        fun activity(activity: RegistrationActivity): Builder
        fun build(): RegistrationActivityInjector
    }
}
