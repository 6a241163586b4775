/*
 * Acts as the base of the HTTP body sources that read from the connection's socket source and
 * drive the connection's state. Subclasses limit how much they read and call receiveTrailers once
 * the body ends or is cut short. That call moves the state from 5 to 6, detaches and clears the
 * upstream timeout, and passes non-empty trailers to the client's cookie jar.
 */
package net.jalvovia.stream

import java.io.IOException
import net.jalvovia.Headers
import net.jalvovia.Url
import net.jalvovia.support.HeaderHandling
import net.io.Buffer
import net.io.BufferedSource
import net.io.ForwardingTimeout
import net.io.Source
import net.io.Timeout

abstract class AbstractStreamSource(val connection: Http2Connection,
                                    val url: Url) : Source {

    var closed: Boolean = false
    val buffer: ForwardingTimeout

    init {
        // The forwarding wrapper lets receiveTrailers swap its delegate while timeout() keeps
        // returning the same object.
        buffer = ForwardingTimeout(((connection.socket.source as BufferedSource).upstream.timeout()))
    }

    fun receiveTrailers(trailers: Headers) {
        val trailersToNotify: Headers
        val internalBuffer: Timeout
        connection.apply {
            // Only state 5 can move to state 6; in state 6 there is nothing left to do.
            when (state) {
                5 -> {
                    trailersToNotify = trailers
                    // The upstream timeout is saved, the wrapper is pointed at Timeout.NONE, and
                    // then the saved timeout's deadline and timeout are cleared.
                    internalBuffer = buffer.delegate
                    buffer.delegate = Timeout.NONE
                    internalBuffer.clearDeadline()
                    internalBuffer.clearTimeout()
                    state = 6
                }
                // Once the state is 6, later calls return here, so completion can be reported from
                // both read and close without effect.
                6 -> return
                else -> throw IllegalStateException("state: $state")
            }
            // Only non-empty trailers are passed on, and only when a client with a non-null
            // cookieJar exists.
            if (trailersToNotify.size > 0) {
                val listener = connection.client
                if (listener?.cookieJar != null)
                    HeaderHandling.receiveHeaders(listener.cookieJar, url, trailersToNotify)
            }
        }
    }

    final override fun timeout(): Timeout = buffer

    override fun read(byteCount: Long, sink: Buffer): Long
    {
        try {
            return (connection.socket.source as BufferedSource).read(byteCount, sink)
        } catch (e: IOException) {
            // On an IOException the carrier is marked failed and the body is ended with truncated
            // trailers before the exception is rethrown.
            connection.carrier!!.markFailed()
            receiveTrailers(Http2Connection.TRUNCATED_TRAILERS)
            throw e
        }
    }

}
