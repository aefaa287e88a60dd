/*
 * Wraps the view model's resetChess as a plain no-argument function value.
 */
package com.pellavel.saolei.ui.games

import com.pellavel.saolei.ui.GameStoreViewModel

internal class ChessResetRef(private val receiver: GameStoreViewModel) : (() -> Unit) {
    override fun invoke() = receiver.resetChess()
}
