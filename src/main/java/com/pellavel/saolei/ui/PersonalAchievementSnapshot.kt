package com.pellavel.saolei.ui

data class PersonalAchievementSnapshot(
    val levelStats: List<AchievementLevelStat>,
    val tetrisHighestLevel: Int,
    val tetrisMaxLevel: Int,
    val doodleJumpHighestScore: Int,
    val twentyFortyEightHighestScore: Int,
    val twentyFourRecords: List<TwentyFourAchievement>
) {
    /**
     * Sums successes across all levels; an empty list gives 0.
     */
    val totalSuccessCount: Int
        get() = levelStats.sumOf { it.successCount }
}
