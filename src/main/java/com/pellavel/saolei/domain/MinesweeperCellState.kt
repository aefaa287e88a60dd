/*
 * The states a cell moves through: hidden to flagged and back, or to revealed.
 */
package com.pellavel.saolei.domain

enum class MinesweeperCellState {
    HIDDEN,
    REVEALED,
    FLAGGED
}
