/*
 * Saves in-progress gomoku, chess and poker games in a private SharedPreferences file, with one
 * string entry for each game kind and difficulty. Each save method turns the state into delimited
 * text and writes it with apply. Each load method reads that text back and decodes it, returning
 * null when the key is missing or a required field fails to parse. Every decoder splits on the
 * same separators, in the same field order and count, that its encoder writes, so adding, removing
 * or reordering a field must change both sides together. Nested levels use different separators
 * ("|", "~", ";", ",", ":") so inner values stay intact when outer levels are split.
 */
package com.pellavel.saolei.ui

import android.content.Context
import android.content.SharedPreferences
import com.pellavel.saolei.domain.ChessCastlingRights
import com.pellavel.saolei.domain.ChessColor
import com.pellavel.saolei.domain.ChessDifficulty
import com.pellavel.saolei.domain.ChessGameState
import com.pellavel.saolei.domain.ChessMove
import com.pellavel.saolei.domain.ChessPiece
import com.pellavel.saolei.domain.ChessPieceType
import com.pellavel.saolei.domain.ChessPositionState
import com.pellavel.saolei.domain.ChessSquare
import com.pellavel.saolei.domain.ChessStatus
import com.pellavel.saolei.domain.GomokuDifficulty
import com.pellavel.saolei.domain.GomokuGameState
import com.pellavel.saolei.domain.GomokuPosition
import com.pellavel.saolei.domain.GomokuStatus
import com.pellavel.saolei.domain.GomokuStone
import com.pellavel.saolei.domain.PlayingCard
import com.pellavel.saolei.domain.PokerBotAction
import com.pellavel.saolei.domain.PokerDifficulty
import com.pellavel.saolei.domain.PokerEquity
import com.pellavel.saolei.domain.PokerState
import com.pellavel.saolei.domain.PokerStatus
import com.pellavel.saolei.domain.PokerStreet
import com.pellavel.saolei.domain.PokerSuit
import com.pellavel.saolei.domain.PokerWinner
import java.util.Base64
import kotlin.text.Charsets

/**
 * Holds only the preferences handle, so several instances built from the same context read and
 * write the same entries.
 */
class SavedGameStore(context: Context) {
    /**
     * MODE_PRIVATE keeps the file readable only by this app; every game kind and difficulty shares
     * this one file under different keys.
     */
    private val preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    /**
     * Overwrites any earlier save for this difficulty; apply writes to disk in the background,
     * while a later read in this process already sees the new value.
     */
    fun saveGomoku(difficulty: GomokuDifficulty, state: GomokuGameState) {
        preferences.edit().putString(gomokuKey(difficulty), encodeGomoku(state)).apply()
    }

    /**
     * Returns null both when nothing is saved and when the stored text no longer decodes, so
     * callers cannot tell a missing save from a broken one.
     */
    fun loadGomoku(difficulty: GomokuDifficulty): GomokuGameState? =
        preferences.getString(gomokuKey(difficulty), null)?.let(::decodeGomoku)

    /**
     * Checks only that the key exists, so this can return true while loadGomoku returns null for a
     * malformed entry.
     */
    fun hasGomoku(difficulty: GomokuDifficulty): Boolean = preferences.contains(gomokuKey(difficulty))

    fun clearGomoku(difficulty: GomokuDifficulty) {
        preferences.edit().remove(gomokuKey(difficulty)).apply()
    }

    fun saveChess(difficulty: ChessDifficulty, state: ChessGameState) {
        preferences.edit().putString(chessKey(difficulty), encodeChess(state)).apply()
    }

    fun loadChess(difficulty: ChessDifficulty): ChessGameState? =
        preferences.getString(chessKey(difficulty), null)?.let(::decodeChess)

    fun hasChess(difficulty: ChessDifficulty): Boolean = preferences.contains(chessKey(difficulty))

    fun clearChess(difficulty: ChessDifficulty) {
        preferences.edit().remove(chessKey(difficulty)).apply()
    }

    fun savePoker(difficulty: PokerDifficulty, state: PokerState) {
        preferences.edit().putString(pokerKey(difficulty), encodePoker(state)).apply()
    }

    fun loadPoker(difficulty: PokerDifficulty): PokerState? =
        preferences.getString(pokerKey(difficulty), null)?.let(::decodePoker)

