/*
 * Parses pipe-separated word lists into entries, writes entries back in the same field order, and
 * turns entries into 7×7 letter grids. parse validates each line and drops case-insensitive
 * repeats. puzzles passes each word's recent layouts to WordBondLineLayouts, then createPuzzle
 * places the letters at the returned positions.
 */
package com.pellavel.saolei.domain

import java.io.IOException
import java.util.Locale
import kotlin.random.Random

object WordBondVocabulary {
    private const val BOARD_SIZE = 7
    private const val MAX_WORD_LENGTH = BOARD_SIZE
    /**
     * Accepts 1 to 7 ASCII letters; any other first field makes the line invalid.
     */
    private val wordPattern = Regex("[A-Za-z]{1,$MAX_WORD_LENGTH}")

    const val FORMAT_EXAMPLE = "apple|苹果|n.|/ˈæpəl/|沿字母顺序划线"
    const val FORMAT_NOTE = "每行一个词：英文|中文释义|词性|音标|提示；# 开头为注释，后 3 项可省略"

    fun parse(text: String): WordBondImportResult {
        val words = mutableListOf<WordBondWord>()
        val seen = linkedSetOf<String>()
        var duplicates = 0
        var invalid = 0

        text.lineSequence().forEach { rawLine ->
            val line = rawLine.trim().removePrefix("\uFEFF")
            if (line.isEmpty() || line.startsWith("#")) return@forEach
            // With limit 6, any extra fields end up in a sixth part, so "a|b|c|d|e|f" yields 6
            // parts and is counted invalid.
            val parts = line.split('|', limit = 6)
            val word = parts.firstOrNull()?.trim().orEmpty()
            val normalized = word.lowercase(Locale.US)
            // Invalid lines are rejected before the duplicate check, so they never enter seen.
            if (parts.size > 5 || !wordPattern.matches(word)) {
                invalid++
                return@forEach
            }
            // Keyed on the lowercase word, so "Apple" after "apple" counts as a duplicate and the
            // first entry wins.
            if (!seen.add(normalized)) {
                duplicates++
                return@forEach
            }
            words += WordBondWord(
                id = normalized,
                word = word.uppercase(Locale.US),
                translation = parts.getOrNull(1)?.trim().orEmpty(),
                partOfSpeech = parts.getOrNull(2)?.trim().orEmpty(),
                pronunciation = parts.getOrNull(3)?.trim().orEmpty(),
                hint = parts.getOrNull(4)?.trim().orEmpty()
            )
        }

        return WordBondImportResult(
            entries = words,
            duplicateCount = duplicates,
            invalidCount = invalid
        )
    }

    /**
     * Field order matches parse, and the word is lowercased, so parsing the output gives the same
     * id.
     */
    fun serialize(entry: WordBondWord): String {
        return listOf(
            entry.word.lowercase(Locale.US),
            entry.translation,
            entry.partOfSpeech,
            entry.pronunciation,
            entry.hint
        ).joinToString("|")
    }

    @Throws(IOException::class)
    fun puzzle(entry: WordBondWord, sequence: Int, random: Random = Random.Default): WordBondPuzzle {
        val target = entry.word.uppercase(Locale.US)
        return createPuzzle(entry, target, generatedPositions(target.length, random))
    }

    @Throws(IOException::class)
    fun puzzles(entries: List<WordBondWord>, random: Random = Random.Default): List<WordBondPuzzle> {
        // Each word's layout generation sees up to the three layouts placed just before it in this
        // batch.
        val previousLayouts = mutableListOf<List<WordBondPosition>>()
        return entries.map { word ->
            val target = word.word.uppercase(Locale.US)
            val positions = generatedPositions(
                length = target.length,
                random = random,
                recentLayouts = previousLayouts.takeLast(3)
            )
            previousLayouts += positions
            createPuzzle(word, target, positions)
        }
    }

    @Throws(IOException::class)
    private fun createPuzzle(
        word: WordBondWord,
        target: String,
        positions: List<WordBondPosition>
    ): WordBondPuzzle {
        // Cells that receive no letter stay as spaces in the layout strings.
        val grid = Array(BOARD_SIZE) { CharArray(BOARD_SIZE) { ' ' } }

        // Letter i goes to positions[i], so positions must hold at least one entry per letter.
        target.forEachIndexed { index, character ->
            val position = positions[index]
            grid[position.row][position.column] = character
        }

        // A blank hint is replaced by the letter order; for example, "CAT" gives "按 C → A → T
        // 的顺序划线".
        val hint = word.hint.ifBlank {
            "按 ${target.toCharArray().joinToString(" → ")} 的顺序划线"
        }

        return WordBondPuzzle(
            id = word.id,
            word = target,
            translation = word.translation,
            emoji = word.emoji,
            pronunciation = word.pronunciation,
            hint = hint,
            layout = grid.map { it.concatToString() }
        )
    }

    private fun generatedPositions(
        length: Int,
        random: Random,
        recentLayouts: List<List<WordBondPosition>> = emptyList()
    ): List<WordBondPosition> {
        // Throws IllegalArgumentException for empty or over-long words, such as entries not built
        // by parse.
        require(length in 1..MAX_WORD_LENGTH) { "WordBond words must contain 1 to $MAX_WORD_LENGTH letters" }
        return WordBondLineLayouts.random(length, random, recentLayouts)
    }
}
