/*
 * Difficulty levels pair display text with four tuning numbers; from CASUAL to EXPERT the fold
 * threshold rises, the raise threshold falls, and raise and bluff frequencies grow.
 */
package com.pellavel.saolei.domain

enum class PokerDifficulty(
    val title: String,
    val subtitle: String,
    val foldThreshold: Double,
    val raiseThreshold: Double,
    val raiseFrequency: Double,
    val bluffFrequency: Double,
) {
    CASUAL("轻松入门", "机器人偏保守，适合熟悉规则", foldThreshold = 0.22, raiseThreshold = 0.74, raiseFrequency = 0.14, bluffFrequency = 0.06),
    SMART("策略对手", "综合牌力和底池赔率，偶尔主动施压", foldThreshold = 0.34, raiseThreshold = 0.60, raiseFrequency = 0.36, bluffFrequency = 0.10),
    EXPERT("高手挑战", "通过胜率模拟，更擅长价值下注和识别弱牌", foldThreshold = 0.46, raiseThreshold = 0.49, raiseFrequency = 0.58, bluffFrequency = 0.15)
}
