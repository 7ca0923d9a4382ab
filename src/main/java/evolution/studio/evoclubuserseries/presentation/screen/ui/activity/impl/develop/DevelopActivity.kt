/*
 * Developer info screen: onCreate injects the presenter, sets the layout and asks the presenter to
 * refresh, and the presenter then drives the view through the ItemsView methods. clearItems
 * attaches the adapter, showItems pushes a new item list, and setListVisible switches between the
 * list and a progress bar. Clicks come back through DeveloperCallback: button items lead to
 * presenter calls or open the file screen, and key items copy their value to the clipboard. Toasts
 * are kept in one field so each new message replaces the last; onDestroy releases the presenter
 * and cancels any toast still showing.
 */
package evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.develop

import app.adapter.DeveloperInfoAdapter
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import callbacks3.ItemsView
import app.view.contract.SongListView
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.EvoApplication
import evolution.studio.evoclubuserseries.application.utils.Edge
import evolution.studio.evoclubuserseries.application.utils.applyInsetsToPadding
import evolution.studio.evoclubuserseries.application.utils.getSimCountryCode
import evolution.studio.evoclubuserseries.application.utils.showToast
import javax.inject.Inject
import app.menu.MenuItem2
import app.ui.BaseActivity

class DevelopActivity : BaseActivity(), ItemsView, DeveloperInfoAdapter.DeveloperCallback {

    @Inject
    lateinit var presenter: SongListView

    /**
     * These lazy lookups are only valid after setContentView, which onCreate runs before
     * setupViews first touches recyclerView.
     */
    private val recyclerView by lazy { findViewById<RecyclerView>(R.id.develop_recycler) }
    private val progressBar by lazy { findViewById<View>(R.id.progress_bar) }

    override fun onCreate(savedInstanceState: Bundle?) {
        EvoApplication.diComponent
            .developComponent()
            .activity(this)
            .build()
            .inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_develop)
        setupViews()
        // refresh is requested only after the layout and insets are set, so any view method it
        // triggers finds the views in place.
        presenter.refresh()
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.release()
        // Cancelling and clearing the toast keeps a pending message from outliving the screen.
        toast?.cancel()
        toast = null
    }

    override fun setListVisible(isVisible: Boolean) {
        // The list and the progress bar are always opposite: a visible list means a hidden
        // progress bar, and the reverse.
        recyclerView.visibility = if (isVisible) View.VISIBLE else View.GONE
        progressBar.visibility = if (isVisible) View.GONE else View.VISIBLE
    }

    override fun setupViews() {
        super.setupViews()
        recyclerView.applyInsetsToPadding(Edge.TOP, Edge.BOTTOM)
    }

    /**
     * The adapter is built at construction with this activity as its callback, but it is only
     * attached to the RecyclerView when clearItems runs.
     */
    private val adapter: DeveloperInfoAdapter = DeveloperInfoAdapter(this)

    override fun clearItems() {
        recyclerView.adapter = adapter
    }

    override fun showItems(items: List<MenuItem2>) {
        // setItems returns the adapter, so the chained call redraws the whole list; items appear
        // on screen only once clearItems has attached the adapter.
        adapter
            .setItems(items)
            .notifyDataSetChanged()
    }

    override fun getScreenName(): String = "Develop screen (main)"

    /**
     * Empty when no SIM country code is available.
     */
    override val searchQuery: String get() = getSimCountryCode().orEmpty()

    private var toast: Toast? = null

    override fun showMessage(message: String) {
        // Cancelling first means rapid messages replace each other instead of queuing.
        toast?.cancel()
        toast = showToast(message, Toast.LENGTH_SHORT)
    }

    override fun onButtonLongClick(item: MenuItem2.ButtonItem) {
        // Only checked button items react to a long click; toggle items ignore it.
        when (item) {
            is MenuItem2.ButtonItem.CheckedButtonItem -> presenter.showTrackDetails(item)
            is MenuItem2.ButtonItem.ToggleButtonItem -> Unit
        }
    }

    override fun onButtonClick(item: MenuItem2.ButtonItem) {
        // Toggle items go to the presenter, while checked items open the file screen with their
        // isChecked value.
        when (item) {
            is MenuItem2.ButtonItem.ToggleButtonItem -> presenter.showSelectedTrack(item)
            is MenuItem2.ButtonItem.CheckedButtonItem ->
                startActivity(DevelopFileActivity.newIntent(this, item.isChecked()))
        }
    }

    override fun onItemLongClick(item: MenuItem2.KeyItem) {
        // Only checked key items react to a long click; toggle key items ignore it.
        when (item) {
            is MenuItem2.KeyItem.CheckedKeyItem -> presenter.showPlaylistItem(item)
            is MenuItem2.KeyItem.ToggleKeyItem -> Unit
        }
    }

    override fun onItemClick(item: MenuItem2.KeyItem) {
        // An empty value shows a message instead of copying. If the clipboard service is
        // unavailable, nothing happens and no message is shown.
        if (item.getValue().isNotEmpty()) {
            ContextCompat.getSystemService(this, ClipboardManager::class.java)?.let { manager ->
                val data = ClipData.newPlainText(item.getKey(), item.getValue())
                // The clip's label is the item key and its text is the item value.
                manager.setPrimaryClip(data)
                showMessage("Text copied to clipboard")
            }
        } else {
            showMessage("Nothing to copy")
        }
    }

    companion object {

        fun newIntent(context: Context): Intent = Intent(context, DevelopActivity::class.java)
    }
}
