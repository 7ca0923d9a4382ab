/*
 * Dagger subcomponent for EmailResendActivity. The builder binds the activity instance, which must
 * be set before build, and inject then fills the activity's @Inject members.
 */
package app.inject

import dagger.BindsInstance
import dagger.Subcomponent
import evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.login.EmailResendActivity

@Subcomponent
interface EmailResendActivityInjector {
    fun inject(activity: EmailResendActivity)

    @Subcomponent.Builder
    interface Builder {
        @BindsInstance
        fun activity(activity: EmailResendActivity): Builder
        fun build(): EmailResendActivityInjector
    }
}
