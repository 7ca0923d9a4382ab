/*
 * Collects an IPv4 address through four octet fields and passes it to the host as a Console. Input
 * filters on each field reject edits that leave a leading zero, a non-number or a value above 255,
 * and they push focus forward once an octet can take no more digits. IME Next, and Delete with the
 * caret at the start of a field, move focus between neighbours. The connect button, also fired by
 * Done on the last field, validates the joined address and then locks the form.
 */
package connect

import android.os.Bundle
import android.text.InputFilter
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import app.fonts.IpAddressValidator
import app.song.Console
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.fragmentViewBinding
import evolution.studio.evoclubuserseries.application.utils.clearFocusAndHideKeyboard
import evolution.studio.evoclubuserseries.application.utils.setSelectionEndDeferred
import evolution.studio.evoclubuserseries.application.utils.showKeyboard

class ManualConnectFragment : ToolbarFragment() {

    private val ipEnter1: EditText? by fragmentViewBinding(R.id.ip_enter_1)
    private val ipEnter2: EditText? by fragmentViewBinding(R.id.ip_enter_2)
    private val ipEnter3: EditText? by fragmentViewBinding(R.id.ip_enter_3)
    private val ipEnter4: EditText? by fragmentViewBinding(R.id.ip_enter_4)
    private val buttonConnect: View? by fragmentViewBinding(R.id.connect_button)
    private val connectProgress: View? by fragmentViewBinding(R.id.connect_progress)

    private val ipValidator = IpAddressValidator()

    /**
     * Consumes only IME_ACTION_NEXT, moving focus to nextField with the caret at its end; other
     * actions return false and keep their default handling.
     */
    private fun EditText.setNextOnEnter(nextField: EditText?) {
        setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                nextField?.setSelectionEndDeferred()
                nextField?.requestFocus()
                true
            } else false
        }
    }

    private fun EditText.focusOnEmptyDelEvent(prevField: EditText?) {
        setOnKeyListener setKeyListener@{ _, keyCode, event ->
            if (selectionStart != 0 || selectionStart != selectionEnd) {
                return@setKeyListener false
            }
            val keyUp = event.action == KeyEvent.ACTION_UP
            if (keyUp && keyCode == KeyEvent.KEYCODE_DEL) {
                prevField?.setSelectionEndDeferred()
                prevField?.requestFocus()
            }
            return@setKeyListener false
        }
    }

    private fun createIpFilter(next: EditText?): InputFilter {
        // keep is the text as it would read after the edit; for example, typing 5 into 25 gives
        // 255.
        return InputFilter { source, start, end, dest, dstart, dend ->
            val keep = dest.substring(0, dstart) +
                    source.subSequence(start, end).toString() +
                    dest.substring(dend)

            // Rejects multi-digit values starting with 0, such as 05, by returning an empty
            // replacement; a lone 0 is allowed.
            if (keep.length != 1 && keep.startsWith("0")) {
                return@InputFilter ""
            }

            // Clearing the field makes keep empty and returns "", which for a deletion equals the
            // empty source, so the clear still happens.
            val valueInt = keep.toIntOrNull() ?: return@InputFilter ""
            if (valueInt !in 0..255) return@InputFilter ""

            // Runs before the edit is committed, so focus can move while this field is still being
            // updated.
            focusNextIfComplete(next, valueInt)
            null
        }
    }

    // Moves to the next field once no further digit can be appended without exceeding 255
    private fun focusNextIfComplete(next: EditText?, value: Int) {
        if (next == null) return
        when {
            // A 0 can take no further digit under the leading-zero rule, so it is complete at
            // once; 26 to 99 are complete because any third digit exceeds 255, while 25 waits for
            // a possible 250 to 255.
            value == 0 -> next.requestFocus()
            value.toString().length == 3 -> next.requestFocus()
            value.toString().length == 2 && value > 25 -> next.requestFocus()
        }
    }

    private fun getIpAddress(): String? {
        // The first octet is required; empty later octets default to 0, so 10, empty, 5, empty
        // yields 10.0.5.0.
        val p1 = ipEnter1?.text?.toString()?.takeIf { it.isNotEmpty() } ?: return null
        val p2 = ipEnter2?.text?.toString()?.takeIf { it.isNotEmpty() } ?: "0"
        val p3 = ipEnter3?.text?.toString()?.takeIf { it.isNotEmpty() } ?: "0"
        val p4 = ipEnter4?.text?.toString()?.takeIf { it.isNotEmpty() } ?: "0"
        return "$p1.$p2.$p3.$p4"
    }

    private fun showConnecting(console: Console) {
        // Disables all inputs and the button so the address cannot be edited or resubmitted once
        // it is handed to the host.
        ipEnter1?.isEnabled = false
        ipEnter2?.isEnabled = false
        ipEnter3?.isEnabled = false
        ipEnter4?.isEnabled = false
        buttonConnect?.isEnabled = false
        connectProgress?.visibility = View.VISIBLE
        activity?.clearFocusAndHideKeyboard(ipEnter1, ipEnter2, ipEnter3, ipEnter4)
        hostListener?.onItemSelected(console)
    }

    private fun setupListeners() {
        buttonConnect?.setOnClickListener {
            val ip = getIpAddress()
            // A missing first octet, or an address that isValidIp rejects, leaves the click
            // without effect.
            if (ip != null && ipValidator.isValidIp(ip)) {
                showConnecting(console = Console("unnamed", ip))
            }
        }

        // Each filter is given the following field as its focus target; the last one gets null, so
        // it never moves focus.
        ipEnter1?.filters = arrayOf(createIpFilter(ipEnter2))
        ipEnter2?.filters = arrayOf(createIpFilter(ipEnter3))
        ipEnter3?.filters = arrayOf(createIpFilter(ipEnter4))
        ipEnter4?.filters = arrayOf(createIpFilter(null))

        ipEnter1?.setNextOnEnter(ipEnter2)
        ipEnter2?.setNextOnEnter(ipEnter3)
        ipEnter3?.setNextOnEnter(ipEnter4)

        // Done on the last field takes the same path as tapping connect.
        ipEnter4?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                buttonConnect?.callOnClick()
                true
            } else false
        }

        ipEnter2?.focusOnEmptyDelEvent(ipEnter1)
        ipEnter3?.focusOnEmptyDelEvent(ipEnter2)
        ipEnter4?.focusOnEmptyDelEvent(ipEnter3)

        ipEnter1?.showKeyboard()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_connect_manual, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupListeners()
    }
}
