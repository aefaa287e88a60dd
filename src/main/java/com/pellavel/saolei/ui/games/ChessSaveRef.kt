/*
 * Exposes saveChess on the given view model as a callable function object.
 */
package com.pellavel.saolei.ui.games

import com.pellavel.saolei.ui.GameStoreViewModel

internal class ChessSaveRef(private val receiver: GameStoreViewModel) : (() -> Unit) {
    override fun invoke() = receiver.saveChess()
}
