/*
 * Shows the playback queue and switches between three states: a progress spinner, a
 * console-connect prompt and a swipe-to-refresh list with a song counter. Views are looked up from
 * the current root on every access, so they are null outside the view's lifetime and every use
 * goes through safe calls. Data comes from the host activity's player: the fragment registers
 * itself as the player's listener, asks for data through player.refresh() and receives callbacks
 * such as setQueue and onQueueUpdated. The presenter must be injected before the view is built,
 * because setupViews and the lazy adapter both read it.
 */
package app.catalog

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.adapter.QueueAdapter
import app.di4.ComponentProvider
import app.dialog.FinishDialogLauncher
import app.dialog4.QueueAboutDialog
import app.dialog4.QueueChangeDialog
import app.presenter.view2.FormView
import app.song.Artist
import app.song.SongQueue
import app.ui.BaseFragment
import base.RefreshableFragment
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.Edge
import evolution.studio.evoclubuserseries.application.utils.applyInsetsToPadding
import evolution.studio.evoclubuserseries.application.utils.getColorCompat
import evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.ConnectActivity
import evolution.studio.evoclubuserseries.presentation.view.container.RelativeFlipLayout
import navigation.HostCallbacks
import toolbar.ToolbarModel
import listener.ArtistClickListener
import listener.SongResultListener
import toolbar.ToolbarControl
import view.QueueView
import loading.LoadingController

class QueueFragment : BaseFragment(), QueueView, QueueAdapter.QueueCallback, RefreshableFragment {

    lateinit var presenter: FormView

    /**
     * Each getter runs findViewById again on every read and returns null before onCreateView or
     * after the view is destroyed.
     */
    val parentContainer: RelativeFlipLayout?
        get() = view?.findViewById(R.id.parent_container)

    private val refreshLayout: SwipeRefreshLayout?
        get() = view?.findViewById(R.id.queue_refresh_layout)

    private val recyclerView: RecyclerView?
        get() = view?.findViewById(R.id.queue_recycler)

    private val progressContainer: View?
        get() = view?.findViewById(R.id.progress_container)

    private val retryContainer: View?
        get() = view?.findViewById(R.id.console_connect_container)

    private val noteImage: ImageView?
        get() = view?.findViewById(R.id.note_image)

    private val songCountText: TextView?
        get() = view?.findViewById(R.id.song_count_text)

    /**
     * Created on first access, which is in setupViews, so presenter.getSize() is read once and
     * later changes are not passed to the adapter.
     */
    private val queueAdapter by lazy { QueueAdapter(presenter.getSize(), this) }

    /**
     * Uses childFragmentManager, so the dialogs it shows belong to this fragment.
     */
    private val dialogManager: FinishDialogLauncher by lazy {
        FinishDialogLauncher(childFragmentManager)
    }

