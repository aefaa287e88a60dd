package com.pellavel.saolei.ui.games

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.delay

// Drops this capture from the recent list after three seconds.
internal suspend fun removeRecentCapture(state: MutableState<List<CapturedPieceDisplay>>, display: CapturedPieceDisplay) {
    delay(3_000)
    // Filters by revision rather than equality, and rereads the list after the delay so captures
    // added meanwhile are kept.
    state.value = state.value.filterNot { it.revision == display.revision }
}
