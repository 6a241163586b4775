/*
 * A body source of unknown length: it reads until the socket source reports end of stream and then
 * ends the connection state with empty trailers. Closing before that point ends it with truncated
 * trailers instead. Reading after close throws, and reading after the end returns -1.
 */
package net.jalvovia.stream

import net.jalvovia.Headers
import net.jalvovia.Url
import net.io.Buffer

class ChunkedSource constructor(owner: Http2Connection, url: Url) : AbstractStreamSource(owner, url) {

    var finished: Boolean = false

    override fun read(byteCount: Long, sink: Buffer): Long {
        if (closed) {
            throw IllegalStateException("closed")
        }
        if (finished) {
            return -1
        }

        // Reads up to byteCount, at most 8192; the body ends only at the source's end of
        // stream.
        val read = super.read(minOf(byteCount, 8192L), sink)
        if (read == -1L) {
            finished = true
            receiveTrailers(Headers.EMPTY)
            return -1
        }

        return read
    }

    override fun close() {
        if (closed) return

        // A body that already finished is not reported again on close.
        if (!finished) {
            receiveTrailers(Http2Connection.TRUNCATED_TRAILERS)
        }

        closed = true
    }

}