    fun hasPoker(difficulty: PokerDifficulty): Boolean = preferences.contains(pokerKey(difficulty))

    fun clearPoker(difficulty: PokerDifficulty) {
        preferences.edit().remove(pokerKey(difficulty)).apply()
    }

    /**
     * Layout is status|moveCount|lastMove|winningLine|board; for example, three moves with last
     * move (7,7) and no winning line give "<status name>|3|7,7||" followed by one letter per board
     * cell.
     */
    private fun encodeGomoku(state: GomokuGameState): String {
        val board = state.board.joinToString("") { stone ->
            when (stone) {
                GomokuStone.EMPTY -> "E"
                GomokuStone.PLAYER -> "P"
                GomokuStone.BOT -> "B"
            }
        }
        // A null last move is written as "-", which decodeSquare turns back into null.
        val last = encodeSquare(state.lastMove?.row, state.lastMove?.column)
        // An empty winning line becomes an empty field, which the decoder drops by filtering out
        // empty tokens.
        val winningLine = state.winningLine.joinToString("~") { encodeSquare(it.row, it.column) }
        return listOf(state.status.name, state.moveCount.toString(), last, winningLine, board).joinToString("|")
    }

    /**
     * runCatching turns exceptions into null, such as valueOf on an unknown status name or a
     * failure inside GomokuGameState; the inline "return null" statements exit this function
     * directly.
     */
    private fun decodeGomoku(raw: String): GomokuGameState? = runCatching {
        // The limit of 5 matches the field count; the board is last and holds only letters, so it
        // can never contain the separator.
        val parts = raw.split("|", limit = 5)
        if (parts.size != 5) return null
        val status = GomokuStatus.valueOf(parts[0])
        val moveCount = parts[1].toIntOrNull() ?: return null
        // The board length is not checked here; any character other than E, P or B rejects the
        // whole save.
        val board = parts[4].map { token ->
            when (token) {
                'E' -> GomokuStone.EMPTY
                'P' -> GomokuStone.PLAYER
                'B' -> GomokuStone.BOT
                else -> return null
            }
        }
        // The default range of 0..14 applies here; an out-of-range or malformed last move becomes
        // null instead of rejecting the save.
        val lastMove = decodeSquare(parts[2])?.let { GomokuPosition(it.first, it.second) }
        // Bad winning-line tokens are skipped one by one, and toSet drops duplicates, so a damaged
        // line loads as a shorter set.
        val winningLine =
            parts[3]
                .split("~")
                .filter { it.isNotEmpty() }
                .mapNotNull { token -> decodeSquare(token)?.let { GomokuPosition(it.first, it.second) } }
                .toSet()
        GomokuGameState(
            board = board,
            status = status,
            lastMove = lastMove,
            winningLine = winningLine,
            moveCount = moveCount,
        )
    }.getOrNull()

    /**
     * The current position is packed into a ChessPositionState so it shares the snapshot encoder,
     * then "|" separates it from the history snapshots joined by "~"; an empty history leaves an
     * empty field after the "|".
     */
    private fun encodeChess(state: ChessGameState): String = listOf(
        encodeChessPosition(
            ChessPositionState(
                board = state.board,
                turn = state.turn,
                status = state.status,
                lastMove = state.lastMove,
                lastBotMove = state.lastBotMove,
                moveCount = state.moveCount,
                rights = state.rights,
                enPassantTarget = state.enPassantTarget,
                halfmoveClock = state.halfmoveClock,
                lastCapturedPiece = state.lastCapturedPiece,
                lastCapturedSquare = state.lastCapturedSquare,
                lastPlayerMove = state.lastPlayerMove,
                lastPlayerCapturedPiece = state.lastPlayerCapturedPiece,
                playerCaptureScore = state.playerCaptureScore,
                botCaptureScore = state.botCaptureScore,
            )
        ),
        state.history.joinToString("~") { snapshot -> encodeChessPosition(snapshot) },
    ).joinToString("|")

