/*
 * Holds one word puzzle: the word, its display texts and a grid of text rows.
 */
package com.pellavel.saolei.domain

data class WordBondPuzzle(
    val id: String,
    val word: String,
    val translation: String,
    val emoji: String,
    val pronunciation: String,
    val hint: String,
    val layout: List<String>
)
