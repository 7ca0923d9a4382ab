/*
 * Dagger subcomponent for LoadActivity whose builder binds the activity and a bare Boolean. Both
 * must be set before build, and any dependency asking for a Boolean receives that flag.
 */
package app.inject

import dagger.BindsInstance
import dagger.Subcomponent
import evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.LoadActivity

@Subcomponent
interface LoadActivityInjector {
    fun inject(activity: LoadActivity)

    @Subcomponent.Builder
    interface Builder {
        @BindsInstance
        fun activity(activity: LoadActivity): Builder

        @BindsInstance
        fun setFlag(flag: Boolean): Builder
        fun build(): LoadActivityInjector
    }
}