    /**
     * Only the current position is required; history snapshots that fail to decode are dropped, so
     * the restored history can be shorter than the saved one.
     */
    private fun decodeChess(raw: String): ChessGameState? = runCatching {
        val parts = raw.split("|", limit = 2)
        if (parts.size != 2) return null
        val position = decodeChessPosition(parts[0]) ?: return null
        val history =
            parts[1]
                .split("~")
                .filter { it.isNotEmpty() }
                .mapNotNull { token -> decodeChessPosition(token) }
        ChessGameState(
            board = position.board,
            turn = position.turn,
            status = position.status,
            lastMove = position.lastMove,
            lastBotMove = position.lastBotMove,
            moveCount = position.moveCount,
            rights = position.rights,
            enPassantTarget = position.enPassantTarget,
            halfmoveClock = position.halfmoveClock,
            lastCapturedPiece = position.lastCapturedPiece,
            lastCapturedSquare = position.lastCapturedSquare,
            lastPlayerMove = position.lastPlayerMove,
            lastPlayerCapturedPiece = position.lastPlayerCapturedPiece,
            playerCaptureScore = position.playerCaptureScore,
            botCaptureScore = position.botCaptureScore,
            history = history,
        )
    }.getOrNull()

    /**
     * Writes fifteen ";" fields in a fixed order. Turn is stored as an enum ordinal and status as
     * a name, so reordering ChessColor or renaming ChessStatus constants changes or breaks saves
     * already on disk.
     */
    private fun encodeChessPosition(state: ChessPositionState): String = listOf(
        encodeBoard(state.board),
        state.turn.ordinal.toString(),
        state.status.name,
        encodeMove(state.lastMove),
        encodeMove(state.lastBotMove),
        state.moveCount.toString(),
        encodeRights(state.rights),
        encodeSquare(state.enPassantTarget?.row, state.enPassantTarget?.column),
        state.halfmoveClock.toString(),
        encodePiece(state.lastCapturedPiece),
        encodeSquare(state.lastCapturedSquare?.row, state.lastCapturedSquare?.column),
        encodeMove(state.lastPlayerMove),
        encodePiece(state.lastPlayerCapturedPiece),
        state.playerCaptureScore.toString(),
        state.botCaptureScore.toString(),
    ).joinToString(";")

    /**
     * The limit of 15 matches the field count; no nested value uses ";", so each position splits
     * cleanly.
     */
    private fun decodeChessPosition(raw: String): ChessPositionState? = runCatching {
        val parts = raw.split(";", limit = 15)
        if (parts.size != 15) return null
        // A non-numeric or out-of-range ordinal rejects the position instead of throwing.
        val color = ChessColor.entries.getOrNull(parts[1].toIntOrNull() ?: return null) ?: return null
        // The inner runCatching turns an unknown status name into a plain null return.
        val status = runCatching { ChessStatus.valueOf(parts[2]) }.getOrNull() ?: return null
        val board = decodeBoard(parts[0]) ?: return null
        // Optional fields such as moves, captured pieces and squares fall back to null when
        // malformed. Counters, rights, turn, status and board are required and reject the position
        // instead.
        val lastMove = decodeMove(parts[3])
        val lastBotMove = decodeMove(parts[4])
        val moveCount = parts[5].toIntOrNull() ?: return null
        val rights = decodeRights(parts[6]) ?: return null
        // A maxIndex of 7 limits chess squares to rows and columns 0..7.
        val enPassantTarget =
            decodeSquare(parts[7], 7)?.let { ChessSquare(it.first, it.second) }
        val halfmoveClock = parts[8].toIntOrNull() ?: return null
        val lastCapturedPiece = decodePiece(parts[9])
        val lastCapturedSquare =
            decodeSquare(parts[10], 7)?.let { ChessSquare(it.first, it.second) }
        val lastPlayerMove = decodeMove(parts[11])
        val lastPlayerCapturedPiece = decodePiece(parts[12])
        val playerCaptureScore = parts[13].toIntOrNull() ?: return null
        val botCaptureScore = parts[14].toIntOrNull() ?: return null
        ChessPositionState(
            board = board,
            turn = color,
            status = status,
            lastMove = lastMove,
            lastBotMove = lastBotMove,
            moveCount = moveCount,
            rights = rights,
            enPassantTarget = enPassantTarget,
            halfmoveClock = halfmoveClock,
            lastCapturedPiece = lastCapturedPiece,
            lastCapturedSquare = lastCapturedSquare,
            lastPlayerMove = lastPlayerMove,
            lastPlayerCapturedPiece = lastPlayerCapturedPiece,
            playerCaptureScore = playerCaptureScore,
            botCaptureScore = botCaptureScore,
        )
    }.getOrNull()

