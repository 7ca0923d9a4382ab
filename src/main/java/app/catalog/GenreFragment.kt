/*
 * Shows a list of song categories with a back arrow and a search icon, and passes a picked
 * category to the presenter. The SettingsView presenter is filled in by the genre component in
 * injectComponent. After binding, the spinner stays visible until the presenter calls showGenres
 * or showError. The for-song flag from newInstance is passed to the adapter and to
 * presenter.setEnabled. Clicking an item calls presenter.showDetails and then closes the screen
 * with a back press.
 */
package app.catalog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.GenreAdapter
import app.di4.ComponentProvider
import app.presenter.view2.SettingsView
import app.song.SongCategory
import app.ui.BaseFragment
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.Edge
import evolution.studio.evoclubuserseries.application.utils.applyInsetsToMargins
import evolution.studio.evoclubuserseries.application.utils.applyInsetsToPadding
import evolution.studio.evoclubuserseries.application.utils.fragmentViewBinding
import evolution.studio.evoclubuserseries.application.utils.showToast
import evolution.studio.evoclubuserseries.presentation.view.container.RelativeFlipLayout
import javax.inject.Inject
import listener.CollectionClickListener
import loading.LoadingController
import screen.ParentContainerHost2
import toolbar.ToolbarModel
import toolbar.ToolbarModel.NavigationIcon
import toolbar.ToolbarModel.SideIcon
import toolbar.ToolbarControl

class GenreFragment : BaseFragment(), ParentContainerHost2, CollectionClickListener<SongCategory?> {

    override val parentContainer by fragmentViewBinding<RelativeFlipLayout>(R.id.parent_container)
    private val recyclerView by fragmentViewBinding<RecyclerView>(R.id.genre_recycler)
    private val progressBar by fragmentViewBinding<View>(R.id.progress_bar)

    /**
     * Read once on first use; missing arguments or key give false.
     */
    private val isForSong by lazy {
        arguments?.getBoolean("EXTRA_GENRE_FOR_SONG", false) ?: false
    }

    /**
     * First used in setupViews, which runs before presenter.setEnabled in onViewCreated, so it
     * captures presenter.isEnabled() as it stood before that call.
     */
    private val adapter by lazy {
        GenreAdapter(isForSong, presenter.isEnabled(), this)
    }

    @Inject
    lateinit var presenter: SettingsView

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        LoadingController.get().setLoading(false)
        return inflater.inflate(R.layout.fragment_genre, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.bindView(view, savedInstanceState, presenter)
        setupViews(view)
        // Runs after setupViews, so the adapter already exists when the flag reaches the
        // presenter.
        presenter.setEnabled(isForSong)
    }

    override fun injectComponent(component: ComponentProvider) {
        super.injectComponent(component)
        // This is where the presenter field is set; every later presenter use depends on it having
        // run.
        component.genreComponent().view(this).build().inject(this)
    }

    override fun onInitViews() {
        super.onInitViews()
        // The list takes the bottom inset as padding and the spinner as margin, so neither sits
        // under the system bar.
        recyclerView?.applyInsetsToPadding(Edge.BOTTOM)
        progressBar?.applyInsetsToMargins(Edge.BOTTOM)
    }

    override fun showError() {
        progressBar?.isVisible = false
        context?.showToast(R.string.first_run_error)
        LoadingController.get().setLoading(true)
    }

    /**
     * Hides the spinner, shows the list and replaces every item before marking loading finished.
     */
    override fun showGenres(list: List<SongCategory>) {
        progressBar?.isVisible = false
        recyclerView?.isVisible = true
        adapter.setItems(list).notifyDataSetChanged()
        LoadingController.get().setLoading(true)
    }

    override fun getScreenName(): String = "Genres"

    /**
     * The category may be null and is passed on as is; the back press then leaves this screen.
     */
    override fun onItemClick(genre: SongCategory?) {
        presenter.showDetails(genre)
        activity?.onBackPressed()
    }

    private fun setupViews(view: View) {
        val title = getString(R.string.title_genre)
        val sideIcon = NavigationIcon.ARROW
        val actionIcon = SideIcon.SEARCH
        val model =
            ToolbarModel(
                title = title,
                subtitle = "",
                navigationIcon = sideIcon,
                sideIcon = actionIcon,
            )

        // No reference is kept, since nothing here changes the toolbar later.
        ToolbarControl(view, model, fragmentHost, this)

        recyclerView?.run {
            layoutManager = LinearLayoutManager(this@GenreFragment.context)
            setHasFixedSize(true)
            adapter = this@GenreFragment.adapter
        }

        // This is the loading state until showGenres or showError runs.
        progressBar?.isVisible = true
        recyclerView?.isVisible = false
    }

    companion object {

        /**
         * The flag is stored under the key that isForSong reads.
         */
        fun newInstance(forSong: Boolean) =
            GenreFragment().apply {
                arguments = bundleOf("EXTRA_GENRE_FOR_SONG" to forSong)
            }
    }
}
