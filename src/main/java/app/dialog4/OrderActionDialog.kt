/*
 * Shows a title-less dialog whose layout depends on the order action, and it closes by itself.
 * Callers chain setAction before showing it. onCreateDialog then picks the add, change or delete
 * layout. Once the dialog is visible, the auto-close delay from the parent class starts.
 */
package app.dialog4

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.Window
import dialog2.ParentAutoCloseDialogFragment
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.presentation.receiver.CloseDialogReceiver

class OrderActionDialog : ParentAutoCloseDialogFragment() {

    enum class OrderAction{
        ADD, CHANGE, REMOVE
    }

    /**
     * Plain field, not saved in arguments. It is null until setAction is called, and null falls to
     * the delete layout.
     */
    private var orderAction: OrderAction? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        return Dialog(context).apply {
            val orderLayoutResId = when (orderAction) {
                OrderAction.ADD -> {
                    R.layout.dialog_order_add
                }
                OrderAction.CHANGE -> {
                    R.layout.dialog_order_change
                }
                else -> {
                    R.layout.dialog_order_del
                }
            }
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(orderLayoutResId)
            // The delay starts on show rather than on creation, so the timer counts only the time
            // the dialog is visible.
            setOnShowListener {
                startDismissDelay()
            }
            // A tap anywhere on the root container closes the dialog before the delay runs out.
            findViewById<View>(R.id.parent_container).setOnClickListener { dismiss() }
        }
    }

    override fun getCloseListener(): CloseDialogReceiver.Callback {
        return this
    }

    /**
     * This must run before onCreateDialog, because the layout is chosen there. It returns this so
     * it can be chained.
     */
    fun setAction(orderAction: OrderAction) : OrderActionDialog {
        this.orderAction = orderAction
        return this
    }
}
