package evolution.studio.evoclubuserseries.presentation.view.container

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * The root container of a screen; screens apply window insets to it.
 */
class LinearFlipLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr)
