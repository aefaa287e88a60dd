/*
 * Jump style tags, each one carried by exactly one DoodlePiece.
 */
package com.pellavel.saolei.domain

enum class DoodleJumpStyle {
    BOUNCE,
    GALLOP,
    FLIP,
    HEAVY,
    SPIN,
    ROYAL
}
