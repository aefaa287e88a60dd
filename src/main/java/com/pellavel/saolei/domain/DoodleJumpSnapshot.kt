/*
 * Read-only picture of one game moment for drawing: positions, score, multiplier, chess piece and
 * uncollected power-ups.
 */
package com.pellavel.saolei.domain

data class DoodleJumpSnapshot(
    val status: DoodleJumpStatus,
    val playerX: Float,
    val playerY: Float,
    val cameraY: Float,
    val score: Int,
    val platforms: List<DoodlePlatform>,
    val powerUps: List<DoodlePowerUp>,
    val powerUpMessage: String?,
    val piece: DoodlePiece,
    val scoreMultiplier: Int,
)
