package evolution.studio.evoclubuserseries.presentation.view.container

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The root container of a screen; screens apply window insets to it.
 */
class FrameFlipLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr)
