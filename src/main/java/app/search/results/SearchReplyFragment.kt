/*
 * Builds a song request form with song, artist and comment fields, and passes the three strings to
 * the injected presenter when submit is tapped. onViewCreated sets up the toolbar, attaches text
 * watchers and the click listener, then installs a window-insets listener that keeps the submit
 * container above the bottom inset. The ItemView methods toggle the progress view or queue dialogs
 * that show only while the fragment is resumed. The keyboard is hidden on pause and before each
 * submit.
 */
package app.search.results

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import callbacks.DetailsCallback
import app.dialog.AlertDialogLauncher
import app.di4.ComponentProvider
import app.ui.BaseScreenFragment
import app.view2.ItemView
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.Edge
import evolution.studio.evoclubuserseries.application.utils.addTextWatcher
import evolution.studio.evoclubuserseries.application.utils.applyInsetToMargin
import evolution.studio.evoclubuserseries.application.utils.clearFocusAndHideKeyboard
import evolution.studio.evoclubuserseries.application.utils.fragmentViewBinding
import evolution.studio.evoclubuserseries.application.utils.getMargins
import evolution.studio.evoclubuserseries.application.utils.getPadding
import evolution.studio.evoclubuserseries.application.utils.requestInsetsWhenAttached
import evolution.studio.evoclubuserseries.presentation.view.container.RelativeFlipLayout
import javax.inject.Inject
import toolbar.ToolbarControl
import toolbar.ToolbarModel
import ui.adapter2.ReplyAdapter

/**
 * Search tab "Request a song" submit UI.
 */
class SearchReplyFragment : BaseScreenFragment(), ItemView {

    companion object {
        fun newInstance(): SearchReplyFragment = SearchReplyFragment()
    }

    /**
     * Lateinit, so it must be set before the first submit tap, because reading an unset lateinit
     * throws.
     */
    @Inject
    lateinit var presenter: DetailsCallback

    /**
     * Lazy, so the context is read on first use, which happens in updateSubmitEnabled after a text
     * change while the view exists.
     */
    private val adapter: ReplyAdapter by lazy { ReplyAdapter(context) }
    private val dialogHelper by lazy { AlertDialogLauncher(childFragmentManager) }
    val parentContainer: RelativeFlipLayout? by fragmentViewBinding(R.id.search_reply_parent_container)
    private val songEnter: EditText? by fragmentViewBinding(R.id.search_reply_song_enter)
    private val artistEnter: EditText? by fragmentViewBinding(R.id.search_reply_artist_enter)
    private val commentEnter: EditText? by fragmentViewBinding(R.id.search_reply_comment_enter)
    private val submitContainer: View? by fragmentViewBinding(R.id.search_reply_submit_container)
    private val submitText: TextView? by fragmentViewBinding(R.id.search_reply_submit_text)
    private val progressBar: View? by fragmentViewBinding(R.id.search_reply_progress_bar)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_search_reply, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupHeader(view)
        // No initial updateSubmitEnabled call is made here, so the submit control keeps its layout
        // state until the first text change.
        bindListeners()
        // Insets are set up before onScreenReady runs.
        onInitViews()
        onScreenReady()
    }

    /**
     * Hides the keyboard for all three fields when the screen leaves the foreground, so it does
     * not stay open over the next screen.
     */
    override fun onPause() {
        super.onPause()
        activity?.let { activity ->
            activity.clearFocusAndHideKeyboard(
                songEnter,
                artistEnter,
                commentEnter
            )
        }
    }

    override fun getScreenName(): String = "Request a song"

    override fun setVisible(visible: Boolean) {
        progressBar?.isVisible = visible
    }

    /**
     * Hands this fragment to the component builder through both withValue and onValue.
     */
    override fun injectComponent(component: ComponentProvider) {
        super.injectComponent(component)
        component.listCallbackBuilder()
            .withValue(this)
            .build()
            .onValue(this)
    }

    override fun onInitViews() {
        super.onInitViews()
        submitContainer?.let { view ->
            val targetPadding = view.getPadding()
            // These are captured once, before any inset is applied, so every inset pass starts
            // from the layout's own margins.
            val targetMargins = view.getMargins()
            // True only for the first inset dispatch. The first call passes shouldAnimate = false
            // and every later call passes true, so only later inset changes animate.
            var requestedMargins = true
            ViewCompat.setOnApplyWindowInsetsListener(view) { v, insets ->
                v.applyInsetToMargin(Edge.BOTTOM, insets, targetMargins, shouldAnimate = !requestedMargins)
                requestedMargins = false
                insets
            }
            view.requestInsetsWhenAttached()
        }
    }

    override fun showLoading() {
        // Deferred until resumed so the dialog is never shown while stopped. Dismissing it
        // navigates back through the activity.
        lifecycleScope.launchWhenResumed {
            dialogHelper.showDismissDialog {
                activity?.onBackPressed()
            }
        }
    }

    override fun setProgress(resId: Int) {
        // Shows the message for resId as a dialog, with the same resumed-only deferral as
        // showLoading.
        lifecycleScope.launchWhenResumed {
            dialogHelper.showMessageDialog(resId)
        }
    }

    private fun setupHeader(view: View) {
        // Returns without building a toolbar if the fragment is detached.
        val context = context ?: return
        val model = ToolbarModel(
            title = context.getString(R.string.search_reply_title),
            subtitle = "",
            navigationIcon = ToolbarModel.NavigationIcon.ARROW,
            sideIcon = ToolbarModel.SideIcon.NONE
        )
        ToolbarControl(view, model, getFragmentHost(), this)
    }

    private fun bindListeners() {
        songEnter?.addTextWatcher { updateSubmitEnabled() }
        artistEnter?.addTextWatcher { updateSubmitEnabled() }
        commentEnter?.addTextWatcher { updateSubmitEnabled() }
        submitText?.setOnClickListener {
            // Missing fields read as empty strings, so the presenter always gets three non-null
            // values.
            val song = songEnter?.text?.toString().orEmpty()
            val artist = artistEnter?.text?.toString().orEmpty()
            val comment = commentEnter?.text?.toString().orEmpty()
            activity?.let { activity ->
                activity.clearFocusAndHideKeyboard(
                    songEnter,
                    artistEnter,
                    commentEnter
                )
            }
            presenter.onDetailsChanged(song, artist, comment)
        }
    }

    /**
     * Only song and artist decide the result, and the comment stays optional.
     */
    private fun updateSubmitEnabled() {
        val hasSong = songEnter?.text?.toString().orEmpty().isNotEmpty()
        val hasArtist = artistEnter?.text?.toString().orEmpty().isNotEmpty()
        val enabled = hasSong && hasArtist
        // Skips restyling when the state is unchanged. For example, with song "a", typing "b" into
        // an empty artist field flips the state to true and calls the adapter once, while further
        // keystrokes return here. If submitText is null, null never equals enabled, so the code
        // still reaches the adapter.
        if (submitText?.isEnabled == enabled) return

        submitText?.isEnabled = enabled
        adapter.setSubmitEnabled(submitContainer, submitText, enabled)
    }
}
