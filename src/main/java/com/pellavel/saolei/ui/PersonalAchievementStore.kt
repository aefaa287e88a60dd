/*
 * Keeps a player's achievement progress in one private SharedPreferences file and assembles it
 * into a PersonalAchievementSnapshot. The record methods write success counters, best values and
 * twenty-four solutions as they happen. snapshot reads all of it back, using 0, null or empty for
 * any key never written. Construction first lifts the Doodle Jump best score out of an older
 * preferences file, so later reads and comparisons see the merged value. Writes use apply, which
 * updates the in-memory values at once and saves to disk in the background.
 */
package com.pellavel.saolei.ui

import android.content.Context

class PersonalAchievementStore(context: Context) {
    private val preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
    private val legacyDoodleJumpPreferences = context.getSharedPreferences(
        LEGACY_DOODLE_JUMP_PREFERENCES,
        Context.MODE_PRIVATE,
    )

    /**
     * This runs on every construction but only ever raises the stored best, so repeating it is
     * harmless: with a legacy 900 and a stored 1200, nothing is written.
     */
    init {
        // Preserve the score saved by older Doodle Jump builds.
        val legacyHighScore = legacyDoodleJumpPreferences.getInt(LEGACY_DOODLE_JUMP_HIGH_SCORE, 0)
        if (legacyHighScore > preferences.getInt(KEY_DOODLE_JUMP_HIGHEST_SCORE, 0)) {
            preferences.edit().putInt(KEY_DOODLE_JUMP_HIGHEST_SCORE, legacyHighScore).apply()
        }
    }

    /**
     * Builds one stat per catalog level, in catalog order, each read from that level's success
     * key; a level never completed reports 0.
     */
    fun snapshot(): PersonalAchievementSnapshot = PersonalAchievementSnapshot(
        levelStats = AchievementCatalog.levels.map { level ->
            AchievementLevelStat(
                level = level,
                successCount = preferences.getInt(successKey(level.gameKey, level.levelKey), 0),
            )
        },
        tetrisHighestLevel = preferences.getInt(KEY_TETRIS_HIGHEST_LEVEL, 0),
        tetrisMaxLevel = AchievementCatalog.TETRIS_MAX_LEVEL,
        doodleJumpHighestScore = preferences.getInt(KEY_DOODLE_JUMP_HIGHEST_SCORE, 0),
        twentyFortyEightHighestScore = preferences.getInt(
            KEY_TWENTY_FORTY_EIGHT_HIGHEST_SCORE,
            0,
        ),
        twentyFourRecords = readTwentyFourRecords(),
        lastCelebratedUnlockId = preferences.getString(KEY_LAST_UNLOCK_ID, null),
    )

    fun recordSuccess(gameKey: String, levelKey: String) {
        val key = successKey(gameKey, levelKey)
        // A missing key reads as 0, so the first call stores 1 and triggers the unlock below.
        val count = preferences.getInt(key, 0) + 1
        // The first success of a level unlocks it; the newest unlock is kept for the home screen.
        preferences.edit().putInt(key, count).apply { if (count == 1) putString(KEY_LAST_UNLOCK_ID, key) }.apply()
    }

    /**
     * Keeps only the maximum seen, so an equal or lower level writes nothing; the Doodle Jump and
     * 2048 recorders below follow the same rule.
     */
    fun recordTetrisLevel(level: Int) {
        if (level > preferences.getInt(KEY_TETRIS_HIGHEST_LEVEL, 0)) {
            preferences.edit().putInt(KEY_TETRIS_HIGHEST_LEVEL, level).apply()
        }
    }

    fun recordDoodleJumpScore(score: Int) {
        if (score > preferences.getInt(KEY_DOODLE_JUMP_HIGHEST_SCORE, 0)) {
            preferences.edit().putInt(KEY_DOODLE_JUMP_HIGHEST_SCORE, score).apply()
        }
    }

    fun recordTwentyFortyEightScore(score: Int) {
        if (score > preferences.getInt(KEY_TWENTY_FORTY_EIGHT_HIGHEST_SCORE, 0)) {
            preferences.edit().putInt(KEY_TWENTY_FORTY_EIGHT_HIGHEST_SCORE, score).apply()
        }
    }

    fun recordTwentyFour(
        numbers: List<Int>,
        formula: String,
        steps: List<String>,
        completedAt: Long,
    ) {
        // Packs the record into one string: fields are joined by FIELD_SEPARATOR, numbers by
        // commas and steps by STEP_SEPARATOR. For example, completedAt 1000 with numbers 3 and 8
        // starts as "1000", separator, "3,8".
        val encoded = listOf(
            completedAt.toString(),
            numbers.joinToString(","),
            formula,
            steps.joinToString(STEP_SEPARATOR),
        ).joinToString(FIELD_SEPARATOR)
        // Adds to a new set built with + instead of changing the set that preferences returned;
        // because the value is a set, a byte-identical record is kept only once.
        preferences.edit().putStringSet(
            KEY_TWENTY_FOUR_RECORDS,
            preferences.getStringSet(KEY_TWENTY_FOUR_RECORDS, emptySet()).orEmpty() +
                encoded,
        ).apply()
    }

    /**
     * Decodes every stored record and returns them newest first by completedAt.
     */
    private fun readTwentyFourRecords(): List<TwentyFourAchievement> {
        val encodedRecords = preferences.getStringSet(
            KEY_TWENTY_FOUR_RECORDS,
            emptySet(),
        ).orEmpty()
        return encodedRecords.mapNotNull { encoded ->
            val fields = encoded.split(FIELD_SEPARATOR, limit = 4)
            // A record with fewer than four fields, a non-numeric timestamp or no parseable
            // numbers is dropped, and the rest of the read continues.
            if (fields.size != 4) return@mapNotNull null
            val completedAt = fields[0].toLongOrNull() ?: return@mapNotNull null
            val numbers = fields[1]
                .split(",")
                .mapNotNull(String::toIntOrNull)
            if (numbers.isEmpty()) return@mapNotNull null

            // Blank steps are filtered out, so a record saved with no steps, which is stored as an
            // empty string, reads back as an empty list.
            TwentyFourAchievement(
                completedAt = completedAt,
                numbers = numbers,
                formula = fields[2],
                steps = fields[3].split(STEP_SEPARATOR).filter(String::isNotBlank),
            )
        }.sortedByDescending { it.completedAt }
    }

    /**
     * gameKey "chess" with levelKey "hard" gives "success_chess_hard". The same string is stored
     * as the last unlock id.
     */
    private fun successKey(gameKey: String, levelKey: String): String =
        "success_${gameKey}_$levelKey"

    private companion object {
        const val PREFERENCES_NAME = "personal_achievements"
        const val LEGACY_DOODLE_JUMP_PREFERENCES = "doodle_jump"
        const val LEGACY_DOODLE_JUMP_HIGH_SCORE = "high_score"
        const val KEY_TETRIS_HIGHEST_LEVEL = "tetris_highest_level"
        const val KEY_DOODLE_JUMP_HIGHEST_SCORE = "doodle_jump_highest_score"
        const val KEY_TWENTY_FORTY_EIGHT_HIGHEST_SCORE = "twenty_forty_eight_highest_score"
        const val KEY_TWENTY_FOUR_RECORDS = "twenty_four_records"
        const val KEY_LAST_UNLOCK_ID = "last_unlock_id"
        /**
         * A formula or step must not contain these two characters, because the read path splits on
         * them.
         */
        const val FIELD_SEPARATOR = "\u001F"
        const val STEP_SEPARATOR = "\u001E"
    }
}
