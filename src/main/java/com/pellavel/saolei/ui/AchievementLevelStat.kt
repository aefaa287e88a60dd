/*
 * Pairs an achievement level with the number of times it was successfully completed.
 */
package com.pellavel.saolei.ui

data class AchievementLevelStat(
    val level: AchievementLevel,
    val successCount: Int,
)
