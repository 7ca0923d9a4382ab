package di.component

import app.catalog.QueueFragment

/**
 * Injects into QueueFragment; the builder must receive the fragment before build() returns the
 * component.
 */
interface FragmentComponent {
    fun inject(fragment: QueueFragment)

    interface Builder {
        fun setFragment(fragment: QueueFragment): Builder
        fun build(): FragmentComponent
    }
}
