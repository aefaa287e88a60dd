/*
 * Holds one WordBond word and its id; every other text field defaults to empty, and the emoji
 * defaults to 🔤.
 */
package com.pellavel.saolei.domain

data class WordBondWord(
    val id: String,
    val word: String,
    val translation: String = "",
    val partOfSpeech: String = "",
    val pronunciation: String = "",
    val hint: String = "",
    val emoji: String = "🔤",
)
