/*
 * Lets the user enter a four-character PIN and, on Start, passes it to the host through
 * onTitleChanged. The start button is enabled only while the PinEnterView callback reports a PIN
 * of length 4. Window-inset changes on the parent container are compared with the first insets
 * seen. While the bottom inset differs, the empty view is hidden; once it returns to that
 * baseline, the keyboard is hidden.
 */
package connect

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.fragmentViewBinding
import evolution.studio.evoclubuserseries.application.utils.hideKeyboard
import evolution.studio.evoclubuserseries.application.utils.getMargins
import evolution.studio.evoclubuserseries.application.utils.getPadding
import evolution.studio.evoclubuserseries.application.utils.requestInsetsWhenAttached
import evolution.studio.evoclubuserseries.presentation.view.PinEnterView

class PinConnectFragment : ToolbarFragment(), PinEnterView.OnEnterListener {

    private val parentContainer: View? by fragmentViewBinding(R.id.connect_pin_parent_container)
    private val startButton: View? by fragmentViewBinding(R.id.start_button)
    private val pinEntry: PinEnterView? by fragmentViewBinding(R.id.pin_entry)
    private val emptyView: View? by fragmentViewBinding(R.id.empty_view)

    /**
     * Null when the entry view or its text is missing, in which case Start does nothing.
     */
    private fun getPin(): String? = pinEntry?.text?.toString()

    private fun setEmptyViewHidden(hide: Boolean) {
        emptyView?.visibility = if (hide) View.GONE else View.VISIBLE
    }

    /**
     * Dims the button to half opacity and drops clickability rather than disabling the view.
     */
    private fun setStartEnabled(enabled: Boolean) {
        startButton?.apply {
            alpha = if (enabled) 1f else 0.5f
            isClickable = enabled
        }
    }

    private fun setupViews() {
        pinEntry?.setOnEnterListener(this)

        startButton?.setOnClickListener {
            val pin = getPin() ?: return@setOnClickListener
            hostListener?.onTitleChanged(pin)
        }

        // Must follow setOnClickListener, which makes a view clickable, so the button really
        // starts disabled.
        setStartEnabled(false)
    }

    fun clearPin() {
        pinEntry?.clear()
    }

    override fun onEnter(pin: String) {
        // Re-evaluated each time the entry reports a PIN; for example, 123 keeps Start disabled
        // and 1234 enables it.
        setStartEnabled(pin.length == 4)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_connect_pin, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    override fun applyInsets() {
        super.applyInsets()

        // These locals are captured by the listener and persist across its calls; each applyInsets
        // call starts a fresh baseline.
        var previousInsets: WindowInsetsCompat? = null
        var isFirstApply = true

        parentContainer?.apply {
            val initialPadding = getPadding()
            val initialMargins = getMargins()

            ViewCompat.setOnApplyWindowInsetsListener(this) { view, insets ->
                if (isFirstApply) {
                    previousInsets = insets
                } else {
                    // Compared against the insets of the first pass only
                    val isKeyboardOpening = previousInsets?.systemWindowInsetBottom != insets.systemWindowInsetBottom
                    // The empty view stays hidden while the bottom inset differs from the baseline. Once it
                    // matches again, the keyboard is hidden as well.
                    setEmptyViewHidden(isKeyboardOpening)
                    if (!isKeyboardOpening) {
                        activity?.hideKeyboard()
                    }
                }

                // Cleared only after the branch above, so the first pass just records the baseline
                // without touching the views.
                if (isFirstApply) {
                    isFirstApply = false
                }

                // Returns the insets unconsumed.
                insets
            }

            requestInsetsWhenAttached()
        }
    }
}
