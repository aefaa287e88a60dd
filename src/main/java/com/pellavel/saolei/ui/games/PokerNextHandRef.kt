/*
 * Forwards a call to the view model's pokerNextHand as a no-argument callback.
 */
package com.pellavel.saolei.ui.games

import com.pellavel.saolei.ui.GameStoreViewModel

internal class PokerNextHandRef(private val receiver: GameStoreViewModel) : (() -> Unit) {
    override fun invoke() = receiver.pokerNextHand()
}
