/*
 * Contract for setting a selected position and supplying an AuthToken.
 */
package app.selection

interface Selector {
    fun setSelection(position: Int)
    fun setAdapter(token: AuthToken)
}
