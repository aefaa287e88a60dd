/*
 * Runs one round of the 24 puzzle on exact fractions. reset draws four numbers from 1 to 13 until
 * the solver finds a solution, and keeps that solution as answer. apply merges two items into one
 * parenthesised result placed at the lower of the two indices, saves the previous list to history
 * and appends a step line; undo pops both. A round is complete when one item remains, and the
 * stored answer can be revealed only after a completion that is not 24.
 */
package com.pellavel.saolei.domain

import kotlin.random.Random

class TwentyFourGame(
    private val random: Random = Random.Default,
) {
    var items: List<TwentyFourItem> = emptyList()
        private set

    var initialNumbers: List<Int> = emptyList()
        private set

    var steps: List<String> = emptyList()
        private set

    var answer: String = ""
        private set

    var answerIsVisible: Boolean = false
        private set

    private var nextId = 0
    /**
     * Each entry is the whole items list from before one successful apply. apply always builds a
     * new list instead of changing the old one, so the saved entries stay intact for undo.
     */
    private var history = mutableListOf<List<TwentyFourItem>>()

    val canUndo: Boolean get() = history.isNotEmpty()
    val isComplete: Boolean get() = items.size == 1
    val isCorrect: Boolean get() = isComplete && items[0].value == Fraction(24)
    val answerAvailable: Boolean get() = isComplete && !isCorrect
    /**
     * Index of the last item that apply produced, or null when only starting numbers remain.
     */
    val preferredSelectionIndex: Int?
        get() = items.indexOfLast { it.isCalculated }.takeIf { it >= 0 }

    init {
        reset()
    }

    fun reset() {
        val puzzle = makePuzzle()
        // Restarting at 0 gives the starting items ids 0 to 3, and results continue from 4.
        nextId = 0
        initialNumbers = puzzle.first
        items = puzzle.first.map { value ->
            TwentyFourItem(nextId++, Fraction(value.toLong()), value.toString())
        }
        steps = emptyList()
        answer = puzzle.second
        answerIsVisible = false
        history.clear()
    }

    fun apply(operation: TwentyFourOperation, firstIndex: Int, secondIndex: Int): Int? {
        // Equal or out-of-range indices return null and leave the state untouched.
        if (firstIndex == secondIndex || firstIndex !in items.indices || secondIndex !in items.indices) {
            return null
        }

        val first = items[firstIndex]
        val second = items[secondIndex]
        // When the operation yields null, nothing is recorded in history or steps.
        val result = operation.calculate(first.value, second.value) ?: return null

        history.add(items)
        val expression = "(${first.expression} ${operation.symbol} ${second.expression})"
        val calculated = TwentyFourItem(nextId++, result, expression)
        // Example: with items [a, b, c, d] and indices 3 and 1, b and d are removed to leave [a,
        // c], and the result is inserted at 1, giving [a, r, c].
        val resultIndex = minOf(firstIndex, secondIndex)

        items = items.filterIndexed { index, _ ->
            index != firstIndex && index != secondIndex
        }.toMutableList().also {
            it.add(resultIndex, calculated)
        }
        steps = steps + "${first.expression} ${operation.symbol} ${second.expression} = ${result.displayText}"
        return resultIndex
    }

    fun revealAnswer() {
        if (answerAvailable) {
            answerIsVisible = true
        }
    }

    fun undo() {
        val previous = history.removeLastOrNull() ?: return
        items = previous
        if (steps.isNotEmpty()) {
            steps = steps.dropLast(1)
        }
    }

    private fun makePuzzle(): Pair<List<Int>, String> {
        while (true) {
            // nextInt(1, 14) yields 1 to 13. The loop has no cap and repeats until the solver
            // accepts the draw.
            val numbers = List(4) { random.nextInt(1, 14) }
            val solution = findAnswer(numbers)
            if (solution != null) {
                return numbers to solution
            }
        }
    }

    private data class Candidate(
        val value: Fraction,
        val text: String,
    )

    companion object {
        internal fun findAnswer(numbers: List<Int>): String? {
            return searchAnswer(numbers.map { Candidate(Fraction(it.toLong()), it.toString()) })
        }

        /**
         * Depth-first search. For each unordered pair it forms six results (both orders for
         * subtraction and division), keeps only positive whole ones, and recurses on the rest plus
         * that result; the first text that reaches 24 is returned. Because fractional
         * intermediates are pruned, draws solvable only through fractions are rejected, even
         * though apply accepts fractions.
         */
        private fun searchAnswer(expressions: List<Candidate>): String? {
            // Base case: a single value is a solution only if it equals 24 exactly.
            if (expressions.size == 1) {
                return expressions.single().takeIf { it.value == Fraction(24) }?.text
            }

            for (i in 0 until expressions.lastIndex) {
                for (j in i + 1 until expressions.size) {
                    val first = expressions[i]
                    val second = expressions[j]
                    val rest = expressions.filterIndexed { index, _ -> index != i && index != j }
                    val candidates = mutableListOf<Candidate>()

                    // Only positive whole intermediate results are explored.
                    fun addPositiveWhole(value: Fraction?, text: String) {
                        if (value?.isPositiveWholeNumber == true) {
                            candidates.add(Candidate(value, text))
                        }
                    }

                    addPositiveWhole(first.value + second.value, "(${first.text} + ${second.text})")
                    addPositiveWhole(first.value * second.value, "(${first.text} × ${second.text})")
                    addPositiveWhole(first.value - second.value, "(${first.text} − ${second.text})")
                    addPositiveWhole(second.value - first.value, "(${second.text} − ${first.text})")
                    addPositiveWhole(first.value.divide(second.value), "(${first.text} ÷ ${second.text})")
                    addPositiveWhole(second.value.divide(first.value), "(${second.text} ÷ ${first.text})")

                    for (candidate in candidates) {
                        val result = searchAnswer(rest + candidate)
                        if (result != null) return result
                    }
                }
            }
            return null
        }
    }
}
