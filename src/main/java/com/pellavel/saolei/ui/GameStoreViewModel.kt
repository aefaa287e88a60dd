/*
 * Hosts one instance of each mini-game for a Compose UI, takes user actions, passes them to the
 * matching game object, then publishes the result. Publishing can record an achievement when a
 * status first turns into a win, copies fresh snapshots into observable state, and increments
 * revision so screens that read plain game objects recompose. Bot moves and Fast Guandan turns run
 * as viewModelScope coroutines tagged with the current gameSession. invalidateAsyncWork bumps that
 * counter and cancels every such job whenever a game is replaced or reset. Gomoku, chess and poker
 * are written to savedGameStore on every change and again in onCleared. Word Bond progress lives
 * in a collection store that picks due puzzles.
 */
package com.pellavel.saolei.ui

import android.app.Application
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.pellavel.saolei.domain.ChessDifficulty
import com.pellavel.saolei.domain.ChessGame
import com.pellavel.saolei.domain.ChessMove
import com.pellavel.saolei.domain.ChessStatus
import com.pellavel.saolei.domain.FastGuandanDifficulty
import com.pellavel.saolei.domain.FastGuandanGame
import com.pellavel.saolei.domain.FastGuandanRules
import com.pellavel.saolei.domain.FastGuandanState
import com.pellavel.saolei.domain.FastGuandanStatus
import com.pellavel.saolei.domain.GomokuDifficulty
import com.pellavel.saolei.domain.GomokuGame
import com.pellavel.saolei.domain.GomokuStatus
import com.pellavel.saolei.domain.MemoryDifficulty
import com.pellavel.saolei.domain.MemoryGame
import com.pellavel.saolei.domain.MemoryStatus
import com.pellavel.saolei.domain.MinesweeperDifficulty
import com.pellavel.saolei.domain.MinesweeperGame
import com.pellavel.saolei.domain.MinesweeperStatus
import com.pellavel.saolei.domain.PokerDifficulty
import com.pellavel.saolei.domain.PokerGame
import com.pellavel.saolei.domain.PokerState
import com.pellavel.saolei.domain.PokerStatus
import com.pellavel.saolei.domain.PokerWinner
import com.pellavel.saolei.domain.SokobanDirection
import com.pellavel.saolei.domain.SokobanGame
import com.pellavel.saolei.domain.SokobanSnapshot
import com.pellavel.saolei.domain.SokobanStatus
import com.pellavel.saolei.domain.TetrisGame
import com.pellavel.saolei.domain.TetrisSnapshot
import com.pellavel.saolei.domain.TwentyFortyEightDirection
import com.pellavel.saolei.domain.TwentyFortyEightGame
import com.pellavel.saolei.domain.TwentyFortyEightSnapshot
import com.pellavel.saolei.domain.TwentyFortyEightStatus
import com.pellavel.saolei.domain.TwentyFourGame
import com.pellavel.saolei.domain.TwentyFourOperation
import com.pellavel.saolei.domain.WordBondGame
import com.pellavel.saolei.domain.WordBondPuzzle
import com.pellavel.saolei.domain.WordBondSnapshot
import com.pellavel.saolei.domain.WordBondStatus
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Every public action runs on the caller's thread and mutates game objects directly; only the bot
 * and turn runners are launched as coroutines, always in viewModelScope, so they end with the view
 * model.
 */
