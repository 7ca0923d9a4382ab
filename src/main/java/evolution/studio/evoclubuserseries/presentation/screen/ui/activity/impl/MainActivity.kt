/*
 * Hosts the main screen: a drawer whose menu picks a root screen, a fragment container where
 * further screens are pushed, a banner overlay and a profile header, with MainPresenter driving
 * most state through the view interfaces implemented here. Root screens enter through
 * openMenuScreen, which clears the back stack and replaces the container. Pushed screens go
 * through commitScreen, which adds them and records a tag in fragmentTags, and onBackPressed and
 * popScreen unwind that list. menuState is shared with the drawer toggle and the chat dialog.
 * Fragment changes and dialogs wait for the resumed state, and isResumed gates commits and pops
 * while paused.
 */
package evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl

import app.profile.SettingsFragment as AccountFragment
import app.profile.ProfileFragment as LoginFragment
import ads.AdManager
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.core.view.ViewCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import banner.BannerTarget
import app.ui.BaseActivity
import app.ui.BaseFragment
import base.RefreshableFragment
import eventbus.EventSink as BusManager
import choose.club.ClubFragment
import choose.club.ChooseClubFragment
import app.collections.CollectionsFragment
import com.google.android.material.navigation.NavigationView
import com.squareup.picasso.Picasso
import com.squareup.picasso.Target
import app.song.current.CurrentArtistFragment as ArtistFragment
import app.song.current.CurrentSongFragment as SongFragment
import app.dialog4.QueueResultDialog as EditOrderDialog
import app.dialog4.OrderActionDialog
import drawables.BitmapHolderDrawable
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.EvoApplication
import evolution.studio.evoclubuserseries.application.utils.Edge as InsetEdge
import evolution.studio.evoclubuserseries.application.utils.applyInsetToPadding as applyInsets
import evolution.studio.evoclubuserseries.application.utils.activityViewLazy
import evolution.studio.evoclubuserseries.application.utils.blurBitmap
import evolution.studio.evoclubuserseries.application.utils.createProgressDialog
import evolution.studio.evoclubuserseries.application.utils.createViewIntent
import evolution.studio.evoclubuserseries.application.utils.getColorCompat
import evolution.studio.evoclubuserseries.application.utils.LogUtils.logThrowable as logError
import evolution.studio.evoclubuserseries.application.utils.overrideCloseTransition
import evolution.studio.evoclubuserseries.application.utils.overrideOpenTransition
import evolution.studio.evoclubuserseries.application.utils.getMargins as recordInitialMargin
import evolution.studio.evoclubuserseries.application.utils.getPadding as recordInitialPadding
import evolution.studio.evoclubuserseries.application.utils.requestInsetsWhenAttached as requestApplyInsetsWhenAttached
import evolution.studio.evoclubuserseries.application.utils.resetTextSizeForFontScale
import evolution.studio.evoclubuserseries.application.utils.shareApp
import evolution.studio.evoclubuserseries.application.utils.showDialogSafely
import evolution.studio.evoclubuserseries.application.utils.showToast
import evolution.studio.evoclubuserseries.application.utils.disableInteraction
import evolution.studio.evoclubuserseries.application.utils.enableInteraction
import evolution.studio.evoclubuserseries.data.model.`object`.PickerData
import evolution.studio.evoclubuserseries.data.model.`object`.SearchResultCpp
import evolution.studio.evoclubuserseries.presentation.receiver.ConsoleReceiver
import app.state2.PhotoFormat as OrderFormat
import app.dialog.FinishDialogLauncher
import app.dialog.OrderDialogRouter
import app.ui.ScreenListener
import app.search.results.SearchFragment as LookupFragment
import app.catalog.CatalogFragment
import app.catalog.ChatFragment
import app.catalog.FavoriteFragment as FavoritesFragment
import app.catalog.QueueFragment
import app.song.Artist
import app.song.OpenPage as Banner
import app.song.ChatMessage
import app.song.Song
import app.song.SongDetails
import app.song.Playlist as SongInfo
import app.song.UserProfile
import app.presentation.FlagStore as DeepLinkNavigator
import app.presentation.DeepLinkRouter
import app.ui.fragment.UpdateFragment as PageFragment
import picker.PickerFragment
import presenter.MainPresenter
import receivers.CommandReceiver
import receivers.ConnectivityReceiver
import app.order.OrderResult as QueryResult
import search.NativeSearch
import search.SearchHost
import app.presenter.view2.MainView as SearchPresenter
import search.SongActions
import connect.TableFragment
import app.search2.SearchLibrarySetupTask as SearchSetupTask
import toolbar.ToolbarControl
import toolbar.ToolbarMenu
import toolbar.ViewState
import views.MainView
import javax.inject.Inject
import navigation.HostCallbacks
import host.HostLifecycle
import flags.FeatureFlag
import evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.develop.DevelopActivity

/**
 * Most interface methods here either forward to the presenter or route into commitScreen,
 * openMenuScreen, the dialog router or the banner helpers below.
 */
