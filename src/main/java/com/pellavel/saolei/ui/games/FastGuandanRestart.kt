/*
 * Wraps fastGuandanReset as a () -> Unit so it can serve as a click handler.
 */
package com.pellavel.saolei.ui.games

import com.pellavel.saolei.ui.GameStoreViewModel

internal class FastGuandanRestart(
    private val viewModel: GameStoreViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.fastGuandanReset()
    }
}
