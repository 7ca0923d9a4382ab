/*
 * Lists song languages for selection and hands the chosen set back to the presenter. onViewCreated
 * reads the for-song flag written by newInstance, builds the toolbar and list, and passes that
 * flag to presenter.setBusy. Languages then arrive through onLanguagesLoaded, or a failure through
 * onLoadError; both hide the progress container and call setLoading(true), undoing the
 * setLoading(false) from onCreateView. The toolbar's done action will not leave the screen unless
 * at least one item is selected; otherwise it gives the adapter's items to presenter.showList and
 * navigates back.
 */
package app.catalog

import app.adapter.LanguageAdapter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import app.di4.ComponentProvider
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.Edge
import evolution.studio.evoclubuserseries.application.utils.applyInsetsToPadding
import evolution.studio.evoclubuserseries.application.utils.fragmentViewBinding
import evolution.studio.evoclubuserseries.application.utils.showToast
import evolution.studio.evoclubuserseries.presentation.view.container.RelativeFlipLayout
import toolbar.ToolbarControl
import javax.inject.Inject
import loading.LoadingController
import app.presenter.view2.ListView
import app.song.Language
import toolbar.ToolbarModel
import app.ui.BaseFragment
import views.LanguageView

class LanguageFragment : BaseFragment(), LanguageView {

    // <-----------------------------------------------------------------------------------------> //

    @Inject
    internal lateinit var presenter: ListView

    // <-----------------------------------------------------------------------------------------> //

    override fun getScreenName(): String = "Song Languages"

    override val parentContainer: RelativeFlipLayout
            by fragmentViewBinding(R.id.parent_container)

    /**
     * These bindings are nullable, so each use below is a safe call.
     */
    private val recyclerView: RecyclerView? by fragmentViewBinding(R.id.language_recycler)
    private val progressBar: View? by fragmentViewBinding(R.id.progress_container)

    /**
     * This is assigned in setupViews, which also wires the done click listener.
     */
    private lateinit var toolbarControl: ToolbarControl

    // <-----------------------------------------------------------------------------------------> //

    private val adapter = LanguageAdapter()

    // <-----------------------------------------------------------------------------------------> //

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Loading stays false until onLanguagesLoaded or onLoadError sets it back to true.
        LoadingController.getInstance().setLoading(false)
        val parentView: View = inflater.inflate(R.layout.fragment_language, container, false)
        return parentView
    }

    // <-----------------------------------------------------------------------------------------> //

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.bindView(view, savedInstanceState, presenter)
        val arguments: Bundle? = arguments
        // When there are no arguments or the key is absent, the flag defaults to false.
        val selectedForSong: Boolean = arguments?.getBoolean(EXTRA_LANGUAGE_FOR_SONG) ?: false
        setupViews(view)
        // The presenter call comes after setupViews so the adapter is already attached when
        // onLanguagesLoaded fills it.
        presenter.setBusy(selectedForSong)
    }

    // <-----------------------------------------------------------------------------------------> //

    override fun injectComponent(component: ComponentProvider) {
        super.injectComponent(component)
        // Injection fills the presenter field, which onViewCreated and the done listener both rely
        // on.
        component.languageBuilder().fragment(this).build().inject(this)
    }

    // <-----------------------------------------------------------------------------------------> //

    override fun onInitViews() {
        super.onInitViews()
        // Both the list and the progress container get bottom inset padding, so either one clears
        // the system bar while it is visible.
        recyclerView?.applyInsetsToPadding(Edge.BOTTOM)
        progressBar?.applyInsetsToPadding(Edge.BOTTOM)
    }

    // <-----------------------------------------------------------------------------------------> //

    override fun onLanguagesLoaded(allLanguages: List<Language>, selectedLanguages: List<Language>?) {
        progressBar?.setVisibility(View.GONE)
        recyclerView?.setVisibility(View.VISIBLE)
        // selectedLanguages may be null and is passed to the adapter unchanged; setSelection
        // returns the adapter, so the list is redrawn in one full notify.
        adapter.setSelection(allLanguages, selectedLanguages).notifyDataSetChanged()
        LoadingController.getInstance().setLoading(true)
    }

    // <-----------------------------------------------------------------------------------------> //

    override fun onLoadError() {
        progressBar?.setVisibility(View.GONE)
        context?.showToast(R.string.first_run_error)
        // A failed load still resets loading to true.
        LoadingController.getInstance().setLoading(true)
    }

    // <-----------------------------------------------------------------------------------------> //

    private fun setupViews(view: View) {
        val title: String = getString(R.string.title_language)
        val subtitle: String = ""
        val model = ToolbarModel(title, subtitle, ToolbarModel.NavigationIcon.ARROW, ToolbarModel.SideIcon.DONE)
        toolbarControl = ToolbarControl(view, model, getFragmentHost(), this)
        toolbarControl.setOnDoneClickListener {
            // An empty list counts as no selection, so the user gets the error toast and stays on
            // the screen.
            val langSelected: Boolean = adapter.getItems().any { it.isSelected }
            if (!langSelected) {
                context?.showToast(R.string.error_language)
                return@setOnDoneClickListener
            }
            // The full item list, selected and unselected alike, is handed over, so each item's
            // isSelected flag carries the choice.
            presenter.showList(adapter.getItems())
            activity?.onBackPressed()
        }
        recyclerView?.apply {
            layoutManager = LinearLayoutManager(this@LanguageFragment.context)
            // Turning off change animations lets rows redraw in place, without a crossfade, when
            // their selection changes.
            itemAnimator?.let { if (it is SimpleItemAnimator) it.supportsChangeAnimations = false }
            setHasFixedSize(true)
            adapter = this@LanguageFragment.adapter
        }
    }

    // <-----------------------------------------------------------------------------------------> //

    companion object {

        /**
         * The key is private, so newInstance is the only writer and onViewCreated the only reader.
         */
        private const val EXTRA_LANGUAGE_FOR_SONG = "EXTRA_LANGUAGE_FOR_SONG"

        fun newInstance(selectedForSong: Boolean): LanguageFragment {
            return LanguageFragment().apply {
                // The flag is stored in the fragment arguments, which the framework restores when
                // the fragment is recreated.
                arguments = Bundle().apply {
                    putBoolean(EXTRA_LANGUAGE_FOR_SONG, selectedForSong)
                }
            }
        }

    }

}