    /**
     * Resolved through the activity on each read; it is null when the fragment is detached or the
     * activity does not implement HostCallbacks.
     */
    private val player get() = (activity as? HostCallbacks)?.player

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The loading flag is cleared when the view is inflated; setQueue sets it again once a
        // list arrives.
        LoadingController.setLoading(false)
        return inflater
            .inflate(R.layout.fragment_queue, container, false)
    }


    override fun setFavorite(isFavorite: Boolean) {
        // The dialog waits until the lifecycle is at least STARTED, but the refresh below runs at
        // once.
        lifecycleScope.launchWhenStarted {
            dialogManager.showOptionDialog(isFavorite)
        }
        player?.refresh()
    }

    override fun onPause() {
        super.onPause()
        // Unregisters so the player does not call into a paused fragment; onResume registers it
        // again.
        player?.listener = null
    }

    override fun onResume() {
        super.onResume()
        player?.listener = this@QueueFragment
        // In the checked state, no refresh is requested: the connect prompt replaces the list and
        // the player's count is cleared with an empty string.
        if (presenter.isChecked()) {
            retryContainer?.visibility = View.VISIBLE
            refreshLayout?.visibility = View.GONE
            player?.setSongCount("")
            noteImage?.visibility = View.INVISIBLE
            songCountText?.visibility = View.INVISIBLE
        } else {
            // Swaps the connect prompt for the spinner before asking the player to refresh, so the
            // user sees loading instead of a stale prompt.
            if (retryContainer?.visibility == View.VISIBLE) {
                retryContainer?.visibility = View.GONE
                progressContainer?.visibility = View.VISIBLE
            }
            player?.refresh()
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        bindView(view, savedInstanceState, presenter)
        setupViews(view)

        // Registered here and in onResume, so callbacks arrive even before the first resume.
        player?.listener = this@QueueFragment
    }


    override fun injectComponent(component: ComponentProvider) {
        super.injectComponent(component)
        component.fragmentComponentBuilder()
            .setFragment(this)
            .build()
            .inject(this)
    }

    override fun onInitViews() {
        super.onInitViews()
        // All three state containers get bottom inset padding, whichever one is visible.
        recyclerView?.applyInsetsToPadding(Edge.BOTTOM)
        progressContainer?.applyInsetsToPadding(Edge.BOTTOM)
        retryContainer?.applyInsetsToPadding(Edge.BOTTOM)
    }

    override fun onScreenEnabled() {
        super.onScreenEnabled()
        player?.refresh()
    }

    override fun refresh() {
        player?.refresh()
    }

    override fun showCurrentlyPlaying(text: String) = presenter.setName(text)

    override fun setQueue(list: List<SongQueue>) {
        LoadingController.setLoading(true)
        refreshLayout?.visibility = View.VISIBLE
        // Stops the swipe spinner; setItems returns the adapter, which then fully rebinds.
        refreshLayout?.isRefreshing = false
        queueAdapter.setItems(list).notifyDataSetChanged()
    }

    /**
     * The UI is not changed here; it only broadcasts a PLACE_MAIN intent carrying a sync-register
     * command, and only while a context is attached.
     */
    override fun showNetworkError() {
        context?.let {
            val intent = Intent("PLACE_MAIN").apply {
                putExtra("NAME_COMMAND", "COMMAND_MAIN_SYNC_REGISTER")
                putExtras(Intent())
            }
            it.sendBroadcast(intent)
        }
    }

    /**
     * Despite its name, this switches the screen to the connect prompt and hides the list and
     * counters.
     */
    override fun refreshQueue() {
        progressContainer?.visibility = View.GONE
        retryContainer?.visibility = View.VISIBLE
        recyclerView?.visibility = View.GONE
        noteImage?.visibility = View.INVISIBLE
        songCountText?.visibility = View.INVISIBLE
    }

    override fun getScreenName() = "Queue"

    override fun onQueueUpdated() {
        // isValid is read once and decides both the counter branch and the final container
        // visibility, so both stay consistent.
        val isValid = presenter.isValid()
        progressContainer?.visibility = View.GONE

        if (isValid) {
            // The count is the adapter's current item count, so with five songs from the last
            // setQueue, "5" is shown and sent to the player.
            val songCountText = queueAdapter.itemCount.toString()

            noteImage?.visibility = View.VISIBLE // показываем иконку с примечанием
            noteImage?.setColorFilter(Color.WHITE)

            // this. is needed because the local string shadows the property.
            this.songCountText?.visibility = View.VISIBLE // показываем текст с количеством треков
            this.songCountText?.text = songCountText

            player?.setSongCount(songCountText)
        } else {
            noteImage?.visibility = View.INVISIBLE
            // The local string is scoped to the if block, so here the name refers to the TextView
            // property.
            songCountText?.visibility = View.INVISIBLE
        }

        retryContainer?.visibility = if (isValid) View.GONE else View.VISIBLE
        recyclerView?.visibility = if (isValid) View.VISIBLE else View.GONE
    }

    override fun updateQueueData(response: String) = presenter.setEmail(response)

    /**
     * A null code is passed through to the adapter unchanged.
     */
    override fun showPlayCode(code: Int?) {
        queueAdapter.setSelectedId(code)
    }

    override fun onItemClick(item: SongQueue, showDialog: Boolean) {
        // A true flag opens the options dialog; otherwise loading is reset and the song goes to
        // the activity if it implements SongResultListener.
        when (showDialog) {
            true -> showItemDialog(item)
            else -> {
                LoadingController.setLoading(false)
                (activity as? SongResultListener)?.onSongSelected(item.song)
            }
        }
    }

    private fun setupViews(view: View) {
        // Настройка общего header
        val header = ToolbarModel(
            title = getString(R.string.menu_item_queue),
            subtitle = "",
            navigationIcon = ToolbarModel.NavigationIcon.HAMBURGER,
            sideIcon = ToolbarModel.SideIcon.NONE
        )
        // This is a hard cast: the host activity must implement HeaderCallbacks, or a
        // ClassCastException is thrown.
        val headerCallbacks = activity as ToolbarControl.HeaderCallbacks
        ToolbarControl(view, header, headerCallbacks, this)

        // Явно скрываем примечание до загрузки списка
        noteImage?.visibility = View.INVISIBLE
        songCountText?.visibility = View.INVISIBLE


        // Настройка RecyclerView
        recyclerView?.layoutManager = LinearLayoutManager(context)
        // Fixed size tells the list its bounds do not depend on its contents; change animations
        // are turned off so rebinds happen without a crossfade.
        recyclerView?.setHasFixedSize(true)
        (recyclerView?.itemAnimator as? SimpleItemAnimator)?.supportsChangeAnimations = false
        recyclerView?.adapter = queueAdapter

        // Console connect button
        view.findViewById<View>(R.id.console_connect_button).setOnClickListener {
            startActivity(Intent(context, ConnectActivity::class.java))
        }

        // Show either the connect prompt or the progress, depending on the presenter state
        val isValid = presenter.isValid()
        // Initial state: when valid, the spinner shows until onQueueUpdated; otherwise the connect
        // prompt shows.
        retryContainer?.visibility = if (isValid) View.GONE else View.VISIBLE
        progressContainer?.visibility = if (isValid) View.VISIBLE else View.GONE

        // Swipe-to-refresh configuration
        refreshLayout?.apply {
            // A pull resets the loading flag and asks the player for data; setQueue later stops
            // the spinner.
            setOnRefreshListener {
                LoadingController.setLoading(false)
                player?.refresh()
            }
            // The scheme color is set only while a context is available.
            this@QueueFragment.context?.getColorCompat(R.color.colorDefault)?.let { setColorSchemeColors(it) }
        }
    }

    private fun showItemDialog(item: SongQueue) {
        // Nothing is shown when the fragment has no context.
        context?.let { context ->
            val artist = Artist.Builder()
                .setId(item.song.artistId)
                .setName(item.song.artistName)
                .build()

            // Each click handler dismisses the dialog; the change handler dismisses it first and
            // then opens the change dialog with the same item and player.
            val dialog = QueueAboutDialog(context, item).apply {
                changeContainer.setOnClickListener {
                    dismiss()
                    QueueChangeDialog(context, item, player, activity as? HostCallbacks).show()
                }

                deleteContainer.setOnClickListener {
                    player?.playSong(item)
                    dismiss()
                }

                favoriteView.setOnClickListener {
                    presenter.setPhoto(item.song)
                    dismiss()
                }

                artistContainer.setOnClickListener {
                    (activity as? ArtistClickListener)?.onArtistClicked(artist)
                    dismiss()
                }
            }

            dialog.show()
        }
    }
}
