package host

import java.lang.reflect.Modifier
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

/**
 * Robolectric creates the Application anew for each test in one JVM, where Android would start a
 * new process. Before each one, this drops the libraries' process-wide instances that the app
 * creates once per process in EvoApplication.onCreate (Picasso's singleton, Firebase's apps), and
 * puts the app's own process-wide state (app.blacklist.UserCache: sort orders, filters, cached
 * cursors of the last catalogue) back to what a new process starts with.
 */
class FreshProcess : TestEnvironmentLifecyclePlugin {

    override fun onSetupApplicationState() {
        val loader = Thread.currentThread().contextClassLoader
        // A Kotlin object keeps its properties in static fields: their values at first load are the fresh ones.
        val cache = Class.forName("app.blacklist.UserCache", true, loader)
        val fields = cache.declaredFields.filter { Modifier.isStatic(it.modifiers) && it.name != "INSTANCE" }
            .onEach { it.isAccessible = true }
        val fresh = initial.getOrPut(cache) { fields.map { it.get(null) } }
        fields.forEachIndexed { i, field -> field.set(null, (fresh[i] as? ArrayList<*>)?.let { ArrayList(it) } ?: fresh[i]) }
        // The first Application of the JVM finds them unset (and not yet loaded).
        if (!started) {
            started = true
            return
        }
        Class.forName("com.squareup.picasso.Picasso", true, loader).getDeclaredField("singleton")
            .apply { isAccessible = true }.set(null, null)
        Class.forName("com.google.firebase.FirebaseApp", true, loader).getMethod("clearInstancesForTest").invoke(null)
    }

    private companion object {
        var started = false
        val initial = mutableMapOf<Class<*>, List<Any?>>()
    }
}
