/*
 * Defines the Tetris game phases, each carrying a title string.
 */
package com.pellavel.saolei.domain

enum class TetrisStatus(val title: String) {
  READY("\u51c6\u5907\u597d\u4e86\u5417\uff1f"),
  PLAYING("\u7ee7\u7eed\u62fc\u51fa\u5b8c\u6574\u7684\u884c\uff01"),
  PAUSED("\u6e38\u620f\u6682\u505c\u5566"),
  LOST("\u65b9\u5757\u5806\u5230\u9876\u4e86"),
}
