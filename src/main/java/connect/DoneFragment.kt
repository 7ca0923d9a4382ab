/*
 * Confirms a finished connection by showing the table number, and offers to finish the activity or
 * choose another table. newInstance puts the table number and connection count into the arguments,
 * and onViewCreated reads them back to set up the buttons. Navigation goes through the host
 * context.
 */
package connect

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import app.callbacks2.ContentCallbacks
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.fragmentViewBinding

class DoneFragment : Fragment() {

    companion object {

        /**
         * Use this instead of the constructor so the arguments exist; the keys must match the ones
         * read in onViewCreated.
         */
        fun newInstance(tableNum: Int, connectCount: Int): DoneFragment {
            val fragment = DoneFragment()

            val state = Bundle()
            state.putInt("EXTRA_CONNECT_TABLE", tableNum)
            state.putInt("EXTRA_CONNECT_COUNT", connectCount)

            fragment.arguments = state
            return fragment
        }
    }

    private val doneButton: Button? by fragmentViewBinding(R.id.done_button)
    private val tableButton: Button? by fragmentViewBinding(R.id.table_button)
    private val changeTableButton: Button? by fragmentViewBinding(R.id.change_table_button)

    private fun setupButtons(tableNum: Int, connectCount: Int) {
        tableButton?.text = tableNum.toString()
        doneButton?.setOnClickListener(this::onDoneClick)
        // The count is captured here so that TableChooseFragment receives it.
        changeTableButton?.setOnClickListener  { onChangeTableClick(connectCount, it) }
    }

    private fun onDoneClick(view: View) {
        // Closes the whole activity, not only this fragment.
        activity?.finish()
    }

    private fun onChangeTableClick(count: Int, view: View) {
        navigator?.replaceFragment(TableChooseFragment.newInstance(count))
    }

    private val navigator: ContentCallbacks.FragmentCallbacks?
        get() {
            // Looked up on every access, and null when the fragment is detached or the host
            // doesn't implement FragmentCallbacks, which makes navigation do nothing.
            return context as? ContentCallbacks.FragmentCallbacks
        }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_connect_done, parent, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val state = arguments
        if (state != null) {
            // A missing key reads as 0.
            setupButtons(state.getInt("EXTRA_CONNECT_TABLE", 0), state.getInt("EXTRA_CONNECT_COUNT", 0))
        } else {
            // With no arguments, the connection search starts over.
            navigator?.replaceFragment(ConnectFragment())
        }
    }
}
