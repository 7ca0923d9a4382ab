/*
 * Shows the lyrics of one song and lets the user retry when loading fails. `newInstance` packs
 * artist, song id, song name and two colours into the arguments, and lazy properties read them
 * back. `onViewCreated` binds the base screen to `presenter`, styles the toolbar, puts the screen
 * into its loading state and calls `presenter.showMessage(songId)`. The answer arrives through the
 * `LyricsView` callbacks: `showLyrics` reveals either the empty-message text or the scrolling
 * lyrics, and `close` reveals the retry container. The global `LoadingController` is switched off
 * at inflation and switched back on only by those two callbacks.
 */
package app.lyrics

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import toolbar.ToolbarControl
import app.di4.ComponentProvider
import loading.LoadingController
import app.presenter.view2.MessageView
import app.ui.BaseScreenFragment
import app.view.LyricsView
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.Edge as InsetEdge
import evolution.studio.evoclubuserseries.application.utils.applyInsetsToPadding
import evolution.studio.evoclubuserseries.application.utils.fragmentViewBinding
import evolution.studio.evoclubuserseries.presentation.view.container.RelativeFlipLayout
import javax.inject.Inject
import toolbar.ToolbarModel

class LyricsFragment : BaseScreenFragment(), LyricsView, View.OnClickListener {
    private val parentContainer: RelativeFlipLayout by fragmentViewBinding(R.id.parent_container)
    private val progressContainer: View?     by fragmentViewBinding(R.id.progress_container)
    private val connectionContainer: View?   by fragmentViewBinding(R.id.lyrics_retry_container)
    private val messageText: View?           by fragmentViewBinding(R.id.lyrics_empty_text)
    private val lyricScrollView: NestedScrollView? by fragmentViewBinding(R.id.lyrics_scroll_view)
    private val lyricsText: TextView?        by fragmentViewBinding(R.id.lyrics_text)

    @Inject lateinit var presenter: MessageView

    private lateinit var toolbarControl: ToolbarControl

    /**
     * Lazy, so the arguments set by `newInstance` are read on first use; a missing key or a null
     * `arguments` both give an empty string.
     */
    private val artistName: String by lazy { arguments?.getString(EXTRA_ARTIST_NAME, "").orEmpty() }
    private val songName: String by lazy { arguments?.getString(EXTRA_SONG_NAME, "").orEmpty() }
    private val songId: String by lazy { arguments?.getString(EXTRA_SONG_ID, "").orEmpty() }
    /**
     * `getInt` falls back to white when the key is absent, and the elvis operator covers a null
     * `arguments`.
     */
    private val toolbarColor: Int by lazy { arguments?.getInt(EXTRA_COLOR_TOOLBAR, Color.WHITE) ?: Color.WHITE }
    private val iconColor: Int by lazy { arguments?.getInt(EXTRA_COLOR_ICON, Color.WHITE) ?: Color.WHITE }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        // This stays off until `showLyrics` or `close` runs, so the presenter's answer is what
        // turns it back on.
        LoadingController.getInstance().setEnabled(false)
        return inflater.inflate(R.layout.fragment_lyrics, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // `presenter` is lateinit and must be set through `injectComponent` before this point, or
        // this access throws `UninitializedPropertyAccessException`.
        super.bindView(view, savedInstanceState, presenter)
        setupToolbar(view)
        presenter.showMessage(songId)
    }

    private fun setupToolbar(view: View) {
        val toolbarModel = ToolbarModel(
            title = songName,
            subtitle = "",
            navigationIcon = ToolbarModel.NavigationIcon.ARROW,
            sideIcon = ToolbarModel.SideIcon.NONE,
        )
        toolbarControl = ToolbarControl(view, toolbarModel, fragmentHost, this)
        // The colours are applied after `ToolbarControl` is built, so they override whatever the
        // toolbar layout sets.
        toolbarControl.rootView().setBackgroundColor(toolbarColor)
        toolbarControl.titleView().setTextColor(iconColor)
        toolbarControl.subtitleView().setTextColor(iconColor)
        toolbarControl.navigationIcon().setColorFilter(iconColor)
        // The retry button is routed to `onClick`, which matches it by id.
        view.findViewById<View>(R.id.lyrics_retry_button).setOnClickListener(this)

        // This is the loading state: only the progress container shows until a callback swaps it
        // for lyrics, the message or retry.
        progressContainer?.visibility = View.VISIBLE
        connectionContainer?.visibility = View.GONE
        messageText?.visibility = View.GONE
        lyricScrollView?.visibility = View.GONE
    }

