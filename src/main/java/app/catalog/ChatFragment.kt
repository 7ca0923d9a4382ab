/*
 * Runs the chat screen as the view side of a presenter pair: lifecycle callbacks go to the
 * injected ChatPresenter, which calls back through the ChatScreenView methods to fill the message
 * list, the table picker in the end drawer and the toolbar title, and to switch between the
 * progress, retry and content states. A receiver built from the presenter listens for "PLACE_CHAT"
 * broadcasts from onViewCreated until onDestroyView. Outgoing messages and the unread count leave
 * as "PLACE_CONSOLE" and "PLACE_MAIN" broadcasts. Window insets shift the table list and the input
 * row away from the system bars. The presenter must be injected before onViewCreated, because
 * binding, the receiver and the table adapter all read it.
 */
package app.catalog

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import androidx.core.view.GravityCompat
import androidx.core.view.ViewCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import presenter.ChatPresenter
import app.chatadapter.ChatItemAdapter
import app.chatadapter.ChatMessageAdapter
import toolbar.ToolbarControl
import app.di4.ComponentProvider
import loading.LoadingController
import app.presenter.view2.ChatScreenView
import app.song.ChatMessage
import toolbar.ToolbarModel
import app.ui.BaseFragment
import com.google.android.material.navigation.NavigationView
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.Edge
import evolution.studio.evoclubuserseries.application.utils.addTextWatcher
import evolution.studio.evoclubuserseries.application.utils.applyInsetToMargin
import evolution.studio.evoclubuserseries.application.utils.applyInsetToPadding
import evolution.studio.evoclubuserseries.application.utils.applyInsetsToMargins
import evolution.studio.evoclubuserseries.application.utils.clearFocusAndHideKeyboard
import evolution.studio.evoclubuserseries.application.utils.fragmentViewBinding
import evolution.studio.evoclubuserseries.application.utils.getColorCompat
import evolution.studio.evoclubuserseries.application.utils.getMargins
import evolution.studio.evoclubuserseries.application.utils.getPadding
import evolution.studio.evoclubuserseries.application.utils.requestInsetsWhenAttached
import evolution.studio.evoclubuserseries.presentation.receiver.ChatReceiver
import evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.ConnectActivity
import evolution.studio.evoclubuserseries.presentation.view.container.RelativeFlipLayout
import evolution.studio.evoclubuserseries.data.model.`object`.ListItem
import java.util.Comparator
import javax.inject.Inject

/**
 * Фрагмент чата.
 */
class ChatFragment : BaseFragment(), ChatScreenView {

    /**
     * Every view field resolves by id through fragmentViewBinding and is nullable, so each use
     * goes through ?. and does nothing when the view is absent. The JvmName stops the property's
     * generated getter from clashing with the explicit getParentContainer() declared below.
     */
    @get:JvmName("parentContainerView")
    private val parentContainer: RelativeFlipLayout? by fragmentViewBinding(R.id.parent_container)

    private val contentContainer: View? by fragmentViewBinding(R.id.chat_content_container)

    private val messageRecycler: RecyclerView? by fragmentViewBinding(R.id.message_recycler)

    private val progressContainer: View? by fragmentViewBinding(R.id.progress_container)

    private val retryContainer: View? by fragmentViewBinding(R.id.console_connect_container)

    private val chatSelectImage: ImageView? by fragmentViewBinding(R.id.toolbar_chat_image)

    private val chatUnreadImage: View? by fragmentViewBinding(R.id.toolbar_chat_unread_image)

    private val retryButton: View? by fragmentViewBinding(R.id.console_connect_button)

    private val enterContainer: View? by fragmentViewBinding(R.id.chat_enter_container)

    private val messageEnter: EditText? by fragmentViewBinding(R.id.chat_enter)

    private val sendImage: ImageView? by fragmentViewBinding(R.id.chat_enter_send_image)

    private val drawerLayout: DrawerLayout? by fragmentViewBinding(R.id.chat_drawer_layout)

    private val navigationView: NavigationView? by fragmentViewBinding(R.id.chat_navigation_view)

    private val tableRecycler: RecyclerView? by fragmentViewBinding(R.id.chat_table_recycler)