class MainActivity :
    BaseActivity(), MainView, SearchHost, SongActions, ToolbarMenu.Listener,
    BannerTarget.Listener, ToolbarControl.Listener, DeepLinkRouter.DeepLinkCallback,
    NavigationView.OnNavigationItemSelectedListener, NativeSearch, ScreenListener, HostCallbacks {

    companion object {
        /**
         * Loads the JNI library that backs setupSearchLibrary and searchByQuery; it runs once when
         * the class is first initialized, before any instance can call them.
         */
        init {
            System.loadLibrary("native-search")
        }

        @JvmStatic
        fun newIntent(context: Context, openJson: String, useLastDb: Boolean, isFirstLoginRun: Boolean): Intent {
            return Intent(context, MainActivity::class.java)
                .putExtra("EXTRA_SPLASH_OPEN_JSON", openJson)
                .putExtra("EXTRA_MAIN_USE_LAST_DB", useLastDb)
                .putExtra("EXTRA_MAIN_FIRST_LOGIN_RUN", isFirstLoginRun)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }

    /**
     * Native implementations from the library loaded in the companion; onCreate starts a
     * SearchSetupTask with this activity.
     */
    external override fun setupSearchLibrary(librariesPath: String): Boolean
    external override fun searchByQuery(query: String, isPrioritizeIntersection: Boolean): SearchResultCpp

    @Inject
    lateinit var presenter: MainPresenter
    @Inject
    lateinit var busManager: BusManager
    /**
     * registerSync and unregisterSync check isInitialized before touching this receiver.
     */
    @Inject
    lateinit var syncReceiver: BroadcastReceiver
    /**
     * Tags of the tracked fragments, oldest first, named "Fragment N" with N their depth. The last
     * entry is the top screen that trackedTopFragment looks up, and the list size picks the case
     * in onBackPressed.
     */
    private val fragmentTags = mutableListOf<String>()
    /**
     * selectedIndex is the menu item whose screen is shown, itemCount the item chosen but not
     * opened yet, visible the wanted chat item visibility and loading whether a menu switch is in
     * progress.
     */
    private val menuState = ViewState()
    /**
     * Kept in a field because Picasso holds a Target only weakly, so a local target could be
     * collected before the banner image arrives.
     */
    private val bannerTarget = BannerTarget(this, this)
    private val drawerLayout: DrawerLayout? by activityViewLazy(R.id.drawer_layout)
    private val navigationView: NavigationView? by activityViewLazy(R.id.navigation_view)
    private val bannerContainer: View? by activityViewLazy(R.id.banner_container)
    private val bannerImage: ImageView? by activityViewLazy(R.id.banner_image)

    private val bannerCancelImage: ImageView? by activityViewLazy(R.id.banner_cancel_image)

    private val bannerBackgroundImage: ImageView? by activityViewLazy(R.id.banner_background_image)
    private var headerView: View? = null
    private var headerBackgroundImage: ImageView? = null
    private var avatarImage: ImageView? = null
    /**
     * Receives the avatar download started by loadAvatar: a failure falls back to the placeholder
     * images and a success goes to showAvatar. It is a field for the same weak-reference reason as
     * bannerTarget.
     */
    private val profileTarget = object : Target {
        override fun onBitmapFailed(e: Exception?, errorDrawable: Drawable?) {
            showAvatarPlaceholder()
        }

        override fun onBitmapLoaded(bitmap: Bitmap?, from: Picasso.LoadedFrom?) {
            showAvatar(bitmap)
        }

        override fun onPrepareLoad(placeHolderDrawable: Drawable?) {
        }
    }
    /**
     * These header and badge views are set in setupDrawerHeader and stay null until then; every
     * use is null-safe.
     */
    private var avatarTableContainer: View? = null
    private var avatarTableTitleText: TextView? = null
    private var avatarTableText: TextView? = null
    private var queueBadgeText: TextView? = null
    private var chatBadgeText: TextView? = null

    /**
     * Read by commitScreen and popScreen, which skip fragment work while the activity is paused.
     */
    private var isResumed = false

    private var toast: Toast? = null

    /**
     * Action of the banner being loaded or shown. handled turns true when the banner fades in and
     * is read by onBackPressed; the field is cleared once the banner hides or its action runs.
     */
    private var pendingAction: Banner? = null

    /**
     * Started in onCreate only when the presenter has a title, and cancelled in onDestroy.
     */
    private var loadTask: SearchSetupTask? = null
    private val dialogRouter by lazy { OrderDialogRouter(supportFragmentManager) }
    private val finishDialogLauncher by lazy { FinishDialogLauncher(supportFragmentManager) }
    /**
     * The receivers are lazy so they are built only after injection has set presenter, which they
     * are given. They are registered in onCreate and unregistered in onDestroy.
     */
    private val commandReceiver by lazy { CommandReceiver.build(presenter) }
    private val connectivityReceiver by lazy { ConnectivityReceiver(presenter) }
    private val consoleReceiver by lazy { ConsoleReceiver.create(presenter) }
    /**
     * Guards showLostWifiDialog so only one lost-connection dialog is queued or shown at a time.
     * It is set back to true by the reconnect button and by onDialogDismissed, not by the dialog's
     * dismiss listener.
     */
    private var canShowLostWifi = true
    private var lostWifiDialog: DialogFragment? = null
    private val progressDialog by lazy { createProgressDialog() }
    private val deepLinkRouter: DeepLinkNavigator = DeepLinkRouter(this)

    override fun showQueueRemoveDeny() {
        // Dialogs are posted through launchWhenResumed so they are shown only while resumed, never
        // after the state is saved; the other dialog methods below use the same pattern.
        lifecycleScope.launchWhenResumed {
            dialogRouter.showQueueRemoveDeny()
        }
    }

    @SuppressLint("HardwareIds")
    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate, so presenter, busManager and syncReceiver are set
        // before the base class or any restored fragment runs.
        EvoApplication.diComponent
            .mainActivityComponentBuilder()
            .activity(this)
            .build()
            .inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        presenter.onResume()
        // Makes the catalog the pending item, so the first openMenuScreen from setupNavigation
        // opens the catalog.
        menuState.itemCount = R.id.item_catalog

        // Search setup starts only when the presenter returns a non-null title, which is handed to
        // the task.
        presenter.getTitle()?.run {
            this@MainActivity.loadTask = SearchSetupTask(this@MainActivity, this).also { it.execute() }
        }

        // Requires a profile on the presenter; a null user throws here, before any view is set up.
        val profile = presenter.user!!
        // The header must exist before setupViews, which installs the inset listener on it.
        setupDrawerHeader(profile)
        loadAvatar(profile)
        setupNavigation(savedInstanceState)
        setupViews()
        // The two private actions are registered as not exported, so only this app can deliver
        // them. The connectivity receiver is registered without that flag.
        registerReceiver(commandReceiver, IntentFilter("PLACE_MAIN"), Context.RECEIVER_NOT_EXPORTED)
        registerReceiver(connectivityReceiver, IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"))
        registerReceiver(consoleReceiver, IntentFilter("PLACE_CONSOLE"), Context.RECEIVER_NOT_EXPORTED)
        busManager.register(presenter)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Mirrors onCreate: the search task is cancelled, the last toast removed, and every
        // receiver and the bus registration undone. The sync receiver is included, and a failed
        // unregister is only logged.
        presenter.onRefresh()
        loadTask?.cancel(true)
        toast?.cancel()
        unregisterSync()
        unregisterReceiver(commandReceiver)
        unregisterReceiver(connectivityReceiver)
        unregisterReceiver(consoleReceiver)
        busManager.unregister(presenter)
    }

    override fun onPause() {
        super.onPause()
        // Cleared first so commitScreen and popScreen stop changing fragments while paused.
        isResumed = false

        presenter.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Set before the presenter calls, so any screen they open is not dropped by commitScreen's
        // paused check.
        isResumed = true

        presenter.showProgress()
        presenter.onLogout()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // Read back in setupNavigation when the activity is recreated.
        outState.putInt("EXTRA_MAIN_MENU_CURRENT_FRAGMENT", menuState.selectedIndex)
    }

    override fun onBackPressed() {
        // Cases in order: a search screen may consume back itself; an open drawer asks to finish
        // the activity; a single tracked screen never pops but hides the banner or opens the
        // drawer; deeper stacks pop one screen.
        val backStackSize = fragmentTags.size
        val currentFragment = trackedTopFragment()
        if (currentFragment is LookupFragment && currentFragment.handleBack()) {
            return
        }

        when {
            // Back with the drawer open does not close it; it shows the finish dialog once
            // resumed.
            drawerView()?.isDrawerOpen(GravityCompat.START) == true -> {
                lifecycleScope.launchWhenResumed {
                    finishDialogLauncher.showFinishDialog(this@MainActivity)
                }
            }
            // Example: with only the root catalog tracked and a banner shown (handled true), back
            // fades the banner out, the next back opens the drawer, and the one after that shows
            // the finish dialog.
            backStackSize == 1 -> {
                when (val fragment = trackedTopFragment()) {
                    is CatalogFragment -> {
                        val banner = pendingAction

                        when {
                            banner?.handled == true -> animateBanner(false)
                            else -> openDrawer()
                        }
                    }
                    is ClubFragment -> {
                        // While the club screen is still loading, back does nothing.
                        if (fragment.canLeave()) {
                            openDrawer()
                        }
                    }
                    else -> openDrawer()
                }
            }
            else -> {
                // Popping from two fragments returns to the menu screen. commitScreen cleared its checked
                // item and tab colour, so they are restored here.
                if (backStackSize == 2) {
                    navigationView
                        ?.menu
                        ?.findItem(menuState.selectedIndex)
                        ?.isChecked = true

                    when (menuState.selectedIndex) {
                        R.id.item_chat -> setChatTabColor(true)
                        R.id.item_queue -> setQueueTabColor(true)
                    }

                    presenter.onNext()
                }
                // An empty tag list also lands in this branch, and popScreen then does nothing.
                popScreen()
                val screenFragment = trackedTopFragment()
                // A PageFragment reached this way is popped too while the deep-link router is
                // enabled, so back skips over it. onPickerItemSelected disables the router first
                // to avoid this second pop.
                if (screenFragment is PageFragment && deepLinkRouter.isEnabled()) {
                    popScreen()
                }
                val topFragment = trackedTopFragment()
                // The final top screen refreshes if it can. If the screen reached after the first
                // pop is the catalog, it is told it is shown again, matching onLeave in openSong
                // and openArtist.
                if (topFragment is RefreshableFragment) {
                    topFragment.refresh()
                }
                if (screenFragment is CatalogFragment) {
                    screenFragment.onReturned()
                }
            }
        }
    }

    override fun closeDrawer() {
        drawerView()?.closeDrawer(GravityCompat.START)
    }

    override fun setChatVisible(isVisible: Boolean) {
        // The wanted visibility is always stored, but the chat item is never hidden while chat is
        // the shown screen. openMenuScreen applies the stored value when leaving chat.
        menuState.visible = isVisible
        if (menuState.selectedIndex == R.id.item_chat) {
            return
        }
        val menu = navigationPanel()?.menu
        val chatItem = menu?.findItem(R.id.item_chat)
        chatItem?.isVisible = isVisible
    }

    override fun showAvatarTable(visible: Boolean, tableNumber: Int) {
        avatarImage?.visibility = if (visible) View.GONE else View.VISIBLE
        avatarTableContainer?.visibility = if (visible) View.VISIBLE else View.GONE
        avatarTableText?.text = tableNumber.toString()
    }

    override fun setQueueCount(count: String) {
        queueBadgeText?.gravity = Gravity.CENTER_VERTICAL
        queueBadgeText?.setTypeface(null, Typeface.BOLD)
        // A count of "0" shows an empty badge; any other string is shown as is.
        queueBadgeText?.text = if (count == "0") "" else count
    }

    override fun setChatCount(count: String) {
        chatBadgeText?.gravity = Gravity.CENTER_VERTICAL
        chatBadgeText?.setTypeface(null, Typeface.BOLD)
        chatBadgeText?.text = if (count == "0") "" else count
    }

    override fun finishNavigation() {
        menuState.loading = false
    }

    override fun setDrawerLocked(locked: Boolean) {
        val mode = if (locked) DrawerLayout.LOCK_MODE_LOCKED_CLOSED else DrawerLayout.LOCK_MODE_UNLOCKED
        drawerView()?.setDrawerLockMode(mode)
    }

    override fun onNavigationItemSelected(menuItem: MenuItem): Boolean {
        // Share runs at once and leaves the menu state alone. Any other item hides ads, records
        // itself as pending, marks loading, checks itself, and closes and locks an open drawer.
        // The screen is not changed here; openMenuScreen reads itemCount later.
        if (menuItem.itemId != R.id.item_share) {
            val adManager = AdManager.getInstance()
            adManager.setVisible(false)

            menuState.itemCount = menuItem.itemId
            menuState.loading = true

            if (menuItem.isCheckable && menuItem.isChecked.not()) {
                menuItem.isChecked = true
            }

            drawerView()?.run {
                if (this.isDrawerOpen(GravityCompat.START)) {
                    closeDrawer()
                    setDrawerLocked(locked = true)
                }
            }
        } else {
            shareApp()
        }

        // Returns true for every item, so the drawer shows the tapped item as selected.
        return true
    }

    override fun checkHome() {
        val currentFragment = containerFragment()
        // The account screen is pushed unless the container already shows it or the login screen,
        // so repeated requests do not stack copies.
        if (currentFragment !is AccountFragment && currentFragment !is LoginFragment) {
            commitScreen(AccountFragment(), true, false, true, false)
        }
    }

    override fun openScreen(fragment: Fragment, isNeedAnimate: Boolean) {
        // Pushed screens are added on top and recorded in the back stack. They are not forced, so
        // while paused they are skipped unless the deep-link router reports checked.
        commitScreen(fragment, true, false, isNeedAnimate, false)
    }

    override fun showError(error: Int) {
        // Cancels the previous toast so errors replace each other instead of queueing.
        toast?.cancel()
        toast = showToast(error)
    }

    override fun openConnectScreen() {
        startActivity(Intent(this, ConnectActivity::class.java))
    }

    override fun showLostWifiDialog() {
        if (!canShowLostWifi) return

        canShowLostWifi = false

        lifecycleScope.launchWhenResumed {
            lostWifiDialog = dialogRouter.showLostWifi(
                DialogInterface.OnDismissListener {
                    lostWifiDialog = null
                },
                DialogInterface.OnClickListener { dialog, _ ->
                    canShowLostWifi = true
                    presenter.onReconnect()
                    dialog.dismiss()
                }
            )
        }
    }

    override fun onDialogDismissed() {
        canShowLostWifi = true
        lostWifiDialog?.dismiss()
    }

    override fun connectSocket() {
        presenter.onStart()
    }

    override fun unregisterSync() {
        // Unregistering a receiver that is not registered throws; the error is logged instead of
        // crashing. registerSync below follows the same pattern.
        if (!::syncReceiver.isInitialized) {
            return
        }

        try {
            unregisterReceiver(syncReceiver)
        } catch (throwable: Throwable) {
            logError(throwable)
        }
    }

    override fun registerSync() {
        if (!::syncReceiver.isInitialized) {
            return
        }

        try {
            registerReceiver(syncReceiver, IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"))
        } catch (throwable: Throwable) {
            logError(throwable)
        }
    }

    override fun showQueueMessageDialog(type: OrderActionDialog.OrderAction) {
        lifecycleScope.launchWhenResumed {
            dialogRouter.showQueueMessage(type)
        }
    }

    override fun showDenyReasonDialog(reason: String) {
        lifecycleScope.launchWhenResumed {
            dialogRouter.showDenyReason(reason)
        }
    }

    override fun showSongInBlackDialog(code: String) {
        lifecycleScope.launchWhenResumed {
            dialogRouter.showSongInBlack(code)
        }
    }

    override fun showSongMissDialog(code: String) {
        lifecycleScope.launchWhenResumed {
            dialogRouter.showSongMiss(code)
        }
    }

    override fun showEditOrderDialog(methodId: String, songDetails: SongDetails, result: QueryResult, format: OrderFormat) {
        // A null dialog from the router ends here and leaves progress untouched. Otherwise
        // progress is hidden and the container screen refreshed right away, while the dialog
        // itself waits for the resumed state.
        val fragment = dialogRouter.createEditOrderDialog(methodId, songDetails, result, format) ?: return

        lifecycleScope.launchWhenResumed {
            showDialogSafely(fragment, supportFragmentManager, EditOrderDialog::class.java.simpleName)
        }
        presenter.hideProgress()
        val currentFragment = containerFragment()
        (currentFragment as? RefreshableFragment)?.refresh()
    }

    override fun openLookupScreen() {
        openScreen(LookupFragment(), true)
    }

    override fun onQueueSelected() {
        // Runs the same path as tapping the queue item, ends the loading state, then replaces the
        // current root with the queue screen.
        openMenuItem(R.id.item_queue)
        menuState.loading = false
        setQueueTabColor(true)
        openMenuScreen(isBackstack = false)
    }

    override fun onChatMenuSelected() {
        // When chat is already shown, the chat screen is told to update through a broadcast on the
        // chat action instead of being rebuilt.
        if (menuState.selectedIndex == R.id.item_chat) {
            val commandIntent = Intent("PLACE_CHAT")
                .putExtra(
                    "NAME_COMMAND",
                    "COMMAND_CHAT_UPDATE_CHAT"
                )
                .putExtras(Intent())
            sendBroadcast(commandIntent)
            return
        }

        openMenuItem(R.id.item_chat)
        menuState.loading = false
        setChatTabColor(true)

        openMenuScreen(isBackstack = false)
    }

    override fun onOpenDialogRequest() {
        when (val fragment = trackedTopFragment()) {
            is LookupFragment -> fragment.handleBack()
        }
    }

    override fun selectMenuItem(itemId: Int) {
        // Checks the item in the drawer, then records it as pending as a tap would; this does not
        // itself open the screen.
        navigationPanel()?.setCheckedItem(itemId)
        openMenuItem(itemId)
    }

    /**
     * isBackstack is passed to commitScreen as isForced, so true lets the commit go ahead while
     * the activity is paused or not yet resumed. The root screen itself is never added to the back
     * stack.
     */
    override fun openMenuScreen(isBackstack: Boolean) {
        lifecycleScope.launchWhenResumed {
            // Settings opens over the current menu screen, which stays selected.
            if (menuState.itemCount == R.id.item_settings) { menuState.itemCount = menuState.selectedIndex; checkHome(); return@launchWhenResumed }
            // Drops every pushed screen and restarts the tag list, so the new root is tracked as
            // "Fragment 1", the tag the restore path in setupNavigation relies on.
            supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)

            fragmentTags.clear()
            val lastIndex = menuState.selectedIndex
            // The pending item becomes current. Leaving chat for another item applies the chat
            // visibility stored by setChatVisible while chat was shown.
            menuState.selectedIndex = menuState.itemCount
            if (lastIndex == R.id.item_chat) {
                if (menuState.selectedIndex != R.id.item_chat) {
                    setChatVisible(isVisible = menuState.visible)
                }
            }

            // Any id not listed here falls back to the catalog.
            val screenFragment: BaseFragment = when (menuState.selectedIndex) {
                R.id.item_catalog -> CatalogFragment()
                R.id.item_chat -> ChatFragment()
                R.id.item_collections -> CollectionsFragment()
                R.id.item_favorites -> FavoritesFragment.newInstance(false)
                R.id.item_queue -> QueueFragment()
                R.id.item_club -> ChooseClubFragment()
                else -> CatalogFragment()
            }

            // Replaces the container with animation, without adding a back-stack entry.
            commitScreen(screenFragment, false, true, true, isBackstack)
        }
    }

    override fun onSongPlay(song: Song, all: Int, low: Int, supp: Int) {
        presenter.updateItem(song, all, low, supp)
    }

    override fun getCurrentScreen(): ScreenListener.Screen? {
        // Returns the top tracked screen only if it implements Screen; otherwise null.
        return when (val currentFragment = trackedTopFragment()) {
            is ScreenListener.Screen -> currentFragment
            else -> null
        }
    }

    override fun finish() {
        super.finish()
        overrideCloseTransition()
    }

    override fun startActivity(intent: Intent) {
        super.startActivity(intent)

        overrideOpenTransition()
    }

    override fun showBanner(pendingAction: Banner?) {
        // A null action keeps any earlier banner. The image comes back through bannerTarget, which
        // was given this activity as its listener.
        if (pendingAction == null) return
        this.pendingAction = pendingAction
        Picasso.get().load(pendingAction.photo).into(bannerTarget)
    }

    override fun onBannerLoaded(bannerBitmap: Bitmap, backgroundDrawable: BitmapHolderDrawable) {
        // A banner whose image or background bitmap was already recycled is not shown, since a
        // recycled bitmap cannot be drawn.
        if (bannerBitmap.isRecycled) return
        if (backgroundDrawable.bitmap?.isRecycled == true) return

        bannerImageView()?.setImageBitmap(bannerBitmap)
        bannerBackgroundView()?.setImageDrawable(backgroundDrawable)
        animateBanner(true)
    }

    private fun animateBanner(show: Boolean) {
        // Fades to fully opaque or transparent. Interaction and the banner buttons are off during
        // the fade and re-enabled after. Showing first makes the banner visible and marks the
        // action handled; hiding removes it from layout and forgets the action.
        bannerView()?.animate()
            ?.alpha(if (show) 1f else 0f)
            ?.withStartAction {
                if (show) {
                    bannerView()?.visibility = View.VISIBLE
                    pendingAction?.handled = true
                }

                disableInteraction()
                bannerImageView()?.isEnabled = false
                bannerCancelView()?.isEnabled = false
            }
            ?.withEndAction {
                enableInteraction()

                if (show) {
                    bannerImageView()?.isEnabled = true
                    bannerCancelView()?.isEnabled = true
                } else {
                    bannerView()?.visibility = View.GONE
                    pendingAction = null
                }
            }
    }

    override fun onPickerItemSelected(item: PickerData.Item) {
        // Disabling the router first keeps onBackPressed from also popping a PageFragment. After
        // going back, the item goes to the tracked top screen only if it is a picker listener.
        deepLinkRouter.setEnabled(false)
        onBackPressed()

        when (val fragment = trackedTopFragment()) {
            is PickerFragment.Listener -> fragment.onItemPicked(item)
        }
    }

    override fun goBack() {
        onBackPressed()
    }

    override fun openDrawer() {
        drawerView()?.openDrawer(GravityCompat.START)
    }

    override fun showChatDialog(item: ChatMessage) {
        lifecycleScope.launchWhenResumed {
            dialogRouter.showChat(menuState, item) {
                presenter.showError(item.tableFrom)
            }
        }
    }

    override fun onConsoleConnected() {
        // Console events reach the chat screen as broadcasts on the chat action, each naming its
        // command under NAME_COMMAND.
        val commandIntent = Intent("PLACE_CHAT")
            .putExtra(
                "NAME_COMMAND",
                "COMMAND_CHAT_CONSOLE_CONNECT"
            )
            .putExtras(Intent())
        sendBroadcast(commandIntent)
    }

    override fun onConsoleError() {
        val commandIntent = Intent("PLACE_CHAT")
            .putExtra(
                "NAME_COMMAND",
                "COMMAND_CHAT_CONSOLE_ERROR"
            )
            .putExtras(Intent())
        sendBroadcast(commandIntent)
    }

    override fun setupViews() {
        super.setupViews()
        headerView
            ?.findViewById<ViewGroup>(R.id.header_content_container)
            ?.let { targetView ->
                val initialPadding = targetView.recordInitialPadding()
                val initialMargin = targetView.recordInitialMargin()
                var isFirstInsets = true
                // Example: a 160 px header dimension with a 63 px top inset gives a 223 px height,
                // and the top padding is set from its recorded initial value plus the inset.
                ViewCompat.setOnApplyWindowInsetsListener(targetView) { view, insets ->
                    // The header grows by the status bar height
                    view.layoutParams.height = resources.getDimensionPixelSize(R.dimen.drawer_header_height) + insets.systemWindowInsetTop
                    view.applyInsets(InsetEdge.TOP, insets, initialPadding)
                    if (isFirstInsets) {
                        isFirstInsets = false
                    }
                    insets
                }
                // Insets are requested once the container is attached, so the listener runs for a
                // header inflated without a parent.
                targetView.requestApplyInsetsWhenAttached()
            }
    }

    override fun getSearchQuery(): String {
        return ""
    }

    override fun setQueueTabColor(isActive: Boolean) {
        // White marks the active badge; the default colour marks the rest.
        val defaultTextColor = getColorCompat(R.color.colorDefault)
        val selectedTextColor = Color.WHITE
        queueBadgeText?.setTextColor(when {
            isActive -> selectedTextColor
            else -> defaultTextColor
        })
    }

    override fun setChatTabColor(isActive: Boolean) {
        val defaultTextColor = getColorCompat(R.color.colorDefault)
        val selectedTextColor = Color.WHITE
        chatBadgeText?.setTextColor(when {
            isActive -> selectedTextColor
            else -> defaultTextColor
        })
    }

    override fun restoreTabColors() {
        // Colours follow the pending item: the badge of the item being opened turns white and the
        // other takes the default colour.
        val pendingIndex = menuState.itemCount
        setQueueTabColor(pendingIndex == R.id.item_queue)
        setChatTabColor(pendingIndex == R.id.item_chat)
    }

    override fun getSearchPresenter(): SearchPresenter {
        return presenter
    }

    override fun openTableScreen() {
        // When the presenter reports visible, the table screen is pushed unless already shown;
        // otherwise the menu is closed and the connect screen opened. The early return for an
        // already shown table skips the two presenter calls at the end.
        if (presenter.isVisible()) {
            if (containerFragment() is TableFragment) {
                return
            }
            val tableNumber = presenter.count
            val profileName = presenter.user!!.name
            commitScreen(TableFragment.newInstance(tableNumber, profileName), true, false, true, false)
        } else {
            presenter.onCloseMenu()
            openConnectScreen()
        }
        presenter.onPageShown()
        presenter.onReset()
    }

    override fun showHomeScreen() {
        openMenuScreen(isBackstack = false)
    }

    private fun setupNavigation(savedInstanceState: Bundle?) {
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(false)
        actionBar?.setHomeButtonEnabled(true)
        actionBar?.setDisplayShowHomeEnabled(true)

        // The toggle shares menuState with this activity, and its navigation click behaves like
        // the back button.
        drawerView()?.let { drawer ->
            val toggle = ToolbarMenu(
                this,
                drawer,
                menuState,
                this
            )
            drawer.addDrawerListener(toggle)
            toggle.setToolbarNavigationClickListener {
                onBackPressed()
            }
            toggle.syncState()
        }

        navigationPanel()?.setNavigationItemSelectedListener(this)

        // A fresh start forces the first root screen, because isResumed is still false during
        // onCreate, and passes the splash JSON to the deep-link router.
        if (savedInstanceState == null) {
            openMenuScreen(isBackstack = true)

            val openJson = intent.getStringExtra("EXTRA_SPLASH_OPEN_JSON")
            deepLinkRouter.setFlag(openJson, presenter.isEmpty())
        } else {
            // On recreation pushed screens are dropped, and the root that the fragment manager
            // restores is tracked again as "Fragment 1", with the saved menu id as current.
            val backStack = supportFragmentManager
            backStack.popBackStack(
                null,
                FragmentManager.POP_BACK_STACK_INCLUSIVE
            )
            fragmentTags.add("Fragment 1")
            menuState.selectedIndex = savedInstanceState.getInt("EXTRA_MAIN_MENU_CURRENT_FRAGMENT")
        }

        bannerView()?.setOnClickListener {
            openBannerAction()
        }

        bannerCancelView()?.setOnClickListener {
            animateBanner(show = false)
        }
    }

    override fun loadAvatar(profile: UserProfile) {
        // A null or empty URL shows the placeholders; otherwise Picasso shows the placeholder
        // while loading and reports to profileTarget.
        profile.url.takeIf { it.isNullOrEmpty().not() }?.run {
            Picasso.get().load(this).placeholder(R.drawable.img_holder_profile).into(profileTarget)
        } ?: run {
            showAvatarPlaceholder()
        }
    }

    override fun showProfileInfo(profile: UserProfile) {
        headerView?.findViewById<TextView>(R.id.profile_name_text)?.text = profile.name
        headerView?.findViewById<TextView>(R.id.profile_email_text)?.text = profile.email
    }

    override fun openSong(song: Song) {
        // Ads are hidden and the catalog, if it is the container screen, is told it is being
        // covered before the song screen is pushed. Ordering is enabled only when the presenter
        // reports a logged-in user.
        AdManager.getInstance().setVisible(false)

        val currentFragment = containerFragment() as? CatalogFragment
        currentFragment?.onLeave()

        val isOrderEnabled = presenter.isLoggedIn
        openScreen(SongFragment.newInstance(song, isOrderEnabled), true)
    }

    override fun openArtist(artist: Artist) {
        AdManager.getInstance().setVisible(false)

        val currentFragment = containerFragment() as? CatalogFragment
        currentFragment?.onLeave()

        openScreen(ArtistFragment.newInstance(artist), true)
    }

    override fun showProgress(isNeedShow: Boolean) {
        if (isNeedShow) {
            progressDialog?.show()
        } else {
            progressDialog?.hide()
        }
    }

    override fun hasCollection(uuid: String): Boolean? {
        return presenter.validate(uuid)
    }

    override fun findSong(uuid: String): SongInfo? {
        return presenter.findItem(uuid)
    }

    private fun navigationPanel(): NavigationView? {
        return navigationView
    }

    private fun drawerView(): DrawerLayout? {
        return drawerLayout
    }

    /**
     * Looks up only the last tracked tag, so it returns null when the list is empty or the
     * fragment manager holds no fragment with that tag.
     */
    private fun trackedTopFragment(): Fragment? {
        return if (fragmentTags.size != 0) {
            supportFragmentManager
                .findFragmentByTag(fragmentTags[fragmentTags.size - 1])
        } else null
    }

    /**
     * Unlike trackedTopFragment, this asks the container directly and does not depend on fragmentTags.
     */
    private fun containerFragment(): Fragment? {
        return supportFragmentManager
            .findFragmentById(R.id.fragment_container)
    }

    private fun bannerView(): View? {
        return bannerContainer
    }

    private fun bannerImageView(): ImageView? {
        return bannerImage
    }

    private fun bannerCancelView(): ImageView? {
        return bannerCancelImage
    }

    private fun bannerBackgroundView(): ImageView? {
        return bannerBackgroundImage
    }

    private fun openBannerAction() {
        // The banner is hidden at once, without the fade. "open_page" hands the action's string
        // form to the deep-link router, "open_url" opens its value in a view intent, and any other
        // key only dismisses the banner. handled is reset so onBackPressed treats the banner as
        // gone.
        bannerView()?.visibility = View.GONE
        pendingAction
            ?.run {
                handled = false

                if (key == "open_page") {
                    deepLinkRouter.setFlag(toString(), presenter.isEmpty())
                } else if (key == "open_url") {
                    startActivity(createViewIntent(value))
                }

                pendingAction = null
            }
    }

    private fun popScreen() {
        // Pops only while resumed and with a tracked screen. The fragment pop and the tag removal
        // run together, so the list stays in step with the back stack.
        if (isResumed && fragmentTags.isEmpty().not()) {
            lifecycleScope.launchWhenResumed {
                supportFragmentManager.popBackStack()
                fragmentTags.removeLast()
            }
        }
    }

    private fun commitScreen(
        fragment: Fragment,
        addToBackStack: Boolean,
        isReplace: Boolean,
        isNeedAnimate: Boolean,
        isForced: Boolean
    ) {
        // Skipped while paused unless forced or the deep-link router reports checked; otherwise
        // the transaction waits in launchWhenResumed.
        if (isResumed.not() && isForced.not() && deepLinkRouter.isChecked().not()) {
            return
        }

        lifecycleScope.launchWhenResumed {
            val transaction = supportFragmentManager.beginTransaction()
            // The tag encodes the depth: with two tracked screens the new one is "Fragment 3".
            val fragmentTag = "Fragment ${fragmentTags.size + 1}"

            // Root screens replace the container. Pushed screens are added over it with slide
            // animations and uncheck the current menu item, and when recorded in the back stack
            // they grey both badges; onBackPressed restores these on return to the root.
            if (isReplace) {
                transaction.replace(R.id.fragment_container, fragment, fragmentTag)
            } else {
                if (isNeedAnimate) {
                    transaction.setCustomAnimations(
                        R.anim.enter_from_right,
                        R.anim.exit_to_left,
                        R.anim.enter_from_left,
                        R.anim.exit_to_right
                    )
                }
                transaction.add(R.id.fragment_container, fragment, fragmentTag)

                navigationView
                    ?.menu
                    ?.findItem(menuState.selectedIndex)
                    ?.isChecked = false

                if (addToBackStack) {
                    setQueueTabColor(false)
                    setChatTabColor(false)
                }
            }

            if (addToBackStack) {
                // The back-stack entry is named with the same tag as the fragment.
                transaction.addToBackStack(fragmentTag)
            }

            transaction.commit()

            fragmentTags.add(fragmentTag)
        }
    }

    private fun openMenuItem(itemId: Int) {
        // Ignores ids missing from the drawer menu; otherwise behaves exactly like a tap on that
        // item.
        val menuItem = navigationPanel()?.menu?.findItem(itemId) ?: return
        onNavigationItemSelected(menuItem)
    }

    private fun showAvatar(avatar: Bitmap?) {
        // Null or recycled bitmaps are ignored. The header background shows a copy of the avatar
        // blurred with radius 20.
        if (avatar == null || avatar.isRecycled) return

        avatarImage?.setImageBitmap(avatar)
        headerView
            ?.findViewById<View?>(R.id.header_fill_view)
            ?.visibility = View.VISIBLE
        val profileBackground = blurBitmap(avatar, 20f)
        headerBackgroundImage?.setImageBitmap(profileBackground)
    }

    private fun showAvatarPlaceholder() {
        avatarImage?.setImageResource(R.drawable.img_holder_profile)
        headerBackgroundImage?.setImageResource(R.drawable.img_bg_profile)
    }

    private fun setupDrawerHeader(profile: UserProfile) {
        // The header is inflated without a parent and added to the navigation view once its views
        // and listeners are set.
        val headerView = LayoutInflater.from(this).inflate(R.layout.view_drawer_header, null).also { this.headerView = it }
        this.headerView = headerView.apply {
            headerBackgroundImage = findViewById(R.id.header_background_image)
            avatarImage = findViewById(R.id.avatar_image)
            avatarTableContainer = findViewById(R.id.avatar_table_container)
            // Both table texts have their size reset for the font scale.
            avatarTableTitleText = findViewById<TextView?>(R.id.avatar_table_title_text)?.apply {
                resetTextSizeForFontScale()
            }
            avatarTableText = findViewById<TextView?>(R.id.avatar_table_text)?.apply {
                resetTextSizeForFontScale()
            }
            showProfileInfo(profile)
            findViewById<View>(R.id.navigation_settings_image)
                ?.setOnClickListener {
                    // Records settings as pending; openMenuScreen then pushes the account screen
                    // over the current root instead of replacing it.
                    openMenuItem(R.id.item_settings)
                }
            avatarTableContainer
                ?.setOnClickListener {
                    openTableScreen()
                }
            // Debug builds only (the splash sets FeatureFlag from BuildConfig.DEBUG): a long press
            // on the header opens the developer screen.
            if (FeatureFlag.getInstance().isEnabled()) {
                setOnLongClickListener { startActivity(DevelopActivity.newIntent(this@MainActivity)); true }
            }
        }
        headerView
            .also {
                navigationPanel()?.addHeaderView(it)
            }
        // The badges are the action views of the queue and chat items, and they stay null if those
        // items have no TextView action view.
        queueBadgeText = (navigationPanel()?.menu?.findItem(R.id.item_queue)?.actionView as? TextView?)
        chatBadgeText = (navigationPanel()?.menu?.findItem(R.id.item_chat)?.actionView as? TextView?)
        setQueueTabColor(false)
        setChatTabColor(false)
    }

    // The screens shown in this activity report their own names.
    override fun getScreenName(): String = ""

    override fun onScreenReady() {}

    /**
     * The presenter serves as the host lifecycle.
     */
    override val player: HostLifecycle?
        get() = presenter

    /**
     * Returns whether the search screen consumed back; onBackPressed stops when it did.
     */
    private fun LookupFragment.handleBack() = handleBackNavigation()

    // A club screen can be left once its content (or its progress or error row) is shown.
    private fun ClubFragment.canLeave() = isLoaded()

    // The catalog keeps its state while a pushed screen covers it, and reloads when shown again.
    private fun CatalogFragment.onLeave() {}

    /**
     * Lets the catalog reload when back brings it on top again.
     */
    private fun CatalogFragment.onReturned() = onScreenReady()
}
