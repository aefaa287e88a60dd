/*
 * READY lasts until the first flip, PLAYING lets tick count time, and WON follows once all pairs
 * are matched.
 */
package com.pellavel.saolei.domain

enum class MemoryStatus { READY, PLAYING, WON }
