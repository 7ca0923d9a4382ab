/*
 * Shows the list of clubs and a location search panel that is revealed over the toolbar, acting as
 * the view for a LocationCallbacks presenter. The presenter pushes state in through the overridden
 * view methods, such as setClubs, setItems, clearList, hideLoading and showErrorState, which
 * switch the progress, retry, result and location-list areas on and off as sets. User input goes
 * back to the presenter: typed text, query taps, retry clicks and permission results.
 * Network-provider location fixes reach the presenter only while the toolbar title is the "near"
 * query, and they stop on pause. The presenter must be assigned before onViewCreated, and
 * toolbarControl is set in setupViews before anything reads it.
 */
package choose.club

import android.Manifest
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import app.adapter.SearchQueryAdapter
import app.animation.RevealTransition
import app.ui.BaseFragment
import ui.club.ClubListAdapter
import ui.SearchView
import toolbar.ToolbarControl
import app.di4.ComponentProvider
import loading.LoadingController
import app.location.LocationCallbacks
import model.item.PlaceItem
import model.item.ShopDetailItem
import app.club.ui.ClubPhotoViewHolder
import app.song.UiState
import toolbar.ToolbarModel

import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.Edge
import evolution.studio.evoclubuserseries.application.utils.addTextWatcher
import evolution.studio.evoclubuserseries.application.utils.applyInsetsToMargins
import evolution.studio.evoclubuserseries.application.utils.applyInsetsToPadding
import evolution.studio.evoclubuserseries.application.utils.checkPermissionsGranted
import evolution.studio.evoclubuserseries.application.utils.clearFocusAndHideKeyboard
import evolution.studio.evoclubuserseries.application.utils.fragmentViewBinding
import evolution.studio.evoclubuserseries.application.utils.getDrawableCompat
import evolution.studio.evoclubuserseries.application.utils.hideKeyboard
import evolution.studio.evoclubuserseries.application.utils.isZero
import evolution.studio.evoclubuserseries.application.utils.normalizeSpaces
import evolution.studio.evoclubuserseries.application.utils.openMap
import evolution.studio.evoclubuserseries.application.utils.resetTextSizeForFontScale
import evolution.studio.evoclubuserseries.application.utils.showToast
import evolution.studio.evoclubuserseries.presentation.view.container.RelativeFlipLayout

