/*
 * Contract for a view that shows a titled confirmation message and can be dismissed.
 */
package callbacks3

interface DialogView {
    fun showConfirm(title: String, message: String)
    fun dismiss()
}
