/*
 * A game state: one in progress, plus one outcome for each team winning.
 */
package com.pellavel.saolei.domain

enum class FastGuandanStatus {
    PLAYING,
    PLAYER_TEAM_WON,
    OPPONENT_TEAM_WON,
}
