package com.pellavel.saolei.ui.games

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.Uri

/** Plays a word's pronunciation from WordBondSpeechUrl with one media player, replaced per word. */
class WordBondSpeechPlayer(private val context: Context) {
    private var player: MediaPlayer? = null

    fun play(word: String) {
        // Releasing first keeps at most one player alive; a new word cuts off the one still
        // playing.
        release()
        val mediaPlayer = MediaPlayer()
        player = mediaPlayer
        // A source that can't be set leaves the word silent instead of closing the screen.
        runCatching {
            mediaPlayer.setAudioAttributes(AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build())
            mediaPlayer.setDataSource(context, Uri.parse(WordBondSpeechUrl.forWord(word)))
            // prepareAsync returns at once, so playback starts only in this listener.
            mediaPlayer.setOnPreparedListener { it.start() }
            mediaPlayer.prepareAsync()
        }.onFailure { release() }
    }

    fun release() {
        // Safe to call repeatedly; a second call finds no player and does nothing.
        player?.release()
        player = null
    }
}
