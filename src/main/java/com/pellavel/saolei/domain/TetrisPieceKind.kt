/*
 * Names the seven Tetris piece kinds used in board cells and the next-piece field.
 */
package com.pellavel.saolei.domain

enum class TetrisPieceKind {
  I,
  O,
  T,
  S,
  Z,
  J,
  L,
}
