/*
 * Bundles a teaching tip's title, message and skill text as plain strings.
 */
package com.pellavel.saolei.domain

data class GomokuTeachingTip(
    val title: String,
    val message: String,
    val skill: String,
)
