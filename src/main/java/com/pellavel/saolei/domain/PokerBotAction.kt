/*
 * Sealed set of moves a poker bot can make, each with a display title; Call flags an all-in and
 * Raise carries a target amount.
 */
package com.pellavel.saolei.domain

sealed interface PokerBotAction {
    val title: String

    data object Fold : PokerBotAction { override val title = "弃牌" }
    data object Check : PokerBotAction { override val title = "过牌" }
    data class Call(val amount: Int, val allIn: Boolean) : PokerBotAction { override val title = if (allIn) "全押跟注 $amount" else "跟注 $amount" }
    data class Raise(val target: Int) : PokerBotAction { override val title = "加注到 $target" }
}