class GameStoreViewModel @Throws(IOException::class) constructor(
    application: Application,
) : AndroidViewModel(application) {
    /**
     * Internal rather than private, so module code outside this class can record results too.
     */
    internal val achievementStore = PersonalAchievementStore(application.applicationContext)
    private val savedGameStore = SavedGameStore(application.applicationContext)
    private val wordBondCollectionStore = WordBondCollectionStore(application.applicationContext)
    private val wordBondCatalogStore = WordBondCatalogStore(application.applicationContext)
    /**
     * Property initializers run top to bottom, so the catalog is loaded here before wordBond and
     * wordBondCollection read it below. initialWordBondIndex also relies on
     * wordBondCollectionStore being set up above.
     */
    private val wordBondPuzzles = wordBondCatalogStore.loadPuzzles()
    /**
     * Each stays null until the matching configure call. While null, the save functions return at
     * once, so a default game built at construction can never overwrite a stored save.
     */
    private var configuredGomokuDifficulty: GomokuDifficulty? = null
    private var configuredChessDifficulty: ChessDifficulty? = null
    private var configuredPokerDifficulty: PokerDifficulty? = null
    /**
     * Handles are kept only so invalidateAsyncWork and onCleared can cancel the running jobs.
     */
    private var gomokuAiJob: Job? = null
    private var chessAiJob: Job? = null
    private var pokerActionJob: Job? = null
    private var fastGuandanActionJob: Job? = null
    internal var fastGuandanAutoPassJob: Job? = null
    /**
     * Incremented only by invalidateAsyncWork; each scheduler passes its current value to the job
     * it launches. A job holding a smaller number was started for a game that has since been reset
     * or replaced.
     */
    internal var gameSession: Long = 0L
        private set

    /**
     * Created lazily by stockfish() and closed in onCleared; both touch it only while holding
     * stockfishLock.
     */
    private var stockfishEngine: StockfishEngine? = null
    private val stockfishLock = Any()

    /**
     * Game objects such as minesweeper are not observable, so the UI reads this counter to know
     * that something changed.
     */
    var revision: Int by mutableIntStateOf(0)
        private set

    /**
     * Set true by runPokerAction before its job is launched, which blocks further poker actions.
     * The internal setter lets module code clear it, and invalidateAsyncWork resets it to false.
     */
    var pokerBusy: Boolean by mutableStateOf(false)
        internal set

    var fastGuandanBusy: Boolean by mutableStateOf(false)
        internal set

    /**
     * True while an auto-pass job is pending for the player. scheduleFastGuandanAutoPass checks it
     * so that no second auto-pass job starts.
     */
    var fastGuandanWaitingForPass: Boolean by mutableStateOf(false)
        internal set

    /**
     * Replaced only when the difficulty changes; every other action mutates this instance in
     * place, so recomposition depends on revision.
     */
    var minesweeper = MinesweeperGame()
        private set

    var memory = MemoryGame()
        private set

    val tetris: TetrisGame = TetrisGame()
    /**
     * Tetris is mutated in place, so the UI reads this copy, which changedTetris refreshes after
     * each action.
     */
    var tetrisState: TetrisSnapshot by mutableStateOf(tetris.snapshot())
        private set

    val twentyFortyEight: TwentyFortyEightGame = TwentyFortyEightGame()
    var twentyFortyEightState: TwentyFortyEightSnapshot by mutableStateOf(twentyFortyEight.snapshot())
        private set

    var twentyFour: TwentyFourGame = TwentyFourGame()
        private set

    /**
     * Guards against recording the same 24 solution twice if apply is called again after the
     * puzzle is solved. resetTwentyFour clears it.
     */
    private var twentyFourSuccessRecorded = false

    var gomoku = GomokuGame()
        private set

    var chess = ChessGame()
        private set

    var poker = PokerGame()
        private set

    /**
     * Holds the snapshot that savePoker persists, so it has to be refreshed before changedPoker
     * runs.
     */
    var pokerState: PokerState by mutableStateOf(poker.snapshot())
        internal set

    var fastGuandan = FastGuandanGame()
        private set

    var fastGuandanState: FastGuandanState by mutableStateOf(fastGuandan.snapshot())
        private set

    val sokoban = SokobanGame()
    var sokobanState: SokobanSnapshot by mutableStateOf(sokoban.snapshot())
        private set

    /**
     * Starts on the first puzzle whose collection entry is due, or on puzzle 0 if none is due.
     */
    var wordBond = WordBondGame(puzzles = wordBondPuzzles, initialPuzzle = initialWordBondIndex(wordBondPuzzles))
        private set
    var wordBondState: WordBondSnapshot by mutableStateOf(wordBond.snapshot())
        private set
    var wordBondCollection: List<WordBondCollectionEntry> by mutableStateOf(wordBondCollectionStore.snapshot(wordBondPuzzles))
        private set
    /**
     * Null until prepareWordBondTest chooses a puzzle; rateWordBondTest does nothing while it is
     * null.
     */
    var wordBondTestPuzzle: WordBondPuzzle? by mutableStateOf(null)
        private set

    private fun changed() {
        revision++
    }

    /**
     * The level is recorded on every Tetris action, not only when the game ends.
     */
    private fun changedTetris() {
        achievementStore.recordTetrisLevel(tetris.level)
        tetrisState = tetris.snapshot()
        changed()
    }

    private fun changedTwentyFortyEight() {
        achievementStore.recordTwentyFortyEightScore(twentyFortyEight.score)
        twentyFortyEightState = twentyFortyEight.snapshot()
        changed()
    }

    /**
     * The same difficulty returns early so the current board survives. A new difficulty cancels
     * the async work of all games before it builds a fresh one.
     */
    fun configureMinesweeper(difficulty: MinesweeperDifficulty) {
        if (minesweeper.difficulty == difficulty) return
        invalidateAsyncWork()
        minesweeper = MinesweeperGame(difficulty)
        changed()
    }

    fun configureMemory(difficulty: MemoryDifficulty) {
        if (memory.difficulty == difficulty) return
        invalidateAsyncWork()
        memory = MemoryGame(difficulty)
        changed()
    }

    /**
     * Unlike configureMemory, this always builds a new game, even when the difficulty is
     * unchanged.
     */
    fun startMemory(difficulty: MemoryDifficulty) {
        invalidateAsyncWork()
        memory = MemoryGame(difficulty)
        changed()
    }

    /**
     * Skips unchanged difficulty so a running game is not discarded. A restored save can be mid
     * bot turn, and another game's invalidateAsyncWork cancels a pending bot move, so the bot is
     * restarted when the status says it is thinking and no bot job is running.
     */
    fun configureGomoku(difficulty: GomokuDifficulty) {
        if (configuredGomokuDifficulty == difficulty) {
            if (gomoku.status == GomokuStatus.BOT_THINKING && gomokuAiJob?.isActive != true) scheduleGomokuBot(gameSession)
            return
        }
        invalidateAsyncWork()
        gomoku = GomokuGame(difficulty)
        // A saved game for this difficulty, if one exists, replaces the fresh board. changedGomoku
        // then writes it straight back to the store.
        savedGameStore.loadGomoku(difficulty)?.let(gomoku::restore)
        configuredGomokuDifficulty = difficulty
        changedGomoku()
        if (gomoku.status == GomokuStatus.BOT_THINKING) scheduleGomokuBot(gameSession)
    }

    /**
     * Follows the same steps as configureGomoku: it skips an unchanged difficulty, restarts a
     * stalled bot, restores the save and restarts the bot if the restored status is thinking.
     */
    fun configureChess(difficulty: ChessDifficulty) {
        if (configuredChessDifficulty == difficulty) {
            if (chess.status == ChessStatus.BOT_THINKING && chessAiJob?.isActive != true) scheduleChessBot(gameSession)
            return
        }
        invalidateAsyncWork()
        chess = ChessGame(difficulty)
        savedGameStore.loadChess(difficulty)?.let(chess::restore)
        configuredChessDifficulty = difficulty
        changedChess()
        if (chess.status == ChessStatus.BOT_THINKING) scheduleChessBot(gameSession)
    }

    /**
     * Poker has no bot to restart here, so an unchanged difficulty simply returns.
     */
    fun configurePoker(difficulty: PokerDifficulty) {
        if (configuredPokerDifficulty == difficulty) return
        invalidateAsyncWork()
        poker = PokerGame(difficulty)
        savedGameStore.loadPoker(difficulty)?.let(poker::restore)
        // The snapshot is refreshed before changedPoker because savePoker writes pokerState.
        // Without this step the new difficulty's slot would receive the previous game's state.
        pokerState = poker.snapshot()
        configuredPokerDifficulty = difficulty
        changedPoker()
    }

    /**
     * Compares against the game's own difficulty rather than a configured field, and nothing is
     * loaded or saved for this game.
     */
    fun configureFastGuandan(difficulty: FastGuandanDifficulty) {
        if (fastGuandan.difficulty == difficulty) return
        invalidateAsyncWork()
        fastGuandan = FastGuandanGame(difficulty)
        fastGuandanState = fastGuandan.snapshot()
        changed()
    }

    fun tickMinesweeper() {
        minesweeper.tick()
        changed()
    }

    /**
     * Comparing the status before and after records only the move that produces the win. A reveal
     * on a board that is already won adds no second success.
     */
    fun revealMine(row: Int, column: Int) {
        val before = minesweeper.status
        minesweeper.reveal(row, column)
        if (before != MinesweeperStatus.WON && minesweeper.status == MinesweeperStatus.WON) {
            achievementStore.recordSuccess("minesweeper", minesweeper.difficulty.name)
        }
        changed()
    }

    fun toggleMineFlag(row: Int, column: Int) {
        minesweeper.toggleFlag(row, column)
        changed()
    }

    fun resetMinesweeper() {
        minesweeper.reset()
        changed()
    }

    /**
     * A rejected flip changes nothing and is not published. An accepted flip that leaves the game
     * WON records a success.
     */
    fun flipMemory(index: Int) {
        val accepted = memory.flip(index)
        if (accepted) {
            if (memory.status == MemoryStatus.WON) {
                achievementStore.recordSuccess("memory", memory.difficulty.name)
            }
            changed()
        }
    }

    /**
     * Publishes only when the game reports that it actually hid cards.
     */
    fun hideMismatchedMemory() {
        if (memory.hideMismatched()) changed()
    }

    fun tickMemory() {
        memory.tick()
        changed()
    }

    fun resetMemory() {
        memory.reset()
        changed()
    }

    fun tickTetris() {
        tetris.tick()
        changedTetris()
    }

    /**
     * Starts again right after the reset, so the player gets a running game instead of an idle
     * board, unlike startTetris alone.
     */
    fun resetTetris() {
        tetris.reset()
        tetris.start()
        changedTetris()
    }

    fun startTetris() {
        tetris.start()
        changedTetris()
    }

    fun pauseTetris() {
        tetris.pauseOrResume()
        changedTetris()
    }

    fun moveTetrisLeft() {
        tetris.moveLeft()
        changedTetris()
    }

    fun moveTetrisRight() {
        tetris.moveRight()
        changedTetris()
    }

    fun rotateTetris() {
        tetris.rotate()
        changedTetris()
    }

    fun softDropTetris() {
        tetris.softDrop()
        changedTetris()
    }

    fun hardDropTetris() {
        tetris.hardDrop()
        changedTetris()
    }

    /**
     * No game object is kept for this game; the score comes straight from the caller.
     */
    fun recordDoodleJumpScore(score: Int) {
        achievementStore.recordDoodleJumpScore(score)
        changed()
    }

    /**
     * A blocked move returns false and is not published. A move counts as the win only if the
     * status was not WON before it.
     */
    fun moveSokoban(direction: SokobanDirection) {
        val before = sokoban.status
        val moved = sokoban.move(direction)
        if (moved) {
            if (before != SokobanStatus.WON && sokoban.status == SokobanStatus.WON) {
                achievementStore.recordSuccess("sokoban", "standard")
            }
            changedSokoban()
        }
    }

    fun resetSokoban() {
        sokoban.reset()
        changedSokoban()
    }

    fun undoSokoban() {
        if (sokoban.undo()) {
            changedSokoban()
        }
    }

    fun nextSokobanLevel() {
        if (sokoban.nextLevel()) {
            changedSokoban()
        }
    }

    fun selectSokobanLevel(index: Int) {
        if (sokoban.selectLevel(index)) {
            changedSokoban()
        }
    }

    /**
     * If strokes are used up while the word is still incomplete, starting another stroke first
     * records the current puzzle as failed. The check reads the last published snapshot, not
     * wordBond itself.
     */
    fun beginWordBondStroke(): Boolean {
        if (
            wordBondState.status == WordBondStatus.PLAYING &&
            wordBondState.strokesRemaining == 0 &&
            wordBondState.built.length < wordBondState.word.length
        ) wordBondCollectionStore.recordFailed(wordBond.currentPuzzle)
        val accepted = wordBond.beginStroke()
        changedWordBond()
        return accepted
    }

    fun traceWordBond(x: Float, y: Float) {
        if (wordBond.trace(x, y)) {
            changedWordBond()
        }
    }

    fun endWordBondStroke() {
        wordBond.endStroke()
    }

    fun resetWordBond() {
        wordBond.reset()
        changedWordBond()
    }

    /**
     * A solved puzzle is reset when the screen is entered again, so the player does not land on a
     * finished board.
     */
    fun prepareWordBondEntry() {
        if (wordBondState.status == WordBondStatus.WON) resetWordBond()
    }

    /**
     * Only a won puzzle can be rated. Mastered counts as completed and as an achievement;
     * otherwise the puzzle is marked failed. Either way play moves to the next puzzle chosen by
     * nextWordBondIndex.
     */
    fun rateWordBond(mastered: Boolean) {
        if (wordBondState.status != WordBondStatus.WON) return
        if (mastered) {
            wordBondCollectionStore.recordCompleted(wordBond.currentPuzzle)
            achievementStore.recordSuccess("word-bond", "standard")
        } else {
            wordBondCollectionStore.recordFailed(wordBond.currentPuzzle)
        }
        wordBond.nextPuzzle(nextWordBondIndex())
        changedWordBond()
    }

    fun prepareWordBondTest() {
        wordBondTestPuzzle = selectWordBondTestPuzzle()
        changedWordBondCollection()
    }

    /**
     * The next test puzzle excludes the one just rated, so it is not served twice in a row unless
     * it is the only puzzle in the collection.
     */
    fun rateWordBondTest(mastered: Boolean) {
        val target = wordBondTestPuzzle ?: return
        if (mastered) {
            wordBondCollectionStore.recordCompleted(target)
            achievementStore.recordSuccess("word-bond", "standard")
        } else {
            wordBondCollectionStore.recordFailed(target)
        }
        wordBondTestPuzzle = selectWordBondTestPuzzle(excludingId = target.id)
        changedWordBondCollection()
    }

    fun nextWordBondPuzzle() {
        if (wordBond.nextPuzzle(nextWordBondIndex())) {
            changedWordBond()
        }
    }

    /**
     * Records the success only on the move that turns the status into WON, so moves made while
     * continuing after a win do not count again.
     */
    fun moveTwentyFortyEight(direction: TwentyFortyEightDirection) {
        val before = twentyFortyEight.status
        twentyFortyEight.move(direction)
        if (before != TwentyFortyEightStatus.WON && twentyFortyEight.status == TwentyFortyEightStatus.WON) {
            achievementStore.recordSuccess("twenty-forty-eight", "standard")
        }
        changedTwentyFortyEight()
    }

    fun resetTwentyFortyEight() {
        twentyFortyEight.reset()
        changedTwentyFortyEight()
    }

    fun resetTwentyFour() {
        twentyFour.reset()
        twentyFourSuccessRecorded = false
        changed()
    }

    /**
     * Returns whatever the game's apply returns; a null result skips recording but still
     * publishes. The first correct solution records a success and stores the start numbers, the
     * expression of the sole remaining item, the step list and the current time.
     */
    fun applyTwentyFour(
        operation: TwentyFourOperation,
        first: Int,
        second: Int,
    ): Int? {
        val result = twentyFour.apply(operation, first, second)
        if (result != null && twentyFour.isCorrect && !twentyFourSuccessRecorded) {
            twentyFourSuccessRecorded = true
            achievementStore.recordSuccess("twenty-four", "standard")
            achievementStore.recordTwentyFour(
                numbers = twentyFour.initialNumbers,
                formula = twentyFour.items.single().expression,
                steps = twentyFour.steps,
                completedAt = System.currentTimeMillis(),
            )
        }
        changed()
        return result
    }

    fun undoTwentyFour() {
        twentyFour.undo()
        changed()
    }

    fun revealTwentyFourAnswer() {
        twentyFour.revealAnswer()
        changed()
    }

    /**
     * An illegal move returns before publishing or scheduling. After an accepted move the bot turn
     * is scheduled under the current session.
     */
    fun playGomoku(row: Int, column: Int) {
        val before = gomoku.status
        if (!gomoku.playPlayerMove(row, column)) return
        if (before != GomokuStatus.PLAYER_WON && gomoku.status == GomokuStatus.PLAYER_WON) {
            achievementStore.recordSuccess("gomoku", gomoku.difficulty.name)
        }
        changedGomoku()
        scheduleGomokuBot(gameSession)
    }

    /**
     * Invalidates before resetting, so a bot move pending for the old position is cancelled and
     * its session number is out of date.
     */
    fun resetGomoku() {
        invalidateAsyncWork()
        gomoku.reset()
        changedGomoku()
    }

    /**
     * Cancels any previous bot job and captures the current game instance. The job then works on
     * the game it was scheduled for, even if gomoku is later replaced.
     */
    private fun scheduleGomokuBot(session: Long) {
        gomokuAiJob?.cancel()
        val target = gomoku
        gomokuAiJob = viewModelScope.launch { runGomokuBotTurn(this@GameStoreViewModel, session, target) }
    }

    fun playChess(move: ChessMove) {
        val before = chess.status
        if (!chess.playPlayerMove(move)) return
        if (before != ChessStatus.PLAYER_WON && chess.status == ChessStatus.PLAYER_WON) {
            achievementStore.recordSuccess("chess", chess.difficulty.name)
        }
        changedChess()
        scheduleChessBot(gameSession)
    }

    fun resetChess() {
        invalidateAsyncWork()
        chess.reset()
        changedChess()
    }

    /**
     * Cancels a pending bot reply before rolling back, so the bot cannot move into the undone
     * position.
     */
    fun undoChess() {
        invalidateAsyncWork()
        chess.undoToPlayerTurn()
        changedChess()
    }

    private fun scheduleChessBot(session: Long) {
        chessAiJob?.cancel()
        val target = chess
        chessAiJob = viewModelScope.launch { runChessBotTurn(session, target) }
    }

    /**
     * The engine is built on the IO dispatcher. The lock makes concurrent callers share one
     * instance and keeps creation from overlapping with the close in onCleared.
     */
    internal suspend fun stockfish(): StockfishEngine =
        withContext(Dispatchers.IO) {
            synchronized(stockfishLock) {
                stockfishEngine ?: StockfishEngine(getApplication()).also { stockfishEngine = it }
            }
        }

    /**
     * All three player poker actions go through runPokerAction, which ignores them while busy or
     * when it is not the player's turn.
     */
    fun pokerCheckOrCall() = runPokerAction { it.playerCheckOrCall() }

    fun pokerFold() = runPokerAction { it.playerFold() }

    fun pokerRaise(target: Int) = runPokerAction { it.placePlayerBet(target) }

    /**
     * Ignored unless the current hand or match has finished.
     */
    fun pokerNextHand() {
        if (poker.status.isFinished) {
            poker.startNewHand()
            pokerState = poker.snapshot()
            changedPoker()
        }
    }

    /**
     * Starts a new match at the same difficulty. changedPoker then saves it, which overwrites any
     * saved match for that difficulty.
     */
    fun pokerResetMatch() {
        invalidateAsyncWork()
        poker = PokerGame(poker.difficulty)
        pokerState = poker.snapshot()
        changedPoker()
    }

    fun hasSavedGomoku(difficulty: GomokuDifficulty): Boolean = savedGameStore.hasGomoku(difficulty)

    fun hasSavedChess(difficulty: ChessDifficulty): Boolean = savedGameStore.hasChess(difficulty)

    fun hasSavedPoker(difficulty: PokerDifficulty): Boolean = savedGameStore.hasPoker(difficulty)

    /**
     * A finished game clears its save instead of storing it, so hasSavedGomoku becomes false and
     * the next configure starts fresh.
     */
    fun saveGomoku() {
        if (configuredGomokuDifficulty == null) return
        if (gomoku.status == GomokuStatus.PLAYER_WON || gomoku.status == GomokuStatus.BOT_WON || gomoku.status == GomokuStatus.DRAW) {
            savedGameStore.clearGomoku(gomoku.difficulty)
        } else {
            savedGameStore.saveGomoku(gomoku.difficulty, gomoku.snapshot())
        }
    }

    fun saveChess() {
        if (configuredChessDifficulty == null) return
        if (chess.status == ChessStatus.PLAYER_WON || chess.status == ChessStatus.BOT_WON || chess.status == ChessStatus.DRAW) {
            savedGameStore.clearChess(chess.difficulty)
        } else {
            savedGameStore.saveChess(chess.difficulty, chess.snapshotState())
        }
    }

    /**
     * Saves the published pokerState snapshot, not the live game, so callers must refresh
     * pokerState first.
     */
    fun savePoker() {
        if (configuredPokerDifficulty == null) return
        if (pokerState.status is PokerStatus.MatchOver) savedGameStore.clearPoker(poker.difficulty)
        else savedGameStore.savePoker(poker.difficulty, pokerState)
    }

    /**
     * Card selection is not blocked while bot turns are running; only hint, play and pass check
     * fastGuandanBusy.
     */
    fun toggleFastGuandanCard(cardId: Int) {
        fastGuandan.togglePlayerCard(cardId)
        changedFastGuandan()
    }

    fun fastGuandanHint() {
        if (fastGuandanBusy) return
        fastGuandan.hint()
        changedFastGuandan()
    }

    fun fastGuandanPlaySelected() {
        if (fastGuandanBusy) return
        val before = fastGuandan.status
        fastGuandan.playSelected()
        publishFastGuandan(before)
        scheduleFastGuandanTurns(gameSession)
    }

    /**
     * A manual pass while an auto-pass is pending cancels that job and clears its flag, so the
     * pass is not applied twice.
     */
    fun fastGuandanPass() {
        if (fastGuandanBusy) return
        if (fastGuandanWaitingForPass) {
            fastGuandanAutoPassJob?.cancel()
            fastGuandanAutoPassJob = null
            fastGuandanWaitingForPass = false
        }
        val before = fastGuandan.status
        fastGuandan.passPlayer()
        publishFastGuandan(before)
        scheduleFastGuandanTurns(gameSession)
    }

    /**
     * Every tick also tries to schedule turns; the guards in scheduleFastGuandanTurns make extra
     * calls harmless.
     */
    fun tickFastGuandan() {
        fastGuandan.tick()
        changedFastGuandan()
        scheduleFastGuandanTurns(gameSession)
    }

    fun fastGuandanReset() {
        invalidateAsyncWork()
        fastGuandan.reset()
        fastGuandanState = fastGuandan.snapshot()
        changed()
    }

    /**
     * Busy is set before launch, so a second tap ignores the action until the flag clears. The
     * session, game instance and status before the action are captured for the job.
     */
    private fun runPokerAction(action: (PokerGame) -> Unit) {
        if (pokerBusy || !poker.status.isPlayerTurn) return
        val session = gameSession
        val target = poker
        val before = target.status
        pokerBusy = true
        pokerActionJob = viewModelScope.launch { runPokerAction(session, target, before, action) }
    }

    /**
     * An exhaustive when over PokerStatus: a finished hand or match counts as a player win only
     * when its winner is PLAYER, and an ongoing player turn never does.
     */
    internal fun isPlayerPokerWin(status: PokerStatus): Boolean = when (status) {
        is PokerStatus.HandOver -> status.winner == PokerWinner.PLAYER
        is PokerStatus.MatchOver -> status.winner == PokerWinner.PLAYER
        PokerStatus.PlayerTurn -> false
    }

    /**
     * Every Gomoku change is saved at once, so a save never lags behind the board.
     */
    internal fun changedGomoku() {
        saveGomoku()
        changed()
    }

    internal fun changedChess() {
        saveChess()
        changed()
    }

    internal fun changedPoker() {
        savePoker()
        changed()
    }

    private fun changedFastGuandan() {
        fastGuandanState = fastGuandan.snapshot()
        changed()
    }

    /**
     * Records an achievement only on the transition out of PLAYING, and only when the player's
     * team won.
     */
    internal fun publishFastGuandan(before: FastGuandanStatus) {
        if (before == FastGuandanStatus.PLAYING && fastGuandan.status != FastGuandanStatus.PLAYING) {
            if (fastGuandan.status == FastGuandanStatus.PLAYER_TEAM_WON) {
                achievementStore.recordSuccess("fast-guandan", fastGuandan.difficulty.name)
            }
        }
        changedFastGuandan()
    }

    /**
     * Drives non-player seats and auto-play through runFastGuandanTurns, a pause of 1 to 2 s per
     * turn, until control returns to seat 0 or the game ends. Returns early while a turn is
     * pending, so at most one turn job runs at a time.
     */
    internal fun scheduleFastGuandanTurns(session: Long) {
        if (fastGuandanBusy) return
        val state = fastGuandan.snapshot()
        if (state.status != FastGuandanStatus.PLAYING) return
        // The safe-call with == true yields false when there is no last play. A player who leads
        // is therefore never auto-passed; only a player who cannot beat the last play is.
        val playerMustPass = state.currentSeat == FastGuandanGame.playerSeat &&
            !state.isAutoPlay &&
            state.lastPlay?.let { play ->
                FastGuandanRules.legalPlays(state.playerCards, play).isEmpty()
            } == true
        if (state.currentSeat != FastGuandanGame.playerSeat || state.isAutoPlay || playerMustPass) {
            if (playerMustPass) {
                scheduleFastGuandanAutoPass(session)
                return
            }
            val target = fastGuandan
            // Busy is set before the launch, which makes the early return above stop a second turn
            // job.
            fastGuandanBusy = true
            fastGuandanActionJob = viewModelScope.launch { runFastGuandanTurns(this@GameStoreViewModel, session, target) }
        }
    }

    /**
     * The waiting flag makes repeated calls, such as one from every tick, start only a single
     * auto-pass job.
     */
    private fun scheduleFastGuandanAutoPass(session: Long) {
        if (fastGuandanWaitingForPass) return
        val target = fastGuandan
        fastGuandanWaitingForPass = true
        fastGuandanAutoPassJob = viewModelScope.launch { runFastGuandanAutoPass(session, target) }
    }

    fun achievementSnapshot(): PersonalAchievementSnapshot = achievementStore.snapshot()

    private fun changedSokoban() {
        sokobanState = sokoban.snapshot()
        changed()
    }

    private fun changedWordBond() {
        wordBondState = wordBond.snapshot()
        wordBondCollection = wordBondCollectionStore.snapshot(wordBondPuzzles)
        changed()
    }

    private fun changedWordBondCollection() {
        wordBondCollection = wordBondCollectionStore.snapshot(wordBondPuzzles)
        changed()
    }

    /**
     * Runs during property initialization. For due flags [false, true, true] it returns 1, and
     * with no due entries indexOfFirst gives -1, which falls back to 0.
     */
    private fun initialWordBondIndex(puzzles: List<WordBondPuzzle>): Int {
        return wordBondCollectionStore.snapshot(puzzles)
            .indexOfFirst { it.isDue }
            .takeIf { it >= 0 }
            ?: 0
    }

    /**
     * Searches forward from the current puzzle with wrap-around and skips the current one. For
     * size 5 and current 3 the candidates are 4, 0, 1, 2; it picks the first due one, else 4. A
     * size of 0 or 1 gives 0.
     */
    private fun nextWordBondIndex(): Int {
        val collection = wordBondCollectionStore.snapshot(wordBondPuzzles)
        if (collection.size <= 1) return 0
        val current = wordBondState.puzzleIndex
        val candidates = ((current + 1) until collection.size) + (0 until current)
        return candidates.firstOrNull { collection[it].isDue } ?: candidates.first()
    }

    /**
     * Preference order: a due puzzle completed before, then any due puzzle, then any puzzle other
     * than the excluded one, then any puzzle at all. It returns null only when the collection is
     * empty.
     */
    private fun selectWordBondTestPuzzle(excludingId: String? = null): WordBondPuzzle? {
        val collection = wordBondCollectionStore.snapshot(wordBondPuzzles)
        val candidates = collection.filter { it.puzzle.id != excludingId && it.isDue }
        return candidates
            .firstOrNull { it.completedCount > 0 }
            ?.puzzle
            ?: candidates.firstOrNull()?.puzzle
            ?: collection.firstOrNull { it.puzzle.id != excludingId }?.puzzle
            ?: collection.firstOrNull()?.puzzle
    }

    /**
     * Cancels the jobs of every game, not only the one changing. This is why configureGomoku and
     * configureChess restart a bot that is left thinking.
     */
    private fun invalidateAsyncWork() {
        gameSession++
        gomokuAiJob?.cancel()
        chessAiJob?.cancel()
        pokerActionJob?.cancel()
        fastGuandanActionJob?.cancel()
        fastGuandanAutoPassJob?.cancel()
        // The flags are cleared here because a cancelled job may never reach the point where it
        // clears them, and otherwise the UI would stay locked.
        pokerBusy = false
        fastGuandanBusy = false
        fastGuandanWaitingForPass = false
    }

    /**
     * The three persisted games are saved before their jobs are cancelled. The engine is then
     * closed under the same lock that stockfish() uses.
     */
    override fun onCleared() {
        saveGomoku()
        saveChess()
        savePoker()
        gomokuAiJob?.cancel()
        chessAiJob?.cancel()
        pokerActionJob?.cancel()
        fastGuandanActionJob?.cancel()
        synchronized(stockfishLock) {
            stockfishEngine?.close()
            stockfishEngine = null
        }
        super.onCleared()
    }

}
