/*
 * Turns the view model's undoChess into a no-argument callback object.
 */
package com.pellavel.saolei.ui.games

import com.pellavel.saolei.ui.GameStoreViewModel

internal class ChessUndoRef(private val receiver: GameStoreViewModel) : (() -> Unit) {
    override fun invoke() = receiver.undoChess()
}
