/*
 * Runs a vertical jumping game in a world one unit wide, where y grows downward, so climbing means
 * y decreasing and jumps use negative velocity. reset seeds the platform generator, lays out the
 * first platforms with their power-ups and returns to READY. start launches the first jump. Each
 * tick then applies movement, power-up pickup, landing and scoring, camera follow, platform
 * generation and the game-over check, in that order. snapshot copies the state for drawing, hides
 * collected power-ups and picks the chess piece from the score; a fixed seed gives every reset the
 * same layout.
 */
package com.pellavel.saolei.domain

import kotlin.random.Random

class DoodleJumpGame(private val platformSeed: Int = DEFAULT_PLATFORM_SEED) {
    /**
     * Recreated from platformSeed in reset, which init calls, so it is set before any platform is
     * generated.
     */
    private lateinit var platformRandom: Random
    private var platforms: List<DoodlePlatform> = emptyList()
    private var powerUps: List<DoodlePowerUp> = emptyList()
    private var nextPlatformId = 0
    /**
     * Centre for the random walk of platform x positions; reset restores it so layouts repeat.
     */
    private var previousPlatformX = 0.355f
    private val collectedPowerUpIds = mutableSetOf<Int>()
    private var playerX = 0.5f
    private var playerY = 0.75f
    private var velocityY = 0f
    private var cameraY = 0f
    private var score = 0
    /**
     * Starts at 0, so landing on platform 0 scores nothing; only landing on a platform with a
     * larger id adds points.
     */
    private var highestPlatformId = 0
    private var boostedJumpsRemaining = 0
    /**
     * Counts only scoring landings, while boostedJumpsRemaining drops on every landing, including
     * repeat landings on lower platforms.
     */
    private var powerUpLandingsRemaining = 0
    private var scoreMultiplier = 1
    private var powerUpMessage: String? = null

    var status = DoodleJumpStatus.READY
        private set

    init {
        reset()
    }

    fun start() {
        // Calling again mid-game does nothing, so it cannot reset an ongoing jump.
        if (status == DoodleJumpStatus.PLAYING) return
        status = DoodleJumpStatus.PLAYING
        // Against gravity 2.8, a speed of 1.18 peaks 1.18²/(2·2.8) ≈ 0.25 above the start, more
        // than the 0.18 platform gap.
        velocityY = -JUMP_SPEED
    }

    fun reset() {
        platformRandom = Random(platformSeed)
        platforms = emptyList()
        powerUps = emptyList()
        collectedPowerUpIds.clear()
        nextPlatformId = 0
        previousPlatformX = 0.355f
        // 49 platforms reach y = 0.84 − 48·0.18 = −7.8, far above the starting camera at 0.
        repeat(49) { generateNextPlatform() }
        playerX = 0.5f
        // The feet sit at 0.75 + 0.09 = 0.84, exactly on platform 0.
        playerY = 0.75f
        velocityY = 0f
        cameraY = 0f
        score = 0
        highestPlatformId = 0
        boostedJumpsRemaining = 0
        powerUpLandingsRemaining = 0
        scoreMultiplier = 1
        powerUpMessage = null
        status = DoodleJumpStatus.READY
    }

