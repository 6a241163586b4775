/*
 * A body source of known length: bytesRemaining counts down with each read, and reaching zero
 * completes the body with empty trailers. A premature end of stream marks the carrier failed, ends
 * the body with truncated trailers and throws ProtocolException. Closing with bytes left tries to
 * discard the rest, and if that fails or throws it marks the carrier failed and ends with
 * truncated trailers.
 */
package net.jalvovia.stream

import java.io.IOException
import java.net.ProtocolException
import net.jalvovia.Headers
import net.jalvovia.Url
import net.io.Buffer
import net.util.SourceUtils

class FixedLengthSource(val owner: Http2Connection,
                        url: Url,
                        var bytesRemaining: Long)
    : AbstractStreamSource(owner, url) {
    init {
        // A zero-length body completes here, so the first read returns -1.
        if (bytesRemaining == 0L)
            receiveTrailers(Headers.EMPTY)
    }

    override fun read(byteCount: Long, sink: Buffer): Long {

        if (closed) {
            throw IllegalStateException("closed")
        }
        if (bytesRemaining == 0L) {
            return -1
        }
        // A request for zero bytes returns 0 without touching the source; this check comes after
        // the remaining-bytes check.
        if (byteCount == 0L) return 0

        // Each read asks for at most min(byteCount, bytesRemaining, 8192), e.g. 20000
        // remaining reads up to 8192.
        val read = super.read(minOf(byteCount, bytesRemaining, 8192L), sink)
        if (read == -1L) {
            owner.carrier!!.markFailed()
            val protocolException = ProtocolException("unexpected end of stream")
            receiveTrailers(Http2Connection.TRUNCATED_TRAILERS)
            throw protocolException
        }

        // For example, 20000 remaining minus a read of 8192 leaves 11808.
        bytesRemaining -= read

        if (bytesRemaining == 0L) {
            receiveTrailers(Headers.EMPTY)
        }

        return read
    }

    override fun close() {
        if (closed) return

        if (bytesRemaining != 0L) {
            // An IOException during discard is treated the same as a discard that did not succeed.
            val discarded = try {
                SourceUtils.discard(this, 100)
            } catch (e: IOException) {
                false
            }
            if (!discarded) {
                owner.carrier!!.markFailed()
                receiveTrailers(Http2Connection.TRUNCATED_TRAILERS)
            }
        }

        // The source counts as closed even when discarding failed.
        closed = true
    }
}
