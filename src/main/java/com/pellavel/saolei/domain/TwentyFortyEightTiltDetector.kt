/*
 * Turns a stream of pitch and roll readings into one-shot directions by comparing each reading
 * with the first one received. A direction fires when one delta reaches triggerAngle. Detection
 * then stays disarmed until both deltas fall below releaseAngle, so a tilt that is held yields a
 * single move.
 */
package com.pellavel.saolei.domain

import kotlin.math.PI
import kotlin.math.abs

class TwentyFortyEightTiltDetector(
    private val triggerAngle: Float = 0.42f,
    private val releaseAngle: Float = 0.16f,
) {
    private var neutralPitch: Float? = null
    private var neutralRoll: Float? = null
    /**
     * Cleared whenever a direction is returned, and set again only by the release check, so no
     * second direction can fire until the device comes back near neutral.
     */
    private var armed = true

    fun directionFor(pitch: Float, roll: Float): TwentyFortyEightDirection? {
        val basePitch = neutralPitch
        val baseRoll = neutralRoll
        if (basePitch == null || baseRoll == null) {
            // The first reading becomes the neutral orientation.
            neutralPitch = pitch
            neutralRoll = roll
            return null
        }

        val pitchDelta = normalizeAngle(pitch - basePitch)
        val rollDelta = normalizeAngle(roll - baseRoll)
        if (!armed) {
            // Re-arm only once the device is back near the neutral orientation.
            if (abs(pitchDelta) < releaseAngle && abs(rollDelta) < releaseAngle) {
                armed = true
            }
            return null
        }

        val direction = when {
            // Roll wins ties with pitch; for example, rollDelta 0.5 and pitchDelta -0.5 give RIGHT
            // rather than UP.
            abs(rollDelta) >= abs(pitchDelta) && abs(rollDelta) >= triggerAngle ->
                if (rollDelta > 0) TwentyFortyEightDirection.RIGHT else TwentyFortyEightDirection.LEFT
            abs(pitchDelta) >= triggerAngle ->
                if (pitchDelta > 0) TwentyFortyEightDirection.DOWN else TwentyFortyEightDirection.UP
            else -> null
        }

        if (direction != null) {
            armed = false
        }
        return direction
    }

    /**
     * Applies at most one 2π shift to fold a difference into roughly [-π, π]; for example, 6.0
     * becomes about -0.28, so a reading that crosses the ±π seam still counts as a small tilt.
     */
    private fun normalizeAngle(value: Float): Float {
        var angle = value
        if (angle > PI.toFloat()) {
            angle -= (PI * 2.0).toFloat()
        } else if (angle < -PI) {
            angle += (PI * 2.0).toFloat()
        }
        return angle
    }
}
