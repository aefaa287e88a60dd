/*
 * Forwards a card index unchanged to the view model's flipMemory as a one-argument callback.
 */
package com.pellavel.saolei.ui.games

import com.pellavel.saolei.ui.GameStoreViewModel

internal class MemoryFlipRef(private val receiver: GameStoreViewModel) : ((Int) -> Unit) {
    override fun invoke(index: Int) = receiver.flipMemory(index)
}
