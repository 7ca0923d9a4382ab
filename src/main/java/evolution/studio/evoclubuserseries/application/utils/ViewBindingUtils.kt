/*
 * Shortcuts for finding child views by id: directly from a ViewHolder's item view, lazily once per
 * Activity, or through a property delegate that looks in a Fragment's view.
 */
package evolution.studio.evoclubuserseries.application.utils

import android.app.Activity
import android.content.Context
import android.view.View
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import kotlin.properties.ReadOnlyProperty

fun <T : View> RecyclerView.ViewHolder.findItemView(@IdRes idRes: Int)
    = itemView.findViewById<T>(idRes)

/** The same lookups for callers that pass the receiver as the first argument. */
object ViewBindingUtils {
    fun <T : View> findItemView(holder: RecyclerView.ViewHolder, @IdRes idRes: Int): T = holder.findItemView(idRes)
}

/**
 * The lambda reads fragment.view at the moment it runs, so the lookup depends on the fragment's
 * view existing then.
 */
fun <T : View> Fragment.fragmentViewBinding(@IdRes idRes: Int): ReadOnlyProperty<Fragment, T> =
    FragmentBinder(this) { fragment: Fragment -> fragment.view?.findViewById<T>(idRes) as T }

/**
 * The first read runs findViewById and later reads return that same result, so the first read must
 * come after the layout is set.
 */
fun <T : View> Activity.activityViewLazy(@IdRes idRes: Int): Lazy<T> = lazyNone { findViewById(idRes) }

/**
 * NONE mode skips synchronization, so a delegate built here must be read from a single thread.
 */
fun <T> lazyNone(initializer: () -> T): Lazy<T> {
    return lazy(LazyThreadSafetyMode.NONE, initializer)
}

val RecyclerView.ViewHolder.itemContext: Context
    get() = itemView.context
