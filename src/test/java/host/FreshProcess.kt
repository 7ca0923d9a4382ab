package host

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

/**
 * Robolectric creates the Application anew for each test in one JVM, where Android would start a
 * new process. Before each one, this drops the libraries' process-wide instances that the app
 * creates once per process in EvoApplication.onCreate (Picasso's singleton, Firebase's apps).
 */
class FreshProcess : TestEnvironmentLifecyclePlugin {

    override fun onSetupApplicationState() {
        // The first Application of the JVM finds them unset (and not yet loaded).
        if (!started) {
            started = true
            return
        }
        val loader = Thread.currentThread().contextClassLoader
        Class.forName("com.squareup.picasso.Picasso", true, loader).getDeclaredField("singleton")
            .apply { isAccessible = true }.set(null, null)
        Class.forName("com.google.firebase.FirebaseApp", true, loader).getMethod("clearInstancesForTest").invoke(null)
    }

    private companion object {
        var started = false
    }
}
