/*
 * Defines a fixed starter set of six word puzzles. Each one pairs an English word with a Chinese
 * translation, an emoji, a phonetic spelling, a Chinese hint about drawing a line through the
 * letters, and a small letter grid. The set is built once when the object is first used and is
 * only read afterwards.
 */
package com.pellavel.saolei.domain

object WordBondPuzzles {
    /**
     * Every layout here is seven strings of seven characters. Spaces are empty cells, and each
     * letter of the word fills its own cell, so APPLE places two separate P cells. Reading by row
     * and then character index, APPLE gives A(0,0), P(2,3), P(4,5), L(5,3), E(6,1). Reading rows
     * top to bottom and left to right spells the word in every puzzle. The first letter always
     * sits at (0,0), and each id is the word in lower case.
     */
    val defaults = listOf(
        WordBondPuzzle(
            id = "apple",
            word = "APPLE",
            translation = "苹果",
            emoji = "🍎",
            pronunciation = "/ˈæpəl/",
            hint = "沿着 A → P → P → L → E 的方向划线",
            layout = listOf(
                "A      ",
                "       ",
                "   P   ",
                "       ",
                "     P ",
                "   L   ",
                " E     "
            )
        ),
        WordBondPuzzle(
            id = "tiger",
            word = "TIGER",
            translation = "老虎",
            emoji = "🐯",
            pronunciation = "/ˈtaɪɡər/",
            hint = "让线依次靠近 T、I、G、E、R",
            layout = listOf(
                "T      ",
                "       ",
                "   I   ",
                "       ",
                " G   E ",
                "       ",
                "     R "
            )
        ),
        WordBondPuzzle(
            id = "house",
            word = "HOUSE",
            translation = "房子",
            emoji = "🏠",
            pronunciation = "/haʊs/",
            hint = "字母靠近线后会自动加入 HOUSE",
            layout = listOf(
                "H      ",
                "       ",
                " O     ",
                "       ",
                "   U S ",
                "       ",
                "     E "
            )
        ),
        WordBondPuzzle(
            id = "water",
            word = "WATER",
            translation = "水",
            emoji = "💧",
            pronunciation = "/ˈwɔːtər/",
            hint = "画一条穿过 W、A、T、E、R 的路线",
            layout = listOf(
                "W      ",
                "       ",
                " A     ",
                "       ",
                "   T   ",
                " E     ",
                "     R "
            )
        ),
        WordBondPuzzle(
            id = "tree",
            word = "TREE",
            translation = "树",
            emoji = "🌳",
            pronunciation = "/triː/",
            hint = "短单词也要按 T、R、E、E 的顺序划线",
            layout = listOf(
                "T      ",
                "       ",
                "       ",
                " R     ",
                "       ",
                " E   E ",
                "       "
            )
        ),
        WordBondPuzzle(
            id = "fish",
            word = "FISH",
            translation = "鱼",
            emoji = "🐟",
            pronunciation = "/fɪʃ/",
            hint = "让蓝色的线靠近 F、I、S、H",
            layout = listOf(
                "F      ",
                "       ",
                "   I   ",
                "       ",
                " S     ",
                "       ",
                "     H "
            )
        )
    )
}
