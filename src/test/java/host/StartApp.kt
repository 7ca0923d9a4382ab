package host

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The README's start command (`mvn -B test -Dtest=StartApp`), not a test: the surefire default
 * run leaves it out. It starts the backend stand-in, points the server URL setting at it, launches
 * the manifest's launcher activity with the manifest's Application, and follows the screens the
 * app opens, printing what each shows and saving a screenshot of it under target/screens/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {

    @Test
    fun start() {
        AppHost.boot()
        var intent = AppHost.launcherIntent()
        for (step in 1..5) {
            val activity = AppHost.start(intent).get()
            val next = AppHost.awaitNextActivity(if (activity.isFinishing) 15_000 else 3_000)
            val name = activity.javaClass.simpleName
            println("screen $step: $name")
            AppHost.visibleTexts(activity).forEach { println("  $it") }
            val shot = File("target/screens/$step-$name.png")
            AppHost.screenshot(activity, shot)
            println("  screenshot: $shot")
            intent = next ?: break
        }
    }
}
