/*
 * Two play states for a Sokoban round, each carrying a display title.
 */
package com.pellavel.saolei.domain

enum class SokobanStatus(val title: String) {
    PLAYING("把箱子送回家"),
    WON("太棒了，全部到位！"),
}
