/*
 * The two sides of a game, each with a Chinese display title.
 */
package com.pellavel.saolei.domain

enum class FastGuandanTeam(val title: String) {
    PLAYER("你方"),
    OPPONENT("对方"),
}
