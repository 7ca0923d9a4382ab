/*
 * Dagger subcomponent for LoginActivity. activity() must be called before build, and inject then
 * supplies the activity's @Inject fields.
 */
package app.inject

import dagger.BindsInstance
import dagger.Subcomponent
import evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.login.LoginActivity

@Subcomponent
interface LoginActivityInjector {
    fun inject(activity: LoginActivity)

    @Subcomponent.Builder
    interface Builder {
        @BindsInstance
        fun activity(activity: LoginActivity): Builder
        fun build(): LoginActivityInjector
    }
}
