/*
 * One number in a round: its exact value, its expression text and an id.
 */
package com.pellavel.saolei.domain

data class TwentyFourItem(
    val id: Int,
    val value: Fraction,
    val expression: String,
) {
    val displayText: String get() = value.displayText
    val isCalculated: Boolean get() = expression.startsWith("(")
}
