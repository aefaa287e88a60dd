/*
 * One platform: x is the left edge, y the top edge.
 */
package com.pellavel.saolei.domain

data class DoodlePlatform(
    val id: Int,
    val x: Float,
    val y: Float,
    val width: Float,
)