    /**
     * Writes all 64 squares in row-major order, so index 12 maps to row 1, column 4; empty squares
     * are written as "-".
     */
    private fun encodeBoard(board: Map<ChessSquare, ChessPiece>): String = (0 until 64).joinToString(",") { index ->
        val square = ChessSquare(index / 8, index % 8)
        encodePiece(board[square])
    }

    /**
     * Requires exactly 64 tokens; a malformed token is treated like an empty square and is not an
     * error.
     */
    private fun decodeBoard(raw: String): Map<ChessSquare, ChessPiece>? {
        val parts = raw.split(",", limit = 64)
        if (parts.size != 64) return null
        return buildMap {
            parts.forEachIndexed { index, token ->
                // Empty squares are left out of the map.
                decodePiece(token)?.let { put(ChessSquare(index / 8, index % 8), it) }
            }
        }
    }

    /**
     * Fixed order is white king side, white queen side, black king side, black queen side; white
     * holding both and black holding neither gives "1100".
     */
    private fun encodeRights(rights: ChessCastlingRights): String =
        listOf(
            rights.whiteKingSide,
            rights.whiteQueenSide,
            rights.blackKingSide,
            rights.blackQueenSide,
        ).joinToString("") { if (it) "1" else "0" }

    private fun decodeRights(raw: String): ChessCastlingRights? {
        // Anything other than exactly four 0/1 characters rejects the position.
        if (raw.length != 4 || raw.any { it != '0' && it != '1' }) return null
        return ChessCastlingRights(
            whiteKingSide = raw[0] == '1',
            whiteQueenSide = raw[1] == '1',
            blackKingSide = raw[2] == '1',
            blackQueenSide = raw[3] == '1',
        )
    }

    /**
     * A pawn moving from (6,4) to (4,4) with no promotion or special flags encodes as
     * "6,4,4,4,-1,0,0"; -1 marks no promotion.
     */
    private fun encodeMove(move: ChessMove?): String =
        if (move == null) {
            "-"
        } else {
            listOf(
                move.from.row,
                move.from.column,
                move.to.row,
                move.to.column,
                move.promotion?.ordinal ?: -1,
                if (move.isEnPassant) 1 else 0,
                if (move.isCastle) 1 else 0,
            ).joinToString(",")
        }

    private fun decodeMove(raw: String): ChessMove? {
        if (raw == "-") return null
        val parts = raw.split(",", limit = 7)
        if (parts.size != 7) return null
        // Rejoining the two numbers lets decodeSquare apply the same 0..7 range check used for
        // other chess squares.
        val from = decodeSquare("${parts[0]},${parts[1]}", 7) ?: return null
        val to = decodeSquare("${parts[2]},${parts[3]}", 7) ?: return null
        val promotionIndex = parts[4].toIntOrNull() ?: return null
        val promotion =
            if (promotionIndex < 0) {
                null
            } else {
                ChessPieceType.entries.getOrNull(promotionIndex) ?: return null
            }
        // Flags count as true only for exactly "1"; any other text reads as false.
        return ChessMove(
            from = ChessSquare(from.first, from.second),
            to = ChessSquare(to.first, to.second),
            promotion = promotion,
            isEnPassant = parts[5] == "1",
            isCastle = parts[6] == "1",
        )
    }

    /**
     * Stores "colorOrdinal:typeOrdinal", for example "0:3", so reordering either enum changes the
     * meaning of saved pieces.
     */
    private fun encodePiece(piece: ChessPiece?): String =
        piece?.let { "${it.color.ordinal}:${it.type.ordinal}" } ?: "-"

    private fun decodePiece(raw: String): ChessPiece? {
        if (raw == "-") return null
        val parts = raw.split(":", limit = 2)
        if (parts.size != 2) return null
        val color = ChessColor.entries.getOrNull(parts[0].toIntOrNull() ?: return null) ?: return null
        val type = ChessPieceType.entries.getOrNull(parts[1].toIntOrNull() ?: return null) ?: return null
        // The constructor takes type before color, the reverse of the text order.
        return ChessPiece(type, color)
    }

