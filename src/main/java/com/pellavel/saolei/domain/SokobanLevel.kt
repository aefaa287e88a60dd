/*
 * Holds one level's title, subtitle and board as rows of text.
 */
package com.pellavel.saolei.domain

data class SokobanLevel(
    val title: String,
    val subtitle: String,
    val layout: List<String>
)
