/*
 * Lists the consoles that a search finds, and lets the user pick one or switch to manual
 * connection. The presenter is injected in onCreate. setupViews clears the list, shows the
 * progress view and starts the presenter. The presenter reports back through onResult and
 * onCancel, and both are posted to the UI thread. The first result swaps the progress view for the
 * selection view. A cancel with nothing found leads to ErrorFragment, and the presenter is
 * released when the view is destroyed.
 */
package connect

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import adapter2.ConsoleAdapter
import app.callbacks.ResultCallback
import app.di4.ComponentProvider
import contract.ConnectConsoleContract
import app.song.Console
import decoration.ItemSpacingDecoration
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.EvoApplication
import evolution.studio.evoclubuserseries.application.utils.fragmentViewBinding
import javax.inject.Inject

class ConnectFragment : ToolbarFragment(),ResultCallback {

    /**
     * Filled by injectDependencies in onCreate, so reading it any earlier throws the lateinit
     * access exception.
     */
    @Inject
    lateinit var presenter: ConnectConsoleContract

    private val progressContainer: View? by fragmentViewBinding(R.id.connect_progress_container)
    private val selectContainer: View? by fragmentViewBinding(R.id.connect_select_container)
    private val recyclerView: RecyclerView? by fragmentViewBinding(R.id.system_recycler)
    private val manualButton: View? by fragmentViewBinding(R.id.manual_button)
    private val startButton: View? by fragmentViewBinding(R.id.start_button)

    /**
     * Kept for the fragment's whole life rather than the view's, so it can still hold items when
     * the view is recreated.
     */
    private val adapter = ConsoleAdapter()

    /**
     * Must run before setupViews, because setupViews calls presenter.onStart.
     */
    private fun injectDependencies(component: ComponentProvider) {
        component
            .moduleComponentBuilder()
            .setModule(this)
            .build()
            .inject(this)
    }

    private fun setupViews() {
        // Context is null when the fragment is detached, and then the spacing decoration is
        // skipped.
        val context = context

        manualButton?.setOnClickListener(this::onManualClick)
        startButton?.setOnClickListener(this::onStartClick)

        recyclerView?.layoutManager = LinearLayoutManager(context)
        val animator = recyclerView?.itemAnimator
        // Turning off change animations makes changed rows rebind in place instead of
        // cross-fading.
        if (animator is SimpleItemAnimator) {
            animator.supportsChangeAnimations = false
        }
        if (context != null) {
            recyclerView?.addItemDecoration(ItemSpacingDecoration(context))
        }
        recyclerView?.adapter = adapter

        // Drop any consoles left from a previous search
        val count = adapter.itemCount
        adapter.setItems(ArrayList())
        // The count is read before the list is cleared, so 3 leftover rows give
        // notifyItemRangeRemoved(0, 3); reading it afterwards would give 0.
        adapter.notifyItemRangeRemoved(0, count)

        progressContainer?.visibility = View.VISIBLE
        selectContainer?.visibility = View.GONE

        // Called last, so results that arrive through addConsole find the adapter already
        // attached.
        presenter.onStart()
    }

    private fun onManualClick(view: View) {
        val callbacks = hostListener ?: return
        callbacks.replaceFragment(ManualConnectFragment())
    }

    private fun onStartClick(view: View) {
        // Does nothing until a console is selected or while there is no host.
        val console = adapter.getSelectedItem() ?: return
        val callbacks = hostListener ?: return

        callbacks.onItemSelected(console)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_connect, container, false)
    }

    override fun onViewCreated(view: View, state: Bundle?) {
        super.onViewCreated(view, state)
        setupViews()
    }

    override fun onCreate(state: Bundle?) {
        super.onCreate(state)
        injectDependencies(EvoApplication.diComponent)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with presenter.onStart in setupViews, which starts the presenter again when a new
        // view is created.
        presenter.release()
    }

    private fun addConsole(console: Console) {
        // Checked before the add, so the containers switch only when the first console arrives.
        if (adapter.itemCount == 0) {
            progressContainer?.visibility = View.GONE
            selectContainer?.visibility = View.VISIBLE
        }

        adapter.addItem(console)

        // The row's position is looked up in the list rather than assumed to be at the end.
        val index = adapter.getItems().indexOf(console)
        adapter.notifyItemInserted(index)
    }

    override fun onResult(console: Console) {
        // The result may come from another thread, so it is posted to the UI thread. It is dropped
        // if there is no activity.
        activity?.runOnUiThread { addConsole(console) }
    }


    private fun navigateToError() {
        // Goes to the error screen only when nothing was found; otherwise a cancel leaves the
        // found consoles listed.
        if (adapter.itemCount == 0) {
            val callbacks = hostListener ?: return
            callbacks.replaceFragment(ErrorFragment())
        }
    }

    override fun onCancel() {
        activity?.runOnUiThread(this::navigateToError)
    }
}