    /**
     * Writes twenty-two "|" fields; numbers are written through their string form and free text
     * through Base64. Decoding reads by index in a different order from this list, so each index
     * in decodePoker must match its position here.
     */
    private fun encodePoker(state: PokerState): String = listOf(
        state.playerChips,
        state.botChips,
        state.pot,
        state.lastPot,
        state.handNumber,
        state.playerWins,
        state.botWins,
        state.ties,
        state.street.name,
        encodeCards(state.playerCards),
        encodeCards(state.botCards),
        encodeCards(state.communityCards),
        encodePokerStatus(state.status),
        encodeText(state.message),
        encodeText(state.knowledgeTip),
        encodeBotAction(state.botAction),
        encodeEquity(state.playerEquity),
        state.currentBet,
        state.playerBetThisStreet,
        state.botBetThisStreet,
        state.raisesThisStreet,
        encodeCards(state.deck),
    ).joinToString("|")

    /**
     * Numeric fields, street, status and all card lists are required, while bot action and equity
     * fall back to null when malformed. Message and tip are decoded with Base64, so invalid text
     * throws and runCatching turns the whole load into null.
     */
    private fun decodePoker(raw: String): PokerState? = runCatching {
        // The limit of 22 matches the field count; cards use only "," and ":", so they cannot
        // break this split.
        val parts = raw.split("|", limit = 22)
        if (parts.size != 22) return null
        PokerState(
            playerChips = parts[0].toIntOrNull() ?: return null,
            botChips = parts[1].toIntOrNull() ?: return null,
            pot = parts[2].toIntOrNull() ?: return null,
            handNumber = parts[4].toIntOrNull() ?: return null,
            street = runCatching { PokerStreet.valueOf(parts[8]) }.getOrNull() ?: return null,
            playerCards = decodeCards(parts[9]) ?: return null,
            botCards = decodeCards(parts[10]) ?: return null,
            communityCards = decodeCards(parts[11]) ?: return null,
            status = decodePokerStatus(parts[12]) ?: return null,
            message = decodeText(parts[13]),
            knowledgeTip = decodeText(parts[14]),
            botAction = decodeBotAction(parts[15]),
            // Values that are not part of the save string start out empty.
            playerHand = null,
            playerEquity = decodeEquity(parts[16]),
            callTitle = "",
            betOptions = emptyList(),
            halfPotBet = null,
            fullPotBet = null,
            lastPot = parts[3].toIntOrNull() ?: return null,
            playerWins = parts[5].toIntOrNull() ?: return null,
            botWins = parts[6].toIntOrNull() ?: return null,
            ties = parts[7].toIntOrNull() ?: return null,
            currentBet = parts[17].toIntOrNull() ?: return null,
            playerBetThisStreet = parts[18].toIntOrNull() ?: return null,
            botBetThisStreet = parts[19].toIntOrNull() ?: return null,
            raisesThisStreet = parts[20].toIntOrNull() ?: return null,
            deck = decodeCards(parts[21]) ?: return null,
        )
    }.getOrNull()

    /**
     * Each card becomes "suitOrdinal:rank", joined by ","; an empty list becomes an empty string.
     */
    private fun encodeCards(cards: List<PlayingCard>): String =
        cards.joinToString(",") { card -> "${card.suit.ordinal}:${card.rank}" }

    private fun decodeCards(raw: String): List<PlayingCard>? {
        // Needed because splitting an empty string yields one empty token, which would otherwise
        // fail as a card.
        if (raw.isEmpty()) return emptyList()
        // A single bad token rejects the whole list through the non-local return; rank is not
        // range-checked.
        return raw.split(",").map { token ->
            val parts = token.split(":", limit = 2)
            if (parts.size != 2) return null
            val suit = PokerSuit.entries.getOrNull(parts[0].toIntOrNull() ?: return null) ?: return null
            val rank = parts[1].toIntOrNull() ?: return null
            PlayingCard(suit, rank)
        }
    }

    /**
     * PlayerTurn is "P", and hand and match results are "H:" or "M:" followed by the winner
     * ordinal, for example "M:1".
     */
    private fun encodePokerStatus(status: PokerStatus): String =
        when (status) {
            PokerStatus.PlayerTurn -> "P"
            is PokerStatus.HandOver -> "H:${status.winner.ordinal}"
            is PokerStatus.MatchOver -> "M:${status.winner.ordinal}"
        }