    /**
     * Built eagerly with the fragment because it needs no presenter. addMessage and scrollMessages
     * both work from its current item list.
     */
    private val chatAdapter: ChatMessageAdapter = ChatMessageAdapter()

    /**
     * Lazy because presenter is lateinit and is only set in injectComponent. Reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    private val tableAdapter: ChatItemAdapter by lazy {
        ChatItemAdapter(presenter)
    }

    /**
     * The lazy delegate caches one instance, so the receiver unregistered in onDestroyView is the
     * same object that was registered in onViewCreated.
     */
    private val chatReceiver: BroadcastReceiver by lazy {
        ChatReceiver.create(presenter)
    }

    /**
     * onDrawerSlide fires many times during one drag, so the keyboard is hidden and the router
     * notified repeatedly. The activity's drawer stays locked while this one is open and is
     * unlocked again when it closes.
     */
    private val drawerListener: DrawerLayout.DrawerListener = object : DrawerLayout.DrawerListener {

        override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
            // Прячем клавиатуру
            hideKeyboard()

            getActivityRouter()?.onDrawerSlide()
        }

        override fun onDrawerOpened(drawerView: View) {
            getActivityRouter()?.setDrawerLocked(true)
        }

        override fun onDrawerClosed(drawerView: View) {
            getActivityRouter()?.setDrawerLocked(false)
        }

