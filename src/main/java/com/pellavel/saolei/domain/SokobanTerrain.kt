/*
 * Three kinds of cell terrain on a Sokoban map: wall, floor and goal.
 */
package com.pellavel.saolei.domain

enum class SokobanTerrain {
    WALL,
    FLOOR,
    GOAL,
}
