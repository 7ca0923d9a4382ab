package di.component

import connect.ConnectFragment

/**
 * Injects into ConnectFragment, which the builder receives through setModule before build().
 */
interface ModuleComponent {
    fun inject(fragment: ConnectFragment)

    interface Builder {
        fun setModule(module: ConnectFragment): Builder
        fun build(): ModuleComponent
    }
}
