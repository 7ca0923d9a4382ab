package dialog2

import evolution.studio.evoclubuserseries.presentation.receiver.CloseDialogReceiver

/**
 * Base dialog fragment that closes on the "PLACE_DIALOG" broadcast through [closeDialogCallback].
 */
abstract class BaseDialogFragment : CloseOnBroadcastFragment() {

    /**
     * The callback handed to the close receiver; the fragment itself unless a subclass overrides it.
     */
    open val closeDialogCallback: CloseDialogReceiver.Callback
        get() = this

    override fun getCloseListener(): CloseDialogReceiver.Callback = closeDialogCallback
}
