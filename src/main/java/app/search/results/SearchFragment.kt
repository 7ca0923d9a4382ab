/*
 * Runs a search screen with an edit field, a list of recent queries or suggestions, a result list,
 * a progress view and a not-found panel, and shows only some of them at a time. Each text change
 * goes to updateQuery, which either shows the recent list from presenter.getItems or asks
 * presenter.onItemSelected for suggestions that come back through showNames. The search action
 * runs performSearch, which hands the text to presenter.onItemRemoved, and the answer arrives in
 * showItem. queryChangeEnabled lets a picked suggestion turn the next showNames into a search,
 * while lastQuery and hasSearchResult let handleBackNavigation bring back the last result view.
 * Picking a song or an artist, or opening another screen, resets the input, navigates back and
 * hands off to the host.
 */
package app.search.results

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.SearchQueryAdapter
import callbacks.PlaylistCallback
import app.di4.ComponentProvider
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.Edge as InsetEdge
import evolution.studio.evoclubuserseries.application.utils.applyInsetsToPadding
import evolution.studio.evoclubuserseries.application.utils.clearFocusAndHideKeyboard
import evolution.studio.evoclubuserseries.application.utils.fragmentViewBinding
import evolution.studio.evoclubuserseries.application.utils.LogUtils.logThrowable
import evolution.studio.evoclubuserseries.application.utils.resetTextSizeForFontScale
import evolution.studio.evoclubuserseries.application.utils.showKeyboard
import evolution.studio.evoclubuserseries.application.utils.showToast
import evolution.studio.evoclubuserseries.presentation.view.container.RelativeFlipLayout
import search.SearchHost
import javax.inject.Inject
import listener.ArtistClickListener
import listener.SongResultListener
import navigation.HostCallbacks
import ui.adapter2.SearchAdapter
import app.song.Artist
import app.song.Song
import app.song.SongArtistSelection
import app.song.UiState
import app.ui.BaseFragment
import app.view2.ListView

