/*
 * Runs a Sokoban session over a list of text-layout levels. Every level is parsed once at
 * construction into a terrain grid, a goal set and starting positions. loadLevel copies one parsed
 * level into the mutable player and box state and clears the counters and undo history. move
 * validates a step, records a State before changing anything so undo can restore it, and marks the
 * game WON when all boxes sit on goals. snapshot flattens the current grid row by row into cells
 * for display.
 */
package com.pellavel.saolei.domain

class SokobanGame(
    private val levels: List<SokobanLevel> = SokobanLevels.defaults,
    initialLevel: Int = 0
) {
    var levelIndex: Int = initialLevel
        private set
    var moves = 0
        private set
    var pushes = 0
        private set
    var status = SokobanStatus.PLAYING
        private set

    /**
     * Undo stack holding the state before each successful move; loadLevel empties it.
     */
    private val history = ArrayList<State>()
    private var player = SokobanPosition(0, 0)
    /**
     * Replaced with a new set on each push rather than mutated, so the sets stored in history stay
     * unchanged.
     */
    private var boxes: Set<SokobanPosition> = emptySet()

    init {
        require(levels.isNotEmpty()) { "Sokoban needs at least one level" }
        require(initialLevel in levels.indices) { "Invalid Sokoban level: $initialLevel" }
    }

    /**
     * Placed after the first init block and before the second: initializers run in source order,
     * so the checks run before parsing, and loadLevel can read this list.
     */
    private val parsedLevels = levels.map(::parseLevel)

    init {
        loadLevel(initialLevel)
    }

    val levelCount: Int get() = levels.size
    val currentLevel: SokobanLevel get() = levels[levelIndex]
    val rows: Int get() = parsedLevels[levelIndex].terrain.size
    /**
     * Taking the width from the first row is enough because parseLevel requires every row to have
     * the same width.
     */
    val columns: Int get() = parsedLevels[levelIndex].terrain.first().size
    val goalCount: Int get() = parsedLevels[levelIndex].goals.size
    val completedBoxes: Int get() = boxes.count { it in parsedLevels[levelIndex].goals }
    val canUndo: Boolean get() = history.isNotEmpty()

    fun snapshot(): SokobanSnapshot = SokobanSnapshot(
        levelIndex = levelIndex,
        levelCount = levelCount,
        levelTitle = currentLevel.title,
        levelSubtitle = currentLevel.subtitle,
        rows = rows,
        columns = columns,
        cells = parsedLevels[levelIndex].terrain.flatMapIndexed { row, rowTerrain ->
            rowTerrain.mapIndexed { column, terrain ->
                val position = SokobanPosition(row, column)
                SokobanCell(
                    row = row,
                    column = column,
                    terrain = terrain,
                    occupant = when (position) {
                        // The player is tested before boxes; a valid game never has the player and
                        // a box on the same square.
                        player -> SokobanOccupant.PLAYER
                        in boxes -> SokobanOccupant.BOX
                        else -> SokobanOccupant.NONE
                    }
                )
            }
        },
        moves = moves,
        pushes = pushes,
        completedBoxes = completedBoxes,
        goalCount = goalCount,
        status = status,
        canUndo = canUndo
    )

    fun move(direction: SokobanDirection): Boolean {
        // Once a level is won, moves are refused until undo, reset or a level change.
        if (status == SokobanStatus.WON) return false
        val nextPlayer = offset(player, direction)
        if (!isWalkable(nextPlayer)) return false

        // Stepping onto a box means pushing it; the square beyond the box must also be free.
        val pushedBox = nextPlayer.takeIf { it in boxes }
        if (pushedBox != null && !isWalkable(offset(pushedBox, direction))) return false
        // Only one box can be pushed at a time. For example, a player at (2,2) moving RIGHT into a
        // box at (2,3) needs (2,4) to be walkable and empty.
        if (pushedBox != null && offset(pushedBox, direction) in boxes) return false

        // The pre-move state is saved only after all checks pass, so refused moves leave no undo
        // entry.
        history += State(player, boxes, moves, pushes)
        player = nextPlayer
        moves += 1
        if (pushedBox != null) {
            // With the box at (2,3) and direction RIGHT, the box set loses (2,3) and gains (2,4).
            boxes = boxes - pushedBox + offset(pushedBox, direction)
            pushes += 1
        }
        // Box and goal counts are equal from parsing and pushes never change the box count, so
        // this means every goal is covered.
        if (boxes.size == goalCount && boxes.all { it in parsedLevels[levelIndex].goals }) {
            status = SokobanStatus.WON
        }
        return true
    }

    fun undo(): Boolean {
        // With an empty history, nothing changes and false is returned.
        val previous = history.removeLastOrNull() ?: return false
        player = previous.player
        boxes = previous.boxes
        moves = previous.moves
        pushes = previous.pushes
        // Moves are refused once a level is won, so every saved state comes from before the win.
        status = SokobanStatus.PLAYING
        return true
    }

    /**
     * Reloads the current level from its parsed form, clearing the counters and undo history.
     */
    fun reset() = loadLevel(levelIndex)

    fun selectLevel(index: Int): Boolean {
        // Picking the level already in play returns false and does not reset it.
        if (index !in levels.indices || index == levelIndex) return false
        loadLevel(index)
        return true
    }

    fun nextLevel(): Boolean {
        // No wrap-around: on the last level this returns false.
        if (levelIndex + 1 !in levels.indices) return false
        loadLevel(levelIndex + 1)
        return true
    }

    private fun loadLevel(index: Int) {
        levelIndex = index
        val parsed = parsedLevels[index]
        player = parsed.initialPlayer
        boxes = parsed.initialBoxes
        moves = 0
        pushes = 0
        status = SokobanStatus.PLAYING
        history.clear()
    }

    private fun isWalkable(position: SokobanPosition): Boolean {
        // Cells outside the grid count as blocked, which also covers offsets that step past the
        // edges.
        if (position.row !in 0 until rows || position.column !in 0 until columns) return false
        return parsedLevels[levelIndex].terrain[position.row][position.column] != SokobanTerrain.WALL
    }

    private fun parseLevel(level: SokobanLevel): ParsedLevel {
        require(level.layout.isNotEmpty()) { "Sokoban level cannot be empty" }
        val width = level.layout.first().length
        // Ragged or zero-width layouts are rejected, since the grid and the columns getter assume
        // a rectangle.
        require(width > 0 && level.layout.all { it.length == width }) { "Sokoban level rows must have equal width" }
        var foundPlayer: SokobanPosition? = null
        val parsedGoals = mutableSetOf<SokobanPosition>()
        val parsedBoxes = mutableSetOf<SokobanPosition>()
        // Symbols: '#' wall, ' ' floor, '.' goal, '@' player, '+' player on goal, '$' box, '*' box on goal
        val parsedTerrain = level.layout.mapIndexed { row, text ->
            text.mapIndexed { column, symbol ->
                val position = SokobanPosition(row, column)
                when (symbol) {
                    '#' -> SokobanTerrain.WALL
                    ' ' -> SokobanTerrain.FLOOR
                    '.' -> SokobanTerrain.GOAL.also { parsedGoals += position }
                    '@' -> {
                        // A second '@' or '+' fails here, so each level has exactly one player.
                        require(foundPlayer == null) { "Sokoban level must have one player" }
                        foundPlayer = position
                        SokobanTerrain.FLOOR
                    }
                    '$', '*' -> {
                        if (symbol == '*') parsedGoals += position
                        parsedBoxes += position
                        if (symbol == '*') SokobanTerrain.GOAL else SokobanTerrain.FLOOR
                    }
                    '+' -> {
                        require(foundPlayer == null) { "Sokoban level must have one player" }
                        parsedGoals += position
                        foundPlayer = position
                        SokobanTerrain.GOAL
                    }
                    else -> error("Unsupported Sokoban symbol: $symbol")
                }
            }
        }
        // Fails if the layout contains no '@' or '+'.
        val playerPosition = requireNotNull(foundPlayer) { "Sokoban level must have a player" }
        // Needs at least one box and as many boxes as goals, which the win check relies on.
        require(parsedBoxes.isNotEmpty() && parsedBoxes.size == parsedGoals.size) {
            "Sokoban level must have the same number of boxes and goals"
        }
        return ParsedLevel(parsedTerrain, parsedGoals, parsedBoxes, playerPosition)
    }

    /**
     * Can produce positions outside the grid; callers filter them through isWalkable.
     */
    private fun offset(position: SokobanPosition, direction: SokobanDirection) = SokobanPosition(
        row = position.row + direction.rowOffset,
        column = position.column + direction.columnOffset
    )

    /**
     * Parsed once per level and never mutated, so reloading a level always restores the same
     * start.
     */
    private data class ParsedLevel(
        val terrain: List<List<SokobanTerrain>>,
        val goals: Set<SokobanPosition>,
        val initialBoxes: Set<SokobanPosition>,
        val initialPlayer: SokobanPosition
    )

    /**
     * Everything undo restores; status is not stored because undo always returns to PLAYING.
     */
    private data class State(
        val player: SokobanPosition,
        val boxes: Set<SokobanPosition>,
        val moves: Int,
        val pushes: Int
    )
}