    override fun injectComponent(component: ComponentProvider) {
        super.injectComponent(component)
        // This builds a component with this fragment as listener and passes the fragment to it,
        // which is where `presenter` is expected to be set.
        component.nodeCallbackBuilder().withListener(this).build().accept(this)
    }

    override fun onInitViews() {
        super.onInitViews()
        // These three containers can sit at the bottom edge, so each gets the bottom inset as
        // padding.
        lyricScrollView?.applyInsetsToPadding(InsetEdge.BOTTOM)
        connectionContainer?.applyInsetsToPadding(InsetEdge.BOTTOM)
        progressContainer?.applyInsetsToPadding(InsetEdge.BOTTOM)
    }

    /**
     * This is the failure path: the retry container replaces the progress, while the lyrics and
     * the message stay hidden.
     */
    override fun close() {
        progressContainer?.visibility = View.GONE
        connectionContainer?.visibility = View.VISIBLE
        hideLoading()
        LoadingController.getInstance().setEnabled(true)
    }

    override fun showLyrics(lyrics: String) {
        progressContainer?.visibility = View.GONE
        hideLoading()

        // If the presenter passes the literal string "false", only the message text appears. Any
        // other value, including an empty string, is shown as lyrics in the scroll view.
        if (lyrics == "false") {
            messageText?.visibility = View.VISIBLE
        } else {
            lyricScrollView?.apply {
                visibility = View.VISIBLE
            }
            lyricsText?.text = lyrics
        }
        // Loading is re-enabled after either branch, matching the disable done in `onCreateView`.
        LoadingController.getInstance().setEnabled(true)
    }

    fun getFlipLayout(): RelativeFlipLayout = parentContainer

    /**
     * For example, artist "A" and song "B" give "Song Lyrics - A : B"; missing arguments leave
     * both parts empty.
     */
    override fun getScreenName(): String = "Song Lyrics - $artistName : $songName"

    override fun onClick(v: View) {
        when (v.id) {
            R.id.lyrics_retry_button -> {
                // Retry returns to the loading state used at setup. The scroll view and message
                // are already hidden, because `close` only reveals the retry container.
                hideError()
                progressContainer?.visibility = View.VISIBLE
                connectionContainer?.visibility = View.GONE
                presenter.showMessage(songId)
            }
        }
    }

    companion object {
        private const val EXTRA_ARTIST_NAME = "EXTRA_ARTIST_NAME"
        private const val EXTRA_SONG_ID = "EXTRA_SONG_ID"
        private const val EXTRA_SONG_NAME = "EXTRA_SONG_NAME"
        private const val EXTRA_COLOR_TOOLBAR = "EXTRA_COLOR_TOOLBAR"
        private const val EXTRA_COLOR_ICON = "EXTRA_COLOR_ICON"

        fun newInstance(
            artistName: String, songId: String, songName: String,
            toolbarColor: Int, iconColor: Int
        ) = LyricsFragment().apply {
            // The arguments are attached before anything reads the lazy properties, which depend
            // on them.
            val args = Bundle()
            args.putString(EXTRA_ARTIST_NAME, artistName)
            args.putString(EXTRA_SONG_ID, songId)
            args.putString(EXTRA_SONG_NAME, songName)
            args.putInt(EXTRA_COLOR_TOOLBAR, toolbarColor)
            args.putInt(EXTRA_COLOR_ICON, iconColor)
            arguments = args
        }
    }
}
