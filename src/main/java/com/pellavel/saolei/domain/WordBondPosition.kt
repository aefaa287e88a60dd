/*
 * Holds one grid cell as a row and column, compared by value.
 */
package com.pellavel.saolei.domain

data class WordBondPosition(
    val row: Int,
    val column: Int
)
