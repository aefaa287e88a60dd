package com.pellavel.saolei

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The README's start command, `mvn -q -B test -Dtest=StartApp`: starts MainActivity under
 * Robolectric, the app's host here, on a tablet-sized screen that holds the whole home screen, and
 * prints what it shows as the Compose semantics tree. Its name leaves it out of the test command.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w900dp-h1400dp")
class StartApp {
    @get:Rule
    val app = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        // Waits for the first composition to settle, so the printed tree holds the home screen.
        app.waitForIdle()
        // Printing at the deepest depth lists every node rather than a cut-off tree.
        println(app.onRoot().printToString(Int.MAX_VALUE))
    }
}
