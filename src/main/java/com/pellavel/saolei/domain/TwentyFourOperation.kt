/*
 * Maps each operation to its display symbol and exact Fraction arithmetic. SUBTRACT and DIVIDE
 * take first then second, and a null from divide passes straight through.
 */
package com.pellavel.saolei.domain

enum class TwentyFourOperation(val symbol: String) {
    ADD("+"),
    SUBTRACT("−"),
    MULTIPLY("×"),
    DIVIDE("÷");

    fun calculate(first: Fraction, second: Fraction): Fraction? {
        return when (this) {
            ADD -> first + second
            SUBTRACT -> first - second
            MULTIPLY -> first * second
            DIVIDE -> first.divide(second)
        }
    }
}
