/*
 * Lists the 2048 game outcomes, each with a title string to show the player.
 */
package com.pellavel.saolei.domain

enum class TwentyFortyEightStatus(val title: String) {
  PLAYING("\u7ee7\u7eed\u5408\u6210\u66f4\u5927\u7684\u6570\u5b57"),
  WON("\u606d\u559c\u4f60\uff0c\u5df2\u7ecf\u5408\u6210 2048\uff01"),
  GAME_OVER("\u6ca1\u6709\u53ef\u79fb\u52a8\u7684\u65b9\u5757\u4e86"),
}