// ========================
// 🔹 UI ВЬЮХИ (через делегаты)
// ========================
class SearchFragment : BaseFragment(), ListView, SearchAdapter.SearchCallback,
    SearchQueryAdapter.SearchQueryCallback {


    /**
     * This is also where resetSearchInput moves focus, which takes focus off the edit field. Every
     * view here is reached with ?., so a call is skipped when its view is not bound.
     */
    val parentContainer by fragmentViewBinding<RelativeFlipLayout>(R.id.parent_container)
    private val toolbar by fragmentViewBinding<ViewGroup>(R.id.toolbar)
    private val queryRecyclerView by fragmentViewBinding<RecyclerView>(R.id.search_query_recycler)
    private val resultRecyclerView by fragmentViewBinding<RecyclerView>(R.id.search_result_recycler)
    private val progressContainer by fragmentViewBinding<View>(R.id.progress_container)
    private val searchEnter by fragmentViewBinding<EditText>(R.id.search_text)
    private val notFoundContainer by fragmentViewBinding<ViewGroup>(R.id.search_not_found_container)
    private val replyButton by fragmentViewBinding<View>(R.id.not_found_reply_button)
/**
 * Both adapters are made with the fragment, not with its view, and get this fragment as their
 * callback. handleBackNavigation reads resultAdapter's item count to pick between the results and
 * the not-found panel.
 */
private val resultAdapter=SearchAdapter(this)
private val queryAdapter=SearchQueryAdapter(this)

    // ========================
    // 🔹 FLAGS & STATE
    // ========================
    private var queryChangeEnabled = true
    /**
     * Only showItem sets this, and no shown code clears it. It gates handleBackNavigation.
     */
    private var hasSearchResult = false
    /**
     * Holds the text of the last performSearch call, an empty one too, so that Back can put it
     * back in the field.
     */
    private var lastQuery: String = ""


    // ========================
    // 🔹 HOST & PRESENTER
    // ========================
    private val searchHost: SearchHost?
        get() = context as? SearchHost

    /**
     * onViewCreated reads this field, so injectComponent must run first. getItems feeds the recent
     * list, onItemSelected asks for suggestions and onItemRemoved runs the search.
     */
    @Inject
    lateinit var presenter: PlaylistCallback



    // ========================
    // 🔹 SEARCH
    // ========================

    private fun performSearch() {
        // Returns without change when the field is not bound.
        val query = searchEnter?.text?.toString() ?: return
        lastQuery = query

        activity?.clearFocusAndHideKeyboard(searchEnter)
        // Progress is shown and both lists are hidden first. For an empty query the next branch
        // hides progress again at once, so "" goes straight to the not-found panel and the
        // presenter is never asked.
        progressContainer?.visibility = View.VISIBLE
        queryRecyclerView?.visibility = View.GONE
        resultRecyclerView?.visibility = View.GONE

        if (query.isEmpty()) {
            progressContainer?.visibility = View.GONE
            notFoundContainer?.visibility = View.VISIBLE
        } else {
            notFoundContainer?.visibility = View.GONE
            // The answer comes back through showItem, which hides the progress view.
            presenter.onItemRemoved(query)
        }
    }

    // ========================
    // 🔹 UTIL
    // ========================
    private fun List<String>.toUiStates(isError: Boolean): List<UiState> =
        mapIndexed { _, text ->
            if (isError) UiState.Message.ErrorMessage(text) else UiState.Message.InfoMessage(text)
        }

    /**
     * With isError true the rows are ErrorMessage states, which the recent list from getItems
     * uses. With false they are InfoMessage states, used for suggestions. Callers that run after
     * the adapter is attached call notifyDataSetChanged afterwards.
     */
    private fun fillResults(queryList: List<String>, isError: Boolean) {
      queryAdapter.setItems(queryList.toUiStates(isError))
    }
    private fun setQueryText(text: String) {
        // Clearing this flag makes the edit below trigger a search instead of showing suggestions.
        // setText fires onTextChanged, updateQuery asks the presenter for suggestions, and the
        // next showNames sees the flag off, sets it back on and calls performSearch. For an
        // empty text updateQuery shows the recent list and asks for no suggestions, so no
        // showNames follows and the flag stays on.
        queryChangeEnabled = text.isEmpty()
        // A failure in setText or in placing the cursor is logged and not thrown.
        // setSelection(text.length) puts the cursor after the last character.
        try {
            searchEnter?.setText(text)
            searchEnter?.setSelection(text.length)
        } catch (e: Throwable) {
            logThrowable(e)
        }
    }
    // ========================
    // 🔹 RESET / NAVIGATION
    // ========================
    private fun resetSearchInput() {
        // Runs before every navigation away from this screen. The cursor it hides comes back in
        // onScreenReady.
        parentContainer?.requestFocus()
        searchEnter?.isCursorVisible = false
        activity?.clearFocusAndHideKeyboard(searchEnter)
    }
// ========================
    // 🔹 LIFECYCLE & HOST
    // ========================

    override fun getScreenName(): String = "Search"

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The view is not attached here; the fragment is given the view to attach.
        return inflater.inflate(R.layout.fragment_search, container, false)
    }

    /**
     * The toolbar gets top padding and each bottom content view gets bottom padding from the
     * window insets.
     */
    override fun onInitViews() {
        super.onInitViews()

        // Применяем отступы
        toolbar?.applyInsetsToPadding(InsetEdge.TOP)
       queryRecyclerView?.applyInsetsToPadding(InsetEdge.BOTTOM)
         resultRecyclerView?.applyInsetsToPadding(InsetEdge.BOTTOM)
        progressContainer?.applyInsetsToPadding(InsetEdge.BOTTOM)
        notFoundContainer?.applyInsetsToPadding(InsetEdge.BOTTOM)
    }

    override fun onScreenReady() {
        super.onScreenReady()
        // Turns the cursor back on after resetSearchInput hid it.
        searchEnter?.isCursorVisible = true
    }

    override fun onEnterAnimationEnd(isResume: Boolean) {
        super.onEnterAnimationEnd(isResume)
        // The keyboard opens only when isResume is true.
        if (isResume) searchEnter?.showKeyboard()
    }

    override fun injectComponent(component: ComponentProvider) {
        super.injectComponent(component)
        // searchHost is the context cast to SearchHost, so it is null when the context is not one.
        val searchComponent=    component.songCallbackBuilder().withSource(searchHost).withItem(this).build()
        searchComponent.onItem(this)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The presenter is bound before the listeners are set, because initializeViewsAndListeners
        // calls presenter.getItems.
        bindView(view, savedInstanceState, presenter)
        initializeViewsAndListeners()
    }

    override fun onPause() {
        super.onPause()
        // Hides the keyboard whenever the screen is paused.
        activity?.clearFocusAndHideKeyboard(searchEnter)
    }

    // ========================
    // 🔹 INITIALIZATION
    // ========================

    private fun initializeViewsAndListeners() {
        // ---------------- TOOLBAR INITIALIZATION & BUTTONS ----------------
        fillResults(presenter.getItems(), true)
        view?.findViewById<View?>(R.id.toolbar_back_image)
            ?.setOnClickListener { activity?.onBackPressed() }
        // Setting "" fires onTextChanged, so updateQuery("") shows the recent list again.
        view?.findViewById<View?>(R.id.toolbar_clear_image)?.setOnClickListener { searchEnter?.setText("") }

        // ---------------- SEARCH QUERY RECYCLER ----------------
        queryRecyclerView?.apply {
            layoutManager = LinearLayoutManager(this@SearchFragment.context)
            setHasFixedSize(true)
            adapter = queryAdapter
        }

        // ---------------- SEARCH EDITTEXT ----------------
        searchEnter?.apply {
            resetTextSizeForFontScale()
            // Every text change goes through updateQuery, including setText from setQueryText and
            // from the clear button.
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {}
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    updateQuery(s.toString())
                }
            })
            // Only the IME search action runs a search. Other actions return false, so the default
            // handling stays.
            setOnEditorActionListener { _, actionId, _ ->
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch()
                    true
                } else false
            }
        }

        // ---------------- SEARCH RESULT RECYCLER ----------------
        resultRecyclerView?.apply {
            layoutManager = LinearLayoutManager(this@SearchFragment.context)
            setHasFixedSize(true)
           adapter = resultAdapter
        }

        // ---------------- NOT FOUND REPLY BUTTON ----------------
        replyButton?.setOnClickListener { onReply() }
    }
    /**
     * Any result, an empty one too, sets hasSearchResult, which lets Back restore this view later.
     */
    override fun showItem(searchResult: SongArtistSelection) {
        hasSearchResult = true
        progressContainer?.visibility = View.GONE

        // The adapter takes every result, an empty one too, so Back never brings back an older
        // one. submitResult is followed by a full rebind, so every row is redrawn for the new
        // result.
        resultRecyclerView?.let { resultAdapter.setSearchResult(searchResult,it) }
        resultAdapter.notifyDataSetChanged()
        // When there are no songs and no artists, the not-found panel is shown and the result list
        // stays hidden as performSearch left it.
        if (searchResult.songIds.isEmpty() && searchResult.artistIds.isEmpty()) {
            notFoundContainer?.visibility = View.VISIBLE
        } else {
            resultRecyclerView?.visibility = View.VISIBLE
        }
    }

    /**
     * Suggestions that reply to a normal keystroke are shown here. When setQueryText has just
     * cleared the flag, the reply is dropped and a search runs instead.
     */
    override fun showNames(queryArray: List<String>) {
        if (queryChangeEnabled) {
            progressContainer?.visibility = View.GONE
            queryRecyclerView?.visibility = View.VISIBLE
            resultRecyclerView?.visibility = View.GONE
            notFoundContainer?.visibility = View.GONE

            fillResults(queryArray, false)
            queryAdapter.notifyDataSetChanged()
        } else {
            // The flag goes back on before the search, so the next suggestion reply is shown
            // again.
            queryChangeEnabled = true
            performSearch()
        }
    }

    /**
     * Sends a broadcast with action PLACE_MAIN and the command extra COMMAND_MAIN_SYNC_REGISTER;
     * it does nothing when the fragment has no context.
     */
    override fun refresh() {
        val context = context ?: return
        val intent = Intent("PLACE_MAIN")
        intent.putExtra("NAME_COMMAND", "COMMAND_MAIN_SYNC_REGISTER")
        intent.putExtras(Intent())
        context.sendBroadcast(intent)
    }




    /**
     * The input is reset and back navigation runs before the song reaches the host.
     */
    override fun onSongSelected(dataSong: Song) {
        resetSearchInput()
        onBackNavigate()
        getActivityHost()?.onSongSelected(dataSong)
    }

    override fun onSearchQueryClick(item: UiState) {
        // States that are not messages are ignored. Tapping "abc" calls setQueryText("abc"), and
        // the next showNames then searches "abc".
        val text = (item as? UiState.Message)?.text ?: return
        setQueryText(text)
    }

    override fun clear() {
        // Only shows an unknown-error toast; the field and the lists are left as they are.
        context?.showToast(R.string.error_unknown)
    }
    /**
     * The artist is handed on only when the context is an ArtistClickListener; otherwise it is
     * dropped.
     */
    override fun onArtistClicked(dataArtist: Artist) {
        resetSearchInput()
        onBackNavigate()
        (context as? ArtistClickListener)?.onArtistClicked(dataArtist)
    }

    /**
     * Empty text shows the recent list as error-style rows. Other text shows progress and asks for
     * suggestions, which come back through showNames.
     */
    private fun updateQuery(query: String) {
        if (query.isEmpty()) {
            // Показываем все запросы
            val allQueries = presenter.getItems()
            queryRecyclerView?.isVisible = true
            resultRecyclerView?.isVisible = false
            notFoundContainer?.isVisible = false
            progressContainer?.isVisible = false
            fillResults(allQueries, true)
            queryAdapter.notifyDataSetChanged()
        } else {
            queryRecyclerView?.isVisible = false
            resultRecyclerView?.isVisible = false
            notFoundContainer?.isVisible = false
            progressContainer?.isVisible = true
            presenter.onItemSelected(query)
        }
    }
    /**
     * Opens SongSearchResultFragment after resetting the input and navigating back.
     */
    override fun onCollapse() {
        resetSearchInput()
        onBackNavigate()
        getActivityHost()?.openFragment(SongSearchResultFragment(),true)

    }
    /**
     * Opens ArtistSearchResultFragment the same way onCollapse opens the song list.
     */
    override fun onExpand() {
        resetSearchInput()
        onBackNavigate()
        getActivityHost()
            ?.openFragment(ArtistSearchResultFragment(),true)
    }

    /**
     * Returns true when Back was used here. That happens only if a result has been shown and the
     * recent or suggestion list is visible. setQueryText fires updateQuery, and for non-empty text
     * it also starts a suggestion request whose reply runs a new search. The lines below then show
     * the earlier result view at once. With lastQuery "" the recent list from updateQuery is
     * hidden again right away.
     */
    fun handleBackNavigation() : Boolean {
        if (hasSearchResult && queryRecyclerView?.isVisible == true) {
            // Возвращаем последний текст в поиск
            setQueryText(lastQuery)

            // Скрываем список запросов
            queryRecyclerView?.isVisible = false
            progressContainer?.isVisible = false

            // Показываем результаты или сообщение «не найдено»
            if (resultAdapter.getItemCount() != 0) {
                resultRecyclerView?.isVisible = true
                notFoundContainer?.isVisible = false
            } else {
                resultRecyclerView?.isVisible = false
                notFoundContainer?.isVisible = true
            }
            return true
        }


        // если ничего не нужно — вернуть false
        return false
    }
    // ========================
// 🔹 ACTION METHODS
// ========================



    override fun onReply() {
        // Opens SearchReplyFragment, which can be reached from the reply button on the not-found
        // panel.
        resetSearchInput()
        onBackNavigate()
        getActivityHost()?.openFragment(SearchReplyFragment.newInstance(),true)
    }
}