    fun tick(deltaSeconds: Float, tilt: Float = 0f) {
        if (status != DoodleJumpStatus.PLAYING) return
        // Limits a step to 0.05 s, so a stalled frame cannot carry the player far past a platform
        // between crossing checks.
        val dt = deltaSeconds.coerceIn(0.001f, 0.05f)
        val oldPlayerY = playerY
        playerX = wrap(playerX + tilt.coerceIn(-1f, 1f) * HORIZONTAL_SPEED * dt)
        velocityY += GRAVITY * dt
        playerY += velocityY * dt

        // Takes at most one uncollected power-up per tick, by overlap of the player box (centre x,
        // top y) with the power-up square (centre x, top y).
        val collectedPowerUp = powerUps.firstOrNull { powerUp ->
            powerUp.id !in collectedPowerUpIds &&
                playerX + PLAYER_HALF_WIDTH > powerUp.x - POWER_UP_SIZE / 2f &&
                playerX - PLAYER_HALF_WIDTH < powerUp.x + POWER_UP_SIZE / 2f &&
                playerY + PLAYER_HEIGHT > powerUp.y &&
                playerY < powerUp.y + POWER_UP_SIZE
        }
        if (collectedPowerUp != null) {
            collectedPowerUpIds += collectedPowerUp.id
            // A power-up picked up while another is still active doubles the current multiplier.
            if (boostedJumpsRemaining <= 0 && powerUpLandingsRemaining <= 0) {
                scoreMultiplier = 2
            } else {
                scoreMultiplier = (scoreMultiplier * 2).coerceAtMost(MAX_SCORE_MULTIPLIER)
            }
            // Any pickup restarts the window at 3 scoring landings; e.g. a pickup at ×2 with one
            // landing left gives ×4 for three more.
            powerUpLandingsRemaining = 3
            if (collectedPowerUp.type == DoodlePowerUpType.HIGH_JUMP) {
                // Only HIGH_JUMP grants stronger jumps; DOUBLE_SCORE gives just the multiplier
                // window.
                boostedJumpsRemaining = 3
            }
            // The message stays until reset clears it.
            powerUpMessage = if (scoreMultiplier > 2) {
                "连续获得道具：接下来 3 次得分 ×$scoreMultiplier"
            } else {
                "获得${collectedPowerUp.type.title}：${collectedPowerUp.type.description}，接下来 3 次得分 ×2"
            }
        }

        // Landing is checked only while falling, so the player rises through platforms from below.
        if (velocityY > 0f) {
            val oldFeetY = oldPlayerY + PLAYER_HEIGHT
            val feetY = playerY + PLAYER_HEIGHT
            // Lands when the feet crossed a platform top during this tick and the player overlaps
            // it horizontally; the first match in id order wins.
            val landingPlatform = platforms.firstOrNull { platform ->
                oldFeetY <= platform.y &&
                    feetY >= platform.y &&
                    playerX + PLAYER_HALF_WIDTH > platform.x &&
                    playerX - PLAYER_HALF_WIDTH < platform.x + platform.width
            }
            if (landingPlatform != null) {
                playerY = landingPlatform.y - PLAYER_HEIGHT
                // The boosted speed 1.48 peaks about 0.39 high, above two platform gaps (0.36).
                velocityY = if (boostedJumpsRemaining > 0) -BOOSTED_JUMP_SPEED else -JUMP_SPEED
                if (boostedJumpsRemaining > 0) boostedJumpsRemaining--
                if (landingPlatform.id > highestPlatformId) {
                    highestPlatformId = landingPlatform.id
                    // E.g. at ×4 with 3 landings left, the next three new platforms add 4 each,
                    // then the multiplier returns to 1.
                    val scoreGain = if (powerUpLandingsRemaining > 0) scoreMultiplier else 1
                    score += scoreGain
                    if (powerUpLandingsRemaining > 0) {
                        powerUpLandingsRemaining--
                        if (powerUpLandingsRemaining == 0) {
                            scoreMultiplier = 1
                        }
                    }
                }
            }
        }

        // The camera only moves up, keeping the player at least FOLLOW_LINE below its top.
        if (playerY < cameraY + FOLLOW_LINE) {
            cameraY = playerY - FOLLOW_LINE
        }
        ensurePlatformsAhead()
        // The game ends once the player top falls 1.12 below the camera top.
        if (playerY > cameraY + 1.12f) {
            status = DoodleJumpStatus.GAME_OVER
        }
    }

    fun snapshot(): DoodleJumpSnapshot = DoodleJumpSnapshot(
        status = status,
        playerX = playerX,
        playerY = playerY,
        cameraY = cameraY,
        score = score,
        platforms = platforms,
        powerUps = powerUps.filter { it.id !in collectedPowerUpIds },
        powerUpMessage = powerUpMessage,
        piece = currentPiece(),
        scoreMultiplier = scoreMultiplier,
    )

