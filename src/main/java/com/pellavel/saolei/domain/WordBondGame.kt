/*
 * Runs one word-tracing puzzle at a time: the grid holds walls and letter tiles, and a pointer
 * trace must pick up the tiles in the order of the target word. Every puzzle layout is parsed once
 * at construction, and snapshot combines the parsed grid with the current play state into a view
 * for display. Calls go beginStroke, then trace for each pointer point, then endStroke. A stroke
 * stops capturing after its first wrong tile, and starting a stroke once MAX_STROKES are spent
 * reloads the puzzle. nextPuzzle moves on only after the word is complete.
 */
package com.pellavel.saolei.domain

import kotlin.math.sqrt

class WordBondGame(
    private val puzzles: List<WordBondPuzzle> = WordBondPuzzles.defaults,
    initialPuzzle: Int = 0,
) {
    init {
        require(puzzles.isNotEmpty()) { "WordBond needs at least one puzzle" }
        require(initialPuzzle in puzzles.indices) { "Invalid WordBond puzzle: $initialPuzzle" }
    }

    /**
     * Every layout is parsed here, so a bad layout in any puzzle fails construction, not only in
     * the puzzle being shown.
     */
    private val parsedPuzzles = puzzles.map(::parsePuzzle)

    private var puzzleIndex = initialPuzzle
    /**
     * Tiles are kept in capture order, which is the order the built word is joined in.
     */
    private var captured = emptyList<WordBondPosition>()
    private var mistakes = 0
    private var strokesUsed = 0
    var status = WordBondStatus.PLAYING
        private set
    private var message: String? = null
    private var strokeInProgress = false
    private val rejectedThisStroke = mutableSetOf<WordBondPosition>()
    private var lastTracePoint: TracePoint? = null
    private var strokeHasMistake = false

    init {
        loadPuzzle()
    }

    val currentPuzzle: WordBondPuzzle
        get() = puzzles[puzzleIndex]

    val levelCount: Int
        get() = puzzles.size

    fun snapshot(): WordBondSnapshot {
        val parsed = parsedPuzzles[puzzleIndex]
        return WordBondSnapshot(
            puzzleIndex = puzzleIndex,
            puzzleCount = puzzles.size,
            word = currentPuzzle.word,
            translation = currentPuzzle.translation,
            emoji = currentPuzzle.emoji,
            pronunciation = currentPuzzle.pronunciation,
            hint = currentPuzzle.hint,
            feedback = message,
            rows = parsed.terrain.size,
            columns = parsed.terrain.first().size,
            cells = parsed.terrain.indices.flatMap { row ->
                parsed.terrain[row].indices.map { column ->
                    val position = WordBondPosition(row, column)
                    WordBondCell(
                        row = row,
                        column = column,
                        isWall = parsed.terrain[row][column],
                        letter = parsed.letters[position],
                        isCaptured = position in captured,
                    )
                }
            },
            built = captured.mapNotNull { parsed.letters[it] }.joinToString(""),
            mistakes = mistakes,
            strokesUsed = strokesUsed,
            maxStrokes = MAX_STROKES,
            status = status,
        )
    }

    fun beginStroke(): Boolean {
        if (status == WordBondStatus.WON) return false
        // With MAX_STROKES of 2, a third beginStroke wipes the captured tiles and mistakes, and
        // that stroke then counts as stroke 1 again.
        if (strokesUsed >= MAX_STROKES) loadPuzzle()

        strokesUsed += 1
        strokeInProgress = true
        rejectedThisStroke.clear()
        lastTracePoint = null
        strokeHasMistake = false
        message = null
        return true
    }

    fun trace(x: Float, y: Float): Boolean {
        if (status == WordBondStatus.WON || !strokeInProgress) return false
        // Once a stroke has touched a wrong tile, the rest of that stroke is ignored until
        // endStroke.
        if (strokeHasMistake) return false

        val parsed = parsedPuzzles[puzzleIndex]
        // The next letter needed is the word letter at the index equal to the number of tiles
        // captured; it is null once the word is complete.
        val expected = currentPuzzle.word.getOrNull(captured.size) ?: return false
        val tracePoint = TracePoint(x, y)
        // The previous point is kept so that distance is measured to the segment between two
        // samples, so a fast move still catches tiles that lie between them.
        val previousPoint = lastTracePoint
        lastTracePoint = tracePoint

        // The word may repeat a letter, so the closest uncaptured tile holding it is chosen.
        val expectedNearest = parsed.letters
            .filterKeys { it !in captured && parsed.letters[it] == expected }
            .keys
            .minByOrNull { distanceToTrace(it, previousPoint, tracePoint, parsed) }

        // Correct tiles are checked first, so a correct tile in range is taken even when a wrong
        // tile lies closer. The radius is in grid units where the width and height each span 0 to
        // 1.
        if (expectedNearest != null && distanceToTrace(expectedNearest, previousPoint, tracePoint, parsed) <= ATTRACTION_RADIUS) {
            captured = captured + expectedNearest
            message = "很好！$expected 被线吸附了"
            if (captured.size == currentPuzzle.word.length) {
                status = WordBondStatus.WON
                message = "${currentPuzzle.word} · ${currentPuzzle.translation}"
            }
            return true
        }

        // Tiles already rejected in this stroke are skipped, so one tile cannot count twice as a
        // mistake in the same stroke.
        val wrongNearest = parsed.letters.keys
            .filter { it !in captured && parsed.letters[it] != expected && it !in rejectedThisStroke }
            .minByOrNull { distanceToTrace(it, previousPoint, tracePoint, parsed) }

        if (wrongNearest != null && distanceToTrace(wrongNearest, previousPoint, tracePoint, parsed) <= ATTRACTION_RADIUS) {
            rejectedThisStroke += wrongNearest
            // Mistakes build up across strokes and are cleared only by loadPuzzle.
            mistakes += 1
            strokeHasMistake = true
            message = "这颗是 ${parsed.letters[wrongNearest]}，下一颗需要 $expected"
            return true
        }

        return false
    }

    fun endStroke() {
        strokeInProgress = false
        rejectedThisStroke.clear()
        lastTracePoint = null
        strokeHasMistake = false
    }

    /**
     * Clears progress whatever the status, including a won puzzle.
     */
    fun reset(): Boolean {
        loadPuzzle()
        return true
    }

    fun nextPuzzle(targetIndex: Int? = null): Boolean {
        if (status != WordBondStatus.WON) return false
        // Without a target, the index wraps to 0 after the last puzzle. An out-of-range target
        // returns false and changes nothing.
        val index = targetIndex ?: ((puzzleIndex + 1) % puzzles.size)
        if (index !in puzzles.indices) return false
        puzzleIndex = index
        loadPuzzle()
        return true
    }

    private fun loadPuzzle() {
        captured = emptyList()
        mistakes = 0
        strokesUsed = 0
        status = WordBondStatus.PLAYING
        message = null
        strokeInProgress = false
        rejectedThisStroke.clear()
        lastTracePoint = null
        strokeHasMistake = false
    }

    private fun distanceToTrace(
        position: WordBondPosition,
        start: TracePoint?,
        end: TracePoint,
        parsed: ParsedPuzzle,
    ): Float {
        // Tile centre in normalised units: column 2 of a 5-wide grid gives 2.5 / 5 = 0.5.
        val x = (position.column + 0.5f) / parsed.terrain.first().size
        val y = (position.row + 0.5f) / parsed.terrain.size
        // For the first point of a stroke there is no segment yet, so plain point distance is
        // used.
        if (start == null) return distanceBetween(x, y, end.x, end.y)

        val dx = end.x - start.x
        val dy = end.y - start.y
        val lengthSquared = dx * dx + dy * dy
        // Two identical samples in a row would divide by zero below.
        if (lengthSquared == 0f) return distanceBetween(x, y, end.x, end.y)

        // Projects the tile onto the segment and clamps to its ends. With a segment from (0,0) to
        // (1,0) and a tile at (0.5,0.1), t = 0.5 and the distance is 0.1.
        val t = (((x - start.x) * dx + (y - start.y) * dy) / lengthSquared).coerceIn(0f, 1f)
        val nearestX = start.x + t * dx
        val nearestY = start.y + t * dy
        return distanceBetween(x, y, nearestX, nearestY)
    }

    private fun distanceBetween(startX: Float, startY: Float, endX: Float, endY: Float): Float {
        val dx = startX - endX
        val dy = startY - endY
        return sqrt(dx * dx + dy * dy)
    }

    private fun parsePuzzle(puzzle: WordBondPuzzle): ParsedPuzzle {
        require(puzzle.layout.isNotEmpty()) { "WordBond layout cannot be empty" }
        val width = puzzle.layout.first().length
        require(width > 0 && puzzle.layout.all { it.length == width }) { "WordBond rows must have equal width" }

        val letters = linkedMapOf<WordBondPosition, Char>()
        val terrain = puzzle.layout.mapIndexed { row, line ->
            line.mapIndexed { column, char ->
                val position = WordBondPosition(row, column)
                // A '#' marks a wall (true). Only uppercase A to Z become tiles, and a space is
                // open floor.
                when (char) {
                    '#' -> true
                    in 'A'..'Z' -> {
                        letters[position] = char
                        false
                    }
                    ' ' -> false
                    else -> error("Unsupported WordBond symbol: $char")
                }
            }
        }

        // The tiles must hold exactly the word's letters with their counts. For example, the word
        // LOOP needs two O tiles. A lowercase letter in the word can never match, because only
        // uppercase tiles are read.
        require(letters.values.sorted().joinToString("") == puzzle.word.toList().sorted().joinToString("")) {
            "WordBond letters must match the target word"
        }
        return ParsedPuzzle(terrain, letters.toMap())
    }

    /**
     * In terrain, true marks a wall. letters maps each tile position to its letter.
     */
    private data class ParsedPuzzle(
        val terrain: List<List<Boolean>>,
        val letters: Map<WordBondPosition, Char>,
    )

    private data class TracePoint(
        val x: Float,
        val y: Float,
    )

    private companion object {
        const val MAX_STROKES = 2
        const val ATTRACTION_RADIUS = 0.145f
    }
}
