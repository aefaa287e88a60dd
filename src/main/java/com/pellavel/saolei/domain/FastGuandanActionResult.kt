/*
 * Outcome of an action: whether it was accepted, plus a message.
 */
package com.pellavel.saolei.domain

data class FastGuandanActionResult(val accepted: Boolean, val message: String)
