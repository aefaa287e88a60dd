/*
 * Lists the four slide directions a 2048 move accepts.
 */
package com.pellavel.saolei.domain

enum class TwentyFortyEightDirection {
  UP,
  DOWN,
  LEFT,
  RIGHT,
}