        override fun onDrawerStateChanged(newState: Int) {
        }

    }

    @Inject
    lateinit var presenter: ChatPresenter

    private var toolbarController: ToolbarControl? = null

    override fun injectComponent(presenterComponent: ComponentProvider) {
        super.injectComponent(presenterComponent)
        // Builds the screen component with this fragment as its module and injects it, which is
        // what sets presenter.
        presenterComponent.screenComponentBuilder().setModule(this).build().inject(this)
    }

    override fun onInitViews() {
        super.onInitViews()

        // Обработка инсетов RecyclerView для чата.
        var isFirstInsetsRecycler = true

        tableRecycler?.let { recycler ->

            val paddingDefault = recycler.getPadding()

            val rootView = getParentContainer()
            if (rootView != null) {
                val rootPadding = rootView.getPadding()
                val rootMargins = rootView.getMargins()

                // The listener sits on the root container but pads the table recycler. Top and
                // bottom insets are applied against paddingDefault, which is captured once before
                // any insets arrive. Returning the insets unconsumed lets them keep dispatching to
                // child views.
                ViewCompat.setOnApplyWindowInsetsListener(rootView) { view, insets ->
                    val isPrecreateInvoke = isFirstInsetsRecycler
                    recycler.applyInsetToPadding(Edge.TOP, insets, paddingDefault)
                    recycler.applyInsetToPadding(Edge.BOTTOM, insets, paddingDefault)
                    if (isFirstInsetsRecycler) {
                        isFirstInsetsRecycler = false
                    }

                    insets
                }

                rootView.requestInsetsWhenAttached()
            }
        }

        // Обработка инсетов навигации для чата.
        var isFirstInsetsNavView = true
        navigationView?.let { navView ->

            val paddingDefault = navView.getPadding()
            val marginsDefault = navView.getMargins()

            // This listener only clears its first-call flag and hands the insets back untouched,
            // so the navigation view gets no inset padding or margin here.
            ViewCompat.setOnApplyWindowInsetsListener(navView) { view, insets ->
                // Если первый вызов сразу после создания, то сбрасываем флаг
                if (isFirstInsetsNavView) {
                    isFirstInsetsNavView = false
                }

                insets
            }
            navView.requestInsetsWhenAttached()
        }

        // Обработка инсетов строки ввода сообщения для чата.
        var isFirstInsetsRoot = true
        (enterContainer)?.let { enterContainer ->

            val paddingDefault = enterContainer.getPadding()
            val marginsDefault = enterContainer.getMargins()

            ViewCompat.setOnApplyWindowInsetsListener(enterContainer) { view, insets ->
                val isPrecreateInvoke = isFirstInsetsRoot
                // Applies the bottom inset to the input row's bottom margin, using the margins
                // captured before the listener as the base. The last argument is false on the
                // first dispatch after creation and true on every later one.
                view.applyInsetToMargin(
                    Edge.BOTTOM,
                    insets,
                    marginsDefault,
                    !isPrecreateInvoke
                )

                if (isFirstInsetsRoot) {
                    isFirstInsetsRoot = false
                }

                insets
            }

            enterContainer.requestInsetsWhenAttached()
        }

        // Обработка инсетов экрана загрузки лоадера.
        progressContainer?.applyInsetsToMargins(Edge.BOTTOM)

        // Обработка инсетов экрана ошибки получения сообщений чата.
        retryContainer?.applyInsetsToMargins(Edge.BOTTOM)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Прячем транспарент лоадера
        LoadingController.get().setVisible(false)
        return inflater.inflate(R.layout.fragment_chat, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        bindView(view, savedInstanceState, presenter)
        // RECEIVER_NOT_EXPORTED keeps other apps' broadcasts from reaching this receiver. Each
        // view creation registers once, matched by the unregister in onDestroyView.
        activity?.registerReceiver(chatReceiver, IntentFilter("PLACE_CHAT"), Context.RECEIVER_NOT_EXPORTED)

        setupViews(view)

        // Восстанавливаем введенное ранее сообщение
        val message = savedInstanceState?.getString("EXTRA_CHAT_MESSAGE")
        // Restores a draft saved by onSaveInstanceState. A missing or empty value leaves the field
        // as the layout made it.
        if (!message.isNullOrEmpty()) {
            this.messageEnter?.setText(message)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The saved draft is the normalized text. It is trimmed, then runs of two or more newlines
        // become one, then runs of two or more whitespace characters become a single space. For
        // example, "  hi\n\n\nthere  " becomes "hi\nthere". A blank field normalizes to empty and
        // is not saved.
        val message = getMessageText()
        if (!message.isNullOrEmpty()) {
            outState.putString("EXTRA_CHAT_MESSAGE", message)
        }
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so returning from ConnectActivity or from the background calls
        // onChatOpened again after the stop() in onStop.
        presenter.onChatOpened()
    }

    override fun onStop() {
        super.onStop()
        presenter.stop()
    }

    override fun onPause() {
        super.onPause()
        hideKeyboard()
    }

    override fun onDestroyView() {
        // Unregisters before super so the activity is still reachable through activity.
        activity?.unregisterReceiver(chatReceiver)
        super.onDestroyView()
    }

    fun getParentContainer(): RelativeFlipLayout? {
        return parentContainer
    }

    override fun getScreenName(): String = "Chat"

    // Отображает сообщение об ошибке загрузки сообщений.
    override fun showRetry() {
        // showRetry, showContent and showProgress each make exactly one of the three containers
        // visible and set the other two to GONE. isRetryVisible reads back the result.
        progressContainer?.visibility = View.GONE
        retryContainer?.visibility = View.VISIBLE
        contentContainer?.visibility = View.GONE
    }

    // Перемещает список сообщений в конец списка.
    override fun scrollMessages(smooth: Boolean) {
        // An empty adapter gives null from takeIf, and no scroll happens. With 5 items, lastIndex
        // is 4 and the list jumps or animates to position 4.
        chatAdapter.getItems().takeIf { it.isNotEmpty() }?.lastIndex?.let { lastIndex ->
            if (smooth) {
                messageRecycler?.smoothScrollToPosition(lastIndex)
            } else {
                messageRecycler?.scrollToPosition(lastIndex)
            }
        }
    }

    // Очищает поле ввода сообщения.
    override fun clearInput() {
        messageEnter?.text?.clear()
    }

    // Отправляет сообщение в консоль.
    override fun sendMessage(item: ChatMessage) {
        // The message writes itself into a scratch Intent, whose extras are then merged into the
        // broadcast. The receiver therefore gets NAME_COMMAND and the message fields in one flat
        // extras bundle.
        context?.sendBroadcast(Intent("PLACE_CONSOLE").apply {
            putExtra("NAME_COMMAND", "COMMAND_CONSOLE_SEND_MESSAGE")
            putExtras(Intent().apply {
                item.writeToIntent(this)
            })
        })
    }

    // Скрывает клавиатуру.
    override fun hideKeyboard() {
        activity?.clearFocusAndHideKeyboard(messageEnter)
    }

    // Заполняет список столиков для выбора собеседника.
    override fun setTableMessages(list: List<ListItem>, tablePair: Pair<String, String>) {
        // The labels are set before the items, so the full rebind from notifyDataSetChanged
        // already uses them. setItems returns the adapter, which allows the chained notify call.
        tableAdapter.setFirstLabel(tablePair.first)
        tableAdapter.setSecondLabel(tablePair.second)
        tableAdapter.setItems(list).notifyDataSetChanged()
    }

    // Передает количество сообщений чата на главный экран.
    override fun sendChatCount(count: String) {
        // Uses the same flat-extras layout as sendMessage, with the count carried as a String
        // under RECEIVER_CHAT_COUNT.
        context?.sendBroadcast(Intent("PLACE_MAIN").apply {
            putExtra("NAME_COMMAND", "COMMAND_MAIN_CHAT_COUNT")
            putExtras(Intent().apply {
                putExtra("RECEIVER_CHAT_COUNT", count)
            })
        })
    }

    // Показывает разметку содержимого экрана.
    override fun showContent() {
        progressContainer?.visibility = View.GONE
        retryContainer?.visibility = View.GONE
        contentContainer?.visibility = View.VISIBLE
    }

    // Отображает прогресс загрузки сообщений.
    override fun showProgress() {
        progressContainer?.visibility = View.VISIBLE
        retryContainer?.visibility = View.GONE
        contentContainer?.visibility = View.GONE
    }

    override fun closeDrawer() {
       // The table picker is the drawer on the END side, matching openDrawer in onMenuClicked.
       drawerLayout?.closeDrawer(GravityCompat.END)
    }

    // Добавляет новое сообщение к списку сообщений.
    override fun addMessage(item: ChatMessage) {
        // Works on a copy of the items. The new message is appended and the whole list is
        // re-sorted by time. The insertion index is found by identity (===), so an equal but
        // different message cannot be mistaken for the new one. For example, existing times 10 and
        // 30 plus a new 20 sort to 10, 20, 30, giving notifyItemInserted(1).
        val messages = chatAdapter.getItems().toMutableList()
        messages.add(item)

       // sortedWith is stable, so a new message with the same time as existing ones lands after
       // them.
       val sortedMessages = messages.sortedWith(MessageDateComparator())

        chatAdapter.setItems(sortedMessages).notifyItemInserted(sortedMessages.indexOfFirst { it === item })
    }

    // Возвращает строку сообщения.
    override fun getMessageText(): String? =
        messageEnter?.text?.toString()?.trim()?.replace("[\n]{2,}".toRegex(), "\n")?.replace("[\\s]{2,}".toRegex(), " ")

    // Показывает/скрывает оповещение о новом сообщении.
    override fun setUnreadVisible(visible: Boolean) {
       // The unread badge uses GONE, while the chat-select button uses INVISIBLE and keeps its
       // space in the toolbar.
       chatUnreadImage?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    // Заполняет таб сообщениями.
    override fun setMessages(list: List<ChatMessage>, tableFrom: String) {
        // The current user name is set before the items, so the rebind triggered by
        // notifyDataSetChanged already sees it.
        LoadingController.get().setVisible(true)
        chatAdapter.setCurrentUserName(tableFrom)
        chatAdapter.setItems(list).notifyDataSetChanged()
    }

    // Показывает таб заголовка с именем столика или звукоинженером
    override fun setTableTitle(tableTo: String) {
        // A value that parses as Int, such as "7", fills the table template. Anything else selects
        // the sound engineer title.
        val title = if (tableTo.toIntOrNull() != null) {
            getString(R.string.chat_with_table).format(tableTo)
        } else {
            getString(R.string.chat_with_soundman)
        }

        // Before setupViews has run, toolbarController is null and the title call does nothing.
        toolbarController?.setTitle(title)
    }

    // Показывает/скрывает кнопку выбора собеседника.
    override fun setChatSelectVisible(visible: Boolean) {
        chatSelectImage?.visibility = if (visible) View.VISIBLE else View.INVISIBLE
    }

    // Изменяет состояние ограничения съезда основного меню.
    override fun setDrawerLocked(isLocked: Boolean) {
        // Locking also disables the button that opens the drawer. LOCK_MODE_LOCKED_CLOSED keeps
        // the drawer shut and ignores swipes.
        chatSelectImage?.isEnabled = !isLocked
        drawerLayout?.setDrawerLockMode(
            if (isLocked) {
                DrawerLayout.LOCK_MODE_LOCKED_CLOSED
            } else {
                DrawerLayout.LOCK_MODE_UNLOCKED
            }
        )
    }

    /**
     * A missing retry view reads as not visible.
     */
    override fun isRetryVisible(): Boolean = retryContainer?.visibility == View.VISIBLE

    // Сбрасывает тайтл.
    override fun resetTitle() {
        toolbarController?.setTitle(getString(R.string.menu_item_chat))
    }

    private fun setupViews(rootView: View) {
        // Without a context, setupViews returns before the toolbar, listeners and adapters are
        // wired, and they all stay unset.
        val context = context ?: return
        toolbarController = ToolbarControl(rootView, ToolbarModel(getString(R.string.menu_item_chat), "", ToolbarModel.NavigationIcon.HAMBURGER, ToolbarModel.SideIcon.NONE), getFragmentHost(), this)

        // Панель кнопки звукорежессера
        chatSelectImage?.visibility = View.INVISIBLE
        chatSelectImage?.setOnClickListener {
            it.onMenuClicked()
        }

        drawerLayout?.addDrawerListener(drawerListener)

        // Конфигурация основного списка чата
        messageRecycler?.apply {
            layoutManager = LinearLayoutManager(context).apply {
                // stackFromEnd pins a short message list to the bottom, next to the input row.
                stackFromEnd = true
            }
        }
        messageRecycler?.adapter = chatAdapter

        // Изменение состояния кнопки отправки сообщения в зависимости от наличия сообщения в поле ввода
        messageEnter?.addTextWatcher {
            // The check uses the raw text, not getMessageText, so whitespace-only input still
            // enables the send button.
            val isEnabled = it.isNotEmpty()
            val color = if (isEnabled) R.color.icon_send_enabled else R.color.icon_send_not_enabled
            sendImage?.isEnabled = isEnabled

            sendImage?.setColorFilter(context.getColorCompat(color))
        }

        // Нажатие на кнопку отправки сообщения в чат
        sendImage?.setOnClickListener {
            // Send delegates to presenter.onRetry, and the tapped view is not used. Nothing is
            // broadcast from the fragment here.
            onRetryClicked(it)
        }

        // Переход на подключение ip адреса звукорежесиссера
        retryButton?.setOnClickListener {
            // Opens ConnectActivity over this screen. On return, onStart calls
            // presenter.onChatOpened again.
            onConnectClicked(context, it)
        }

        // Количество колонок в списке столиков
        val tableSpanCount = context.resources.getInteger(R.integer.chat_table_span_count)

        // Выборка столика для чата
        tableRecycler?.apply {
            layoutManager = GridLayoutManager(context, tableSpanCount).apply {
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        // Positions outside the item list, titles and the sound engineer entry
                        // span the full row. Table items take tableSpanCount / tableSpanCount
                        // spans, which is 1. With a span count of 4, four tables fit in each row.
                        val item = tableAdapter.getItems().getOrNull(position) ?: return tableSpanCount
                        return when (item) {
                            is ListItem.TitleItem -> tableSpanCount
                            is ListItem.TableItem -> tableSpanCount / tableSpanCount
                            is ListItem.SoundmanItem -> tableSpanCount
                        }
                    }
                }
            }
        }

        tableRecycler?.adapter = tableAdapter
    }

    // Переход на активити коннекта
    private fun onConnectClicked(context: Context, it: View) {
        startActivity(Intent(context, ConnectActivity::class.java))
    }

    // Отправка сообщения в чат
    private fun onRetryClicked(view: View) {
        presenter.onRetry()
    }

    // Кнопка выборки с кем чатиты
    private fun View.onMenuClicked() {
        // Locks the activity's drawer before opening this one. onDrawerOpened then sets the same
        // lock again.
        getActivityRouter()?.setDrawerLocked(true)
        drawerLayout?.openDrawer(GravityCompat.END)
        hideKeyboard()
    }

    class MessageDateComparator : Comparator<ChatMessage> {
        /**
         * compareValues orders by time, with a null time sorting before any non-null value.
         */
        override fun compare(o1: ChatMessage, o2: ChatMessage): Int = compareValues(o1.time, o2.time)
    }
}
