/*
 * Names what may stand on a square: nothing, a box, the player.
 */
package com.pellavel.saolei.domain

enum class SokobanOccupant {
    NONE,
    BOX,
    PLAYER
}
