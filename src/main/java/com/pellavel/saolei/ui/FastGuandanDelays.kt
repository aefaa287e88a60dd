/*
 * Millisecond timings for automated Fast Guandan turns; min and max bound the random pre-turn
 * pause.
 */
package com.pellavel.saolei.ui

internal const val FAST_GUANDAN_AI_DELAY_MIN_MS = 1_000L

internal const val FAST_GUANDAN_AI_DELAY_MAX_MS = 2_000L

internal const val FAST_GUANDAN_AUTO_PASS_DELAY_MS = 3_000L
