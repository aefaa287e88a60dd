/*
 * Exposes the view model's savePoker as a no-argument callback object.
 */
package com.pellavel.saolei.ui.games

import com.pellavel.saolei.ui.GameStoreViewModel

internal class PokerSaveRef(private val receiver: GameStoreViewModel) : (() -> Unit) {
    override fun invoke() = receiver.savePoker()
}
