package com.example.mgapp

import android.content.ComponentName
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.test.onAllNodesWithText
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.test.core.app.ApplicationProvider
import kotlin.coroutines.ContinuationInterceptor
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.robolectric.Shadows.shadowOf

/**
 * Base of the screen tests: a Compose rule on a plain ComponentActivity (registered with
 * Robolectric's package manager, since the manifest does not declare it), the app's database and
 * the stand-in servers connected.
 */
abstract class ScreenTest {
    val app: MGApp = ApplicationProvider.getApplicationContext()
    val compose = createAndroidComposeRule<ComponentActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() {
            shadowOf(app.packageManager)
                .addActivityIfNotPresent(ComponentName(app, ComponentActivity::class.java))
            resumeComposeMainDispatcher()
            TestServers.connect(app)
        }
    }).around(compose)

    /**
     * Waits for [condition], letting the main looper run what the code posted to Dispatchers.Main
     * meanwhile; the time is generous because a loaded machine makes the first screen slow.
     */
    fun waitFor(condition: () -> Boolean) = compose.waitUntil(60_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }

    /**
     * Runs [action] and waits for the [text] it leads to, the test clock standing still from before
     * the action and moving one frame a check: a short snackbar cannot come and go unseen, and no
     * periodic sync runs meanwhile. The action must not scroll: a scroll animates, and needs the clock.
     */
    fun expectAfter(text: String, action: () -> Unit) {
        compose.mainClock.autoAdvance = false
        action()
        compose.waitUntil(60_000) {
            compose.mainClock.advanceTimeByFrame()
            compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
        }
        compose.mainClock.autoAdvance = true
    }

    /**
     * Waits for a short snackbar's [text] as [expectAfter] does: with the clock running, a loaded
     * machine can let the snackbar come and go between two checks.
     */
    fun waitForSnackbar(text: String) = expectAfter(text) {}

    /**
     * Shows [screen] as NavGraph does, at [route]; every other route named in [others] shows its own
     * name, so a test can see where the screen navigated.
     */
    fun show(route: String, vararg others: String, screen: @Composable (NavHostController) -> Unit) {
        compose.setContent {
            val navController = rememberNavController()
            NavHost(navController, startDestination = route) {
                composable(route) { screen(navController) }
                others.forEach { other -> composable(other) { Text("ruta:$other") } }
            }
        }
    }
}

/**
 * Lets Compose's main dispatcher, which all the tests of a JVM share, post to the main looper again.
 * Work that a screen started on Dispatchers.IO can write Compose state after its test's last run of
 * the looper; the dispatcher's post that applies the write is then lost when Robolectric empties the
 * looper between tests, and the dispatcher waits for it for good: the next test's Compose never gets
 * idle ("Compose did not get idle" before its first line). Run at each test's start, on the main
 * thread, the dispatcher's own callback does what the lost post would have done.
 */
fun resumeComposeMainDispatcher() {
    val dispatcher = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
    (AndroidUiDispatcher::class.java.getDeclaredField("dispatchCallback").apply { isAccessible = true }.get(dispatcher) as Runnable).run()
}
