/*
 * Runs a 15×15 gomoku game against a bot. The board is a flat row-major list, and a status value
 * drives the turns: playPlayerMove places a player stone and sets BOT_THINKING, then playBotMove
 * picks and places the bot's reply and hands the turn back. After each placement the four axes
 * through the new stone are checked for five or more in a row, and a full board ends in a draw.
 * The bot takes empty cells near existing stones, takes an immediate win or blocks one, then ranks
 * the rest with a pattern score weighted by difficulty.
 */
package com.pellavel.saolei.domain

import java.util.Collections
import kotlin.math.abs
import kotlin.random.Random

/** 纯 Kotlin 五子棋引擎。Bot 使用立即胜负检查、威胁评分和受限 lookahead。 */
class GomokuGame(
    val difficulty: GomokuDifficulty = GomokuDifficulty.BEGINNER,
    private val random: Random = Random.Default,
) {
    /**
     * Holds 225 cells; cell (row, column) is at index row * 15 + column.
     */
    private val board = MutableList(boardSize * boardSize) { GomokuStone.EMPTY }
    /**
     * Each axis is also walked in its negated direction, so these four pairs cover horizontal,
     * vertical and both diagonals.
     */
    private val directions = listOf(0 to 1, 1 to 0, 1 to 1, 1 to -1)

    var status: GomokuStatus = GomokuStatus.PLAYER_TURN
        private set
    var lastMove: GomokuPosition? = null
        private set
    var winningLine: Set<GomokuPosition> = emptySet()
        private set
    var moveCount: Int = 0
        private set

    fun stoneAt(row: Int, column: Int): GomokuStone = index(row, column)?.let { board[it] } ?: GomokuStone.EMPTY

    fun snapshot(): GomokuGameState = GomokuGameState(board.toList(), status, lastMove, winningLine.toSet(), moveCount)

    fun restore(state: GomokuGameState): Boolean {
        // Only the board length and the move-count range are checked; a rejected state leaves the
        // game untouched.
        if (state.board.size != board.size || state.moveCount !in 0..board.size) return false
        state.board.forEachIndexed { index, stone -> board[index] = stone }
        status = state.status
        lastMove = state.lastMove
        winningLine = state.winningLine.toSet()
        moveCount = state.moveCount
        return true
    }

    fun reset() {
        Collections.fill(board, GomokuStone.EMPTY)
        status = GomokuStatus.PLAYER_TURN
        lastMove = null
        winningLine = emptySet()
        moveCount = 0
    }

    fun playPlayerMove(row: Int, column: Int): Boolean {
        val position = validEmptyPosition(row, column) ?: return false
        // The position is checked before the turn, and both checks return false without touching
        // the board.
        if (status != GomokuStatus.PLAYER_TURN) return false
        place(GomokuStone.PLAYER, position)
        winningLine(position, GomokuStone.PLAYER)?.let { winningLine = it.toSet(); status = GomokuStatus.PLAYER_WON; return true }
        // The board is full only when moveCount equals the 225 cells, which gives a draw without a
        // bot reply.
        status = if (moveCount == board.size) GomokuStatus.DRAW else GomokuStatus.BOT_THINKING
        return true
    }

    fun playBotMove(): Boolean {
        if (status != GomokuStatus.BOT_THINKING) return false
        // With no candidate cell left the game becomes a draw, and false reports that no stone was
        // placed.
        val position = bestBotMove() ?: run { status = GomokuStatus.DRAW; return false }
        place(GomokuStone.BOT, position)
        winningLine(position, GomokuStone.BOT)?.let { winningLine = it.toSet(); status = GomokuStatus.BOT_WON; return true }
        status = if (moveCount == board.size) GomokuStatus.DRAW else GomokuStatus.PLAYER_TURN
        return true
    }

    fun getTeachingTip(): GomokuTeachingTip = when (status) {
        GomokuStatus.PLAYER_WON -> GomokuTeachingTip("小冠军复盘", "数一数获胜线上的黑子，想想哪一步带来了机会。", "数数")
        GomokuStatus.BOT_WON -> GomokuTeachingTip("从棋局中学习", "找找哪一步没留意白子，下局先观察三子和四子。", "专注")
        GomokuStatus.DRAW -> GomokuTeachingTip("耐心完成棋局", "没有分出胜负也是练习，找找三种不同的连线方向。", "预判")
        GomokuStatus.BOT_THINKING -> GomokuTeachingTip("观察电脑的选择", "猜一猜电脑是在进攻，还是在挡住你的连子？", "观察")
        // Bot threats are checked before the player's own chances, so the defence tip wins when
        // both exist.
        GomokuStatus.PLAYER_TURN -> when {
            immediateWinningMoveCount(GomokuStone.BOT) > 0 -> GomokuTeachingTip("小小防守员", "白方快连成五子了，先找最长的一条线，想想哪里要挡。", "观察")
            immediateWinningMoveCount(GomokuStone.PLAYER) > 0 -> GomokuTeachingTip("发现好机会", "你有机会连成五子，横、竖、斜线都数一数。", "数数")
            moveCount == 0 -> GomokuTeachingTip("第一步：认识棋盘", "看棋盘中心，想一想有几个方向可以发展。", "观察")
            moveCount <= 4 -> GomokuTeachingTip("边下边数", "数一数自己的棋子，哪条线已有两颗或三颗？", "数数")
            moveCount <= 10 -> GomokuTeachingTip("想一想下一步", "落子前想一想，下一步还能往哪个方向继续？", "预判")
            else -> GomokuTeachingTip("四个方向都看看", "检查横、竖和两条斜线，耐心寻找机会。", "专注")
        }
    }

    private fun place(stone: GomokuStone, position: GomokuPosition) {
        // The non-null assertion assumes callers pass only in-range positions.
        board[index(position.row, position.column)!!] = stone
        lastMove = position
        moveCount += 1
    }

    private fun index(row: Int, column: Int): Int? =
        if (row !in 0 until boardSize || column !in 0 until boardSize) null else row * boardSize + column

    private fun validEmptyPosition(row: Int, column: Int): GomokuPosition? =
        index(row, column)?.takeIf { board[it] == GomokuStone.EMPTY }?.let { GomokuPosition(row, column) }

    private fun winningLine(position: GomokuPosition, stone: GomokuStone): List<GomokuPosition>? =
        directions.firstNotNullOfOrNull { direction ->
            val line = listOf(position) +
                positions(position, stone, direction) +
                positions(position, stone, -direction.first to -direction.second)
            // Five or more counts as a win. For example, two stones on one side plus two on the
            // other plus the new stone make 5.
            line.takeIf { it.size >= 5 }
        }

    /**
     * Steps outward from the neighbour of the start cell and stops at the edge or at the first
     * other stone; the start cell is not included.
     */
    private fun positions(position: GomokuPosition, stone: GomokuStone, direction: Pair<Int, Int>): List<GomokuPosition> {
        val result = mutableListOf<GomokuPosition>()
        var row = position.row + direction.first
        var column = position.column + direction.second
        while (true) {
            val slot = index(row, column) ?: break
            if (board[slot] != stone) break
            result.add(GomokuPosition(row, column))
            row += direction.first
            column += direction.second
        }
        return result
    }

    private fun candidatePositions(): List<GomokuPosition> {
        // An empty board yields only the centre cell (7, 7).
        if (moveCount == 0) return listOf(GomokuPosition(7, 7))
        val candidates = mutableSetOf<GomokuPosition>()
        board.indices.filter { board[it] != GomokuStone.EMPTY }.forEach { slot ->
            val row = slot / boardSize
            val column = slot % boardSize
            // Every empty cell within a 5×5 window of a stone qualifies; the set drops duplicates
            // from overlapping windows.
            for (dr in -2..2) for (dc in -2..2) {
                validEmptyPosition(row + dr, column + dc)?.let(candidates::add)
            }
        }
        // Ties in distance keep the set's insertion order, because sortedBy is stable.
        return candidates.sortedBy { centerDistance(it) }
    }

    private fun isWinningMove(position: GomokuPosition, stone: GomokuStone): Boolean {
        val slot = index(position.row, position.column) ?: return false
        if (board[slot] != GomokuStone.EMPTY) return false
        // The stone is placed only for the check and then cleared, so the board ends as it began.
        board[slot] = stone
        val won = winningLine(position, stone) != null
        board[slot] = GomokuStone.EMPTY
        return won
    }

    private fun immediateWinningMoveCount(stone: GomokuStone): Int =
        candidatePositions().count { isWinningMove(it, stone) }

    private fun bestBotMove(): GomokuPosition? {
        val candidates = candidatePositions()
        if (candidates.isEmpty()) return null
        // The bot answers the first move with the candidate nearest the centre.
        if (moveCount == 1) return candidates.minBy(::centerDistance)
        candidates.firstOrNull { isWinningMove(it, GomokuStone.BOT) }?.let { return it }
        // BEGINNER never blocks an immediate player win here; it can block only if scoring ranks
        // that cell high.
        if (difficulty != GomokuDifficulty.BEGINNER) {
            candidates.firstOrNull { isWinningMove(it, GomokuStone.PLAYER) }?.let { return it }
        }
        val scored = candidates.sortedByDescending(::score)
        return when (difficulty) {
            // BEGINNER picks at random among the five best-scored cells, so its play varies with
            // the Random given.
            GomokuDifficulty.BEGINNER -> scored.take(5).randomOrNull(random)
            GomokuDifficulty.TACTICIAN -> scored.firstOrNull()
            GomokuDifficulty.MASTER -> lookahead(scored.take(10))
        }
    }

    /**
     * For each candidate, the bot stone is tried in place and the player's strongest reply score
     * is measured. The total is attack minus half that risk, e.g. attack 5000 and risk 2400 give
     * 3800. A strict greater-than keeps the earliest candidate on a tie.
     */
    private fun lookahead(candidates: List<GomokuPosition>): GomokuPosition? {
        var best: GomokuPosition? = null
        var bestScore = Int.MIN_VALUE
        for (position in candidates) {
            val attack = score(position)
            val slot = index(position.row, position.column)!!
            board[slot] = GomokuStone.BOT
            // The candidate list is rebuilt with the trial stone on the board, so it includes
            // cells next to that stone.
            val risk = candidatePositions().maxOfOrNull { scoreForStone(it, GomokuStone.PLAYER) } ?: 0
            board[slot] = GomokuStone.EMPTY
            val total = attack - risk / 2
            if (total > bestScore) {
                bestScore = total
                best = position
            }
        }
        return best
    }

    /**
     * The centre bonus is 24 at the centre and falls by 3 for each step of distance, down to 0 at
     * distance 8 or more.
     */
    private fun score(position: GomokuPosition, stone: GomokuStone = GomokuStone.BOT): Int =
        scoreForStone(position, stone) * difficulty.attackWeight +
            scoreForStone(position, GomokuStone.PLAYER) * difficulty.defenseWeight +
            (8 - centerDistance(position)).coerceAtLeast(0) * 3

    /**
     * Scores an empty cell as if asStone were placed there, summing one pattern value per axis.
     * For example, two friendly stones on one side with empty cells beyond both ends give
     * connected 3 and two open ends, so 1,200.
     */
    private fun scoreForStone(position: GomokuPosition, asStone: GomokuStone): Int {
        val slot = index(position.row, position.column) ?: return 0
        if (board[slot] != GomokuStone.EMPTY) return 0
        return directions.sumOf { direction ->
            val forward = count(position, asStone, direction)
            val backward = count(position, asStone, -direction.first to -direction.second)
            // The added 1 counts the empty cell being scored.
            val connected = forward + backward + 1
            val openEnds = openEnds(position, direction, forward, backward)
            when {
                connected >= 5 -> 100_000
                connected == 4 -> if (openEnds == 2) 12_000 else 2_400
                connected == 3 -> if (openEnds == 2) 1_200 else 180
                connected == 2 -> if (openEnds == 2) 120 else 20
                else -> openEnds * 3
            }
        }
    }

    private fun count(position: GomokuPosition, stone: GomokuStone, direction: Pair<Int, Int>): Int =
        positions(position, stone, direction).size

    private fun openEnds(position: GomokuPosition, direction: Pair<Int, Int>, forward: Int, backward: Int): Int {
        // Each end is the first cell past the run, e.g. forward 2 looks 3 steps out; a cell off
        // the board counts as closed.
        val forwardEnd = (position.row + direction.first * (forward + 1)) to (position.column + direction.second * (forward + 1))
        val backwardEnd = (position.row - direction.first * (backward + 1)) to (position.column - direction.second * (backward + 1))
        return listOf(forwardEnd, backwardEnd).count { (row, column) -> index(row, column)?.let { board[it] == GomokuStone.EMPTY } == true }
    }

    /**
     * Manhattan distance from (7, 7), so a corner is at distance 14.
     */
    private fun centerDistance(position: GomokuPosition): Int =
        abs(position.row - 7) + abs(position.column - 7)

    companion object {
        const val boardSize = 15
    }
}
