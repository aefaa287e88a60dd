/*
 * Runs a heads-up hold'em match between a human player and a bot, where the player always posts
 * the small blind and acts first on every street. The player actions update shared chip, pot and
 * per-street bet counters, then hand control to botRespond. botRespond folds, raises and returns
 * the turn to the player, or checks or calls and passes to settleStreet. settleStreet deals the
 * next board cards through beginNextStreet, or runs the board out to showdown, and finishHand pays
 * the pot and decides whether the match is over. Callers read state through private-set properties
 * and derived getters, and snapshot and restore copy the full state, remaining deck included, to
 * and from PokerState.
 */
package com.pellavel.saolei.domain

import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.random.Random

/**
 * The injected Random drives shuffles, the bot's decisions and the equity samples, so a seeded
 * Random replays the same game.
 */
class PokerGame(
    val difficulty: PokerDifficulty = PokerDifficulty.CASUAL,
    private val random: Random = Random.Default,
) {
    var playerChips = startingStack
        private set
    var botChips = startingStack
        private set
    var pot = 0
        private set
    var lastPot = 0
        private set
    var handNumber = 0
        private set
    var playerWins = 0
        private set
    var botWins = 0
        private set
    var ties = 0
        private set
    var street = PokerStreet.PREFLOP
        private set
    var playerCards: List<PlayingCard> = emptyList()
        private set
    var botCards: List<PlayingCard> = emptyList()
        private set
    var communityCards: List<PlayingCard> = emptyList()
        private set
    var status: PokerStatus = PokerStatus.PlayerTurn
        private set
    var message = ""
        private set
    var knowledgeTip = ""
        private set
    var botAction: PokerBotAction? = null
        private set
    /**
     * Highest street total either side has committed on the current street, not an increment. It
     * resets to 0 on each new street and starts at the big blind preflop.
     */
    var currentBet = bigBlind
        private set
    var playerEquity: PokerEquity? = null
        private set

    /**
     * These start at the blinds, but startNewHand in init overwrites them before any read.
     */
    private var playerBetThisStreet = smallBlind
    private var botBetThisStreet = bigBlind
    /**
     * Counts bets and raises from both sides on this street. botRespond reads it to cap raising,
     * and playerCheckOrCall reads it to decide whether a call closes the street.
     */
    private var raisesThisStreet = 0
    private var deck = mutableListOf<PlayingCard>()

    val playerHand: PokerHand?
        get() = PokerHandEvaluator.bestHand(playerCards + communityCards)

    val botHand: PokerHand?
        get() = PokerHandEvaluator.bestHand(botCards + communityCards)

    /**
     * Preflop, with currentBet 20 and the player's 10 small blind in, this is 10.
     */
    val callAmount: Int
        get() = (currentBet - playerBetThisStreet).coerceAtLeast(0)

    val callTitle: String
        get() = if (callAmount == 0) "过牌" else "跟注 $callAmount"

    val minimumBet: Int
        get() {
            // A raise must add at least one big blind, so currentBet 20 gives 40 and a fresh
            // street gives 20. It is capped at maximumBet so a short stack can still go all-in.
            return min(maximumBet, max(bigBlind, currentBet + bigBlind))
        }

    val maximumBet: Int
        get() = min(playerBetThisStreet + playerChips, botBetThisStreet + botChips)

    /**
     * Lists legal street totals in big-blind steps from minimumBet, then adds maximumBet when it
     * falls off the step. For example, a minimum of 40 and a maximum of 95 give 40, 60, 80, 95.
     * The list is empty when no raise above currentBet is possible.
     */
    val betOptions: List<Int>
        get() {
            val maximum = maximumBet
            if (maximum <= currentBet) return emptyList()
            val minimum = minimumBet
            return buildList {
                var total = minimum
                while (total <= maximum) {
                    add(total)
                    total += bigBlind
                }
                if (lastOrNull() != maximum) add(maximum)
            }
        }

    val halfPotBet: Int?
        get() = potSizedBet(0.5)

    val fullPotBet: Int?
        get() = potSizedBet(1.0)

    init {
        // Blinds are posted and cards dealt as soon as the object is built.
        startNewHand()
    }

    /**
     * Lists are copied so later draws from the mutable deck cannot change a saved snapshot.
     * Derived values such as playerHand and betOptions are included for display, and restore does
     * not read them back.
     */
    fun snapshot(): PokerState = PokerState(
        playerChips = playerChips,
        botChips = botChips,
        pot = pot,
        handNumber = handNumber,
        street = street,
        playerCards = playerCards.toList(),
        botCards = botCards.toList(),
        communityCards = communityCards.toList(),
        status = status,
        message = message,
        knowledgeTip = knowledgeTip,
        botAction = botAction,
        playerHand = playerHand,
        playerEquity = playerEquity,
        callTitle = callTitle,
        betOptions = betOptions.toList(),
        halfPotBet = halfPotBet,
        fullPotBet = fullPotBet,
        lastPot = lastPot,
        playerWins = playerWins,
        botWins = botWins,
        ties = ties,
        currentBet = currentBet,
        playerBetThisStreet = playerBetThisStreet,
        botBetThisStreet = botBetThisStreet,
        raisesThisStreet = raisesThisStreet,
        deck = deck.toList(),
    )

    fun restore(state: PokerState): Boolean {
        // States with three or more hole cards per side or more than five board cards are rejected
        // with false, and the game is left unchanged.
        if (state.playerCards.size >= 3 || state.botCards.size >= 3 || state.communityCards.size > 5) return false
        playerChips = state.playerChips
        botChips = state.botChips
        pot = state.pot
        lastPot = state.lastPot
        handNumber = state.handNumber
        playerWins = state.playerWins
        botWins = state.botWins
        ties = state.ties
        street = state.street
        playerCards = state.playerCards.toList()
        botCards = state.botCards.toList()
        communityCards = state.communityCards.toList()
        status = state.status
        message = state.message
        knowledgeTip = state.knowledgeTip
        botAction = state.botAction
        currentBet = state.currentBet
        playerBetThisStreet = state.playerBetThisStreet
        botBetThisStreet = state.botBetThisStreet
        raisesThisStreet = state.raisesThisStreet
        playerEquity = state.playerEquity
        // The restored deck lets later draws continue the saved hand instead of reshuffling.
        deck = state.deck.toMutableList()
        return true
    }

    /**
     * toTotal is the player's total for the street, not the chips added. It is clamped to
     * maximumBet, and any total not above currentBet is ignored.
     */
    fun placePlayerBet(toTotal: Int) {
        if (!status.isPlayerTurn) return
        val allIn = playerBetThisStreet + playerChips
        val target = minOf(toTotal, maximumBet)
        if (target <= currentBet) return

        // Preflop with 10 in and toTotal 60, this is 50, leaving the pot at 30 + 50 = 80.
        val additional = target - playerBetThisStreet
        playerChips -= additional
        pot += additional
        playerBetThisStreet = target
        currentBet = target
        raisesThisStreet += 1
        message = if (target == allIn) "你全押到 $target" else "你下注到 $target"
        botRespond()
    }

    fun playerCheckOrCall() {
        if (!status.isPlayerTurn) return
        // A short stack calls all-in for what it has. botRespond then sees the player short of the
        // bot's bet, refunds the bot's excess and runs the board out.
        val amount = minOf(callAmount, playerChips)
        playerChips -= amount
        pot += amount
        playerBetThisStreet += amount
        message = if (amount > 0) "你跟注了 $amount" else "你选择过牌"
        // Calling a bet or raise closes the street; a check or the small blind's call lets the bot act.
        if (raisesThisStreet > 0 && playerBetThisStreet == currentBet) settleStreet() else botRespond()
    }

    fun playerFold() {
        if (!status.isPlayerTurn) return
        botAction = null
        // botAction is cleared above so a stale bot move is not shown with the fold.
        message = "你弃牌了：主动放弃本局，机器人获胜"
        finishHand(PokerWinner.BOT)
    }

    fun startNewHand() {
        // Blind roles never switch, so the player only needs the small blind and the bot only
        // needs the big blind to play on.
        if (playerChips < smallBlind || botChips < bigBlind) {
            val winner = if (playerChips < smallBlind) PokerWinner.BOT else PokerWinner.PLAYER
            status = PokerStatus.MatchOver(winner)
            message = if (winner == PokerWinner.PLAYER) "比赛结束：机器人筹码不足，你获胜" else "比赛结束：你的筹码不足，机器人获胜"
            playerEquity = null
            return
        }

        handNumber += 1
        deck = makeDeck().shuffled(random).toMutableList()
        playerCards = listOf(drawCard(), drawCard())
        botCards = listOf(drawCard(), drawCard())
        communityCards = emptyList()
        street = PokerStreet.PREFLOP
        pot = 0
        lastPot = 0
        currentBet = bigBlind
        // Each blind is capped at the stack and taken from it. The pot total is set from both
        // blinds two lines later.
        playerBetThisStreet = minOf(playerChips, smallBlind).also { playerChips -= it }
        botBetThisStreet = minOf(botChips, bigBlind).also { botChips -= it }
        pot = playerBetThisStreet + botBetThisStreet
        raisesThisStreet = 0
        status = PokerStatus.PlayerTurn
        botAction = null
        message = "你是小盲"
        // Picks a tip different from the previous one. If filtering leaves nothing, as with a
        // one-tip list, it falls back to the full list.
        knowledgeTip = knowledgeTips.filterNot { it == knowledgeTip }.ifEmpty { knowledgeTips }.random(random)
        updatePlayerEquity()
    }

    fun resetMatch() {
        // Counters are cleared before startNewHand, which sets handNumber back to 1 and deals.
        playerChips = startingStack
        botChips = startingStack
        playerWins = 0
        botWins = 0
        ties = 0
        handNumber = 0
        startNewHand()
    }

    /**
     * Builds the 52-card deck with ranks 2 to 14, so the ace ranks highest as 14.
     */
    private fun makeDeck(): List<PlayingCard> = buildList {
        PokerSuit.entries.forEach { suit ->
            (2..14).forEach { rank -> add(PlayingCard(suit, rank)) }
        }
    }

    private fun botRespond() {
        if (!status.isPlayerTurn) return
        // The player is all-in below the bot's bet, so no more betting can happen. The bot's
        // excess is refunded and the board is run out.
        if (playerChips == 0 && playerBetThisStreet < botBetThisStreet) {
            returnUncalledBet()
            runOutAndShowdown()
            return
        }

        val strength = botStrength()
        val toCall = (currentBet - botBetThisStreet).coerceAtLeast(0)
        // The bot only folds when it faces a bet. It never folds when it can check.
        val canFold = toCall > 0
        // At most two raises per street are allowed in total, counting both sides, so a betting
        // round cannot loop forever. A player who is all-in can only be called.
        val canRaise = botBetThisStreet + botChips > currentBet && raisesThisStreet < 2 && playerChips > 0
        // This is the price of a call against the pot after calling. For example, a pot of 80 and
        // 40 to call give 40/120 ≈ 0.33, so SMART folds below about 0.31.
        val potOdds = if (toCall == 0) 0.0 else toCall.toDouble() / max(1, pot + toCall)
        // One roll gates the fold, the value raise and the bluff, so these outcomes share the same
        // random draw. Fold is tested first.
        val aggressionRoll = random.nextDouble()
        val shouldFold = when (difficulty) {
            PokerDifficulty.CASUAL -> strength < difficulty.foldThreshold
            PokerDifficulty.SMART -> strength < potOdds - 0.02
            PokerDifficulty.EXPERT -> strength < potOdds - 0.05
        }
        val foldFrequency = when (difficulty) {
            PokerDifficulty.CASUAL -> 0.38
            PokerDifficulty.SMART -> 0.68
            PokerDifficulty.EXPERT -> 0.84
        }

        // Even a hand weak enough to fold only folds when the roll falls under the difficulty's
        // fold frequency. Otherwise it may bluff-raise or call.
        if (canFold && shouldFold && aggressionRoll < foldFrequency) {
            botAction = PokerBotAction.Fold
            message = "机器人弃牌了：你无需比牌即可获胜"
            finishHand(PokerWinner.PLAYER)
            return
        } else if (
            canRaise &&
            (
                strength >= difficulty.raiseThreshold &&
                    aggressionRoll < difficulty.raiseFrequency ||
                    strength < difficulty.raiseThreshold &&
                    aggressionRoll < difficulty.bluffFrequency
                )
        ) {
            val target = botRaiseTarget(strength)
            if (target != null) {
                val additional = target - botBetThisStreet
                botChips -= additional
                botBetThisStreet = target
                pot += additional
                currentBet = target
                raisesThisStreet += 1
                botAction = PokerBotAction.Raise(target)
                message = "机器人加注到 $target，轮到你了"
                // After a raise, status stays PlayerTurn, so control returns to the player and the
                // street does not settle.
                return
            } else {
                botCheckOrCall(toCall)
            }
        } else {
            botCheckOrCall(toCall)
        }

        // The bot could not cover the full call, so the player's unmatched excess is refunded
        // before the run-out.
        if (botBetThisStreet < currentBet) {
            returnUncalledBet()
            runOutAndShowdown()
        } else {
            settleStreet()
        }
    }

    // Bot calls what it owes (all-in if short), or checks when nothing is owed.
    private fun botCheckOrCall(toCall: Int) {
        if (toCall > 0) {
            val callPaid = min(toCall, botChips)
            botChips -= callPaid
            botBetThisStreet += callPaid
            pot += callPaid
            // allIn is true when the bot's chips were less than the amount owed.
            botAction = PokerBotAction.Call(amount = callPaid, allIn = callPaid < toCall)
            message = if (callPaid == toCall) "机器人跟注了 $callPaid" else "机器人全押跟注了 $callPaid"
        } else {
            botAction = PokerBotAction.Check
            message = "机器人过牌，进入下一轮"
        }
    }

    private fun potSizedBet(multiplier: Double): Int? {
        val options = betOptions
        val maximum = options.lastOrNull() ?: return null
        // The target is currentBet plus a fraction of the pot, but at least one big blind. With a
        // pot of 40 on a fresh flop, the half-pot target is 20 and the full-pot target is 40. The
        // first legal option at or above the target is chosen, or all-in when none reaches it.
        val target = currentBet + max(bigBlind, (pot.coerceAtLeast(1) * multiplier).roundToInt())
        return options.firstOrNull { it >= target } ?: maximum
    }

    private fun settleStreet() {
        // A street only closes once both sides have put in the same amount.
        if (playerBetThisStreet != botBetThisStreet) return
        // With either stack empty, no further betting is possible, so the rest of the board is
        // dealt at once.
        if (playerChips == 0 || botChips == 0) {
            runOutAndShowdown()
            return
        }
        when (street) {
            PokerStreet.PREFLOP -> revealFlop()
            PokerStreet.FLOP -> revealTurn()
            PokerStreet.TURN -> revealRiver()
            PokerStreet.RIVER -> showdown()
        }
    }

    private fun revealFlop() {
        // Cards come off the end of the shuffled deck with no burn card.
        communityCards = communityCards + listOf(drawCard(), drawCard(), drawCard())
        beginNextStreet(PokerStreet.FLOP, "翻牌：轮到你先行动")
    }

    private fun revealTurn() {
        communityCards = communityCards + drawCard()
        beginNextStreet(PokerStreet.TURN, "转牌：局势开始升温")
    }

    private fun revealRiver() {
        communityCards = communityCards + drawCard()
        beginNextStreet(PokerStreet.RIVER, "河牌：最后一次行动机会")
    }

    private fun beginNextStreet(next: PokerStreet, nextMessage: String) {
        street = next
        // Zeroing the street totals makes minimumBet fall back to one big blind and makes
        // callAmount 0, so the player starts with a check or a bet.
        currentBet = 0
        playerBetThisStreet = 0
        botBetThisStreet = 0
        raisesThisStreet = 0
        status = PokerStatus.PlayerTurn
        message = nextMessage
        updatePlayerEquity()
    }

    private fun runOutAndShowdown() {
        while (communityCards.size < 5) {
            communityCards = communityCards + drawCard()
        }
        showdown()
    }

    /**
     * The sign of compareHands picks the winner, and the message names both hand categories.
     */
    private fun showdown() {
        val playerResult = playerHand ?: return
        val botResult = botHand ?: return
        val comparison = PokerHandEvaluator.compareHands(playerResult, botResult)
        val winner = when {
            comparison > 0 -> PokerWinner.PLAYER
            comparison < 0 -> PokerWinner.BOT
            else -> PokerWinner.TIE
        }
        message = when (winner) {
            PokerWinner.PLAYER -> "你赢了：你的${playerResult.category.title}大于机器人的${botResult.category.title}"
            PokerWinner.BOT -> "你输了：机器人的${botResult.category.title}大于你的${playerResult.category.title}"
            PokerWinner.TIE -> "平局：双方都是${playerResult.category.title}，牌型和关键牌相同"
        }
        finishHand(winner)
    }

    private fun finishHand(winner: PokerWinner) {
        // lastPot keeps the amount just awarded for display once the pot is cleared.
        lastPot = pot
        pot = 0
        playerEquity = null

        when (winner) {
            PokerWinner.PLAYER -> {
                playerWins += 1
                playerChips += lastPot
            }
            PokerWinner.BOT -> {
                botWins += 1
                botChips += lastPot
            }
            PokerWinner.TIE -> {
                ties += 1
                playerChips += lastPot / 2
                botChips += lastPot / 2
                // The odd chip of a split goes to the player. For example, a pot of 45 gives the
                // player 23 and the bot 22.
                playerChips += lastPot % 2
            }
        }
        // These are the same thresholds startNewHand uses, so a busted stack ends the match here
        // rather than on the next deal.
        status = if (playerChips < smallBlind || botChips < bigBlind) {
            PokerStatus.MatchOver(winner)
        } else {
            PokerStatus.HandOver(winner)
        }
    }

    /**
     * Refunds whatever one side put in beyond the other's street total. For example, a bot bet of
     * 200 against a player all-in for 120 returns 80 to the bot and takes 80 from the pot.
     * currentBet then drops to the matched amount.
     */
    private fun returnUncalledBet() {
        if (playerBetThisStreet > botBetThisStreet) {
            val uncalled = playerBetThisStreet - botBetThisStreet
            playerChips += uncalled
            pot = (pot - uncalled).coerceAtLeast(0)
            playerBetThisStreet -= uncalled
        } else if (botBetThisStreet > playerBetThisStreet) {
            val uncalled = botBetThisStreet - playerBetThisStreet
            botChips += uncalled
            pot = (pot - uncalled).coerceAtLeast(0)
            botBetThisStreet -= uncalled
        }
        currentBet = max(playerBetThisStreet, botBetThisStreet)
    }

    private fun botStrength(): Double {
        val heuristic = heuristicBotStrength()
        return when (difficulty) {
            PokerDifficulty.CASUAL -> heuristic
            // Returns a 0 to 1 score. CASUAL uses only the heuristic, SMART blends it 35/65 with
            // 80 sampled runouts, and EXPERT uses 160 sampled runouts.
            PokerDifficulty.SMART -> heuristic * 0.35 + botEquity(80) * 0.65
            PokerDifficulty.EXPERT -> botEquity(160)
        }
    }

    private fun heuristicBotStrength(): Double {
        if (botCards.size != 2) return 0.0
        if (communityCards.isEmpty()) {
            val high = botCards.maxOf { it.rank }.toDouble()
            val low = botCards.minOf { it.rank }.toDouble()
            val pair = if (botCards[0].rank == botCards[1].rank) 0.35 else 0.0
            val suited = if (botCards[0].suit == botCards[1].suit) 0.08 else 0.0
            val connected = if (kotlin.math.abs(botCards[0].rank - botCards[1].rank) <= 2) 0.06 else 0.0
            // Preflop score from the high card, the low card, and bonuses for a pair, same suit
            // and ranks within two. Pocket aces give 0.2 + 0.12 + 0.12 + 0.35 + 0.06 = 0.85, and
            // offsuit 7-2 gives about 0.20.
            return ((high - 2) / 60.0 + 0.12 + (low - 2) / 100.0 + pair + suited + connected).coerceAtMost(1.0)
        }
        val result = botHand ?: return 0.2
        return when (result.category) {
            // After the flop, the category maps to a fixed score. Only high card and one pair
            // scale with the first tiebreaker, so a first tiebreaker of 10 on one pair gives 0.38
            // + 10/70 ≈ 0.52.
            PokerHandCategory.HIGH_CARD -> 0.18 + (result.tiebreakers.firstOrNull() ?: 2) / 100.0
            PokerHandCategory.ONE_PAIR -> 0.38 + (result.tiebreakers.firstOrNull() ?: 2) / 70.0
            PokerHandCategory.TWO_PAIR -> 0.61
            PokerHandCategory.THREE_OF_A_KIND -> 0.73
            PokerHandCategory.STRAIGHT, PokerHandCategory.FLUSH -> 0.82
            PokerHandCategory.FULL_HOUSE -> 0.91
            PokerHandCategory.FOUR_OF_A_KIND -> 0.98
            PokerHandCategory.STRAIGHT_FLUSH -> 1.0
        }
    }

    private fun botEquity(simulations: Int): Double {
        if (botCards.size != 2) return heuristicBotStrength()
        var wins = 0.0
        repeat(simulations) {
            // Only the bot's own cards and the board are removed, so the player's real hole cards
            // stay in the pool and the bot samples an unknown hand.
            val available = makeDeck().filterNot { it in botCards || it in communityCards }.shuffled(random).toMutableList()
            val playerSample = listOf(available.removeLast(), available.removeLast())
            val missingCommunity = 5 - communityCards.size
            val completedCommunity = communityCards + List(missingCommunity) { available.removeLast() }
            val botResult = PokerHandEvaluator.bestHand(botCards + completedCommunity) ?: return@repeat
            val playerResult = PokerHandEvaluator.bestHand(playerSample + completedCommunity) ?: return@repeat
            val comparison = PokerHandEvaluator.compareHands(botResult, playerResult)
            // A tie counts as half a win. For example, 80 wins and 16 ties in 160 runs give (80 +
            // 8) / 160 = 0.55.
            if (comparison > 0) wins += 1.0 else if (comparison == 0) wins += 0.5
        }
        return wins / simulations
    }

    private fun updatePlayerEquity() {
        // Runs at the start of each hand and each new street, so the displayed win rate matches
        // the current board.
        playerEquity = equity(iterations = 160)
    }

    private fun equity(iterations: Int): PokerEquity? {
        if (playerCards.size != 2) return null
        var wins = 0
        var ties = 0
        var totalRuns = 0
        repeat(iterations) {
            // Mirrors botEquity from the player's side. Only the player's cards and the board are
            // excluded, so the bot's real cards can be sampled.
            val available = makeDeck().filterNot { it in playerCards || it in communityCards }.shuffled(random).toMutableList()
            // Each run needs two opponent cards plus the missing board cards, which is 7 minus the
            // current board size.
            if (available.size < (7 - communityCards.size)) return@repeat
            val botSample = listOf(available.removeLast(), available.removeLast())
            val missingCommunity = 5 - communityCards.size
            val completedCommunity = communityCards + List(missingCommunity) { available.removeLast() }
            val playerResult = PokerHandEvaluator.bestHand(playerCards + completedCommunity) ?: return@repeat
            val botResult = PokerHandEvaluator.bestHand(botSample + completedCommunity) ?: return@repeat
            totalRuns += 1
            val comparison = PokerHandEvaluator.compareHands(playerResult, botResult)
            when {
                comparison > 0 -> wins += 1
                comparison == 0 -> ties += 1
            }
        }
        if (totalRuns == 0) return null
        // Wins and ties are reported separately over counted runs only. The result is null when no
        // run was counted.
        return PokerEquity(winRate = wins.toDouble() / totalRuns, tieRate = ties.toDouble() / totalRuns)
    }

    /**
     * Returns a street total, or null when the bot cannot reach a minimum raise, in which case
     * botRespond calls instead.
     */
    private fun botRaiseTarget(strength: Double): Int? {
        val maximum = botBetThisStreet + botChips
        val minimum = max(currentBet + bigBlind, bigBlind)
        if (maximum < minimum) return null
        return if (currentBet == 0) {
            // An opening bet on an unbet street is always one big blind.
            bigBlind
        } else {
            (currentBet * if (strength > 0.82) 2.0 else 1.5).roundToInt()
        }.coerceIn(minimum, maximum)
    }

    /**
     * At most nine cards leave the 52-card deck in a hand: four hole cards and five board cards.
     */
    private fun drawCard(): PlayingCard = deck.removeLast()

    companion object {
        const val startingStack = 1000
        const val smallBlind = 10
        const val bigBlind = 20

        // One tip is shown per hand, drawn in startNewHand.
        val knowledgeTips = listOf(
            "翻牌前起手牌越强，越值得主动加注；还要结合对手行动判断。",
            "底池赔率能帮助你判断跟注是否划算：需要的胜率越低，跟注越容易成立。",
            "同花听牌通常有 9 张补牌，但这些补牌不一定都是绝对安全的。",
            "公共牌越连贯、越同花，越要留意对手可能已经组成顺子或同花。",
            "下注前先想清楚目的：是希望更差的牌跟注，还是希望更好的牌弃牌。",
            "不要只看自己的牌；下注大小和对手的行动同样能提供重要信息。",
        )
    }
}
