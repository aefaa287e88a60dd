/*
 * Builds a word's pronunciation audio URL by trimming and lowercasing the word, then appending it,
 * UTF-8 URL-encoded, to a fixed endpoint.
 */
package com.pellavel.saolei.ui.games

import java.net.URLEncoder
import java.util.Locale
import kotlin.text.Charsets

/** 单词朗读音频地址（英式男声，单词去空白并转小写后编码）。 */
object WordBondSpeechUrl {
    private const val ENDPOINT = "https://api.frdic.com/api/v2/speech/speakweb"

    fun forWord(word: String): String {
        // Locale.US keeps lowercasing independent of device locale; "  Ice Cream " becomes "ice
        // cream", encoded as "ice+cream".
        val normalized = word.trim().lowercase(Locale.US)
        return "$ENDPOINT?langid=en&voicename=en_uk_male&txt=" +
            URLEncoder.encode(normalized, Charsets.UTF_8.name())
    }
}
