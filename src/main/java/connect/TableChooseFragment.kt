/*
 * Shows a four-column grid of table numbers, sized from the connect count passed in arguments, and
 * forwards the chosen number to the host. Item clicks record the selection, and the first pick
 * enables the start button. Start then reports the number through onTabSelected and replaces this
 * screen with DoneFragment, which carries both counts.
 */
package connect

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import adapter2.TableAdapter
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.fragmentViewBinding
import listener.CollectionClickListener

class TableChooseFragment : ToolbarFragment(), CollectionClickListener<Int> {

    companion object {
        /**
         * Stores connectCount under EXTRA_CONNECT_COUNT, the key that onViewCreated reads back.
         */
        fun newInstance(connectCount: Int): TableChooseFragment {
            return TableChooseFragment().apply {
                arguments = Bundle().apply {
                    putInt("EXTRA_CONNECT_COUNT", connectCount)
                }
            }
        }
    }

    private val recyclerView: RecyclerView? by fragmentViewBinding(R.id.choose_table_recycler)
    private val startButton: Button? by fragmentViewBinding(R.id.start_button)

    private var selectedCount: Int? = null

    /**
     * Rounds count up to a multiple of 4 to fill the grid rows, then numbers the options from 1;
     * for example, 5 gives 1 to 8, and 0 gives an empty list.
     */
    private fun buildTableOptions(count: Int): List<Int> {
        // расширяем до кратного 4
        var padded = count
        while (padded % 4 != 0) {
            padded++
        }

        val result = ArrayList<Int>()
        repeat(padded) { i ->
            result.add(i + 1)
        }
        return result
    }

    private fun sendSelection(connectCount: Int) {
        // Does nothing until an item has been selected.
        val tableCount = selectedCount ?: return
        hostListener?.onTabSelected(tableCount)
        hostListener?.replaceFragment(DoneFragment.newInstance(tableCount, connectCount))
    }

    private fun setupGrid(connectCount: Int) {
        val adapter = TableAdapter(threshold = connectCount, callback = this)
        recyclerView?.layoutManager = GridLayoutManager(context, 4)
        recyclerView?.adapter = adapter
        adapter.setItems(buildTableOptions(connectCount))

        startButton?.apply {
            alpha = 0.5f
            isClickable = false
            setOnClickListener { sendSelection(connectCount) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_table_choose, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val connectCount = arguments?.getInt("EXTRA_CONNECT_COUNT", 0)
        // connectCount is null only when arguments are missing, since getInt falls back to 0; that
        // case returns to ConnectFragment.
        if (connectCount != null) {
            setupGrid(connectCount)
        } else {
            hostListener?.replaceFragment(ConnectFragment())
        }
    }

    fun setSelectedCount(count: Int) {
        // Only the first selection enables the button; later ones just replace the stored number.
        if (selectedCount == null) {
            // включаем кнопку только при первом выборе
            startButton?.apply {
                alpha = 1f
                isClickable = true
            }
        }
        selectedCount = count
    }

    override fun onItemClick(item: Int) {
        // Items are the Ints from buildTableOptions.
        setSelectedCount(item)
    }
}