class ChooseClubFragment
    :
        BaseFragment(),
        SearchView,
        View.OnClickListener,
        ClubPhotoViewHolder.PhotoActionListener,
        SearchQueryAdapter.SearchQueryCallback,
        RevealTransition.RevealListener {

    val parentContainer: RelativeFlipLayout by fragmentViewBinding(R.id.choose_club_parent_container)
    private val contentContainer: ViewGroup? by fragmentViewBinding(R.id.choose_club_content_container)
    private val progressContainer: View? by fragmentViewBinding(R.id.progress_container)
    private val clubResultContainer: View? by fragmentViewBinding(R.id.choose_club_list_container)
    private val clubRecycler: RecyclerView? by fragmentViewBinding(R.id.choose_club_recycler)
    private val clubErrorContainer: View? by fragmentViewBinding(R.id.choose_club_error_container)
    private val clubErrorText: TextView? by fragmentViewBinding(R.id.choose_club_error_text)
    private val connectionContainer: View? by fragmentViewBinding(R.id.choose_club_retry_container)
    private val locationAppBar: View? by fragmentViewBinding(R.id.toolbar_location_container)
    private val locationEnter: EditText? by fragmentViewBinding(R.id.toolbar_location_enter)
    private val locationBackImage: ImageView? by fragmentViewBinding(R.id.toolbar_location_back_image)
    private val locationContainer: ViewGroup? by fragmentViewBinding(R.id.choose_club_location_container)
    private val locationRecycler: RecyclerView? by fragmentViewBinding(R.id.choose_club_location_recycler)

    // Must be assigned before onViewCreated, because bindView and presenter.showLoading use it
    // there.
    lateinit var presenter: LocationCallbacks

    // Both adapters are created with the fragment, not the view, so they outlive a view recreation
    // and are reattached to the recyclers in setupViews.
    private val clubAdapter: ClubListAdapter = ClubListAdapter(this)
    private val locationAdapter: SearchQueryAdapter = SearchQueryAdapter(this)

    // Built on first use by startSearch, postAction or handleBackPressed; passing this as
    // RevealListener is what triggers onRevealStart.
    private val searchHelper: RevealTransition by lazy { RevealTransition(this) }

    // Kept so setQuery can detach it while writing text from code, so the presenter is not called
    // back with its own query.
    private var searchWatcher: TextWatcher? = null

    // The same pair is checked in isLocationGranted and requested in resetSearch.
    private val permissions =
        arrayOf(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
        )

    // Reading this before setupViews runs throws, and that includes the listener's isNearSearch
    // check.
    private lateinit var toolbarControl: ToolbarControl

    private val locationListener = object : LocationListener {

        override fun onLocationChanged(location: Location) {
            if (isNearSearch()) {
                presenter.showLocation(location)
            }
        }

        // Outside the "near" query a disabled provider is ignored and updates keep running.
        override fun onProviderDisabled(provider: String) {
            if (isNearSearch()) {
                stopLocationUpdates()
                presenter.setEnabled(false)
            }
        }

        // Location updates only matter while the toolbar shows the "near" query.
        private fun isNearSearch(): Boolean {
            return toolbarControl.titleView.text == getString(R.string.search_query_near)
        }

    }

    override fun injectComponent(component: ComponentProvider) {
        super.injectComponent(component)

        // The listener is built with this fragment and immediately given the fragment again
        // through onResult.
        component.resultListenerBuilder()
            .setListener(this)
            .build()
            .onResult(this)
    }

    override fun getScreenName(): String {
        return "All clubs"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Loading is set false here and by the retry click, and set true by setClubs, setItems and
        // showErrorState.
        LoadingController.getInstance().setLoading(false)

        return inflater.inflate(R.layout.fragment_choose_club, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Views and the toolbar are set up before showLoading, so presenter callbacks that follow
        // can touch them.
        bindView(view, savedInstanceState, presenter)
        setupViews(view)
        presenter.showLoading()
    }

    override fun onInitViews() {
        super.onInitViews()
        // Scrolling and full-height areas get bottom inset padding; the location bar gets a top
        // margin so it sits below the status bar.
        progressContainer?.applyInsetsToPadding(Edge.BOTTOM)
        connectionContainer?.applyInsetsToPadding(Edge.BOTTOM)
        clubRecycler?.applyInsetsToPadding(Edge.BOTTOM)
        clubErrorContainer?.applyInsetsToPadding(Edge.BOTTOM)
        locationAppBar?.applyInsetsToMargins(Edge.TOP)
        locationRecycler?.applyInsetsToPadding(Edge.BOTTOM)
    }

    private fun setupViews(view: View) {
        // Location title, empty subtitle, hamburger navigation and a GPS side icon; the menu click
        // opens the search panel.
        val model = ToolbarModel(
            getString(R.string.menu_item_location),
            "",
            ToolbarModel.NavigationIcon.HAMBURGER,
            ToolbarModel.SideIcon.GPS
        )
        toolbarControl = ToolbarControl(
            view,
            model,
            getFragmentHost(),
            this
        ).apply {
            setOnMenuClickListener { startSearch() }
        }

        locationBackImage?.setOnClickListener {
            // Activated is set by setBusy while the hamburger icon is shown.
            if (it.isActivated) {
                getActivityRouter()?.openDrawer()
            } else {
                postAction { hideLoading() }
            }
        }

        locationEnter?.resetTextSizeForFontScale()

        // Each edit forwards the current text to presenter.showMessage.
        searchWatcher = locationEnter?.addTextWatcher { s -> presenter.showMessage(s) }

        // Found directly rather than bound; onClick dispatches it by id.
        view.findViewById<View>(R.id.choose_club_retry_button).setOnClickListener(this)

        clubRecycler?.let {
            it.setHasFixedSize(true)
            it.adapter = clubAdapter
        }

        locationRecycler?.let {
            it.setHasFixedSize(true)
            it.adapter = locationAdapter
        }
    }

    fun startSearch() {
        // Reveals the location bar anchored at the navigation image, then cross-fades the location
        // container in over the content.
        searchHelper.showWithReveal(
            locationAppBar,
            locationEnter,
            toolbarControl.navigationImage
        )

        searchHelper.crossFadeReversed(locationContainer, contentContainer) {
            // At the middle of the fade the current text is sent again; if the field view is
            // absent, nothing is sent.
            val query = getSearchText() ?: return@crossFadeReversed
            presenter.showMessage(query)
        }
    }

    override fun setClubs(clubs: List<ShopDetailItem>) {
        // Stored in the companion, so the list is shared by every instance of this fragment.
        clubs_ = clubs
        clubAdapter.setItems(clubs).notifyDataSetChanged()
        LoadingController.getInstance().setLoading(true)
    }

    override fun setItems(items: List<UiState>) {
        items_ = items
        locationAdapter.setItems(items)
        locationAdapter.notifyDataSetChanged()
        LoadingController.getInstance().setLoading(true)
    }

    override fun setEmptyMessage(resId: Int) {
        clubErrorText?.setText(resId)
    }

    // The four area methods each leave one area visible: clearResults shows the location list,
    // hideLoading the club results, showErrorState the retry view, and clearList the progress.
    override fun clearResults() {
        progressContainer?.visibility = View.GONE
        connectionContainer?.visibility = View.GONE
        clubResultContainer?.visibility = View.GONE
        locationRecycler?.visibility = View.VISIBLE
    }

    override fun hideLoading() {
        progressContainer?.visibility = View.GONE
        connectionContainer?.visibility = View.GONE
        clubResultContainer?.visibility = View.VISIBLE
        locationRecycler?.visibility = View.GONE
    }

    override fun postAction(onMiddle: () -> Unit) {
        // Reverses startSearch; onMiddle runs while both containers are mid-fade, so visibility
        // changes made there are hidden by the animation.
        searchHelper.hideWithReveal(
            target = locationAppBar,
            focus = locationEnter,
            reference = toolbarControl.navigationImage
        )

        searchHelper.crossFade(
            reference = locationContainer,
            focus = contentContainer,
            onMiddle = onMiddle
        )
    }

    override fun showErrorState() {
        progressContainer?.visibility = View.GONE
        connectionContainer?.visibility = View.VISIBLE
        clubResultContainer?.visibility = View.GONE
        locationRecycler?.visibility = View.GONE
        LoadingController.getInstance().setLoading(true)
    }

    override fun clearList() {
        progressContainer?.visibility = View.VISIBLE
        connectionContainer?.visibility = View.GONE
        clubResultContainer?.visibility = View.GONE
        locationRecycler?.visibility = View.GONE
    }

    override fun showTitle(text: String) {
        toolbarControl.setTitle(text)
    }

    override fun setSearchEnabled(enabled: Boolean) {
        // Disabling the navigation image blocks the menu click that opens search.
        toolbarControl.navigationImage.isEnabled = enabled
    }

    override fun setListVisible(visible: Boolean) {
        clubRecycler?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun setEmptyVisible(visible: Boolean) {
        clubErrorContainer?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun showError(resId: Int) {
        context?.let { it.showToast(resId) }
    }

    override fun onImageClick(club: ShopDetailItem) {
        activity?.hideKeyboard()
        getActivityHost()?.showScreen(ClubFragment.newInstance(club), true)
    }

    override fun setQuery(query: String) {
        // If either the field or the watcher is missing, the query is dropped and nothing is
        // written.
        val view = locationEnter ?: return
        val watcher = searchWatcher ?: return

        view.removeTextChangedListener(watcher)
        view.setText(query)
        view.addTextChangedListener(watcher)

        // The cursor moves to the end only when the text is not blank, so whitespace-only text
        // keeps its default selection.
        if (view.text.toString().trim().isNotEmpty()) {
            view.setSelection(view.length())
        }
    }

    override fun onMoreClick(club: ShopDetailItem) {
        activity?.hideKeyboard()
        getActivityHost()?.showScreen(ClubFragment.newInstance(club), true)
    }

    override fun setBusy(showBackArrow: Boolean) {
        // true gives the back arrow with activated false; false gives the hamburger with activated
        // true, which the back-image click reads to decide on opening the drawer.
        locationBackImage?.setImageDrawable(
            context?.getDrawableCompat(
                if (showBackArrow) R.drawable.ic_arrow_back else R.drawable.ic_hamburger
            )
        )

        locationBackImage?.contentDescription = getString(
            if (showBackArrow) R.string.back_description else R.string.hamburger_description
        )

        locationBackImage?.isActivated = !showBackArrow
    }

    fun handleBackPressed(): Boolean {
        // Returns true when the search bar is hidden, the hamburger is shown or the field is
        // missing. With text such as "gym", a press clears it and returns false; the next press
        // finds empty text, closes the panel and also returns false.
        when {
            locationAppBar?.visibility != View.VISIBLE -> return true
            locationBackImage?.isActivated == true -> return true
            locationEnter == null -> return true
            getSearchText().isNullOrEmpty() -> postAction { hideLoading() }
            else -> locationEnter?.setText("")
        }
        return false
    }
    private fun stopLocationUpdates() {
        // With no context or a failed cast, nothing is removed.
        val locationManager =
            context?.getSystemService(Context.LOCATION_SERVICE) as? LocationManager

        locationManager?.removeUpdates(locationListener)
    }

    override fun onLocationClick(location: PlaceItem) {
        context?.let {
            it.openMap(location)
        }
    }

    override fun onSearchQueryClick(query: UiState) {
        // Idle asks the presenter for its empty state; Message is passed on to
        // presenter.showDialog.
        when (query) {
            is UiState.Idle -> presenter.showEmpty()
            is UiState.Message -> presenter.showDialog(query)
        }
    }

    override fun isLocationGranted(): Boolean? {
        // Without an attached activity this reports false instead of null.
        val host = activity ?: return false
        return host.checkPermissionsGranted(permissions)
    }

    override fun resetSearch() {
        // Uses request code 2; onRequestPermissionsResult does not check the code or the grants
        // before calling presenter.setVisible(false).
        requestPermissions(permissions, 2)
    }

    override fun setSubtitle(stringId: Int) {
        toolbarControl.setTitle(getString(stringId))
    }

    override fun onRevealStart() {
        activity?.clearFocusAndHideKeyboard(locationEnter)
    }

    override fun showHint() {
        context?.let {
            val locationManager = it.getSystemService(Context.LOCATION_SERVICE) as? LocationManager

            // checkSelfPermission returns PackageManager.PERMISSION_GRANTED, which is 0, so isZero
            // on both means both permissions are granted.
            val hasGps = ContextCompat.checkSelfPermission(it, Manifest.permission.ACCESS_FINE_LOCATION)
            val hasWifi = ContextCompat.checkSelfPermission(it, Manifest.permission.ACCESS_COARSE_LOCATION)

            var lastLocation: Location? = null

            if (hasGps.isZero() && hasWifi.isZero()) {
                // The last network fix is used to answer at once, and it still passes through the
                // listener's "near" filter.
                lastLocation = locationManager?.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
            }

            if (lastLocation != null) {
                locationListener.onLocationChanged(lastLocation)
            }

            // A minimum time of 0 and a distance of 0 ask for every network update; onPause and a
            // disabled provider remove them.
            locationManager?.requestLocationUpdates(
                LocationManager.NETWORK_PROVIDER,
                0,
                0F,
                locationListener
            )
        }
    }

    fun getSearchText(): String? {
        // Null only when the field view is absent; otherwise the text after normalizeSpaces.
        return locationEnter?.text?.toString()?.normalizeSpaces()
    }

    override fun onPause() {
        super.onPause()
        // Releases the presenter and stops location updates, so updates requested by showHint do
        // not run while the screen is paused.
        presenter.release()
        stopLocationUpdates()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.choose_club_retry_button -> {
                // Retry clears the presenter and sets loading false until a later setClubs,
                // setItems or error sets it true again.
                presenter.clear()
                LoadingController.getInstance().setLoading(false)
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        presenter.setVisible(false)
    }

    companion object {
        // Last lists handed to the adapters.
        private var clubs_: List<ShopDetailItem> = emptyList()
        private var items_: List<UiState> = emptyList()
    }
}
