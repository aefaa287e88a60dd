/*
 * Wraps resetMemory on the view model as a reusable no-argument callback.
 */
package com.pellavel.saolei.ui.games

import com.pellavel.saolei.ui.GameStoreViewModel

internal class MemoryResetRef(private val receiver: GameStoreViewModel) : (() -> Unit) {
    override fun invoke() = receiver.resetMemory()
}
