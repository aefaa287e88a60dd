/*
 * Makes sure each listed network file is in the app's files directory with the expected SHA-256
 * digest, fetching and verifying any file that is missing or does not match. It then opens a
 * native engine over that directory and asks it for moves. The constructor does this network and
 * disk I/O synchronously before nativeCreate, so a failed download throws and no engine is made.
 * bestMove and close share the native handle under the instance lock. After close, the handle is
 * zero and bestMove throws.
 */
package com.pellavel.saolei.ui

import android.content.Context
import java.io.Closeable
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.nio.file.AtomicMoveNotSupportedException
import java.nio.file.Files
import java.nio.file.StandardCopyOption
import java.security.MessageDigest

/**
 * Downloads and verifies the Stockfish networks and drives the native
 * Stockfish library to pick chess moves.
 */
class StockfishEngine(context: Context) : Closeable {
    /**
     * Zero means there is no live native engine, either because creation has not succeeded or
     * because close has run.
     */
    private var nativeHandle = 0L

    init {
        val appContext = context.applicationContext
        downloadNetworksIfNeeded(appContext)
        nativeHandle = nativeCreate(appContext.filesDir.absolutePath)
        // A zero handle counts as failed initialization and raises IllegalStateException.
        check(nativeHandle != 0L) { "Unable to initialize Stockfish" }
    }

    @Synchronized
    fun bestMove(fen: String, moveTimeMs: Int = DEFAULT_MOVE_TIME_MS): String? {
        // Both methods are synchronized on this instance, so a search cannot run while close is
        // freeing the same handle.
        val handle = nativeHandle
        check(handle != 0L) { "Stockfish has been closed" }
        // A blank reply from the engine becomes null, so callers get null when no move comes back.
        return nativeBestMove(handle, fen, moveTimeMs).takeIf(String::isNotBlank)
    }

    @Synchronized
    override fun close() {
        val handle = nativeHandle
        if (handle != 0L) {
            nativeDestroy(handle)
            // Clearing the handle makes a second close do nothing and makes a later bestMove fail
            // its check.
            nativeHandle = 0
        }
    }

    private external fun nativeCreate(dataDirectory: String): Long

    private external fun nativeBestMove(handle: Long, fen: String, moveTimeMs: Int): String

    private external fun nativeDestroy(handle: Long)

    private companion object {
        const val NETWORK_BASE_URL = "https://tests.stockfishchess.org/api/nn/"
        // Search time in milliseconds that is passed to the engine when the caller gives none.
        const val DEFAULT_MOVE_TIME_MS = 550
        const val CONNECT_TIMEOUT_MS = 15_000
        const val READ_TIMEOUT_MS = 30_000
        const val COPY_BUFFER_SIZE = 64 * 1024

        // Each network is fetched by appending its name to the base URL and must match its
        // lowercase hex digest.
        private val NETWORKS = listOf(
            NetworkFile(
                name = "nn-1c0000000000.nnue",
                sha256 = "1c0000000000a67d629999d932d0c373f7450ce43cd12d0562868f4eaf9ae2ad",
            ),
            NetworkFile(
                name = "nn-37f18f62d772.nnue",
                sha256 = "37f18f62d772f3107e1d6aaca3898c130c3c86f2ab63e6555fbbca20635a899d",
            ),
        )

        init {
            // The library loads when the companion object is first initialized, which happens
            // before the constructor makes its first external call.
            System.loadLibrary("stockfishjni")
        }

        fun downloadNetworksIfNeeded(context: Context) {
            NETWORKS.forEach { networkFile ->
                val target = File(context.filesDir, networkFile.name)
                // A present file whose digest matches is kept; anything else at that path is
                // deleted and downloaded again.
                if (target.isFile && sha256(target) == networkFile.sha256) return@forEach
                if (target.exists() && !target.delete()) {
                    throw IOException("Unable to replace invalid Stockfish network: ${networkFile.name}")
                }

                // Downloads go to a side file so the real name only ever holds a verified copy. A
                // leftover side file from an interrupted run is cleared first.
                val partial = File(context.filesDir, "${networkFile.name}.download")
                if (partial.exists() && !partial.delete()) {
                    throw IOException("Unable to clear interrupted Stockfish download: ${networkFile.name}")
                }
                try {
                    download(URL(NETWORK_BASE_URL + networkFile.name), partial)
                    if (sha256(partial) != networkFile.sha256) {
                        throw IOException("Stockfish network checksum mismatch: ${networkFile.name}")
                    }
                    replaceAtomically(partial, target)
                } finally {
                    // Removes the side file when the download, the checksum check or the move
                    // throws; after a successful move the side file no longer exists.
                    if (partial.exists()) partial.delete()
                }
            }
        }

        private fun download(url: URL, target: File) {
            val connection = url.openConnection() as HttpURLConnection
            try {
                connection.instanceFollowRedirects = true
                connection.connectTimeout = CONNECT_TIMEOUT_MS
                connection.readTimeout = READ_TIMEOUT_MS
                connection.requestMethod = "GET"
                connection.connect()
                // Redirects are already followed, so only a final 2xx status is accepted. Any
                // other status aborts with an IOException that names it.
                if (connection.responseCode !in 200..299) {
                    throw IOException(
                        "Stockfish download failed with HTTP ${connection.responseCode}",
                    )
                }
                // Streams the response body straight to the file in 64 KiB chunks, and use closes
                // both streams even on failure.
                connection.inputStream.use { input ->
                    FileOutputStream(target).use { output ->
                        input.copyTo(output, COPY_BUFFER_SIZE)
                    }
                }
            } finally {
                connection.disconnect()
            }
        }

        // Tries an atomic replace first and falls back to a plain replacing move where the
        // filesystem does not support atomic moves.
        private fun replaceAtomically(source: File, target: File) {
            try {
                Files.move(
                    source.toPath(),
                    target.toPath(),
                    StandardCopyOption.REPLACE_EXISTING,
                    StandardCopyOption.ATOMIC_MOVE,
                )
            } catch (_: AtomicMoveNotSupportedException) {
                Files.move(
                    source.toPath(),
                    target.toPath(),
                    StandardCopyOption.REPLACE_EXISTING,
                )
            }
        }

        private fun sha256(file: File): String {
            val digest = MessageDigest.getInstance("SHA-256")
            file.inputStream().use { input ->
                val buffer = ByteArray(COPY_BUFFER_SIZE)
                while (true) {
                    val read = input.read(buffer)
                    if (read < 0) break
                    digest.update(buffer, 0, read)
                }
            }
            // Each of the 32 digest bytes becomes two lowercase hex digits, giving 64 characters
            // to compare with the stored strings; a byte of -1 formats as "ff".
            return digest.digest().joinToString("") { byte -> "%02x".format(byte) }
        }

        private data class NetworkFile(
            val name: String,
            val sha256: String,
        )
    }
}
