package ui.adapter2

import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.cardview.widget.CardView
import evolution.studio.evoclubuserseries.R
import evolution.studio.evoclubuserseries.application.utils.createColorUpdateListener
import evolution.studio.evoclubuserseries.application.utils.getColorCompat

/**
 * Recolours the submit card of the song request screen as sending turns on or off, the way the
 * club review screen's send card is recoloured (StarAnimator.animateCardColors).
 */
class ReplyAdapter(context: Context?) {
    private val animator = ValueAnimator.ofFloat(0f, 1f).apply {
        // A null context keeps the ValueAnimator default duration.
        context?.resources?.getInteger(android.R.integer.config_shortAnimTime)?.let { duration = it.toLong() }
    }

    fun setSubmitEnabled(container: View?, text: TextView?, enabled: Boolean) {
        // A missing card or text makes this a no-op.
        val card = container as? CardView ?: return
        if (text == null) return
        val context = card.context
        val onBlue = context.getColorCompat(R.color.button_on_blue)
        val secondary = context.getColorCompat(R.color.button_accent_second)
        val default = context.getColorCompat(R.color.colorDefault)
        val onAccent = context.getColorCompat(R.color.text_on_accent)
        val listener = if (enabled) {
            createColorUpdateListener(onBlue, secondary, default, onAccent) { c, t -> card.setCardBackgroundColor(c); text.setTextColor(t) }
        } else {
            createColorUpdateListener(secondary, onBlue, onAccent, default) { c, t -> card.setCardBackgroundColor(c); text.setTextColor(t) }
        }
        // Drop the earlier listener so a repeated call does not also run the previous colours.
        animator.removeAllUpdateListeners()
        animator.addUpdateListener(listener)
        animator.start()
    }
}
