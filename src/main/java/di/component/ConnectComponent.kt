package di.component

import evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.ConnectActivity

/**
 * Declares injection into ConnectActivity, plus a builder that takes the activity before build()
 * creates the component.
 */
interface ConnectComponent {
    fun inject(activity: ConnectActivity)

    interface Builder {
        fun setActivity(activity: ConnectActivity): Builder
        fun build(): ConnectComponent
    }
}
