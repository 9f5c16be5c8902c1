package com.example.mgapp

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.test.core.app.ApplicationProvider
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Starts the app on this machine: MainActivity under Robolectric (the Android host here), against
 * the stand-in server and SMTP of stubs/, and prints the login screen's tree. Run with
 * `mvn -o -q test -Dtest=AppStart`; its name keeps it out of the tests that `mvn test` runs.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() = TestServers.connect(ApplicationProvider.getApplicationContext())
    }).around(compose)

    @Test
    fun start() {
        compose.waitUntil(60_000) { compose.onAllNodesWithText("Iniciar sesión").fetchSemanticsNodes().isNotEmpty() }
        println("MGApp started, server ${TestServers.api.baseUrl()}, SMTP localhost:${TestServers.smtp.port()}")
        println(compose.onRoot().printToString())
    }
}
