package evolution.studio.evoclubuserseries.presentation.view.container

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

/**
 * The root container of a screen; screens apply window insets to it.
 */
class RelativeFlipLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr)
