/*
 * Game phases with titles: reset sets READY, start PLAYING, falling GAME_OVER.
 */
package com.pellavel.saolei.domain

enum class DoodleJumpStatus(val title: String) {
    READY("准备起跳"),
    PLAYING("跳跃中"),
    GAME_OVER("挑战结束"),
}
