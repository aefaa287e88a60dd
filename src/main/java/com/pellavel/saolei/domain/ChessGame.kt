/*
 * Runs a chess game between a human playing white and a computer playing black, keeping the
 * position, castling rights, en passant square, halfmove clock and a stack of undo snapshots in
 * mutable fields. Each accepted move follows one path: it must appear in the legal list, a
 * snapshot is pushed, capture bookkeeping is updated, applyMove changes the board, and finishTurn
 * sets the next turn and status. Legal moves are pseudo-legal moves that survive being played on a
 * search copy without leaving the mover's king attacked. The bot either picks at random on the
 * beginner level or runs alpha-beta minimax over such copies, scoring positions from black's side.
 * Rows run from 0, black's back rank, to 7, white's back rank.
 */
package com.pellavel.saolei.domain

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.random.Random

class ChessGame(
    val difficulty: ChessDifficulty = ChessDifficulty.BEGINNER,
    private val random: Random = Random.Default
) {
    /**
     * Maps squares to pieces, and empty squares are absent. applyMove removes and re-adds pieces,
     * so insertion order drifts, and move generation sorts the entries itself.
     */
    private val mutableBoard = linkedMapOf<ChessSquare, ChessPiece>()
    /**
     * Replaced as a whole through copy() on every change and never mutated in place.
     */
    private var rights = CastlingRights()
    /**
     * The square a pawn skipped on the previous double step. Only applyMove sets it, and any other
     * move clears it.
     */
    private var enPassantTarget: ChessSquare? = null
    /**
     * Counts halfmoves since the last pawn move or capture. finishTurn declares a draw once it
     * reaches 100.
     */
    private var halfmoveClock: Int = 0
    /**
     * Holds one snapshot per played move, pushed before the move. undoToPlayerTurn pops them.
     */
    private val history = mutableListOf<Snapshot>()

    var turn: ChessColor = ChessColor.WHITE
        private set

    /**
     * Decides which of playPlayerMove and playBotMove is accepted.
     */
    var status: ChessStatus = ChessStatus.PLAYER_TURN
        private set

    var lastMove: ChessMove? = null
        private set

    var lastBotMove: ChessMove? = null
        private set

    /**
     * Counts halfmoves by both sides. fen derives the fullmove number from it.
     */
    var moveCount: Int = 0
        private set

    /**
     * Set by both player and bot moves, and null when the latest move captured nothing.
     */
    var lastCapturedPiece: ChessPiece? = null
        private set

    var lastCapturedSquare: ChessSquare? = null
        private set

    /**
     * Survives bot moves, unlike lastMove.
     */
    var lastPlayerMove: ChessMove? = null
        private set

    var lastPlayerCapturedPiece: ChessPiece? = null
        private set

    /**
     * The sum of captureValue over pieces white has taken. Losses of white's own pieces never
     * lower it.
     */
    var playerCaptureScore: Int = 0
        private set

    var botCaptureScore: Int = 0
        private set

    /**
     * Returns a copy, so callers cannot change the game through it.
     */
    val board: Map<ChessSquare, ChessPiece>
        get() = mutableBoard.toMap()

    val canUndo: Boolean
        get() = history.isNotEmpty()

    /**
     * Builds a complete persistable copy, including the undo history converted to
     * ChessPositionState, so restore(ChessGameState) can bring back both the position and the
     * ability to undo.
     */
    fun snapshotState(): ChessGameState {
        return ChessGameState(
            board = mutableBoard.toMap(),
            turn = turn,
            status = status,
            lastMove = lastMove,
            lastBotMove = lastBotMove,
            moveCount = moveCount,
            rights = rights.toStateRights(),
            enPassantTarget = enPassantTarget,
            halfmoveClock = halfmoveClock,
            lastCapturedPiece = lastCapturedPiece,
            lastCapturedSquare = lastCapturedSquare,
            lastPlayerMove = lastPlayerMove,
            lastPlayerCapturedPiece = lastPlayerCapturedPiece,
            playerCaptureScore = playerCaptureScore,
            botCaptureScore = botCaptureScore,
            history = history.map { it.toState() }
        )
    }

    fun restore(state: ChessGameState): Boolean {
        // Only negative counters are rejected. The board, turn and status are taken as given, with
        // no legality check.
        if (state.moveCount < 0 || state.halfmoveClock < 0) return false
        mutableBoard.clear()
        mutableBoard.putAll(state.board)
        turn = state.turn
        status = state.status
        lastMove = state.lastMove
        lastBotMove = state.lastBotMove
        moveCount = state.moveCount
        rights = state.rights.toCastlingRights()
        enPassantTarget = state.enPassantTarget
        halfmoveClock = state.halfmoveClock
        lastCapturedPiece = state.lastCapturedPiece
        lastCapturedSquare = state.lastCapturedSquare
        lastPlayerMove = state.lastPlayerMove
        lastPlayerCapturedPiece = state.lastPlayerCapturedPiece
        playerCaptureScore = state.playerCaptureScore
        botCaptureScore = state.botCaptureScore
        history.clear()
        history.addAll(state.history.map { it.toSnapshot() })
        return true
    }

    /**
     * Property initialisers above run first, so every field that reset touches already exists.
     */
    init {
        reset()
    }

    /**
     * Clears every field and the history, then places the standard setup with black on rows 0 and
     * 1 and white on rows 6 and 7.
     */
    fun reset() {
        mutableBoard.clear()
        turn = ChessColor.WHITE
        status = ChessStatus.PLAYER_TURN
        lastMove = null
        lastBotMove = null
        moveCount = 0
        lastCapturedPiece = null
        lastCapturedSquare = null
        lastPlayerMove = null
        lastPlayerCapturedPiece = null
        playerCaptureScore = 0
        botCaptureScore = 0
        rights = CastlingRights()
        enPassantTarget = null
        halfmoveClock = 0
        history.clear()

        val backLine = listOf(
            ChessPieceType.ROOK,
            ChessPieceType.KNIGHT,
            ChessPieceType.BISHOP,
            ChessPieceType.QUEEN,
            ChessPieceType.KING,
            ChessPieceType.BISHOP,
            ChessPieceType.KNIGHT,
            ChessPieceType.ROOK
        )

        for (column in 0 until BOARD_SIZE) {
            // Column 4 holds the king for both colors, which is where addCastlingMoves and
            // canCastle expect it.
            mutableBoard[ChessSquare(0, column)] = ChessPiece(backLine[column], ChessColor.BLACK)
            mutableBoard[ChessSquare(1, column)] = ChessPiece(ChessPieceType.PAWN, ChessColor.BLACK)
            mutableBoard[ChessSquare(6, column)] = ChessPiece(ChessPieceType.PAWN, ChessColor.WHITE)
            mutableBoard[ChessSquare(7, column)] = ChessPiece(backLine[column], ChessColor.WHITE)
        }
    }

    /**
     * Serves the player's side only. It returns nothing unless white is to move and the square
     * holds a white piece. It filters the full white list, so each call pays for generating every
     * white move.
     */
    fun legalMoves(from: ChessSquare): List<ChessMove> {
        if (status != ChessStatus.PLAYER_TURN) return emptyList()
        if (mutableBoard[from]?.color != ChessColor.WHITE) return emptyList()
        return legalMoves(ChessColor.WHITE).filter { it.from == from }
    }

    /**
     * Works for the given color whatever the turn. Each pseudo-legal move is played on a fresh
     * copyForSearch and kept only if that color's king is not attacked afterwards. This rejects
     * pinned-piece moves, stepping into check and failing to answer a check.
     */
    fun legalMoves(color: ChessColor): List<ChessMove> {
        return pseudoLegalMoves(color).filter { move ->
            val nextGame = copyForSearch()
            nextGame.applyMove(move)
            !nextGame.isInCheck(color)
        }
    }

    /**
     * Writes row 0 first, so black's back rank becomes the first rank field. Runs of empty squares
     * become digits: a row with four empties, a white pawn and three empties yields 4P3.
     */
    fun fen(): String {
        val board = (0 until BOARD_SIZE).joinToString(separator = "/") { row ->
            buildString {
                var emptyCount = 0
                for (column in 0 until BOARD_SIZE) {
                    val piece = mutableBoard[ChessSquare(row, column)]
                    if (piece == null) {
                        emptyCount++
                    } else {
                        if (emptyCount > 0) {
                            append(emptyCount)
                            emptyCount = 0
                        }
                        append(piece.fenSymbol)
                    }
                }
                if (emptyCount > 0) append(emptyCount)
            }
        }
        val castle = buildString {
            if (rights.whiteKingSide) append('K')
            if (rights.whiteQueenSide) append('Q')
            if (rights.blackKingSide) append('k')
            if (rights.blackQueenSide) append('q')
        }.ifEmpty { "-" }
        val activeColor = if (turn == ChessColor.WHITE) "w" else "b"
        val enPassant = enPassantTarget?.notation ?: "-"
        // moveCount counts halfmoves, so 0 or 1 gives 1, and 3 gives 2.
        val fullMove = moveCount / 2 + 1
        return "$board $activeColor $castle $enPassant $halfmoveClock $fullMove"
    }

    fun isInCheck(color: ChessColor): Boolean {
        // Finds the king by matching against a newly built king piece of that color.
        val kingSquare = mutableBoard.entries
            .firstOrNull { it.value == ChessPiece(ChessPieceType.KING, color) }
            ?.key
            ?: return true
        return isSquareAttacked(kingSquare, color.opposite)
    }

    /**
     * Must run before applyMove, because it reads the target square as it stands. For en passant,
     * the taken pawn sits on the mover's row at the target column, not on move.to.
     */
    fun capturedPiece(move: ChessMove): ChessPiece? {
        val target = mutableBoard[move.to]
        if (target != null) return target
        if (!move.isEnPassant) return null
        return mutableBoard[ChessSquare(move.from.row, move.to.column)]
    }

    fun playPlayerMove(move: ChessMove): Boolean {
        if (status != ChessStatus.PLAYER_TURN) return false
        // Checked by equality against the generated list, so only a move matching a generated one
        // is played.
        if (move !in legalMoves(ChessColor.WHITE)) return false
        // The snapshot is taken before any field changes, so its status is PLAYER_TURN.
        // undoToPlayerTurn stops on exactly such snapshots.
        history += snapshot()
        val captured = capturedPiece(move)
        lastCapturedPiece = captured
        lastCapturedSquare = when {
            captured == null -> null
            move.isEnPassant -> ChessSquare(move.from.row, move.to.column)
            else -> move.to
        }
        lastPlayerMove = move
        lastPlayerCapturedPiece = captured
        // Adds captureValue here, not the value field that the search uses.
        playerCaptureScore += captured?.type?.captureValue ?: 0
        applyMove(move)
        lastMove = move
        // Clearing this lets callers tell that the latest move was white's.
        lastBotMove = null
        moveCount++
        finishTurn(ChessColor.WHITE)
        return true
    }

    /**
     * Plays bestBotMove's pick through the checked overload, so the move is validated again.
     */
    fun playBotMove(): Boolean {
        if (status != ChessStatus.BOT_THINKING) return false
        val move = bestBotMove() ?: return false
        return playBotMove(move)
    }

    fun playBotMove(move: ChessMove): Boolean {
        if (status != ChessStatus.BOT_THINKING) return false
        // The same legality gate as the player's, applied to black.
        if (move !in legalMoves(ChessColor.BLACK)) return false
        // Taken during BOT_THINKING, so undoToPlayerTurn skips past it.
        history += snapshot()
        val captured = capturedPiece(move)
        lastCapturedPiece = captured
        lastCapturedSquare = when {
            captured == null -> null
            move.isEnPassant -> ChessSquare(move.from.row, move.to.column)
            else -> move.to
        }
        botCaptureScore += captured?.type?.captureValue ?: 0
        applyMove(move)
        lastMove = move
        lastBotMove = move
        moveCount++
        finishTurn(ChessColor.BLACK)
        return true
    }

    /**
     * Accepts a move string produced elsewhere. Surrounding whitespace and upper case are
     * tolerated, and a string matching no legal black move returns false with nothing changed.
     */
    fun playBotMoveUci(uciMove: String): Boolean {
        val cleanMove = uciMove.trim().lowercase()
        val move = legalMoves(ChessColor.BLACK).firstOrNull { it.uciNotation == cleanMove } ?: return false
        return playBotMove(move)
    }

    /**
     * Pops snapshots until one taken on white's turn. After a white move and a black reply, the
     * history ends with a PLAYER_TURN snapshot and then a BOT_THINKING one, so one call removes
     * both and hands the move back to white. If the loop empties the history, the oldest snapshot
     * stays restored and the result is false.
     */
    fun undoToPlayerTurn(): Boolean {
        if (history.isEmpty()) return false
        while (history.isNotEmpty()) {
            val snapshot = history.removeLast()
            // Uses the private Snapshot overload, which leaves the history list untouched.
            restore(snapshot)
            if (status == ChessStatus.PLAYER_TURN) return true
        }
        return status == ChessStatus.PLAYER_TURN
    }

    /**
     * Works on black's legal moves whatever the current status, ordered so captures and central
     * targets come first. Returns null when black has no move.
     */
    fun bestBotMove(): ChessMove? {
        val moves = orderedMoves(legalMoves(ChessColor.BLACK))
        if (moves.isEmpty()) return null

        if (difficulty == ChessDifficulty.BEGINNER) {
            val captures = moves.filter { isCapture(it) }
            // Half the time it takes a random capture, when one exists. Otherwise it takes any
            // random move, so the beginner level never searches.
            if (captures.isNotEmpty() && random.nextBoolean()) return captures.random(random)
            return moves.random(random)
        }

        var bestMove = moves.first()
        // Lies far below any score minimax returns, since mate scores are near plus or minus a
        // million, so any real score replaces it.
        var bestScore = -1_073_741_824
        for (move in moves) {
            val nextGame = copyForSearch()
            nextGame.applyMove(move)
            // Black has already moved on the copy, so the search continues with white to move and
            // one ply less. With searchDepth 1 this is a direct static evaluation unless white has
            // no moves.
            val score = nextGame.minimax(
                side = ChessColor.WHITE,
                depth = difficulty.searchDepth - 1,
                alpha = -1_073_741_824,
                beta = 1_073_741_823
            )
            // An equal score replaces the current pick on a coin flip, so ties do not always go to
            // the earliest move in order.
            if (score > bestScore || (score == bestScore && random.nextBoolean())) {
                bestScore = score
                bestMove = move
            }
        }
        return bestMove
    }

    /**
     * Runs after the board has changed and moveCount has been increased.
     */
    private fun finishTurn(movingColor: ChessColor) {
        turn = movingColor.opposite

        // 100 halfmoves without a pawn move or capture is the fifty-move rule. It is tested first,
        // so it takes precedence over a mate on the same move.
        if (halfmoveClock >= 100) {
            status = ChessStatus.DRAW
            return
        }

        val legalResponses = legalMoves(turn)
        // With no legal reply, the mover wins if the side to move is in check, and otherwise it is
        // stalemate.
        if (legalResponses.isEmpty()) {
            status = if (isInCheck(turn)) {
                if (movingColor == ChessColor.WHITE) ChessStatus.PLAYER_WON else ChessStatus.BOT_WON
            } else {
                ChessStatus.DRAW
            }
            return
        }

        status = if (turn == ChessColor.WHITE) ChessStatus.PLAYER_TURN else ChessStatus.BOT_THINKING
    }

    /**
     * Yields moves that follow piece movement but may leave the mover's king attacked. Entries are
     * sorted by row, then column, so the order does not depend on map history. orderedMoves keeps
     * that order for ties, and random picks index into it.
     */
    private fun pseudoLegalMoves(color: ChessColor): List<ChessMove> {
        val moves = mutableListOf<ChessMove>()
        for ((from, piece) in mutableBoard.entries.sortedWith(compareBy({ it.key.row }, { it.key.column }))) {
            if (piece.color != color) continue
            when (piece.type) {
                ChessPieceType.PAWN -> addPawnMoves(from, color, moves)
                ChessPieceType.KNIGHT -> addJumpMoves(from, color, knightOffsets, moves)
                ChessPieceType.BISHOP -> addSlidingMoves(from, color, diagonalDirections, moves)
                ChessPieceType.ROOK -> addSlidingMoves(from, color, straightDirections, moves)
                ChessPieceType.QUEEN -> addSlidingMoves(from, color, allDirections, moves)
                ChessPieceType.KING -> {
                    addJumpMoves(from, color, allDirections, moves)
                    addCastlingMoves(from, color, moves)
                }
            }
        }
        return moves
    }

    /**
     * White pawns move toward row 0, and black pawns toward row 7.
     */
    private fun addPawnMoves(from: ChessSquare, color: ChessColor, moves: MutableList<ChessMove>) {
        val direction = if (color == ChessColor.WHITE) -1 else 1
        val startRow = if (color == ChessColor.WHITE) 6 else 1
        val promotionRow = if (color == ChessColor.WHITE) 0 else BOARD_SIZE - 1
        val oneForward = ChessSquare(from.row + direction, from.column)
        if (oneForward.isOnBoard() && mutableBoard[oneForward] == null) {
            addPawnMove(from, oneForward, promotionRow, moves)
            val twoForward = ChessSquare(from.row + direction * 2, from.column)
            // twoForward needs no board test, since from row 6 it is row 4 and from row 1 it is
            // row 3. It is reached only when oneForward is empty, so a pawn cannot jump a piece.
            if (from.row == startRow && mutableBoard[twoForward] == null) {
                moves += ChessMove(from, twoForward)
            }
        }

        for (columnDelta in listOf(-1, 1)) {
            val capture = ChessSquare(from.row + direction, from.column + columnDelta)
            if (!capture.isOnBoard()) continue
            val target = mutableBoard[capture]
            when {
                // A king is never a capture target, because legalMoves already rejects positions
                // that would allow one.
                target != null && target.color != color && target.type != ChessPieceType.KING -> {
                    addPawnMove(from, capture, promotionRow, moves)
                }
                // The skipped square is empty. applyMove removes the captured pawn separately.
                target == null && capture == enPassantTarget -> {
                    moves += ChessMove(from, capture, isEnPassant = true)
                }
            }
        }
    }

    /**
     * A move onto the last row expands into four moves, one per promotion choice, so legal lists
     * and the search count each one separately.
     */
    private fun addPawnMove(from: ChessSquare, to: ChessSquare, promotionRow: Int, moves: MutableList<ChessMove>) {
        if (to.row == promotionRow) {
            listOf(ChessPieceType.QUEEN, ChessPieceType.ROOK, ChessPieceType.BISHOP, ChessPieceType.KNIGHT).forEach {
                moves += ChessMove(from, to, promotion = it)
            }
        } else {
            moves += ChessMove(from, to)
        }
    }

    /**
     * Generates single-step moves from fixed offsets, used for knights and, with allDirections,
     * for the king.
     */
    private fun addJumpMoves(
        from: ChessSquare,
        color: ChessColor,
        offsets: List<Pair<Int, Int>>,
        moves: MutableList<ChessMove>
    ) {
        for ((rowDelta, columnDelta) in offsets) {
            val to = ChessSquare(from.row + rowDelta, from.column + columnDelta)
            val target = mutableBoard[to]
            // Off-board squares are absent from the map, so reading target before the board test
            // returns null. Own pieces and any king block the step.
            if (!to.isOnBoard() || target?.color == color || target?.type == ChessPieceType.KING) continue
            moves += ChessMove(from, to)
        }
    }

    private fun addSlidingMoves(
        from: ChessSquare,
        color: ChessColor,
        directions: List<Pair<Int, Int>>,
        moves: MutableList<ChessMove>
    ) {
        for ((rowDelta, columnDelta) in directions) {
            var row = from.row + rowDelta
            var column = from.column + columnDelta
            // Walks outward to the edge. An empty square is added and the walk continues. The
            // first occupied square ends the walk and is added only if it holds an enemy non-king.
            while (row in 0 until BOARD_SIZE && column in 0 until BOARD_SIZE) {
                val to = ChessSquare(row, column)
                val target = mutableBoard[to]
                if (target == null) {
                    moves += ChessMove(from, to)
                } else {
                    if (target.color != color && target.type != ChessPieceType.KING) {
                        moves += ChessMove(from, to)
                    }
                    break
                }
                row += rowDelta
                column += columnDelta
            }
        }
    }

    /**
     * Castling is offered only with the king on column 4 of its home row and not currently in
     * check.
     */
    private fun addCastlingMoves(from: ChessSquare, color: ChessColor, moves: MutableList<ChessMove>) {
        if (isInCheck(color)) return
        val homeRow = if (color == ChessColor.WHITE) 7 else 0
        if (from != ChessSquare(homeRow, 4)) return

        if (canCastle(color, kingSide = true, homeRow = homeRow)) {
            moves += ChessMove(from, ChessSquare(homeRow, 6), isCastle = true)
        }
        if (canCastle(color, kingSide = false, homeRow = homeRow)) {
            moves += ChessMove(from, ChessSquare(homeRow, 2), isCastle = true)
        }
    }

    /**
     * Needs the stored right, a same-color rook still in the corner, and empty squares between:
     * columns 5 and 6 king side, or 1, 2 and 3 queen side. Only the square the king crosses and
     * its landing square must be unattacked, so column 1 may be attacked. Using isSquareAttacked
     * instead of move generation keeps this from recursing.
     */
    private fun canCastle(color: ChessColor, kingSide: Boolean, homeRow: Int): Boolean {
        val hasRight = when (color) {
            ChessColor.WHITE -> if (kingSide) rights.whiteKingSide else rights.whiteQueenSide
            ChessColor.BLACK -> if (kingSide) rights.blackKingSide else rights.blackQueenSide
        }
        if (!hasRight) return false

        val rookColumn = if (kingSide) 7 else 0
        val emptyColumns = if (kingSide) listOf(5, 6) else listOf(1, 2, 3)
        if (mutableBoard[ChessSquare(homeRow, rookColumn)] != ChessPiece(ChessPieceType.ROOK, color)) return false
        if (emptyColumns.any { mutableBoard[ChessSquare(homeRow, it)] != null }) return false

        val passingColumn = if (kingSide) 5 else 3
        val kingColumn = if (kingSide) 6 else 2
        return !isSquareAttacked(ChessSquare(homeRow, passingColumn), color.opposite) &&
            !isSquareAttacked(ChessSquare(homeRow, kingColumn), color.opposite)
    }

    /**
     * Changes the board, rights, en passant target and clock without checking legality or turn, so
     * callers validate first. An empty from square leaves everything unchanged.
     */
    private fun applyMove(move: ChessMove) {
        val piece = mutableBoard.remove(move.from) ?: return
        // Read before the moving piece is placed, since placing it overwrites the target.
        val captured = mutableBoard[move.to]
        // Taking a rook on its starting corner removes the opponent's right on that side.
        updateRightsForCaptured(captured, move.to)

        if (move.isEnPassant) {
            // The captured pawn sits beside the mover, on its row and the target's column.
            mutableBoard.remove(ChessSquare(move.from.row, move.to.column))
        }

        when (piece.type) {
            ChessPieceType.KING -> {
                // Any king move drops both of that color's rights.
                revokeRights(piece.color)
                if (move.isCastle) {
                    // A king landing on column 6 moves the rook from 7 to 5, and one landing on
                    // column 2 moves it from 0 to 3.
                    val rookFrom = if (move.to.column > move.from.column) 7 else 0
                    val rookTo = if (move.to.column > move.from.column) 5 else 3
                    val rookPiece = mutableBoard.remove(ChessSquare(move.from.row, rookFrom))
                    // If no rook is found, a new one of the king's color is placed.
                    mutableBoard[ChessSquare(move.from.row, rookTo)] = rookPiece ?: ChessPiece(ChessPieceType.ROOK, piece.color)
                }
            }
            // A rook moving off a home corner removes only that side's right, and moves from other
            // squares change nothing.
            ChessPieceType.ROOK -> revokeRights(piece.color, move.from)
            else -> Unit
        }

        val promotedType = if (piece.type == ChessPieceType.PAWN && move.to.row in listOf(0, BOARD_SIZE - 1)) {
            // A promotion given no choice becomes a queen.
            move.promotion ?: ChessPieceType.QUEEN
        } else {
            piece.type
        }
        mutableBoard[move.to] = ChessPiece(promotedType, piece.color)

        // Only a two-row pawn step sets a target, at the midpoint: a step from row 6 to row 4 on a
        // column gives row 5 on that column.
        enPassantTarget = if (piece.type == ChessPieceType.PAWN && abs(move.to.row - move.from.row) == 2) {
            ChessSquare((move.to.row + move.from.row) / 2, move.from.column)
        } else {
            null
        }
        halfmoveClock = if (piece.type == ChessPieceType.PAWN || captured != null || move.isEnPassant) {
            0
        } else {
            halfmoveClock + 1
        }
    }

    /**
     * Looks outward from the target for each kind of attacker instead of generating the attacker's
     * moves, so it ignores whose turn it is and any pins.
     */
    private fun isSquareAttacked(target: ChessSquare, attacker: ChessColor): Boolean {
        val pawnDirection = if (attacker == ChessColor.WHITE) -1 else 1
        // The attacking pawn stands one row behind the target in its own direction. For a white
        // attacker and target row 4, column 4, it checks row 5 at columns 3 and 5.
        val pawnRow = target.row - pawnDirection
        for (column in listOf(target.column - 1, target.column + 1)) {
            if (mutableBoard[ChessSquare(pawnRow, column)] == ChessPiece(ChessPieceType.PAWN, attacker)) return true
        }

        for ((rowDelta, columnDelta) in knightOffsets) {
            val square = ChessSquare(target.row + rowDelta, target.column + columnDelta)
            if (mutableBoard[square] == ChessPiece(ChessPieceType.KNIGHT, attacker)) return true
        }

        for ((rowDelta, columnDelta) in allDirections) {
            val square = ChessSquare(target.row + rowDelta, target.column + columnDelta)
            // An adjacent enemy king also counts, which stops kings from stepping next to each
            // other.
            if (mutableBoard[square] == ChessPiece(ChessPieceType.KING, attacker)) return true
        }

        for ((rowDelta, columnDelta) in diagonalDirections) {
            if (rayContainsAttacker(target, rowDelta, columnDelta, attacker, setOf(ChessPieceType.BISHOP, ChessPieceType.QUEEN))) {
                return true
            }
        }

        for ((rowDelta, columnDelta) in straightDirections) {
            if (rayContainsAttacker(target, rowDelta, columnDelta, attacker, setOf(ChessPieceType.ROOK, ChessPieceType.QUEEN))) {
                return true
            }
        }
        return false
    }

    /**
     * Only the first piece on the ray matters. It returns true if that piece belongs to attacker
     * and has one of attackerTypes, and false if anything else blocks.
     */
    private fun rayContainsAttacker(
        from: ChessSquare,
        rowDelta: Int,
        columnDelta: Int,
        attacker: ChessColor,
        attackerTypes: Set<ChessPieceType>
    ): Boolean {
        var row = from.row + rowDelta
        var column = from.column + columnDelta
        while (row in 0 until BOARD_SIZE && column in 0 until BOARD_SIZE) {
            val target = mutableBoard[ChessSquare(row, column)]
            if (target != null) return target.color == attacker && target.type in attackerTypes
            row += rowDelta
            column += columnDelta
        }
        return false
    }

    /**
     * Only a captured rook matters, and revokeRights ignores it unless it stood on its own color's
     * corner.
     */
    private fun updateRightsForCaptured(piece: ChessPiece?, square: ChessSquare) {
        if (piece?.type != ChessPieceType.ROOK) return
        revokeRights(piece.color, square)
    }

    // Without a rook square (king move) both sides are revoked.
    private fun revokeRights(color: ChessColor, rookSquare: ChessSquare? = null) {
        when (color) {
            ChessColor.WHITE -> when (rookSquare) {
                null -> rights = rights.copy(whiteKingSide = false, whiteQueenSide = false)
                ChessSquare(7, 0) -> rights = rights.copy(whiteQueenSide = false)
                ChessSquare(7, 7) -> rights = rights.copy(whiteKingSide = false)
                else -> Unit
            }
            ChessColor.BLACK -> when (rookSquare) {
                null -> rights = rights.copy(blackKingSide = false, blackQueenSide = false)
                ChessSquare(0, 0) -> rights = rights.copy(blackQueenSide = false)
                ChessSquare(0, 7) -> rights = rights.copy(blackKingSide = false)
                else -> Unit
            }
        }
    }

    /**
     * The board map is copied, and rights are copied because CastlingRights has var fields, so
     * later changes to the live game cannot reach a stored snapshot.
     */
    private fun snapshot(): Snapshot {
        return Snapshot(
            board = mutableBoard.toMap(),
            turn = turn,
            status = status,
            lastMove = lastMove,
            lastBotMove = lastBotMove,
            moveCount = moveCount,
            rights = rights.copy(),
            enPassantTarget = enPassantTarget,
            halfmoveClock = halfmoveClock,
            lastCapturedPiece = lastCapturedPiece,
            lastCapturedSquare = lastCapturedSquare,
            lastPlayerMove = lastPlayerMove,
            lastPlayerCapturedPiece = lastPlayerCapturedPiece,
            playerCaptureScore = playerCaptureScore,
            botCaptureScore = botCaptureScore
        )
    }

    /**
     * Converts field by field between the private Snapshot and the persisted ChessPositionState.
     * It and toSnapshot must list the same fields as Snapshot.
     */
    private fun Snapshot.toState(): ChessPositionState {
        return ChessPositionState(
            board = board,
            turn = turn,
            status = status,
            lastMove = lastMove,
            lastBotMove = lastBotMove,
            moveCount = moveCount,
            rights = rights.toStateRights(),
            enPassantTarget = enPassantTarget,
            halfmoveClock = halfmoveClock,
            lastCapturedPiece = lastCapturedPiece,
            lastCapturedSquare = lastCapturedSquare,
            lastPlayerMove = lastPlayerMove,
            lastPlayerCapturedPiece = lastPlayerCapturedPiece,
            playerCaptureScore = playerCaptureScore,
            botCaptureScore = botCaptureScore
        )
    }

    private fun ChessPositionState.toSnapshot(): Snapshot {
        return Snapshot(
            board = board,
            turn = turn,
            status = status,
            lastMove = lastMove,
            lastBotMove = lastBotMove,
            moveCount = moveCount,
            rights = rights.toCastlingRights(),
            enPassantTarget = enPassantTarget,
            halfmoveClock = halfmoveClock,
            lastCapturedPiece = lastCapturedPiece,
            lastCapturedSquare = lastCapturedSquare,
            lastPlayerMove = lastPlayerMove,
            lastPlayerCapturedPiece = lastPlayerCapturedPiece,
            playerCaptureScore = playerCaptureScore,
            botCaptureScore = botCaptureScore
        )
    }

    /**
     * Unlike restore(ChessGameState), it does no validation and leaves the history alone.
     */
    private fun restore(snapshot: Snapshot) {
        mutableBoard.clear()
        mutableBoard.putAll(snapshot.board)
        turn = snapshot.turn
        status = snapshot.status
        lastMove = snapshot.lastMove
        lastBotMove = snapshot.lastBotMove
        moveCount = snapshot.moveCount
        rights = snapshot.rights.copy()
        enPassantTarget = snapshot.enPassantTarget
        halfmoveClock = snapshot.halfmoveClock
        lastCapturedPiece = snapshot.lastCapturedPiece
        lastCapturedSquare = snapshot.lastCapturedSquare
        lastPlayerMove = snapshot.lastPlayerMove
        lastPlayerCapturedPiece = snapshot.lastPlayerCapturedPiece
        playerCaptureScore = snapshot.playerCaptureScore
        botCaptureScore = snapshot.botCaptureScore
    }

    /**
     * Copies only what move generation and search read: the position, turn, status, rights, en
     * passant target, clock, lastMove and lastBotMove, but not the history, capture fields or
     * scores. The constructor's starting board is cleared straight away. The copy shares the same
     * Random instance.
     */
    private fun copyForSearch(): ChessGame {
        val copy = ChessGame(difficulty, random)
        copy.mutableBoard.clear()
        copy.mutableBoard.putAll(mutableBoard)
        copy.turn = turn
        copy.status = status
        copy.lastMove = lastMove
        copy.lastBotMove = lastBotMove
        copy.moveCount = moveCount
        copy.rights = rights.copy()
        copy.enPassantTarget = enPassantTarget
        copy.halfmoveClock = halfmoveClock
        return copy
    }

    /**
     * Sorts by captured value times 10, plus promotion value times 4, plus closeness of the target
     * to row 3 and to column 3, each worth 0 to 3. A quiet move to row 3, column 4 scores 3 + 2 =
     * 5. The sort is stable, so equal keys keep generation order. Trying strong moves first lets
     * alpha-beta cut off sooner.
     */
    private fun orderedMoves(moves: List<ChessMove>): List<ChessMove> {
        return moves.sortedByDescending { move ->
            val target = mutableBoard[move.to]
            // En passant lands on an empty square, so the pawn value is supplied explicitly.
            val capturedValue = target?.type?.value ?: if (move.isEnPassant) ChessPieceType.PAWN.value else 0
            capturedValue * 10 + (move.promotion?.value ?: 0) * 4 +
                (3 - abs(3 - move.to.row)) +
                (3 - abs(3 - move.to.column))
        }
    }

    private fun isCapture(move: ChessMove): Boolean {
        return mutableBoard[move.to] != null || move.isEnPassant
    }

    /**
     * Scores the position for black with side to move. Black maximises, white minimises, and alpha
     * and beta bound the window the caller can still use.
     */
    private fun minimax(side: ChessColor, depth: Int, alpha: Int, beta: Int): Int {
        val moves = legalMoves(side)
        // Mate and stalemate are tested before the depth limit, so they score exactly even at the
        // leaves.
        if (moves.isEmpty()) {
            return if (isInCheck(side)) {
                // Adding the remaining depth makes a quicker mate larger in size. Black mated with
                // 2 plies left scores -1_000_002, which is worse for black than -1_000_000 at a
                // leaf.
                if (side == ChessColor.BLACK) -1_000_000 - depth else 1_000_000 + depth
            } else {
                0
            }
        }
        if (depth <= 0) return evaluationForBlack()

        var localAlpha = alpha
        var localBeta = beta
        if (side == ChessColor.BLACK) {
            var best = -1_073_741_824
            for (move in orderedMoves(moves)) {
                val nextGame = copyForSearch()
                nextGame.applyMove(move)
                best = max(best, nextGame.minimax(ChessColor.WHITE, depth - 1, localAlpha, localBeta))
                localAlpha = max(localAlpha, best)
                // White already has a line elsewhere that holds black to at most beta, so the
                // remaining moves cannot matter.
                if (localAlpha >= localBeta) break
            }
            return best
        } else {
            var best = 1_073_741_823
            for (move in orderedMoves(moves)) {
                val nextGame = copyForSearch()
                nextGame.applyMove(move)
                best = min(best, nextGame.minimax(ChessColor.BLACK, depth - 1, localAlpha, localBeta))
                localBeta = min(localBeta, best)
                // Black already has a line elsewhere worth at least alpha, so the remaining white
                // replies cannot matter.
                if (localAlpha >= localBeta) break
            }
            return best
        }
    }

    /**
     * Sums each piece's value, a centrality bonus and, for pawns, an advancement bonus, counted
     * positive for black and negative for white. Centrality per axis is max(0, 4 - |3 - x|): 4 at
     * index 3, 1 at index 0 and 0 at index 7. A black pawn on row 4, column 3 gets 3 + 4 = 7,
     * doubled to 14 for a pawn, plus 4 * 4 = 16 for advancement.
     */
    private fun evaluationForBlack(): Int {
        var score = 0
        for ((square, piece) in mutableBoard) {
            val centrality = max(0, 4 - abs(BOARD_SIZE / 2 - 1 - square.row)) +
                max(0, 4 - abs(BOARD_SIZE / 2 - 1 - square.column))
            val advancement = if (piece.type == ChessPieceType.PAWN) {
                val progress = if (piece.color == ChessColor.BLACK) square.row else (BOARD_SIZE - 1) - square.row
                progress * 4
            } else {
                0
            }
            val value = piece.type.value + centrality * (if (piece.type == ChessPieceType.PAWN) 2 else 1) + advancement
            score += if (piece.color == ChessColor.BLACK) value else -value
        }
        // Giving check is worth 35 to the checking side.
        if (isInCheck(ChessColor.WHITE)) score += 35
        if (isInCheck(ChessColor.BLACK)) score -= 35
        return score
    }

    private fun ChessSquare.isOnBoard(): Boolean = row in 0 until BOARD_SIZE && column in 0 until BOARD_SIZE

    private fun CastlingRights.toStateRights(): ChessCastlingRights {
        return ChessCastlingRights(
            whiteKingSide = whiteKingSide,
            whiteQueenSide = whiteQueenSide,
            blackKingSide = blackKingSide,
            blackQueenSide = blackQueenSide
        )
    }

    private fun ChessCastlingRights.toCastlingRights(): CastlingRights {
        return CastlingRights(
            whiteKingSide = whiteKingSide,
            whiteQueenSide = whiteQueenSide,
            blackKingSide = blackKingSide,
            blackQueenSide = blackQueenSide
        )
    }

    /**
     * White pieces map to upper-case letters, and black pieces to lower case.
     */
    private val ChessPiece.fenSymbol: Char
        get() {
            val symbol = when (type) {
                ChessPieceType.PAWN -> 'p'
                ChessPieceType.KNIGHT -> 'n'
                ChessPieceType.BISHOP -> 'b'
                ChessPieceType.ROOK -> 'r'
                ChessPieceType.QUEEN -> 'q'
                ChessPieceType.KING -> 'k'
            }
            return if (color == ChessColor.WHITE) symbol.uppercaseChar() else symbol
        }

    /**
     * All four rights start true and can only be lost.
     */
    private data class CastlingRights(
        var whiteKingSide: Boolean = true,
        var whiteQueenSide: Boolean = true,
        var blackKingSide: Boolean = true,
        var blackQueenSide: Boolean = true
    )

    /**
     * Holds everything the two play methods change, so restoring one undoes a move completely. The
     * history list itself is not included.
     */
    private data class Snapshot(
        val board: Map<ChessSquare, ChessPiece>,
        val turn: ChessColor,
        val status: ChessStatus,
        val lastMove: ChessMove?,
        val lastBotMove: ChessMove?,
        val moveCount: Int,
        val rights: CastlingRights,
        val enPassantTarget: ChessSquare?,
        val halfmoveClock: Int,
        val lastCapturedPiece: ChessPiece?,
        val lastCapturedSquare: ChessSquare?,
        val lastPlayerMove: ChessMove?,
        val lastPlayerCapturedPiece: ChessPiece?,
        val playerCaptureScore: Int,
        val botCaptureScore: Int
    )

    private companion object {
        const val BOARD_SIZE = 8

        /**
         * Offsets are row and column deltas, giving the eight L-shaped jumps.
         */
        val knightOffsets = listOf(
            -2 to -1,
            -2 to 1,
            -1 to -2,
            -1 to 2,
            1 to -2,
            1 to 2,
            2 to -1,
            2 to 1
        )

        val straightDirections = listOf(
            -1 to 0,
            1 to 0,
            0 to -1,
            0 to 1
        )

        val diagonalDirections = listOf(
            -1 to -1,
            -1 to 1,
            1 to -1,
            1 to 1
        )

        /**
         * The eight neighbours, used as queen rays, king steps and the adjacent-king test.
         */
        val allDirections = listOf(
            -1 to -1,
            -1 to 0,
            -1 to 1,
            0 to -1,
            0 to 1,
            1 to -1,
            1 to 0,
            1 to 1
        )
    }
}
