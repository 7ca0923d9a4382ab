/*
 * Wraps an EditText. A text watcher added at construction forwards the text after each change to
 * whatever listener setOnEnterListener last stored.
 */
package evolution.studio.evoclubuserseries.presentation.view

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import evolution.studio.evoclubuserseries.application.utils.addTextWatcher

/**
 * The console PIN entry; each change of the text is reported to the OnEnterListener.
 */
class PinEnterView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatEditText(context, attrs) {

    interface OnEnterListener {
        fun onEnter(pin: String)
    }

    /**
     * While this is null, changes are dropped; setting it to null stops the reports.
     */
    private var onEnterListener: OnEnterListener? = null

    init {
        addTextWatcher(after = { onEnterListener?.onEnter(it) })
    }

    fun setOnEnterListener(listener: OnEnterListener?) {
        onEnterListener = listener
    }

    /**
     * Setting empty text is itself a change, so the listener receives an empty PIN.
     */
    fun clear() {
        setText("")
    }
}
