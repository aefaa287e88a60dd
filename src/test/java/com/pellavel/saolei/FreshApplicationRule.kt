package com.pellavel.saolei

import androidx.lifecycle.ViewModelProvider
import org.junit.rules.ExternalResource

/**
 * AndroidViewModelFactory keeps the first test's Application, with its stores, in a static field;
 * dropping it before each test gives the test's view model that test's empty stores, as on a new
 * install. Goes before the compose rule: `@get:Rule(order = 0)`.
 */
class FreshApplicationRule : ExternalResource() {
    override fun before() {
        // The field is private, so it is reached by reflection; if it is renamed, getDeclaredField
        // throws and every test fails here.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").run {
            isAccessible = true
            set(null, null)
        }
    }
}
