/*
 * Lazily builds a view-based value for a fragment property and clears it when the fragment's view
 * is destroyed, so the first read after a new view is created builds it again.
 */
package evolution.studio.evoclubuserseries.application.utils

import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

internal class FragmentBinder<T : View>(
    private val fragment: Fragment,
    private val initializer: (Fragment) -> T
) : ReadOnlyProperty<Fragment, T>, LifecycleObserver {

    private object Unset

    /**
     * Holds Unset until the first read after each view creation.
     */
    private var cachedValue: Any? = Unset

    init {
        // Observe every new view lifecycle so the cached value is cleared when the view is destroyed.
        fragment.viewLifecycleOwnerLiveData.observe(fragment) {
            // Each new view lifecycle owner gets this binder as an observer.
            it.observeLifecycle(this)
        }
    }

    private companion object {
        private fun LifecycleOwner.observeLifecycle(binder: FragmentBinder<*>) {
            lifecycle.addObserver(binder)
        }
    }

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Fragment, property: KProperty<*>): T {
        if (cachedValue == Unset) {
            cachedValue = initializer(fragment)
        }

        return cachedValue as T
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onViewDestroyed() {
        // Fires on the view lifecycle's ON_DESTROY, because the binder is only added to view
        // lifecycle owners.
        cachedValue = Unset
    }
}