    private fun currentPiece(): DoodlePiece {
        // E.g. score 250 gives index 2, BISHOP; any score from 500 up gives the last piece, KING.
        val upgradeCount = (score / PIECE_SCORE_INTERVAL)
            .coerceAtMost(DoodlePiece.entries.lastIndex)
        return DoodlePiece.entries[upgradeCount]
    }

    // Keeps generating platforms until they reach well above the camera.
    private fun ensurePlatformsAhead() {
        // An empty list counts as y 0.
        while ((platforms.lastOrNull()?.y ?: 0f) > cameraY - 2.5f) {
            generateNextPlatform()
        }
    }

    private fun generateNextPlatform() {
        val id = nextPlatformId++
        val difficulty = (id / DIFFICULTY_PLATFORM_INTERVAL).toFloat()
        // Width shrinks by 0.014 per level from 0.29 and stays at 0.22 from level 5 (id 25).
        val platformWidth = (INITIAL_PLATFORM_WIDTH - difficulty * 0.014f)
            .coerceAtLeast(MIN_PLATFORM_WIDTH)
        // The sideways shift grows from 0.2 and stays at 0.3 from level 6 (id 30).
        val maxStep = (0.2f + difficulty * 0.018f)
            .coerceAtMost(0.3f)
        // Moves at most maxStep either way from the previous x, clamped so the whole platform
        // stays within 0 to 1.
        val x = (previousPlatformX + (platformRandom.nextFloat() - 0.5f) * maxStep * 2f)
            .coerceIn(0f, 1f - platformWidth)
        previousPlatformX = x
        val platform = DoodlePlatform(
            id = id,
            x = x,
            y = INITIAL_PLATFORM_Y - id * PLATFORM_GAP,
            width = platformWidth,
        )
        platforms = platforms + platform
        // Power-ups sit on ids 4, 8, 12 and so on; multiples of 8 give DOUBLE_SCORE, the others
        // HIGH_JUMP, and each power-up reuses its platform id.
        if (id >= 2 && id % 4 == 0) {
            powerUps = powerUps + DoodlePowerUp(
                id = id,
                type = if (id % 8 == 0) {
                    DoodlePowerUpType.DOUBLE_SCORE
                } else {
                    DoodlePowerUpType.HIGH_JUMP
                },
                x = platform.x + platform.width / 2f,
                y = platform.y - POWER_UP_SIZE * 1.25f,
            )
        }
    }

    // Moves the player to the opposite side once fully past a horizontal edge.
    private fun wrap(value: Float): Float = when {
        // E.g. −0.05 moves to 1.045.
        value < -PLAYER_HALF_WIDTH -> 1f + PLAYER_HALF_WIDTH
        value > 1f + PLAYER_HALF_WIDTH -> -PLAYER_HALF_WIDTH
        else -> value
    }

    companion object {
        private const val GRAVITY = 2.8f
        private const val JUMP_SPEED = 1.18f
        private const val BOOSTED_JUMP_SPEED = 1.48f
        private const val MAX_SCORE_MULTIPLIER = 16
        private const val HORIZONTAL_SPEED = 1.2f
        private const val PLAYER_HALF_WIDTH = 0.045f
        private const val PLAYER_HEIGHT = 0.09f
        private const val POWER_UP_SIZE = 0.055f
        private const val PLATFORM_GAP = 0.18f
        private const val FOLLOW_LINE = 0.36f
        private const val PIECE_SCORE_INTERVAL = 100
        private const val DIFFICULTY_PLATFORM_INTERVAL = 5
        private const val DEFAULT_PLATFORM_SEED = 31
        private const val INITIAL_PLATFORM_Y = 0.84f
        private const val INITIAL_PLATFORM_WIDTH = 0.29f
        private const val MIN_PLATFORM_WIDTH = 0.22f
    }
}
