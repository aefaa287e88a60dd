/*
 * Exact rational arithmetic on Long values. The constructor reduces every value to lowest terms
 * with a positive denominator. Because of that, equals and hashCode can compare fields directly,
 * and a zero numerator always becomes 0/1. Division returns null for a zero divisor.
 */
package com.pellavel.saolei.domain

import kotlin.math.abs

class Fraction(rawNumerator: Long, rawDenominator: Long = 1L) {
    val numerator: Long
    val denominator: Long

    init {
        // A zero denominator throws IllegalArgumentException.
        require(rawDenominator != 0L)

        // The sign moves to the numerator: 6/-4 becomes -6/4, then gcd 2 gives -3/2.
        val sign = if (rawDenominator < 0) -1 else 1
        val gcd = gcd(abs(rawNumerator), abs(rawDenominator))

        numerator = rawNumerator * sign / gcd
        denominator = abs(rawDenominator) / gcd
    }

    val isZero: Boolean
        get() = numerator == 0L

    val isWholeNumber: Boolean
        get() = denominator == 1L

    val isPositiveWholeNumber: Boolean
        get() = isWholeNumber && numerator > 0

    val displayText: String
        get() = if (isWholeNumber) {
            numerator.toString()
        } else {
            "$numerator/$denominator"
        }

    /**
     * The constructor reduces results, so 1/6 + 1/3 yields 1/2, not 9/18.
     */
    operator fun plus(other: Fraction): Fraction =
        Fraction(
            numerator * other.denominator + other.numerator * denominator,
            denominator * other.denominator,
        )

    operator fun minus(other: Fraction): Fraction =
        Fraction(
            numerator * other.denominator - other.numerator * denominator,
            denominator * other.denominator,
        )

    operator fun times(other: Fraction): Fraction =
        Fraction(numerator * other.numerator, denominator * other.denominator)

    fun divide(other: Fraction): Fraction? =
        if (other.isZero) {
            null
        } else {
            // A negative divisor gives a negative raw denominator, which init flips.
            Fraction(numerator * other.denominator, denominator * other.numerator)
        }

    override fun equals(other: Any?): Boolean =
        other is Fraction &&
            numerator == other.numerator &&
            denominator == other.denominator

    override fun hashCode(): Int = numerator.hashCode() * 31 + denominator.hashCode()

    override fun toString(): String = displayText

    companion object {
        /**
         * Euclid's algorithm. gcd(0, 5) is 5, so 0/5 reduces to 0/1.
         */
        private tailrec fun gcd(a: Long, b: Long): Long =
            if (b == 0L) maxOf(a, 1L) else gcd(b, a % b)
    }
}
