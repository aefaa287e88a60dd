/*
 * Zero-based board coordinate; row 0 is rank 8, so row 6, column 4 reads "e2".
 */
package com.pellavel.saolei.domain

data class ChessSquare(
    val row: Int,
    val column: Int
) {
    val notation: String get() = "${('a' + column)}${8 - row}"
}
