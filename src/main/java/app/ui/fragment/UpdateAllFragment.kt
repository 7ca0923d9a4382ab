/*
 * Shows a list of updated items. The global loading flag is cleared on inflation, and the toolbar
 * and recycler are set up with progress visible. The injected presenter is then asked to refresh.
 * Results arrive through showUpdates, which swaps progress for the list, hands rows and update
 * info to the adapter and sets the flag to true. Item taps are forwarded to the activity host.
 */
package app.ui.fragment

import android.os.Bundle
import android.util.SparseIntArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.di4.ComponentProvider
import app.itemlist.RefreshView
import loading.LoadingController
import app.songlist.UpdateListAdapter
import app.ui.BaseFragment
import listener.CollectionClickListener
import app.ui.container.ParentContainerOwner
import toolbar.ToolbarControl
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.Edge
import evolution.studio.evoclubuserseries.application.utils.applyInsetsToPadding
import evolution.studio.evoclubuserseries.application.utils.fragmentViewBinding
import evolution.studio.evoclubuserseries.data.model.`object`.ListRow
import evolution.studio.evoclubuserseries.presentation.view.container.RelativeFlipLayout
import toolbar.ToolbarModel

class UpdateAllFragment : BaseFragment(), ParentContainerOwner, CollectionClickListener<ListRow.ItemRow> {

    override val parentContainer: RelativeFlipLayout by fragmentViewBinding(R.id.parent_container)
    /**
     * Nullable bindings, so every access uses safe calls and silently does nothing when the view
     * is absent.
     */
    private val recyclerView: RecyclerView? by fragmentViewBinding(R.id.update_all_recycler)
    private val progressBar: View? by fragmentViewBinding(R.id.progress_container)

    /**
     * Lateinit, so it must be assigned before onViewCreated reads it, or that first access throws.
     */
    lateinit var presenter: RefreshView
    /**
     * Created on first access in setupViews and given this fragment as listener, so row taps reach
     * onItemClick.
     */
    private val adapter by lazy { UpdateListAdapter(this) }

    override fun getScreenName(): String = "Songs updates"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        LoadingController.getInstance().isLoading = false
        return inflater.inflate(R.layout.fragment_update_all, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Order matters here. setupViews puts the screen in its progress state first, and refresh
        // runs last, so results find the recycler and adapter already configured.
        super.bindView(view, savedInstanceState, presenter)
        setupViews(view)
        presenter.refresh()
    }

    override fun onInitViews() {
        super.onInitViews()
        // Both the list and the progress view take the bottom inset as padding, so either one that
        // is visible gets the same spacing.
        recyclerView?.applyInsetsToPadding(Edge.BOTTOM)
        progressBar?.applyInsetsToPadding(Edge.BOTTOM)
    }

    private fun setupViews(view: View) {
        // Title, an empty second text, an arrow navigation icon and a search side icon, wired to
        // the fragment host and this fragment.
        ToolbarControl(
            view,
            ToolbarModel(
                getString(R.string.title_update_all),
                "",
                ToolbarModel.NavigationIcon.ARROW,
                ToolbarModel.SideIcon.SEARCH
            ),
            fragmentHost,
            this
        )

        recyclerView?.let { recycler ->
            recycler.layoutManager = LinearLayoutManager(context)
            // Tells RecyclerView its own size does not depend on adapter contents, so item changes
            // need no relayout of the list itself.
            recycler.setHasFixedSize(true)
            recycler.adapter = adapter
        }

        // Start in the loading state: progress shown, list hidden until showUpdates arrives.
        progressBar?.visibility = View.VISIBLE
        recyclerView?.visibility = View.GONE
    }

    override fun onItemClick(item: ListRow.ItemRow) {
        activityHost?.openItem(item)
    }

    override fun showUpdates(list: List<ListRow>, updateInfo: SparseIntArray) {
        progressBar?.visibility = View.GONE
        recyclerView?.visibility = View.VISIBLE
        // setItems returns an object whose notifyDataSetChanged is chained, so the whole list is
        // redrawn instead of changed rows only.
        adapter.setItems(list, updateInfo).notifyDataSetChanged()
        LoadingController.getInstance().isLoading = true
    }
    
    override fun injectComponent(component: ComponentProvider) {
        super.injectComponent(component)
        component.viewAttacherBuilder().withTarget(this).build().attach(this)
    }
}
