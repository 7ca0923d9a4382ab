/*
 * Contract for attaching a model to an UpdateFragment, created through a builder.
 */
package app.binding

import app.ui.fragment.UpdateFragment

interface ModelAttacher {

    fun attach(target: UpdateFragment)

    interface ModelBuilder {
        fun withTarget(target: UpdateFragment): ModelBuilder
        fun build(): ModelAttacher
    }
}