    private fun decodePokerStatus(raw: String): PokerStatus? {
        if (raw == "P") return PokerStatus.PlayerTurn
        val parts = raw.split(":", limit = 2)
        // Any text that is neither "P" nor a two-part tagged value is rejected.
        if (parts.size != 2) return null
        val winner = PokerWinner.entries.getOrNull(parts[1].toIntOrNull() ?: return null) ?: return null
        return when (parts[0]) {
            "H" -> PokerStatus.HandOver(winner)
            "M" -> PokerStatus.MatchOver(winner)
            else -> null
        }
    }

    /**
     * A call of 20 chips that is all-in encodes as "C:20:1", and a raise to 60 encodes as "R:60".
     */
    private fun encodeBotAction(action: PokerBotAction?): String =
        when (action) {
            null -> "-"
            PokerBotAction.Check -> "K"
            PokerBotAction.Fold -> "F"
            is PokerBotAction.Call -> "C:${action.amount}:${if (action.allIn) 1 else 0}"
            is PokerBotAction.Raise -> "R:${action.target}"
        }

    /**
     * An unknown tag or bad number yields null, so a damaged bot action never rejects the poker
     * save.
     */
    private fun decodeBotAction(raw: String): PokerBotAction? {
        return when {
            raw == "-" -> null
            raw == "K" -> PokerBotAction.Check
            raw == "F" -> PokerBotAction.Fold
            raw.startsWith("R:") -> raw.removePrefix("R:").toIntOrNull()?.let { target ->
                PokerBotAction.Raise(target)
            }
            raw.startsWith("C:") -> {
                val parts = raw.removePrefix("C:").split(":", limit = 2)
                if (parts.size != 2) return null
                val amount = parts[0].toIntOrNull() ?: return null
                PokerBotAction.Call(amount, allIn = parts[1] == "1")
            }
            else -> null
        }
    }

    private fun encodeEquity(equity: PokerEquity?): String =
        equity?.let { "${it.winRate},${it.tieRate}" } ?: "-"

    /**
     * A malformed equity field loads as null instead of failing the save.
     */
    private fun decodeEquity(raw: String): PokerEquity? {
        if (raw == "-") return null
        val parts = raw.split(",", limit = 2)
        if (parts.size != 2) return null
        return PokerEquity(
            winRate = parts[0].toDoubleOrNull() ?: return null,
            tieRate = parts[1].toDoubleOrNull() ?: return null,
        )
    }

    /**
     * The URL-safe alphabet without padding never produces "|", so message text cannot split the
     * poker record.
     */
    private fun encodeText(value: String): String =
        Base64.getUrlEncoder().withoutPadding().encodeToString(value.toByteArray(Charsets.UTF_8))

    /**
     * Throws IllegalArgumentException on input that is not Base64; decodePoker relies on its
     * runCatching to absorb this.
     */
    private fun decodeText(value: String): String =
        String(Base64.getUrlDecoder().decode(value), Charsets.UTF_8)

    /**
     * Either coordinate being null gives "-", so a position is written only when both values are
     * present.
     */
    private fun encodeSquare(row: Int?, column: Int?): String =
        if (row == null || column == null) "-" else "$row,$column"

    /**
     * The default maxIndex of 14 serves gomoku and chess passes 7; for example "3,9" with maxIndex
     * 7 returns null.
     */
    private fun decodeSquare(
        raw: String,
        maxIndex: Int = 14,
    ): Pair<Int, Int>? {
        if (raw == "-") return null
        val parts = raw.split(",", limit = 2)
        if (parts.size != 2) return null
        val row = parts[0].toIntOrNull() ?: return null
        val column = parts[1].toIntOrNull() ?: return null
        return if (row in 0..maxIndex && column in 0..maxIndex) row to column else null
    }

    /**
     * Keys are built from the enum constant name, so renaming a difficulty leaves its old save
     * unreachable.
     */
    private fun gomokuKey(difficulty: GomokuDifficulty): String = "gomoku_${difficulty.name}"

    private fun chessKey(difficulty: ChessDifficulty): String = "chess_${difficulty.name}"

    private fun pokerKey(difficulty: PokerDifficulty): String = "poker_${difficulty.name}"

    private companion object {
        /**
         * Name of the shared preferences file that holds every saved game.
         */
        const val PREFERENCES_NAME = "saved_games"
    }
}
