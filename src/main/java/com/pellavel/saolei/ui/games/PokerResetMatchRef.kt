/*
 * Wraps pokerResetMatch on the view model as a plain callback object.
 */
package com.pellavel.saolei.ui.games

import com.pellavel.saolei.ui.GameStoreViewModel

internal class PokerResetMatchRef(private val receiver: GameStoreViewModel) : (() -> Unit) {
    override fun invoke() = receiver.pokerResetMatch()
}
