/*
 * Serves two unrelated uses, selected by constructor. As a bit set, each instance holds 64 bits
 * and links further 64-bit blocks through next, so index i sits in block i/64 at position i%64.
 * get, setBit and insertBit recurse down the chain and create blocks as they go, and insertBit and
 * removeBit carry bits across block boundaries. As a header reader, next holds the line source and
 * bits is the remaining byte budget that readHeaders spends line by line.
 */
package net.jalvovia.stream

import java.io.EOFException
import net.builder.HeadersBuilder
import net.headers.HeaderLines
import net.jalvovia.Headers
import net.io.BufferedSource
import net.io.LineSource

// kind 1: bit set chained in blocks of 64 bits; kind 0: header reader over the source held in [next]
class BitArray {
    val kind: Int
    var bits = 0L
    var next: Any? = null

    constructor() {
        kind = 1
        bits = 0
        next = null
    }

    constructor(source: BufferedSource) {
        kind = 0
        next = source
        // The budget is 256 shl 10 = 262144 bytes, shared by all header lines that readHeaders
        // reads.
        bits = 256L shl 10
    }

    fun ensureNext() {
        if (next as BitArray? == null) next = BitArray()
    }

    /**
     * Reading past the end creates an empty block, so get(70) returns bit 6 of the second block
     * and grows the chain.
     */
    fun get(power: Int): Boolean {
        if (power >= 64) {
            ensureNext()
            return (next as BitArray).get(power - 64)
        }
        return bits and (1L shl power) != 0L
    }

    fun setBit(power: Int) {
        if (power >= 64) {
            ensureNext()
            return (next as BitArray).setBit(power - 64)
        }
        bits = bits or (1L shl power)
    }

    fun countOnesBefore(bit: Int): Int {
        // Counts the set bits below index bit; for example, bits=0b1011 with bit=2 masks to 0b11
        // and gives 2. With no next block, any bit of 64 or more counts the whole word.
        val next = next as BitArray? ?: return if (bit >= 64) bits.countOneBits() else (bits and ((1L shl bit) - 1)).countOneBits()

        if (bit < 64) return (bits and ((1L shl bit) - 1)).countOneBits()
        // For a later index, all 64 bits of this block are counted plus the count within the rest
        // of the chain.
        return next.countOnesBefore(bit - 64) + bits.countOneBits()
    }

    fun insertBit(bit: Int, value: Boolean) {
        if (bit >= 64) {
            ensureNext()
            return (next as BitArray).insertBit(bit - 64, value)
        }
        // The top bit is captured before the shift, because shl 1 drops it.
        val highBit = (bits and Long.MIN_VALUE) != 0L
        val lowMask = (1L shl bit) - 1
        // Bits at or above the index move up by one and lower bits stay put; for example, 0b101
        // with bit=1 becomes 0b1001 before the new value is written.
        bits = (bits and lowMask.inv()) shl 1 or (bits and lowMask)
        if (value) {
            setBit(bit)
        } else {
            clearBit(bit)
        }
        // The carried bit is inserted at position 0 of the next block, which shifts that block as
        // well. It is pushed even when false if a next block exists, so later blocks stay aligned.
        if (highBit || next != null) {
            ensureNext()
            (next as BitArray).insertBit(0, highBit)
        }
    }

    fun removeBit(bit: Int): Boolean {
        if (bit >= 64) {
            ensureNext()
            return (next as BitArray).removeBit(bit - 64)
        }
        // Save the existing bit and shift
        val mask = 1L shl bit
        val value = (bits and mask) != 0L
        val lowMask = mask - 1
        bits = bits and mask.inv()
        // Bits above the index move down by one; for example, 0b1110 with bit=2 clears to 0b1010
        // and then becomes 0b110, and true is returned.
        bits = ((bits and (lowMask.inv())) ushr 1) or (bits and lowMask)
        if (next != null) {
            // Bit 0 of the next block moves into bit 63, which is zero after ushr, and is then
            // removed there, pulling the whole chain down one place.
            if ((next as BitArray).get(0)) setBit(63)
            (next as BitArray).removeBit(0)
        }
        return value
    }

    fun clearBit(bit: Int) {
        // clearBit never creates blocks, because a missing block already reads as clear.
        if (bit >= 64) {
            (next as BitArray?)?.clearBit(bit - 64)
            return
        }
        bits = bits and (1L shl bit).inv()
    }

    fun clearAll() {
        bits = 0
        (next as BitArray?)?.clearAll()
    }

    @Throws(EOFException::class)
    fun readHeaders(): Headers {
        val headersBuilder = HeadersBuilder(5)
        while (true) {
            // Each line is read with the remaining budget as its limit, and the line's length is
            // subtracted from it.
            val line = (next as LineSource).readLine(bits)
            bits -= line.length.toLong()
            if (line.isEmpty()) break // Empty line signals end of headers
            // The search starts at index 1, so a leading colon is not taken as the separator;
            // ":path:x" gives the name ":path" and the value "x".
            var colon = line.indexOf(':', 1)
            if (colon != -1) {
                HeaderLines.addHeaderLine(headersBuilder, line.substring(0, colon), line.substring(colon + 1))
                continue
            }
            // When the only colon is at index 0, the name is empty and the value is the rest of
            // the line.
            if (line[0] == ':') {
                HeaderLines.addHeaderLine(headersBuilder, "", line.substring(1))
                continue
            }
            // A line with no colon becomes a value with an empty name.
            HeaderLines.addHeaderLine(headersBuilder, "", line)
        }
        return headersBuilder.build()
    }

    override fun toString(): String =
        if (kind == 1) {
            // Later blocks are printed first, joined by "xx", so higher indices appear on the
            // left; leading zeros are dropped.
            if (next == null)
                java.lang.Long.toBinaryString(bits)
            else
                "${next}xx${java.lang.Long.toBinaryString(bits)}"
        } else
            super.toString()
}
