/*
 * The two sides, each with a display title; opposite maps one to the other.
 */
package com.pellavel.saolei.domain

enum class ChessColor(val title: String) {
    WHITE("白方"),
    BLACK("黑方");

    val opposite: ChessColor
        get() = if (this == WHITE) BLACK else WHITE
}
