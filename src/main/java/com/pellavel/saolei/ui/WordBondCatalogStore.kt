/*
 * Builds the word-bond puzzle list by reading vocabulary text assets, merging their words and
 * passing them to WordBondVocabulary to form puzzles. loadWords lists matching asset names, parses
 * each file, and converts the built-in default puzzles into words when no asset yields any.
 */
package com.pellavel.saolei.ui

import android.content.Context

import com.pellavel.saolei.domain.WordBondPuzzle
import com.pellavel.saolei.domain.WordBondPuzzles
import com.pellavel.saolei.domain.WordBondVocabulary
import com.pellavel.saolei.domain.WordBondWord

class WordBondCatalogStore(private val context: Context) {

    fun loadPuzzles(): List<WordBondPuzzle> {
        return WordBondVocabulary.puzzles(loadWords())
    }

    private fun loadWords(): List<WordBondWord> {
        // Assets are read in sorted name order, and distinctBy keeps the first word for each id.
        // If wordbond_a.txt and wordbond_b.txt both define id x, the entry from wordbond_a.txt
        // wins.
        val entries = assetNames()
            .flatMap { readAssetEntries(it) }
            .distinctBy { it.id }

        // Fall back to the built-in puzzles when no vocabulary asset yields any word.
        return entries.ifEmpty {
            WordBondPuzzles.defaults.map {
                WordBondWord(
                    id = it.id,
                    word = it.word,
                    translation = it.translation,
                    pronunciation = it.pronunciation,
                    hint = it.hint,
                    emoji = it.emoji
                )
            }
        }
    }

    private fun assetNames(): List<String> {
        return context.assets.list("")
            ?.filter { it.startsWith(ASSET_PREFIX) && it.endsWith(".txt") }
            ?.sorted()
            .orEmpty()
    }

    // Assets that can't be opened or parsed contribute no words.
    private fun readAssetEntries(name: String): List<WordBondWord> {
        return runCatching {
            context.assets.open(name).bufferedReader().use { WordBondVocabulary.parse(it.readText()).entries }
        }.getOrDefault(emptyList())
    }

    private companion object {
        const val ASSET_PREFIX = "wordbond_"
    }
}
