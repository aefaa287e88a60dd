/*
 * Immutable power-up placed at a float x,y position and identified by an integer id.
 */
package com.pellavel.saolei.domain

data class DoodlePowerUp(
    val id: Int,
    val type: DoodlePowerUpType,
    val x: Float,
    val y: Float,
)
