/*
 * Contract for attaching views to an UpdateAllFragment, created through a builder.
 */
package app.binding

import app.ui.fragment.UpdateAllFragment

interface ViewAttacher {

    fun attach(target: UpdateAllFragment)

    interface ViewBuilder {
        fun withTarget(target: UpdateAllFragment): ViewBuilder
        fun build(): ViewAttacher
    }
}
