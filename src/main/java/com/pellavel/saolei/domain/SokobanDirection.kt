/*
 * The four moves as row and column deltas; rows grow downward, so UP subtracts one.
 */
package com.pellavel.saolei.domain

enum class SokobanDirection(
    val rowOffset: Int,
    val columnOffset: Int
) {
    UP(-1, 0),
    DOWN(1, 0),
    LEFT(0, -1),
    RIGHT(0, 1)
}
