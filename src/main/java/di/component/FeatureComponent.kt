package di.component

import connect.TableFragment

/**
 * Declares a single injection target, TableFragment, and has no builder.
 */
interface FeatureComponent {
    fun inject(fragment: TableFragment)
}
