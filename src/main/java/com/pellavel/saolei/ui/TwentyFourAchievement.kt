/*
 * One decoded twenty-four solution: completion time, numbers, formula and steps.
 */
package com.pellavel.saolei.ui

data class TwentyFourAchievement(
    val completedAt: Long,
    val numbers: List<Int>,
    val formula: String,
    val steps: List<String>,
)
