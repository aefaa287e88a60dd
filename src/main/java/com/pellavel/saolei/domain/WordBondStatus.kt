/*
 * Two puzzle states, each with a fixed display title.
 */
package com.pellavel.saolei.domain

enum class WordBondStatus(val title: String) {
    PLAYING("正在吸附字母"),
    WON("单词组成成功")
}
