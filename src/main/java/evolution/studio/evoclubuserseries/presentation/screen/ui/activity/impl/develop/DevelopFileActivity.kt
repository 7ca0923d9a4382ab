/*
 * Shows one named item through the presenter. The name arrives as an intent extra; onCreate
 * injects the presenter, sets the layout and insets, then passes the name to
 * presenter.showMessage. showConfirm fills the name and content text views, dismiss swaps the
 * progress bar for the scroll container, and onDestroy releases the presenter.
 */
package evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.develop

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import callbacks3.DialogView
import app.view.contract.MessageView
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.EvoApplication
import evolution.studio.evoclubuserseries.application.utils.Edge
import evolution.studio.evoclubuserseries.application.utils.applyInsetsToPadding
import javax.inject.Inject
import app.ui.BaseActivity

class DevelopFileActivity : BaseActivity(), DialogView {

    @Inject
    lateinit var presenter: MessageView

    private val scrollContainer by lazy { findViewById<ViewGroup>(R.id.develop_scroll_container) }
    private val progressBar by lazy { findViewById<View>(R.id.progress_bar) }

    private val nameText by lazy { findViewById<TextView>(R.id.develop_name_text) }
    private val fileText by lazy { findViewById<TextView>(R.id.develop_file_text) }

    /**
     * The extra is read once on first access; the value is null when the extra is absent.
     */
    private val fileName: String? by lazy {
        intent.extras?.getString("EXTRA_DEVELOP_FILE_NAME")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        EvoApplication.diComponent
            .developFileComponent()
            .activity(this)
            .build()
            .inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_develop_file)
        setupViews()
        val name = fileName
        // Without a name the screen closes at once and the presenter is never called.
        if (name == null) {
            finish()
        } else {
            presenter.showMessage(name)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.release()
    }

    override fun setupViews() {
        super.setupViews()
        scrollContainer.applyInsetsToPadding(Edge.TOP, Edge.BOTTOM)
    }

    override fun showConfirm(name: String, content: String) {
        nameText.text = name
        fileText.text = content
    }

    override fun dismiss() {
        // Shows the content and hides the progress bar; showConfirm only sets text and never
        // changes visibility.
        scrollContainer.visibility = View.VISIBLE
        progressBar.visibility = View.GONE
    }

    /**
     * With no extra, the name interpolates as null, giving "Develop screen (read file: null)".
     */
    override fun getScreenName(): String = "Develop screen (read file: $fileName)"

    companion object {

        fun newIntent(context: Context, name: String): Intent {
            // This extra key must match the one read by fileName, or the new screen finishes
            // immediately.
            return Intent(context, DevelopFileActivity::class.java)
                .putExtra("EXTRA_DEVELOP_FILE_NAME", name)
        }
    }
}
