package com.pellavel.saolei.ui

data class PersonalAchievementSnapshot(
    val levelStats: List<AchievementLevelStat>,
    val tetrisHighestLevel: Int,
    val tetrisMaxLevel: Int,
    val doodleJumpHighestScore: Int,
    val twentyFortyEightHighestScore: Int,
    val twentyFourRecords: List<TwentyFourAchievement>,
    /** The success key of the newest unlocked level, null until a first success. */
    val lastCelebratedUnlockId: String?,
) {
    /**
     * A level counts as unlocked once it has at least one success.
     */
    val unlockedCount: Int
        get() = levelStats.count { it.successCount > 0 }

    /**
     * Sums successes across all levels; an empty list gives 0.
     */
    val totalSuccessCount: Int
        get() = levelStats.sumOf { it.successCount }
}
